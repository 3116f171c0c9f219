/*
 * Builds three popup windows directly on activities and checks what each one sends. The rating
 * popup posts grades and credits to the server and moves on to the next task waiting for a rating;
 * the sign list and material list popups report to a Handler. A popup is found as the last view
 * added to the window manager. The main looper is idled or polled so that posted handler messages
 * and server replies run before the assertions.
 */
package com.cytano.youhuobusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytano.youhuobusiness.bean.Sign;
import com.cytano.youhuobusiness.custom.CustomSignListPopuwind;
import com.cytano.youhuobusiness.custom.CustomWuliaoListPopuwind;
import com.cytano.youhuobusiness.custom.EvaluatePopuwind;
import com.cytano.youhuobusiness.ui.EvaluateActivity;
import com.cytano.youhuobusiness.ui.HistoryTaskActivity;
import com.cytano.youhuobusiness.ui.MainActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import merchant.MerchantServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 25: the popups no screen opens, built as their constructors need on an activity. */
@Config(qualifiers = "h1000dp")
public class PopupsTest extends ServerTestBase {

    @Test
    public void evaluatePopupRatesEachWaitingTaskThenTellsHome() throws Exception {
        logIn();
        // Adds a second task, id 7, in state 8 with a comment time of now, so the popup has
        // another task to move on to after task 4.
        MerchantServer.Task next = new MerchantServer.Task();
        next.id = 7;
        next.status = 8;
        next.cmt_time = server.state.now();
        server.state.tasks.add(next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits until the main screen has started the evaluate screen before it builds
        // the popup by hand.
        waitFor(() -> shadowOf(main).getNextStartedActivity().getComponent().getClassName()
                .equals(EvaluateActivity.class.getName()));
        // MainActivity keeps the handler EvaluatePopuwind reports to
        Field callback = MainActivity.class.getDeclaredField("CallbackHandle");
        callback.setAccessible(true);
        // Task 4 is rated first. The popup is shown under the screen's header, so its window hangs
        // on the screen.
        new EvaluatePopuwind(main, 4, (Handler) callback.get(main))
                .showNotificationPopWindow(main.findViewById(R.id.head_layout));
        View popup = popup();
        ListView list = popup.findViewById(R.id.lv_employee_evaluate_list);
        // Task 4 lists 4 hired workers, and their rows appear only after the list request returns.
        waitFor(() -> list.getChildCount() == 4);
        assertTrue(((TextView) popup.findViewById(R.id.tv_time_scope)).getText().toString().contains("24小时内"));
        // Submitting before a star is chosen is refused with a toast and sends nothing.
        popup.findViewById(R.id.rl_submit_evaluate).performClick();
        assertEquals("请先打分!", ShadowToast.getTextOfLatestToast());
        // Ticks the reward box for the first worker. The idle lets any work posted by that click
        // finish before the rating bar is touched.
        list.getChildAt(0).findViewById(R.id.cb_reward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) popup.findViewById(R.id.custom_ratingbar)).getChildAt(1).performClick();
        popup.findViewById(R.id.rl_submit_evaluate).performClick();
        waitFor(() -> !popup.isAttachedToWindow());
        assertEquals(2, server.state.task(4).grade);
        // Worker 101, ticked for reward, and worker 104, not ticked, end with different credits:
        // 81 and 78.
        assertEquals(81, server.state.person(101).credit);
        assertEquals(78, server.state.person(104).credit);

        // Once the first popup has detached, the last window is the popup for task 7.
        View second = popup();
        // the next task's popup hangs on the screen, not on the popup it replaces
        assertEquals(main.findViewById(R.id.head_layout).getWindowToken(),
                ((WindowManager.LayoutParams) second.getLayoutParams()).token);
        ((ViewGroup) second.findViewById(R.id.custom_ratingbar)).getChildAt(4).performClick();
        second.findViewById(R.id.rl_submit_evaluate).performClick();
        waitFor(() -> !second.isAttachedToWindow());
        // The server updates the Task object added above, so its fields can be read directly.
        assertEquals(11, next.status);
        assertEquals(5, next.grade);
        // With no task left to rate, MainActivity is told through its handler and opens the
        // history screen.
        waitFor(() -> shadowOf(main).getNextStartedActivity().getComponent().getClassName()
                .equals(HistoryTaskActivity.class.getName()));
    }

    @Test
    public void signListPopupRemovesTappedAndClears() {
        // A bare Activity with a layout as its content is enough to anchor the popup. The trigger
        // is selected first so the test can see clearing reset it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout trigger = new LinearLayout(activity);
        activity.setContentView(trigger);
        // Gson's fromJson accepts the unquoted keys and single-quoted strings used here.
        List<Sign> signs = new Gson().fromJson("[{uid:101,uname:'张伟',credit:80},{uid:102,uname:'李娜',credit:87},"
                + "{uid:103,uname:'王芳',credit:94}]", new TypeToken<List<Sign>>() { }.getType());
        List<Message> told = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original
                // after handleMessage returns.
                told.add(Message.obtain(msg));
            }
        };
        CustomSignListPopuwind window = new CustomSignListPopuwind(activity, trigger, handler, signs);
        trigger.setSelected(true);
        window.showWindow(trigger, activity);
        View popup = popup();
        ListView list = popup.findViewById(R.id.lv_sign_list);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("李娜", ((TextView) list.getChildAt(1).findViewById(R.id.tv_userName)).getText().toString());
        // Tapping row 1 removes worker 102. The popup reports DELETE with arg1 2 and the removed
        // Sign under the "sign" key.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The handler gets the message only when the main looper runs, hence the idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(1, told.size());
        assertEquals(CustomSignListPopuwind.DELETE, told.get(0).what);
        assertEquals(2, told.get(0).arg1);
        assertEquals(102, (int) ((Sign) told.get(0).getData().getSerializable("sign")).getUid());
        // The popup changes the caller's list in place, from 3 entries to 2, and the ListView
        // redraws with 2 rows.
        assertEquals(2, signs.size());
        assertEquals(2, list.getChildCount());

        // Clear empties the list, reports ALLDELETE, closes the popup and deselects the trigger.
        popup.findViewById(R.id.tv_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CustomSignListPopuwind.ALLDELETE, told.get(1).what);
        assertEquals(0, signs.size());
        assertFalse(popup.isAttachedToWindow());
        assertFalse(trigger.isSelected());
    }

    @Test
    public void materialListPopupStartTellsHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout trigger = new LinearLayout(activity);
        activity.setContentView(trigger);
        List<Sign> signs = new Gson().fromJson("[{uid:101,uname:'张伟',credit:80,status:4}]",
                new TypeToken<List<Sign>>() { }.getType());
        List<Integer> told = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        };
        new CustomWuliaoListPopuwind(activity, trigger, handler, signs).showWindow(trigger, activity);
        View popup = popup();
        ListView list = popup.findViewById(R.id.lv_wuliao_list);
        waitFor(() -> list.getChildCount() == 1);
        // The worker's credit is shown as plain number text.
        assertEquals("80", ((TextView) list.getChildAt(0).findViewById(R.id.tv_credit)).getText().toString());
        popup.findViewById(R.id.tv_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing against a one-element list shows that exactly one message, RECEIVEOVER, was
        // sent.
        assertEquals(List.of(CustomWuliaoListPopuwind.RECEIVEOVER), told);
        assertFalse(popup.isAttachedToWindow());
    }

    /** The window added last: the popup just shown. */
    private static View popup() {
        // Relies on the window manager listing views in the order they were added.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }
}
