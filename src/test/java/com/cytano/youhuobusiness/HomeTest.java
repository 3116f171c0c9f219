/*
 * Checks the home screen and the screens it opens, all against the test server. The shared
 * `home()` helper logs in, builds MainActivity and waits for the company's balance to load. It
 * also asserts that the first screen home starts is the rating screen. The other tests follow on
 * from it: the company figures, a table of tiles and their target screens, behaviour when the
 * company request fails, logout on an expired token, the about page, and the feedback form's input
 * checks.
 */
package com.cytano.youhuobusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cytano.youhuobusiness.ui.AboutUsActivity;
import com.cytano.youhuobusiness.ui.CompanyDetailActivity;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;
import com.cytano.youhuobusiness.ui.EvaluateActivity;
import com.cytano.youhuobusiness.ui.HistoryTaskActivity;
import com.cytano.youhuobusiness.ui.LoginActivity;
import com.cytano.youhuobusiness.ui.MainActivity;
import com.cytano.youhuobusiness.ui.MessageCenterActivity;
import com.cytano.youhuobusiness.ui.MyAccountActivity;
import com.cytano.youhuobusiness.ui.SettingActivity;
import com.cytano.youhuobusiness.ui.SuggestionFeedbackActivity;
import com.zbar.lib.CaptureActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6, 7, 24, 21 (about) and 22 (input checks): the home screen and what it opens. */
public class HomeTest extends ServerTestBase {

    /** Logs in, opens home and waits until the company has loaded; the rating screen it opens is checked. */
    private MainActivity home() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The balance text appearing is the sign that the company request has answered.
        waitFor(() -> "1280.50".equals(((TextView) main.findViewById(R.id.tv_balance)).getText().toString()));
        // The first start after loading is taken off the queue here, so the tests after `home()`
        // only see starts caused by their own clicks.
        Intent evaluate = shadowOf(main).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals(4, evaluate.getIntExtra("gid", 0));
        return main;
    }

    @Test
    public void homeShowsCompanyAndOpensRating() {
        MainActivity main = home();
        assertEquals("优活示范商贸有限公司", ((TextView) main.findViewById(R.id.tv_commpany_name)).getText().toString());
        assertEquals("4个任务进行中", ((TextView) main.findViewById(R.id.tv_working_num)).getText().toString());
    }

    @Test
    public void eachRowOpensItsScreen() {
        MainActivity main = home();
        // Each pair holds a view id on home and the screen a click on it must start.
        Object[][] rows = {{R.id.head_layout, CompanyDetailActivity.class},
                {R.id.all_task_layout, CurrentActiveActivity.class},
                {R.id.rl_all_history_layout, HistoryTaskActivity.class},
                {R.id.my_account_layout, MyAccountActivity.class},
                {R.id.setting_layout, SettingActivity.class},
                {R.id.iv_news_tips, MessageCenterActivity.class},
                {R.id.tv_release, CaptureActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            // `getNextStartedActivity` removes the intent it returns, so each loop pass checks
            // exactly the start its own click caused.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            if (row[1] == MyAccountActivity.class) {
                // The account tile passes the loaded balance along as the `money` extra.
                assertEquals("1280.50", intent.getStringExtra("money"));
            }
        }
    }

    /** Before the company has loaded (here the request failed) the account tile still opens; the header waits. */
    @Test
    public void tilesBeforeCompanyHasLoaded() {
        logIn();
        System.setProperty("youhuo.server", server.url() + "/gone"); // every request answers 404
        // Because the property is set before building, home's company request fails.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_account_layout).performClick();
        // The account tile opens even without company data.
        assertEquals(MyAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.head_layout).performClick();
        // The header tile starts nothing until the company has loaded.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void headerOpensCompanyDetail() {
        MainActivity main = home();
        main.findViewById(R.id.head_layout).performClick();
        Activity detail = Robolectric.buildActivity(CompanyDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("优活示范商贸有限公司", ((TextView) detail.findViewById(R.id.tv_company_name)).getText().toString());
        assertEquals("促销活动策划、临时人员派遣", ((TextView) detail.findViewById(R.id.tv_company_business)).getText().toString());
        assertEquals("上海市浦东新区世纪大道100号", ((TextView) detail.findViewById(R.id.tv_company_address)).getText().toString());
        assertEquals("021-50000000", ((TextView) detail.findViewById(R.id.tv_company_contact)).getText().toString());
    }

    @Test
    public void expiredTokenLogsOut() {
        logIn();
        // Push is resumed first, so the assertion below proves that logout stopped it.
        JPushInterface.resumePush(RuntimeEnvironment.getApplication());
        // Emptying the server's tokens makes the logged-in token invalid for every request that
        // follows.
        server.state.tokens.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda keep the intent it found.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        // On the invalid token, home starts the login screen, finishes itself, clears the login,
        // stops push and shows the expired-login toast.
        assertTrue(main.isFinishing());
        assertFalse(UserHolder.getInstance().isLogined());
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
        assertEquals("登录信息失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersion() {
        logIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_about_us).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
    }

    @Test
    public void feedbackChecksItsText() {
        logIn();
        Activity feedback = Robolectric.buildActivity(SuggestionFeedbackActivity.class).setup().get();
        // An empty submit is refused with the enter-feedback toast.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("一二三四五六七八九");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("最少输入10个字", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }
}
