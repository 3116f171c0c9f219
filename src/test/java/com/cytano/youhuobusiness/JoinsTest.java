/*
 * Tests the pieces the app wires up itself, each driven through the Robolectric application. Push
 * broadcasts carry a registration id or a message, and the tests check the kept id, the bell
 * drawable on four chained screens and the SystemMsgActivity starts, which depend on whether a
 * screen is resumed. The application's uncaught-exception handler is caught at `System.exit` by a
 * temporary security manager. A working task's end is checked against the server clock, which the
 * test moves forward with `timeOffset`. The settings share popup is checked through the request it
 * builds. The `started` helper drains the queue of started intents until it finds a given screen,
 * so the tests can chain screens.
 */
package com.cytano.youhuobusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.bean.Employee;
import com.cytano.youhuobusiness.ui.ActiveDetailActivity;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;
import com.cytano.youhuobusiness.ui.GuideActivity;
import com.cytano.youhuobusiness.ui.MainActivity;
import com.cytano.youhuobusiness.ui.MyAccountActivity;
import com.cytano.youhuobusiness.ui.SettingActivity;
import com.cytano.youhuobusiness.ui.SystemMsgActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.security.Permission;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The parts the app joins itself: push receiver, uncaught exception handler, the server-time end
 * check of a working task, and the settings share row.
 */
public class JoinsTest extends ServerTestBase {

