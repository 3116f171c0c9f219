/*
 * The launcher starts UpdateService. Each check() runs a fresh service once and collects the
 * notifications posted by the time it stops itself. A server version of "1.1" gives one
 * notification that opens the server's url; "1.0", "1.0.0" and "0.9" give none.
 */
package com.cytano.youhuobusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cytano.youhuobusiness.service.UpdateService;
import com.cytano.youhuobusiness.ui.SplashActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 2: the launcher starts UpdateService, which tells of a newer build only. */
public class UpdateCheckTest extends ServerTestBase {

    @Test
    public void splashStartsUpdateServiceThatNotifiesOfNewerVersion() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only the start is checked here; check() builds its own service rather than running this
        // intent.
        assertEquals(UpdateService.class.getName(),
                shadowOf(splash).getNextStartedService().getComponent().getClassName());

        server.state.version.version = "1.1";
        List<Notification> posted = check();
        assertEquals(1, posted.size());
        // The notification's PendingIntent must wrap an ACTION_VIEW of the server's url.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.state.version.url, open.getDataString());
    }

    @Test
    public void sameOrOlderVersionPostsNothing() {
        for (String version : new String[] {"1.0", "1.0.0", "0.9"}) {
            server.state.version.version = version;
            // The version is the failure message, so a failure names the case that posted.
            assertTrue(version, check().isEmpty());
        }
    }

    /** Runs the service once; returns the notifications posted when it has stopped itself. */
    private List<Notification> check() {
        // create runs onCreate, and startCommand(0, 0) runs onStartCommand with no flags and start
        // id 0.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 0).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }
}
