/*
 * Checks what happens when the app starts: the launcher's settings call, its fallback when that
 * call fails, and what the application sets up on start-up. The launcher is an activity built by
 * Robolectric; it either starts the login chooser or finishes. Before each test, the server the
 * app talks to is fetched through StandIn.server(). One test points
 * AbstractApiModel.SERVER_BASE_API_URL at an unreachable server and must put the old value back,
 * because that field is static and other tests in the run share it.
 */
package com.mitatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mitatra.application.ApplicationController;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.NotificationChannelsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher and the application's start-up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before every test, so the server the app's settings call reaches is in place before any
     * activity is built.
     */
    @Before
    public void server() {
        StandIn.server();
    }

    @Test
    public void launcherStoresTheSettingsAndOpensTheLoginChooser() {
        // setup() drives the activity through create, start and resume, which is where the
        // launcher sends its settings request.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = StandIn.nextStarted(splash);
        assertEquals(LoginChooserActivity.class.getName(), next.getComponent().getClassName());
        String settings = new AppPreferenceManager(splash).getAppSettingsData();
        // The settings are kept in preferences as a JSON string and parsed back here, so this
        // checks what the launcher stored, not what it received.
        assertEquals("+255", CommonUtils.getSettingsApiModel(settings).getCountryCode());
        // Only the prefix is fixed, because the server's port is not known in advance.
        assertTrue(CommonUtils.getSettingsApiModel(settings).getWebSocketPath().startsWith("ws://127.0.0.1:"));
    }

    @Test
    public void launcherGoesOnWithStoredSettingsWhenTheCallFails() {
        // Saved here and restored in the finally block; otherwise every later test in the same run
        // would also reach the failing address.
        String api = AbstractApiModel.SERVER_BASE_API_URL;
        AbstractApiModel.SERVER_BASE_API_URL = "http://127.0.0.1:9/lssl/api/";
        try {
            // with no settings stored, the launcher closes and opens nothing
            SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Polls until the launcher finishes, since the failed call ends it only after the
            // request returns.
            StandIn.waitFor(first::isFinishing);
            assertNull(shadowOf(first).getNextStartedActivity());
            // Stores the server's own settings as an earlier run would have, so a second launcher
            // can go on with them after the same failed call.
            new AppPreferenceManager(first).setAppSettingsData(StandIn.server().store.settings.toString());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(LoginChooserActivity.class.getName(), StandIn.nextStarted(splash).getComponent().getClassName());
        } finally {
            AbstractApiModel.SERVER_BASE_API_URL = api;
        }
    }

    @Test
    public void applicationStartUpMakesChannelsAndCacheDir() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The application's onCreate has already run under Robolectric, so the channels it creates
        // exist before the test body starts.
        assertNotNull(manager.getNotificationChannel(NotificationChannelsUtil.DEFAULT_CHANNEL_ID));
        // the passenger build makes only the default channel
        assertNull(manager.getNotificationChannel(NotificationChannelsUtil.NEW_JOB_CHANNEL_ID));
        // Only the ending is checked; the start of the path comes from wherever the application
        // puts its files.
        assertTrue(ApplicationController.CSV_DIR_PATH.endsWith("tour_csv/"));
    }
}
