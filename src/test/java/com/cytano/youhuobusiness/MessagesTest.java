/*
 * Exercises the message centre list against the server's seeded messages: paging by pulling up,
 * opening an unread message into its detail screen, and the edit mode that marks or deletes the
 * ticked rows. Each step acts on views and then polls with waitFor until the row count or the
 * server state shows the request. status(id) reads a message straight from the server state, so
 * the checks cover which ids were actually sent, not only what the list shows. pullUp calls the
 * library's pull-up listener directly.
 */
package com.cytano.youhuobusiness;

import static com.cytano.youhuobusiness.AdaptersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cytano.youhuobusiness.bean.Message;
import com.cytano.youhuobusiness.ui.MessageCenterActivity;
import com.cytano.youhuobusiness.ui.MessageDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the message centre against the server's 13 messages (ids 13..4 on page 1, newest first). */
public class MessagesTest extends ServerTestBase {

    @Test
    public void pagedListOpensUnreadMessageAndEditsSelection() throws Exception {
        logIn();
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        PullToRefreshListView refresh = center.findViewById(R.id.msg_listview);
        ListView list = refresh.getRefreshableView();
        // The first page holds 10 of the 13 messages, and the list fills only after the request
        // returns.
        waitFor(() -> AccountTest.rows(list).size() == 10);
        // List position 1 is message 13 and position 3 is message 11, since item clicks below map
        // position n to id 14 - n. Message 13 shows its state icon, while message 11 hides it but
        // keeps its space.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.state_imagview).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.state_imagview).getVisibility());
        // The second page appends the remaining 3 messages: 10 + 3 = 13.
        pullUp(refresh);
        waitFor(() -> AccountTest.rows(list).size() == 13);
        pullUp(refresh);
        // A third pull finds no further page, so it only toasts and the row count stays at 13. The
        // looper is advanced a fixed 250 ms so that the toast gets posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        assertEquals(13, AccountTest.rows(list).size());

        // Outside edit mode, a tap on message 13 both starts the detail screen and marks the
        // message read on the server (status 1).
        shadowOf(list).performItemClick(1);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the started intent, because captured locals
        // must be effectively final.
        waitFor(() -> (next[0] = shadowOf(center).getNextStartedActivity()) != null);
        assertEquals(1, status(13));
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next[0]).setup().get();
        assertEquals("任务报名提醒（13）", text(detail.findViewById(R.id.tv_message_title)));
        // The expected time is formatted in the device's default zone with the same pattern, so
        // the check does not depend on the zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1796990400000L)),
                text(detail.findViewById(R.id.tv_message_time)));
        assertEquals("任务报名提醒：第13条消息内容。", text(detail.findViewById(R.id.tv_message_content)));

        // The header button turns edit mode on. With nothing ticked, mark and delete only toast
        // and send nothing.
        center.findViewById(R.id.btn_header_publish).performClick();
        center.findViewById(R.id.btn_mark_read).performClick();
        assertEquals("请先选择要标记的项!", ShadowToast.getTextOfLatestToast());
        center.findViewById(R.id.btn_delete).performClick();
        assertEquals("请先选择要删除的项!", ShadowToast.getTextOfLatestToast());
        // In edit mode, taps tick rows instead of opening them. Positions 2 and 4 are messages 12
        // and 10.
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(4);
        center.findViewById(R.id.btn_mark_read).performClick();
        // The bottom action bar goes away once the mark request has returned and edit mode ends.
        waitFor(() -> center.findViewById(R.id.bootom_layout).getVisibility() == View.GONE);
        assertTrue(status(12) == 1 && status(10) == 1);
        // The row object in the list is updated as well, not only the server copy.
        assertEquals(1, ((Message) list.getItemAtPosition(4)).getStatus().intValue());

        center.findViewById(R.id.btn_header_publish).performClick();
        // Select all followed by delete empties both the list and the server.
        center.findViewById(R.id.btn_select_all).performClick();
        center.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> AccountTest.rows(list).size() == 0);
        assertTrue(server.state.messages.isEmpty());
    }

    @Test
    public void markAndDeleteSendOnlyTheSelectedIds() throws Exception {
        logIn();
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) center.findViewById(R.id.msg_listview)).getRefreshableView();
        waitFor(() -> AccountTest.rows(list).size() == 10);
        center.findViewById(R.id.btn_header_publish).performClick();
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(3);
        // Positions 1, 3 and 5 are messages 13, 11 and 9. Message 12 is not ticked, so it must
        // stay at 0.
        shadowOf(list).performItemClick(5);
        center.findViewById(R.id.btn_mark_read).performClick();
        waitFor(() -> center.findViewById(R.id.bootom_layout).getVisibility() == View.GONE);
        assertTrue(status(13) == 1 && status(9) == 1 && status(12) == 0);

        // Edit mode starts again with no rows ticked, so delete only toasts.
        center.findViewById(R.id.btn_header_publish).performClick();
        center.findViewById(R.id.btn_delete).performClick();
        assertEquals("请先选择要删除的项!", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(3);
        // Positions 3 and 6 are messages 11 and 8. The list drops from 10 to 8 rows and the server
        // from 13 to 11 messages.
        shadowOf(list).performItemClick(6);
        center.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> AccountTest.rows(list).size() == 8);
        assertEquals(11, server.state.messages.size());
        assertTrue(status(11) == -1 && status(8) == -1);

        center.findViewById(R.id.btn_header_publish).performClick();
        center.findViewById(R.id.btn_select_all).performClick();
        // A second select all clears every tick, so mark read again finds nothing to send.
        center.findViewById(R.id.btn_select_all).performClick();
        center.findViewById(R.id.btn_mark_read).performClick();
        assertEquals("请先选择要标记的项!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextPageKeepsEditModeAndSelection() throws Exception {
        logIn();
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        PullToRefreshListView refresh = center.findViewById(R.id.msg_listview);
        ListView list = refresh.getRefreshableView();
        waitFor(() -> AccountTest.rows(list).size() == 10);
        center.findViewById(R.id.btn_header_publish).performClick();
        // Ticks message 13 before the second page is loaded.
        shadowOf(list).performItemClick(1);
        pullUp(refresh);
        waitFor(() -> AccountTest.rows(list).size() == 13);
        // The tick on message 13 is still there after the second page is appended and the rows are
        // rebuilt.
        assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox_image)).isChecked());
        // On the 13-row list, position 12 is message 2. Deleting it together with message 13
        // leaves 11 rows and 11 server messages.
        shadowOf(list).performItemClick(12);
        center.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> AccountTest.rows(list).size() == 11);
        assertTrue(status(13) == -1 && status(2) == -1 && server.state.messages.size() == 11);
    }

    /** Pulls the list up as a finger would, which asks for the next page. */
    static void pullUp(PullToRefreshBase<?> view) throws Exception {
        // The listener is a private field of the pull-to-refresh library, so reflection reads it.
        // If that field name does not exist, getDeclaredField throws NoSuchFieldException.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) field.get(view)).onPullUpToRefresh(view);
    }

    /** The message's status on the server, -1 when it is gone. */
    private int status(int id) {
        // Scans the server's live list on each call, so the result reflects every request already
        // handled.
        return server.state.messages.stream().filter(m -> m.id == id).mapToInt(m -> m.status).findFirst().orElse(-1);
    }
}
