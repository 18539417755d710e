package com.mitatra.driver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.mitatra.StandIn;
import com.mitatra.location.LocationTracker;
import com.mitatra.model.UserModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recorded track replayed as the device's location, through the point filter to the server. */
@RunWith(RobolectricTestRunner.class)
public class LocationEmulationTest {

    /** The setting is read as the app starts, which is before each test. */
    @BeforeClass
    public static void emulationSettingOn() {
        System.setProperty("mitatra.fake.location", "true");
    }

    @AfterClass
    public static void emulationSettingOff() {
        System.clearProperty("mitatra.fake.location");
    }

    @Test
    public void replayedTrackMovesTheDriverOnTheServer() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        DriverSession.freeDriver(driver.getApiSessionKey());
        DriverSession.connectSocket();
        JsonObject record = StandIn.server().store.userById(driver.getUserId());
        Robolectric.buildService(LocationTracker.class).create();
        // the first point is the start; each next one, 30 m and 3 s on, is sent; the replay ends with the track
        StandIn.waitFor(() -> latitudeOf(record) == -6.79527);
        StandIn.waitFor(() -> latitudeOf(record) == -6.79581);
        assertEquals(39.21, record.get("longitude").getAsDouble(), 0);
    }

    private static double latitudeOf(JsonObject user) {
        synchronized (StandIn.server().store) {
            return user.get("latitude").getAsDouble();
        }
    }
}
