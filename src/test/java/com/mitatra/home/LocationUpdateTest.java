package com.mitatra.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.mitatra.StandIn;
import com.mitatra.application.ApplicationController;
import com.mitatra.dao.DbHelper;
import com.mitatra.models.GpsModel;
import com.mitatra.socket.SocketHelper;
import com.mitatra.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The manifest receiver of LocationBroadcast: the point filter, and GPS streaming over the socket for a driver on duty. */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdateTest {

    private static final long T0 = 1_700_000_000_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void trackerStarted() {
        // what LocationTracker does when it starts: no last point, an empty point table
        DbHelper.init(app);
        GpsModel.clearLocationTable();
        ApplicationController.resetLocationData();
    }

    @After
    public void socketClosed() {
        // the socket helper is one per process: leave it closed for the next test's user
        SocketHelper socket = SocketHelper.getInstance(app);
        socket.dissconnectSocket();
        StandIn.waitFor(() -> !socket.isConnected());
        Home.dismissDrivers();
    }

    @Test
    public void aDriverOnDutyStreamsAcceptedPointsToTheServer() {
        JsonObject driver = Home.driver("b4.driver@example.com", "3", -6.8000, 39.2200, true);
        Home.logIn("b4.driver@example.com", "secret12", "6");
        SocketHelper socket = SocketHelper.getInstance(app);
        socket.dissconnectSocket();
        StandIn.waitFor(() -> !socket.isConnected());
        // the first point is the base; the driver's screens learn it at once
        fix(T0, -6.8000, 39.2200, 5);
        Intent valid = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppConstants.DRIVER_VALID_LOCATION_BROADCAST, valid.getAction());
        assertEquals(-6.8, valid.getDoubleExtra("latitude", 0), 1e-9);
        // 100 m in 30 s is accepted; the socket is not open yet, so the receiver opens it
        fix(T0 + 30_000, -6.7991, 39.2200, 5);
        StandIn.waitFor(socket::isRegistedred);
        // the next accepted point goes over the socket and moves the driver at the server
        fix(T0 + 60_000, -6.7982, 39.2200, 5);
        StandIn.waitFor(() -> driver.get("latitude").getAsDouble() == -6.7982);
        assertEquals(39.22, driver.get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void pointsTooCloseTooFastOrInaccurateAreRejected() {
        Home.passenger("Pendo", "b4.pendo@example.com");
        Home.logIn("b4.pendo@example.com", "secret12");
        fix(T0, -6.8000, 39.2200, 5);
        fix(T0 + 30_000, -6.8001, 39.2200, 5);      // 11 m: too close
        fix(T0 + 30_000, -6.7910, 39.2200, 5);      // 1 km in 30 s (120 km/h): too fast
        fix(T0 + 30_000, -6.7991, 39.2200, 50);     // accuracy 50 m: too coarse
        assertEquals(T0, (long) ApplicationController.LAST_LOCATION_TIME);
        assertEquals(0, GpsModel.getAverageSpeedFromDb(), 0);
        fix(T0 + 30_000, -6.7991, 39.2200, 5);      // 100 m in 30 s: 12 km/h
        assertEquals(T0 + 30_000, (long) ApplicationController.LAST_LOCATION_TIME);
        assertEquals(-6.7991, ApplicationController.LAST_LAT, 1e-9);
        assertEquals(12.0, GpsModel.getAverageSpeedFromDb(), 0.1);
    }

    /** A fix as LocationTracker broadcasts it, to the receiver the manifest declares. */
    private void fix(long time, double latitude, double longitude, float accuracy) {
        Intent intent = new Intent(AppConstants.LOCATION_BROADCAST);
        intent.setPackage(app.getPackageName());
        intent.putExtra("latitude", String.valueOf(latitude));
        intent.putExtra("longitude", String.valueOf(longitude));
        intent.putExtra("ACCURACY", String.valueOf(accuracy));
        intent.putExtra("location_time", String.valueOf(time));
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }
}
