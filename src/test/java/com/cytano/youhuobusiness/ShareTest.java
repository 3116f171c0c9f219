/*
 * Opens the first current task from the current-task list, then shares it through the share popup
 * to each of two WeChat scenes. For each share it checks the request kept in WXAPIFactory.lastReq:
 * its scene, its page URL carrying the task id, and its title. Each share must close the popup and
 * set the window alpha back to 1, and a plain dismiss of the popup must do the same.
 */
package com.cytano.youhuobusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.cytano.youhuobusiness.ui.ActiveDetailActivity;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 23: sharing a task from its detail screen to WeChat friends and moments. */
public class ShareTest extends ServerTestBase {

    @Test
    public void sharesTaskToFriendsAndMoments() {
        logIn();
        // lastReq is static and keeps its value between tests, so it is reset first.
        WXAPIFactory.lastReq = null;
        CurrentActiveActivity current = Robolectric.buildActivity(CurrentActiveActivity.class,
                new Intent().putExtra("Tag", "MainActivity")).setup().get();
        ListView tasks = current.findViewById(R.id.lv_current_avtive);
        waitFor(() -> tasks.getChildCount() > 0);
        View row = tasks.getChildAt(0);
        assertEquals("超市促销员", ((TextView) row.findViewById(R.id.tv_item_tilte)).getText().toString());
        // Passes the row's item id, as a real tap on the list would.
        tasks.performItemClick(row, 0, tasks.getItemIdAtPosition(0));
        Intent opened = shadowOf(current).getNextStartedActivity();
        ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class, opened).setup().get();
        // Waits until every dialog shown so far has closed before the share button is used.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // The two arrays are paired by index: 0 is a chat session through the tv_wx button, and 1
        // is the timeline through iv_pyq.
        int[] buttons = {R.id.tv_wx, R.id.iv_pyq};
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 2; i++) {
            detail.findViewById(R.id.btn_header_share).performClick();
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            View popup = windows.get(windows.size() - 1);
            popup.findViewById(buttons[i]).performClick();
            SendMessageToWX.Req req = WXAPIFactory.lastReq;
            assertEquals(scenes[i], req.scene);
            // The shared link is the server's share URL followed by ?id=1 for task 1.
            assertEquals(server.state.share.url + "?id=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals("超市促销员", req.message.title);
            assertFalse(popup.isAttachedToWindow());
            assertEquals(1f, detail.getWindow().getAttributes().alpha, 0);
        }
        detail.findViewById(R.id.btn_header_share).performClick();
        // The Robolectric shadow hands back the share popup as the latest popup window. Dismissing
        // it must also set the alpha back to 1.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // back key or a touch outside
        assertEquals(1f, detail.getWindow().getAttributes().alpha, 0);
    }
}
