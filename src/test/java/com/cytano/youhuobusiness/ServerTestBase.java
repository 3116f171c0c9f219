package com.cytano.youhuobusiness;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cytano.youhuobusiness.bean.User;
import com.google.gson.Gson;

import java.util.concurrent.Callable;

import merchant.MerchantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in merchant server from its seed for each test and points HttpUtil at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected MerchantServer server;

    @Before
    public void startServer() {
        server = MerchantServer.start("stubs/server/seed.json");
        // HttpUtil reads its base address from this property, so it must be set before any screen
        // sends a request.
        System.setProperty("youhuo.server", server.url());
    }

    @After
    public void stopServer() {
        // Cleared so no later test reaches this server's address.
        System.clearProperty("youhuo.server");
        server.stop();
    }

    /** Keeps the seed merchant as the logged-in user, with a token the server knows. */
    protected User logIn() {
        // The token is registered first, so requests carrying it are accepted as uid 1.
        server.state.tokens.put("test-token", 1);
        User user = new Gson().fromJson("{\"uid\":1,\"uname\":\"13800000000\",\"upass\":"
                + "\"0fac2e21944085df9401c1304876d19c\",\"token\":\"test-token\"}", User.class);
        // The holder is filled directly, so no login request is sent.
        UserHolder.getInstance().setLoginState(true);
        UserHolder.getInstance().setLoginUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        // A wall-clock limit, because the server replies on its own threads while the looper waits
        // between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The sleep gives server threads time; idle then runs the replies they posted to the
            // main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            // An exception counts as not yet, for example when a row or view does not exist so
            // far.
            return false;
        }
    }
}
