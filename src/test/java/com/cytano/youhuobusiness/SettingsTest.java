/*
 * Covers the settings screen's rows and the feedback screen. The first test follows each row to
 * the screen it starts. It then runs the log-out confirmation twice: cancel keeps the session,
 * while confirm clears UserHolder, finishes settings and exits the process, which the test catches
 * with a security manager. The second test sends feedback once, then raises the server's count so
 * that the next send is refused.
 */
package com.cytano.youhuobusiness;

import static com.cytano.youhuobusiness.AdaptersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.cytano.youhuobusiness.ui.LoginOutActivity;
import com.cytano.youhuobusiness.ui.SettingActivity;
import com.cytano.youhuobusiness.ui.SuggestionFeedbackActivity;
import com.cytano.youhuobusiness.ui.WebViewActivity;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21 and 22: settings (feedback, terms, log out) and sending feedback to the server. */
public class SettingsTest extends ServerTestBase {

    @Test
    public void rowsOpenTheirScreensAndLogOutLeavesTheApp() {
        logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_feedback).performClick();
        assertEquals(SuggestionFeedbackActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.conditions_layout).performClick();
        WebViewActivity terms = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("用户使用条款", text(terms.findViewById(R.id.tv_header_title)));
        assertEquals("http://wap.shop.example/faq/b_notice",
                shadowOf((WebView) terms.findViewById(R.id.wv_content)).getLastLoadedUrl());

        settings.findViewById(R.id.bt_exit).performClick();
        Intent logOut = shadowOf(settings).getNextStartedActivity();
        Activity cancel = Robolectric.buildActivity(LoginOutActivity.class, logOut).setup().get();
        cancel.findViewById(R.id.btn_cancel).performClick();
        // Cancel only finishes the confirmation screen and leaves the login state as it was.
        assertTrue(cancel.isFinishing());
        assertTrue(UserHolder.getInstance().isLogined());

        Activity leave = Robolectric.buildActivity(LoginOutActivity.class, logOut).setup().get();
        // The confirm button calls System.exit. A security manager that throws in checkExit turns
        // that call into an exception the test can catch, and its empty checkPermission allows
        // everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            leave.findViewById(R.id.btn_loginout).performClick();
            fail("the app did not exit");
        } catch (SecurityException e) {
            // The exit status travels in the exception message, which shows that the exit code was
            // 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Cleared in finally so that later code runs without the throwing manager.
            System.setSecurityManager(null);
        }
        // The exit threw, so these were cleared before exit was called.
        assertFalse(UserHolder.getInstance().isLogined());
        assertNull(UserHolder.getInstance().getLoginUser());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void feedbackIsSentThenRefusedPastTheDaysLimit() {
        logIn();
        SuggestionFeedbackActivity feedback = send();
        waitFor(feedback::isFinishing);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.state.feedbackCount);

        server.state.feedbackCount = 5; // feedbackDay is today since the first send
        SuggestionFeedbackActivity again = send();
        waitFor(() -> "反馈次数过多!".equals(ShadowToast.getTextOfLatestToast()));
        // When the send is refused, the screen stays open and the server count stays at 5.
        assertFalse(again.isFinishing());
        assertEquals(5, server.state.feedbackCount);
    }

    /** Opens the feedback screen and submits a text of more than 10 characters. */
    private SuggestionFeedbackActivity send() {
        SuggestionFeedbackActivity feedback = Robolectric.buildActivity(SuggestionFeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望能按日期筛选历史任务");
        feedback.findViewById(R.id.btn_submit).performClick();
        return feedback;
    }
}
