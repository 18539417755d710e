/*
 * Robolectric tests of LocationTracker, the service that turns GPS fixes into app-internal
 * broadcasts. Each test creates the service, idles the main looper so its setup runs, feeds
 * simulated GPS fixes, and inspects the broadcasts the application recorded. The last test checks
 * that the system's provider-change broadcast is relayed to the tracker's own receiver.
 */
package com.mitatra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.mitatra.application.ApplicationController;
import com.mitatra.location.LocationTracker;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The location tracker the menu starts; the GPS provider relay reaching it. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The fix is simulated only after the tracker's creation has run on the looper, so its
     * listener is in place to receive it. Coordinates and accuracy arrive as strings, for example
     * -6.8160 giving "-6.816".
     */
    @Test
    public void theTrackerBroadcastsEachFixInsideTheApp() {
        Home.passenger("Imani", "b3.imani@example.com");
        Home.logIn("b3.imani@example.com", "secret12");
        Home.grantPermissions();
        ServiceController<LocationTracker> tracker = Robolectric.buildService(LocationTracker.class,
                new Intent(app, LocationTracker.class)).create();
        ShadowLooper.idleMainLooper();
        Home.deviceAt(-6.8160, 39.2890);
        ShadowLooper.idleMainLooper();
        Intent fix = last(AppConstants.LOCATION_BROADCAST);
        assertEquals("-6.816", fix.getStringExtra("latitude"));
        assertEquals("39.289", fix.getStringExtra("longitude"));
        assertEquals("5.0", fix.getStringExtra("ACCURACY"));
        // The broadcast is limited to the app's own package.
        assertEquals(app.getPackageName(), fix.getPackage());
        assertEquals(-6.816, ApplicationController.PASSENGER_CURRENT_LAT, 1e-9);
        // Destroying the service lets it release its location listener.
        tracker.destroy();
    }

    /**
     * A driver role with no GPS provider allowed yields no broadcast. Once the providers setting
     * includes gps and six seconds pass, the next fix is broadcast.
     */
    @Test
    public void aDriverWithoutGpsGetsNoBroadcastUntilGpsIsOn() {
        Home.grantPermissions();
        // Only the role is stored; no login is needed for the tracker's driver check.
        new AppPreferenceManager(app).setUserRole("6");
        Robolectric.buildService(LocationTracker.class, new Intent(app, LocationTracker.class)).create();
        ShadowLooper.idleMainLooper();
        Home.deviceAt(-6.8160, 39.2890);
        ShadowLooper.idleMainLooper();
        assertTrue(sent(AppConstants.LOCATION_BROADCAST).isEmpty());
        // GPS switched on (the tracker reads it through Settings.System, which a device forwards to Secure)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        Home.after(6);
        Home.deviceAt(-6.8170, 39.2900);
        ShadowLooper.idleMainLooper();
        assertEquals("-6.817", last(AppConstants.LOCATION_BROADCAST).getStringExtra("latitude"));
    }

    @Test
    public void aProviderChangeIsRelayedToTheTracker() {
        new AppPreferenceManager(app).setUserRole("5");
        Robolectric.buildService(LocationTracker.class, new Intent(app, LocationTracker.class)).create();
        Intent relayed = new Intent(AppConstants.GPS_STATUS_CHANGE_BROADCAST);
        // Creating the tracker must register a receiver for the relayed action, or the relay would
        // reach nothing.
        assertTrue(shadowOf(app).hasReceiverForIntent(relayed));
        // the system's provider change goes to the manifest receiver, which relays it once
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        // Exactly one relayed broadcast: a count of two would mean the change was relayed twice.
        assertEquals(1, sent(AppConstants.GPS_STATUS_CHANGE_BROADCAST).size());
    }

    /**
     * Collects every broadcast the application recorded with this action, in send order; the list
     * is empty when none was sent.
     */
    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private Intent last(String action) {
        List<Intent> found = sent(action);
        // Fails with the action name instead of an index error when nothing was sent.
        assertFalse(action + " was not sent", found.isEmpty());
        return found.get(found.size() - 1);
    }
}
