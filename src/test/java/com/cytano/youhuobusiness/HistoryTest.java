/*
 * Drives the finished-task history screens through Robolectric against the test server, using its
 * `state` to shape what each request returns. The first test copies one task into ten more so the
 * list spans two pages. It then fails one next-page request by pointing the `youhuo.server`
 * property at a path that answers 404, retries it, refreshes, and opens a task's rating and
 * complaints. The second test toggles task statuses to move between an empty history and a single
 * page. The third rotates a finished-task screen while a second server holds back its share
 * answer, and the private `pull` helper fakes the drags that refresh or page the list.
 */
package com.cytano.youhuobusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.ui.ActiveFinishDetailActivity;
import com.cytano.youhuobusiness.ui.HistoryTaskActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import merchant.MerchantServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the finished tasks, paged, and one finished task's rating and complaints. */
@Config(qualifiers = "h1000dp")
public class HistoryTest extends ServerTestBase {

    @Test
    public void pagesFinishedTasksAndOpensOne() {
        logIn();
        Gson gson = new Gson();
        // Each copy is a JSON round trip of task 6, so it is a separate object and changing its id
        // and time leaves the original alone; ids run 100 to 109.
        for (int i = 0; i < 10; i++) {
            MerchantServer.Task task = gson.fromJson(gson.toJson(server.state.task(6)), MerchantServer.Task.class);
            task.id = 100 + i;
            // Copy i is made 1000 + i older than task 6, so copy 0 is 1000 older and copy 9 is
            // 1009 older, which orders the copies among themselves.
            task.add_time -= 1000 + i;
            server.state.tasks.add(task);
        }
        HistoryTaskActivity history = Robolectric.buildActivity(HistoryTaskActivity.class).setup().get();
        PullToRefreshListView tasks = history.findViewById(R.id.lv_history_task_list);
        ListView list = tasks.getRefreshableView(); // rows + the loading header and footer
        // The first page holds 10 rows; with the header and footer the adapter counts 12.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
        // a failed next page is asked for again by the next pull
        System.setProperty("youhuo.server", server.url() + "/gone"); // every request answers 404
        pull(tasks, false);
        // With every answer a 404, the next-page pull ends in the request-failure toast instead of
        // new rows.
        waitFor(() -> "服务器请求失败".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("youhuo.server", server.url());
        // The property is restored first, so the same pull is now answered by the real server.
        pull(tasks, false);
        waitFor(() -> list.getAdapter().getCount() == 12 + 2); // the last rows are drawn by the next pull
        // Clearing the toasts means the assertion below reads only what the third pull shows.
        ShadowToast.reset();
        pull(tasks, false);
        // No network wait is used here: idling the main looper for 300 ms is enough for the
        // last-page toast to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        // A pull down from the top reloads, and the list drops back to the first page of 10 rows.
        pull(tasks, true);
        waitFor(() -> list.getAdapter().getCount() == 10 + 2);

        // `getChildAt` takes an on-screen index, so the adapter position is turned into one;
        // position 1 is the first task row after the header, which is child 1 when the list starts
        // at 0.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        assertEquals("新品试吃推广", ((TextView) row.findViewById(R.id.tv_item_tilte)).getText().toString());
        // The click carries the row's item id, as a real tap would, and it should start the detail
        // screen.
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(ActiveFinishDetailActivity.class.getName(), opened.getComponent().getClassName());

        ActiveFinishDetailActivity detail = Robolectric.buildActivity(ActiveFinishDetailActivity.class, opened)
                .setup().get();
        ListView people = detail.findViewById(R.id.lv_employee_list);
        // The detail screen is ready once its hired list has drawn three people.
        waitFor(() -> people.getChildCount() == 3);
        ViewGroup stars = detail.findViewById(R.id.custom_ratingbar);
        // All five rating stars must use the full-star drawable.
        for (int i = 0; i < 5; i++) {
            assertEquals(R.drawable.star_full,
                    shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        // The first person has no complaint, so the whole complaint block is hidden.
        assertEquals(View.GONE, people.getChildAt(0).findViewById(R.id.ll_complain).getVisibility());
        // The second person's complaint is drawn with the handled icon, followed by its content
        // and result lines.
        ImageView handled = people.getChildAt(1).findViewById(R.id.iv_complain_state);
        assertEquals(R.drawable.deal_icon, shadowOf(handled.getDrawable()).getCreatedFromResId());
        assertEquals("投诉内容：迟到半小时",
                ((TextView) people.getChildAt(1).findViewById(R.id.tv_complaint_result)).getText().toString());
        assertEquals("处理结果：已核实，扣除信用分",
                ((TextView) people.getChildAt(1).findViewById(R.id.tv_dealwith_result)).getText().toString());
        // The third person's complaint carries the withdrawn icon instead.
        ImageView withdrawn = people.getChildAt(2).findViewById(R.id.iv_complain_state);
        assertEquals(R.drawable.deal_cancle_icon, shadowOf(withdrawn.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyHistoryReloadsToOneLastPage() {
        logIn();
        MerchantServer.Task five = server.state.task(5), six = server.state.task(6);
        // With both tasks at status 7, the history loads empty and shows its empty view.
        five.status = 7;
        six.status = 7;
        HistoryTaskActivity history = Robolectric.buildActivity(HistoryTaskActivity.class).setup().get();
        View empty = history.findViewById(R.id.ll_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Back at status 11, both tasks appear again on the reload that the empty image's tap
        // starts.
        five.status = 11;
        six.status = 11;
        history.findViewById(R.id.iv_empty).performClick();
        PullToRefreshListView tasks = history.findViewById(R.id.lv_history_task_list);
        waitFor(() -> tasks.getRefreshableView().getAdapter() != null && empty.getVisibility() == View.GONE);
        // Two rows plus the header and footer.
        assertEquals(2 + 2, tasks.getRefreshableView().getAdapter().getCount());
        // A next-page pull on this single page only toasts and adds no rows.
        pull(tasks, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        assertEquals(2 + 2, tasks.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void rotatedFinishedTaskKeepsOneListAndClosesItsShareDialog() {
        logIn();
        Gson gson = new Gson();
        // The extra is task 5 turned into the app's `Active` bean through a Gson round trip, so
        // the screen receives the fields the server would send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveFinishDetailActivity.class)
                .putExtra("active", gson.fromJson(gson.toJson(server.state.task(5)), Active.class))
                .putExtra("state", 0);
        ActivityController<ActiveFinishDetailActivity> screen =
                Robolectric.buildActivity(ActiveFinishDetailActivity.class, intent);
        // A second server is started from the same seed; while this thread holds its `state`
        // monitor, it cannot answer.
        MerchantServer held = MerchantServer.start("stubs/server/seed.json");
        synchronized (held.state) { // answers the share request, sent in onCreate, only after the rotation
            // Only `create()` runs with the held server's address, so only requests sent during
            // onCreate go to it. The lifecycle steps that follow talk to the main server.
            System.setProperty("youhuo.server", held.url());
            screen.create();
            System.setProperty("youhuo.server", server.url());
            screen.start().postCreate(null).resume().visible();
            // The hired list comes from the main server, so it fills even though the share answer
            // is still held.
            waitFor(() -> ((ListView) screen.get().findViewById(R.id.lv_employee_list)).getChildCount() == 3);
            // The share dialog is the first dialog shown in this test.
            Dialog share = ShadowDialog.getShownDialogs().get(0);
            // Recreating the activity stands in for a rotation, and the old dialog must close with
            // it.
            screen.recreate();
            assertFalse(share.isShowing());
        }
        // Once the lock is released, the held share answer reaches the screen; the list must still
        // settle at three rows.
        waitFor(() -> ((ListView) screen.get().findViewById(R.id.lv_employee_list)).getChildCount() == 3);
        held.stop();
        // The fragment container must end with exactly one child, so the late answer adds no
        // second list.
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fl_fragment_container)).getChildCount());
    }

    /** Drags the list down from its top (refresh) or up from its end (next page) and lets go. */
    private void pull(PullToRefreshListView view, boolean down) {
        // Five scrolls of 1000 px move the list fully to its top or end, so the drag below starts
        // where the gesture applies.
        ListView list = view.getRefreshableView();
        for (int i = 0; i < 5; i++) {
            list.scrollListBy(down ? -1000 : 1000);
        }
        // The scrolls are let settle before the touch sequence begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // On the 1000dp-high screen from the class config, a drag down starts near the top at y
        // 100 and moves down, while a drag up starts at y 900 and moves up.
        float from = down ? 100 : 900, step = down ? 1 : -1;
        long time = SystemClock.uptimeMillis();
        // Worked through for down, y reads 100, 140, 150, 700, 700: two short moves and then a 550
        // px one, released where the last move ended. For up, it reads 900, 860, 850, 300, 300.
        float[] ys = {from, from + step * 40, from + step * 50, from + step * 600, from + step * 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 5; i++) {
            // Events are 20 ms apart at a fixed x of 100 and share one down time, so they form a
            // single gesture; each is recycled once dispatched.
            MotionEvent event = MotionEvent.obtain(time, time + i * 20, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
