/*
 * Tests the worker-choice tab of ActiveDetailActivity against the test server. The first test
 * expects the level and credit sorts to preselect the same top people the server state gives. It
 * then clears the choice, checks the empty-submit toast, ticks past the quota, confirms, and
 * checks sign statuses, task status and the next stage. The second lowers the quota on the server
 * after the selection, so confirming fails and the task stays recruiting. The third drops quota
 * from the task JSON and expects it counted as zero; chosen reads the checked uids.
 */
package com.cytano.youhuobusiness;

import static com.cytano.youhuobusiness.TaskFlows.popup;
import static com.cytano.youhuobusiness.TaskFlows.row;
import static com.cytano.youhuobusiness.TaskFlows.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.bean.Sign;
import com.cytano.youhuobusiness.ui.ActiveDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import merchant.MerchantServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 10: choosing workers for seed task 1 (state 4, quota 3, sign-ups 101-105). */
public class ChooseWorkersTest extends ServerTestBase {

    @Test
    public void sortPreselectsTheBestClearCheckUpToQuotaAndConfirm() {
        logIn();
        // task 1's sign-ups with the highest level or credit, up to the quota
        Function<ToIntFunction<MerchantServer.Person>, Set<Integer>> best = value -> server.state.signs.stream()
                .filter(s -> s.gid == 1).map(s -> server.state.person(s.uid))
                .sorted(Comparator.comparingInt(value).reversed()).limit(server.state.task(1).quota)
                .map(p -> p.uid).collect(Collectors.toCollection(TreeSet::new));
        ActiveDetailActivity detail = TaskFlows.employeeTab(1);
        detail.findViewById(R.id.btn_filter_level).performClick();
        // The app's level sort must preselect exactly the set computed from server state.
        assertEquals(best.apply(p -> p.level), chosen(detail));
        // Preselection fills the quota of 3, leaving 0 still needed.
        assertEquals("已确定3人，还需0人", TaskFlows.summary(detail));
        detail.findViewById(R.id.btn_filter_credit).performClick();
        assertEquals(best.apply(p -> p.credit), chosen(detail));
        detail.findViewById(R.id.btn_clear_all).performClick();
        assertEquals(new TreeSet<Integer>(), chosen(detail));
        detail.findViewById(R.id.ll_submit_sign).performClick();
        assertEquals("请先选人", ShadowToast.getTextOfLatestToast());

        // Four taps against a quota of 3: the fourth, uid 105, is refused with a toast and stays
        // unchecked.
        for (int uid : new int[] {101, 102, 104, 105}) {
            ((CheckBox) row(detail, uid).findViewById(R.id.checkbox)).performClick();
        }
        assertEquals("人员已选满", ShadowToast.getTextOfLatestToast());
        assertEquals(new TreeSet<Integer>(Arrays.asList(101, 102, 104)), chosen(detail));
        detail.findViewById(R.id.ll_submit_sign).performClick();
        // The confirm popup states how many were chosen.
        assertEquals("确定录用这3人吗？", text(popup(), R.id.tv_alert_content));
        popup().findViewById(R.id.btn_confirm).performClick();
        // Waits for both the server's move to status 6 and the follow-up popup.
        waitFor(() -> server.state.task(1).status == 6 && popup() != null);
        for (MerchantServer.Sign sign : server.state.signs) {
            if (sign.gid == 1) {
                // Hired sign-ups end with status 3; 103 and 105, not picked, keep status 1.
                assertEquals(sign.uid == 103 || sign.uid == 105 ? 1 : 3, sign.status);
            }
        }
        assertEquals("招募完成", text(popup(), R.id.tv_title));
        assertEquals("物料分发", text(detail, R.id.tv_state_title));
    }

    @Test
    public void selectionOverTheServersQuotaLeavesTheTaskRecruiting() {
        logIn();
        ActiveDetailActivity detail = TaskFlows.employeeTab(1);
        detail.findViewById(R.id.btn_filter_level).performClick();
        // the quota was lowered on the server since: 3 are too many
        synchronized (server.state) {
            server.state.task(1).quota = 2;
        }
        detail.findViewById(R.id.ll_submit_sign).performClick();
        popup().findViewById(R.id.btn_confirm).performClick();
        // The server rejects the three and the app shows the error toast.
        waitFor(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("招募中", text(detail, R.id.tv_state_title));
        // No sign of task 1 left status 1, so nobody was hired.
        assertEquals(0, server.state.signs.stream().filter(s -> s.gid == 1 && s.status != 1).count());
    }

    @Test
    public void taskWithoutQuotaCountsItAsNone() {
        logIn();
        Gson gson = new Gson();
        // The task is rebuilt as a JsonObject so one field can be dropped before parsing into
        // Active.
        JsonObject task = gson.toJsonTree(server.state.task(1)).getAsJsonObject();
        task.remove("quota"); // the header reads such a task as "/0人报名"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveDetailActivity.class)
                .putExtra("active", gson.fromJson(task, Active.class)).putExtra("state", 0);
        ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.bt_employee).performClick();
        // The employee list gets its adapter only after the sign-ups load.
        waitFor(() -> ((ListView) detail.findViewById(R.id.lv_employee_list)).getAdapter() != null);
        assertEquals("已确定0人，还需0人", TaskFlows.summary(detail));
        detail.findViewById(R.id.btn_filter_level).performClick();
        // With a quota of zero, preselection checks no one.
        assertEquals(new TreeSet<Integer>(), chosen(detail));
        assertEquals("已确定0人，还需0人", TaskFlows.summary(detail));
    }

    /** The uids whose box is checked. */
    private static Set<Integer> chosen(ActiveDetailActivity detail) {
        ListView list = detail.findViewById(R.id.lv_employee_list);
        Set<Integer> uids = new TreeSet<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are Sign beans; TaskFlows.row finds each row's view by uid.
            int uid = ((Sign) list.getAdapter().getItem(i)).getUid();
            if (((CheckBox) row(detail, uid).findViewById(R.id.checkbox)).isChecked()) {
                uids.add(uid);
            }
        }
        return uids;
    }
}
