/*
 * Covers the login screen and the register page. The `login` helper builds a fresh LoginActivity,
 * fills both fields, clears earlier toasts and taps log in. The tests then read the toast, the
 * started screen or the kept user: local input checks that send nothing, a good login that stores
 * a new token, refusals from the server and an unreachable server. The register test checks which
 * links the page's web view sends to the dialer and which it loads itself.
 */
package com.cytano.youhuobusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.cytano.youhuobusiness.ui.LoginActivity;
import com.cytano.youhuobusiness.ui.MainActivity;
import com.cytano.youhuobusiness.ui.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 3 and 5: logging in and the register page. */
public class LoginTest extends ServerTestBase {

    /** Types the account and password and taps log in. */
    private static LoginActivity login(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cet_user_number)).setText(account);
        ((EditText) activity.findViewById(R.id.cet_user_password)).setText(password);
        // Toasts are reset so the caller reads only the toast from this tap.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void inputIsCheckedBeforePosting() {
        LoginActivity activity = login("", "abc123456");
        assertEquals(activity.getString(R.string.message_cellphone_empty), ShadowToast.getTextOfLatestToast());
        login("13800000000", "");
        assertEquals(activity.getString(R.string.message_password_empty), ShadowToast.getTextOfLatestToast());
        // A five-character password is refused locally, and so is one containing an underscore.
        login("13800000000", "abc12");
        assertEquals(activity.getString(R.string.message_password_wrong), ShadowToast.getTextOfLatestToast());
        login("13800000000", "abc_123456");
        assertEquals(activity.getString(R.string.message_password_wrong), ShadowToast.getTextOfLatestToast());
        // None of the refused inputs starts a screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void goodInputLogsIn() {
        LoginActivity activity = login("13800000000", "abc123456");
        final Intent[] started = new Intent[1];
        // The login answers over the network, so the test waits for the started intent.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(UserHolder.getInstance().isLogined());
        String token = UserHolder.getInstance().getLoginUser().getToken();
        // The token must be a new one issued by the server, and the server's token map holds it
        // with the value 1.
        assertNotEquals("test-token", token);
        assertEquals(Integer.valueOf(1), server.state.tokens.get(token));
    }

    @Test
    public void refusedLoginsGiveTheirToasts() {
        // Each case is an account, a password and the toast the server's refusal must bring.
        String[][] cases = {{"13800000000", "abc1234567", "帐号或密码错误，请重新登录!"},
                {"13700000000", "abc123456", "帐号或密码错误，请重新登录!"},
                {"13900000000", "abc123456", "您的帐号已被封禁!"}};
        for (String[] c : cases) {
            login(c[0], c[1]);
            waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        // Nothing listens on port 1 of the loopback address, so the request fails, leaving the
        // user logged out and no screen started.
        System.setProperty("youhuo.server", "http://127.0.0.1:1");
        login("13800000000", "abc123456");
        waitFor(() -> "服务器请求失败，请重新登录!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserHolder.getInstance().isLogined());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerLinkOpensRegisterPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_register).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        WebView webView = (WebView) register.findViewById(R.id.wv_webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals("http://wap.merchant-app.example/faq/b_register", page.getLastLoadedUrl());

        // A `tel:` link is taken over, returning true, and starts an ACTION_VIEW intent with the
        // same URI.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4008001234"));
        Intent dial = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());
        // An http link stays inside the web view: it is loaded there and starts no screen.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://wap.merchant-app.example/faq/b_agree");
        assertEquals("http://wap.merchant-app.example/faq/b_agree", page.getLastLoadedUrl());
        assertEquals(null, shadowOf(register).getNextStartedActivity());
    }
}