    /** Job 19: the SDK's registration id is kept; one message lights the bell on all four screens. */
    @Test
    public void pushKeepsRegistrationIdAndLightsEveryBell() {
        logIn();
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the app's package as its category, as the push SDK's broadcasts
        // do, so the app's receiver picks it up.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-7788"));
        waitFor(() -> "reg-7788".equals(UserHolder.getInstance().getREGISTRATION_ID()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tiles are clicked only after the balance has loaded, so each click starts its screen.
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_balance)).length() > 0);
        main.findViewById(R.id.my_account_layout).performClick();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class,
                started(MyAccountActivity.class)).setup().get();
        main.findViewById(R.id.all_task_layout).performClick();
        CurrentActiveActivity tasks = Robolectric.buildActivity(CurrentActiveActivity.class,
                started(CurrentActiveActivity.class)).setup().get();
        ListView list = (ListView) tasks.findViewById(R.id.lv_current_avtive);
        waitFor(() -> list.getAdapter() != null);
        // Passing a null view is enough for the click handler, which opens the detail screen for
        // row 0.
        list.performItemClick(null, 0, 0);
        ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class,
                started(ActiveDetailActivity.class)).setup().get();

        // The bells are read again on each call, because lighting a bell sets a new drawable and
        // does not change the old one. The account button's bell is its right compound drawable,
        // at index 2.
        Supplier<Drawable[]> bells = () -> new Drawable[] {
                ((ImageView) main.findViewById(R.id.iv_news_tips)).getDrawable(),
                tasks.findViewById(R.id.btn_header_notification).getBackground(),
                ((Button) account.findViewById(R.id.btn_header_publish)).getCompoundDrawables()[2],
                detail.findViewById(R.id.btn_header_notification).getBackground() };
        for (Drawable bell : bells.get()) {
            // Before any message no bell is lit; a bell with no drawable yet also counts as unlit.
            assertTrue(bell == null || shadowOf(bell).getCreatedFromResId() != R.drawable.new_msg_img);
        }
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "有人报名").putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        for (Drawable bell : bells.get()) {
            assertEquals(R.drawable.new_msg_img, shadowOf(bell).getCreatedFromResId());
        }
        // Tapping the detail screen's bell resets that bell to the no-message image.
        detail.findViewById(R.id.btn_header_notification).performClick();
        assertEquals(R.drawable.no_msg_img, shadowOf(bells.get()[3]).getCreatedFromResId());
    }

    /**
     * Job 18: a message while the app is open opens SystemMsgActivity with the task from its
     * extras, whose "look" shows that task's tip; in the background only an opened notification does.
     */
    @Test
    public void systemMessageShowsTheTaskTipAndWaitsForTheAppInBackground() {
        logIn();
        Application app = RuntimeEnvironment.getApplication();
        // A resumed screen leaves the app marked open, and a message in that state opens
        // SystemMsgActivity at once.
        Robolectric.buildActivity(CurrentActiveActivity.class, new Intent().putExtra("Tag", "MainActivity")).setup();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "有新的报名")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"gid\":3,\"state\":1}"));
        Intent message = started(SystemMsgActivity.class);
        assertEquals("有新的报名", message.getStringExtra("title"));
        assertEquals(3, message.getIntExtra("gid", 0));
        assertEquals(1, message.getIntExtra("state", 0));
        SystemMsgActivity system = Robolectric.buildActivity(SystemMsgActivity.class, message).setup().get();
        // Look over finishes the message screen and opens the task list, tagged as coming from
        // SystemMsgActivity.
        system.findViewById(R.id.tv_lookover).performClick();
        assertTrue(system.isFinishing());
        Intent look = started(CurrentActiveActivity.class);
        assertEquals("SystemMsgActivity", look.getStringExtra("Tag"));
        ActivityController<CurrentActiveActivity> shown = Robolectric.buildActivity(CurrentActiveActivity.class, look)
                .setup();
        ListView list = (ListView) shown.get().findViewById(R.id.lv_current_avtive);
        waitFor(() -> list.getAdapter() != null);
        Adapter rows = list.getAdapter();
        assertEquals(4, rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is inflated afresh with a null convertView; only the row of task 3, the
            // message's gid, shows the tip icon.
            assertEquals(((Active) rows.getItem(i)).getId() == 3 ? View.VISIBLE : View.GONE,
                    rows.getView(i, null, list).findViewById(R.id.iv_tips_state).getVisibility());
        }

        // Pausing the only resumed screen marks the app as not open.
        shown.pause();
        assertFalse(UserHolder.getInstance().isOpen());
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "后台消息").putExtra(JPushInterface.EXTRA_EXTRA, "{\"gid\":2}"));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "任务已开工")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"gid\":1,\"state\":4}"));
        // Opening the notification does start the message screen, with the notification's title
        // and its own gid and state.
        Intent opened = started(SystemMsgActivity.class);
        assertEquals("任务已开工", opened.getStringExtra("title"));
        assertEquals(1, opened.getIntExtra("gid", 0));
        assertEquals(4, opened.getIntExtra("state", 0));
    }

    /** The application is the default handler; an uncaught exception finishes the screens and exits. */
    @Test
    public void uncaughtExceptionEndsTheApp() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The application holder itself is installed as the default handler.
        assertSame(UserHolder.getInstance(), handler);
        // The guide screen is built to check afterwards that the handler finished it.
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        int[] exit = { -1 };
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is allowed, so the test can still remove this manager
            // afterwards.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The exit status is recorded, and throwing stops the JVM from really exiting,
                // handing control back to the catch below.
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("崩溃"));
            fail("the app did not exit");
        } catch (SecurityException expected) {
            // The handler exits with status 0.
            assertEquals(0, exit[0]);
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(guide.isFinishing());
    }

    /**
     * A working task is checked against the server clock once its hired list loads: before its end
     * nothing changes; after it, those who never came (status 4) are frozen and drawn as absent.
     */
    @Test
    public void workingTaskPastItsEndOnTheServerFreezesThoseWhoNeverCame() {
        logIn();
        CurrentActiveActivity tasks = Robolectric.buildActivity(CurrentActiveActivity.class,
                new Intent().putExtra("Tag", "MainActivity")).setup().get();
        ListView list = (ListView) tasks.findViewById(R.id.lv_current_avtive);
        waitFor(() -> list.getAdapter() != null);
        int position = 0;
        // Search for the row of task 3, whose position depends on the list order.
        while (((Active) list.getAdapter().getItem(position)).getId() != 3) {
            position++;
        }
        list.performItemClick(null, position, position);
        ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class,
                started(ActiveDetailActivity.class)).setup().get();
        TextView summary = (TextView) detail.findViewById(R.id.tv1);
        ListView hired = (ListView) detail.findViewById(R.id.lv_employee_list);
        // Exactly one log line mentions `sys_time` once the hired list loads, which shows the
        // server time was fetched a single time.
        waitFor(() -> ShadowLog.getLogs().stream().filter(log -> log.msg.contains("sys_time")).count() == 1);
        assertEquals("已有", summary.getText().toString());
        // Before the end, the second hired person still has status 4.
        assertEquals(4, ((Employee) hired.getAdapter().getItem(1)).getStatus());

        // The server state is changed under its own lock.
        synchronized (server.state) {
            // The offset is work_over − now + 3600, so a clock of now + offset reads one hour past
            // task 3's end.
            server.state.timeOffset = server.state.task(3).work_over - server.state.now() + 3600;
        }
        // The broadcast makes the detail screen load and check again against the moved clock.
        detail.sendBroadcast(new Intent(ActiveDetailActivity.MESSAGE_RECEIVED_ACTION));
        waitFor(() -> "此任务已结束".equals(summary.getText().toString()));
        Adapter rows = hired.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Employee employee = (Employee) rows.getItem(i);
            // Only uid 102, who has status 4, is frozen to −1; every other person keeps the status
            // the server holds for them.
            assertEquals(employee.getUid() == 102 ? -1 : server.state.employee(3, employee.getUid()).status,
                    employee.getStatus());
        }
        // Row 1 is uid 102, and a freshly inflated view of it shows the absent drawable.
        ImageView state = (ImageView) rows.getView(1, null, hired).findViewById(R.id.iv_state);
        assertEquals(102, ((Employee) rows.getItem(1)).getUid());
        assertEquals(R.drawable.absent, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    /** Settings "share": the popup hands the server's app share to WeChat, friends or moments. */
    @Test
    public void settingsShareHandsTheAppShareToWeChat() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // No login is done here; the test waits for the latest dialog to close before it taps
        // share.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Each pair holds a popup button and the WeChat scene its request must carry: session for
        // friends, timeline for moments.
        int[][] choices = { { R.id.iv_wx, SendMessageToWX.Req.WXSceneSession },
                { R.id.iv_pyq, SendMessageToWX.Req.WXSceneTimeline } };
        for (int[] choice : choices) {
            // The last request is cleared, so each pass reads only the request its own tap built.
            WXAPIFactory.lastReq = null;
            settings.findViewById(R.id.ll_my_share).performClick();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            pop.getContentView().findViewById(choice[0]).performClick();
            SendMessageToWX.Req req = WXAPIFactory.lastReq;
            assertEquals(choice[1], req.scene);
            assertEquals(server.state.share.url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals(server.state.share.title, req.message.title);
            assertEquals(server.state.share.content, req.message.description);
            // Choosing a target also closes the popup.
            assertFalse(pop.isShowing());
        }
        settings.findViewById(R.id.ll_my_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // back key or a touch outside
        // Dismissing the popup any other way still brings the window back to full alpha.
        assertEquals(1f, settings.getWindow().getAttributes().alpha, 0);
    }

    /** Waits until the app starts the given screen (dropping other starts) and returns its intent. */
    private static Intent started(Class<? extends Activity> screen) {
        // A one-element array lets the lambda hand the matching intent back.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each intent read is removed from the application's queue, so starts of other
            // screens, and starts with no component, are dropped for good.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
