/*
 * Robolectric tests drive MyAccountActivity against the test server from ServerTestBase after
 * logIn. The first checks the balance passed in the intent, the record count, paging by pull-up
 * until the last-page toast, month headers and signed amounts, then the top-up notice popup with
 * its dial action and the FAQ web page. The second points the server property at a path that
 * answers 404 to see a failed load stop the spinner, restores it to load the second page, then
 * destroys the screen to check its receiver is gone. rows strips null items from a list.
 */
package com.cytano.youhuobusiness;

import static com.cytano.youhuobusiness.AdaptersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cytano.youhuobusiness.bean.MAccount;
import com.cytano.youhuobusiness.ui.MyAccountActivity;
import com.cytano.youhuobusiness.ui.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 20: my account against the server's 14 records (7 in 2026-12, then 2026-11 across both pages). */
public class AccountTest extends ServerTestBase {

    @Test
    public void balanceRecordsByMonthWithdrawNoticeAndFaq() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class).putExtra("money", "1280.50");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, intent).setup().get();
        // The count is set only when the async load answers, so the test polls instead of
        // asserting at once.
        waitFor(() -> "14".equals(text(account.findViewById(R.id.tv_num))));
        assertEquals("1280.50", text(account.findViewById(R.id.tv_money)));
        PullToRefreshListView refresh = account.findViewById(R.id.lv_my_account);
        ListView list = refresh.getRefreshableView();
        // The first page holds 10 records. The other rows are month headers, which are not
        // MAccount.
        assertEquals(10, rows(list).stream().filter(row -> row instanceof MAccount).count());
        MessagesTest.pullUp(refresh);
        // After the second page, 14 records plus 2 month headers make 16 rows.
        waitFor(() -> rows(list).size() == 16);
        // Row 0 is the first month header and its 7 records fill rows 1 to 7, so the second header
        // is row 8.
        assertEquals(Arrays.asList("2026-12", "2026-11"), Arrays.asList(rows(list).get(0), rows(list).get(8)));
        MessagesTest.pullUp(refresh);
        // Lets the posted toast and refresh-complete callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        // The extra pull added nothing.
        assertEquals(16, rows(list).size());
        // Adapter positions run one ahead of rows, because the pull-to-refresh frame holds
        // position 0; position 1 is the first header.
        View header = list.getAdapter().getView(1, null, list);
        assertEquals("2026-12", text(header.findViewById(R.id.tv_header)));
        View paid = list.getAdapter().getView(2, null, list);
        assertEquals("展会礼仪", text(paid.findViewById(R.id.tv_title)));
        // Payments show with a long dash before the amount; top-ups show with a plus.
        assertEquals("—2400.00", text(paid.findViewById(R.id.tv_money)));
        View topUp = list.getAdapter().getView(4, null, list);
        assertEquals("+1000.00", text(topUp.findViewById(R.id.tv_money)));

        account.findViewById(R.id.tv_withdraw_cash).performClick();
        // The notice opens in a PopupWindow, reached through the shadow application.
        View notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("充值须知", text(notice.findViewById(R.id.tv_title)));
        notice.findViewById(R.id.tv_cellphone).performClick();
        // Tapping the phone number starts a dial intent carrying a tel: URI.
        assertEquals("tel:4000123456", shadowOf(account).getNextStartedActivity().getDataString());

        account.findViewById(R.id.tv_faq).performClick();
        Intent faq = shadowOf(account).getNextStartedActivity();
        // The started intent is replayed into a real WebViewActivity to check its title and loaded
        // URL.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, faq).setup().get();
        assertEquals("常见问题", text(web.findViewById(R.id.tv_header_title)));
        assertEquals("http://wap.merchant-app.example/faq/b_finance",
                shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    /** Failed loads end the refresh and keep the page; leaving the screen lets its receiver go. */
    @Test
    public void failedLoadsKeepThePageAndLeavingUnregisters() throws Exception {
        logIn();
        ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        MyAccountActivity account = controller.get();
        waitFor(() -> "14".equals(text(account.findViewById(R.id.tv_num))));
        PullToRefreshListView refresh = account.findViewById(R.id.lv_my_account);
        System.setProperty("youhuo.server", server.url() + "/gone"); // every request answers 404
        // Without this the spinner would already be off, and the wait below would pass at once.
        refresh.setRefreshing(false); // the spinner that a pull shows
        MessagesTest.pullUp(refresh);
        // Only the end of the refresh is checked; the failed pull adds no rows.
        waitFor(() -> !refresh.isRefreshing());
        System.setProperty("youhuo.server", server.url());
        MessagesTest.pullUp(refresh);
        // The failed pull did not advance the page, so this pull still brings the second page and
        // 16 rows.
        waitFor(() -> rows(refresh.getRefreshableView()).size() == 16);

        // Walks the lifecycle through destroy so the screen's registered receiver is released.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof MyAccountActivity.MessageReceiver));
    }

    /** The rows a list shows (group headers, records, messages), without the pull-to-refresh frames. */
    static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < list.getCount(); i++) {
            // Null items are the pull-to-refresh frames. Group headers are non-null and kept.
            if (list.getItemAtPosition(i) != null) {
                rows.add(list.getItemAtPosition(i));
            }
        }
        return rows;
    }
}
