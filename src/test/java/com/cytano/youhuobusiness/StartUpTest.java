/*
 * Runs the launcher against the test server in three ways. A first run passes through the guide to
 * the login screen and records version "1.0" as opened. A stored user is logged in again with a
 * new token. A stored user the server refuses is logged out. next() drives the main looper until
 * some screen is started.
 */
package com.cytano.youhuobusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cytano.youhuobusiness.ui.GuideActivity;
import com.cytano.youhuobusiness.ui.LoginActivity;
import com.cytano.youhuobusiness.ui.MainActivity;
import com.cytano.youhuobusiness.ui.SplashActivity;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 4: the launcher's first run, later runs and automatic log-in. */
public class StartUpTest extends ServerTestBase {

    /** Waits for the next screen the app starts, moving the main looper's clock on as it waits. */
    private static Intent next() {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            // Each try runs the main-looper work due within the next 100 ms, so posted delays such
            // as the splash's come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Read from the application, so a start from any screen counts; each started intent is
            // handed out once.
            return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    @Test
    public void firstRunShowsGuideOnceThenLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent guide = next();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.btn_enter).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(guideActivity.isFinishing());
        // Entering from the guide records version "1.0", so later starts skip the guide.
        assertFalse(UserHolder.getInstance().getIsFristOpen("1.0"));

        // second launch, logged out: the login screen after the splash delay
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // The clock was read before the splash was built, so this checks that the delay lasted at
        // least 2000 ms.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        // The splash may finish only after it has started the next screen, hence the wait.
        waitFor(splash::isFinishing);
    }

    @Test
    public void storedUserIsLoggedInAgain() {
        // Marks the guide as seen, so the splash goes straight to log-in.
        UserHolder.getInstance().setIsHaveOpen("1.0");
        logIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        String token = UserHolder.getInstance().getLoginUser().getToken();
        // A token unlike the stored one shows that the splash logged in afresh rather than reusing
        // it.
        assertNotEquals("test-token", token);
        assertEquals(Integer.valueOf(1), server.state.tokens.get(token));
        // Automatic log-in leaves push running.
        assertFalse(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void refusedStoredUserIsLoggedOut() {
        UserHolder.getInstance().setIsHaveOpen("1.0");
        logIn();
        // Changing the first seed user's password makes the stored credentials fail.
        server.state.users.get(0).upass = "changed";
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(UserHolder.getInstance().isLogined());
        assertNull(UserHolder.getInstance().getLoginUser());
        assertEquals("登录信息失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
