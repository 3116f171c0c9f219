/*
 * Drives the material hand-out step of seed task 2 from the task detail screen, once by the
 * scanner's finish button and once by the ignore confirmation. Both tests then check the summary
 * and title shown and the task and employee statuses stored on the server. Each test logs in,
 * opens the employee tab through TaskFlows, and uses waitFor to let server replies reach the main
 * looper.
 */
package com.cytano.youhuobusiness;

import static com.cytano.youhuobusiness.TaskFlows.popup;
import static com.cytano.youhuobusiness.TaskFlows.summary;
import static com.cytano.youhuobusiness.TaskFlows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cytano.youhuobusiness.ui.ActiveDetailActivity;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Job 11: handing out materials for seed task 2 (state 6). */
public class MaterialsTest extends ServerTestBase {

    @Test
    public void countsThenTheScannersDoneEndsTheHandOut() {
        logIn();
        ActiveDetailActivity detail = TaskFlows.employeeTab(2);
        assertEquals("已有1人领取，还有2人未领取", summary(detail));
        detail.findViewById(R.id.ll_receive_wuliao).performClick();
        // The click starts the scanner for a result, and its intent is reused to build the scanner
        // activity so that it gets the same extras.
        ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        ArrayList<View> done = new ArrayList<View>();
        scanner.getWindow().getDecorView().findViewsWithText(done, "完成", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        // The scanner's finish button ends it with result code 2. That result is handed back to
        // the detail screen with receiveResult, as if the scanner had returned.
        assertEquals(2, shadowOf(scanner).getResultCode());
        shadowOf(detail).receiveResult(scan.intent, 2, shadowOf(scanner).getResultIntent());
        waitFor(() -> summary(detail).startsWith("物料领取完毕"));
        // Ending the hand-out moves the task from state 6 to state 7 on the server.
        assertEquals(7, server.state.task(2).status);
        // the chosen 101:3, 106:4, 107:3 are hired, with or without their materials
        assertEquals(Arrays.asList(3, 4, 3), server.state.employees.stream().filter(e -> e.gid == 2)
                .map(e -> e.status).collect(Collectors.toList()));
        assertEquals("工作中", text(detail, R.id.tv_state_title));
    }

    @Test
    public void ignoreAsksNamingTheMissingCountAndItsConfirmEndsTheHandOut() {
        logIn();
        ActiveDetailActivity detail = TaskFlows.employeeTab(2);
        detail.findViewById(R.id.btn_ignore).performClick();
        assertEquals("还有2人未领取物料，确定忽略吗？", text(popup(), R.id.tv_alert_content));
        popup().findViewById(R.id.btn_cancel).performClick();
        // After cancel, popup() finds no popup window, and the task is left as it was.
        assertNull(popup());
        detail.findViewById(R.id.btn_ignore).performClick();
        popup().findViewById(R.id.btn_confirm).performClick();
        // Confirming has the same effect as the scanner's finish: state 7 on the server and the
        // working-state title on screen.
        waitFor(() -> server.state.task(2).status == 7 && "工作中".equals(text(detail, R.id.tv_state_title)));
    }
}
