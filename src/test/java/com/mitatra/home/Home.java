package com.mitatra.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.mitatra.SplashActivity;
import com.mitatra.StandIn;
import com.mitatra.standin.Store;
import com.mitatra.utils.AppPreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test steps shared by the home tests: the launcher's settings, a real login, the device's location. */
final class Home {

    private static final List<JsonObject> DRIVERS = new ArrayList<>();

    private Home() {
    }

    /** A new verified passenger at the server, password "secret12". */
    static JsonObject passenger(String firstName, String email) {
        JsonObject user = StandIn.passenger(firstName, "Home", email, "714" + Math.abs(email.hashCode() % 1000000));
        user.addProperty("status", "active");
        user.addProperty("photoUrl", "");
        return StandIn.addUser(user);
    }

    /** A new driver of the car type at the server, at the position, on or off duty; gone again at dismissDrivers. */
    static JsonObject driver(String email, String carTypeId, double latitude, double longitude, boolean onDuty) {
        JsonObject user = passenger("Driver", email);
        DRIVERS.add(user);
        user.addProperty("userRole", "6");
        user.addProperty("carTypeId", carTypeId);
        user.addProperty("latitude", latitude);
        user.addProperty("longitude", longitude);
        user.addProperty("onDuty", onDuty);
        return user;
    }

    /** Takes the drivers a test added away again, so that other tests' bookings never reach them. */
    static void dismissDrivers() {
        Store store = StandIn.server().store;
        synchronized (store) {
            store.users.removeAll(DRIVERS);
        }
        DRIVERS.clear();
    }

    /** Runs the launcher (it stores the settings), logs in at the server and stores the session as LoginActivity does. */
    static AppPreferenceManager logIn(String email, String password) {
        return logIn(email, password, "5");
    }

    static AppPreferenceManager logIn(String email, String password, String role) {
        StandIn.server();
        StandIn.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        StandIn.logIn(email, password, role);
        return new AppPreferenceManager(RuntimeEnvironment.getApplication());
    }

    /** Grants the location and phone permissions the home screen asks for; the device has its id. */
    static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Lets the given seconds pass on the main looper (the app's delayed and repeating tasks). */
    static void after(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The device's GPS reports this position. */
    static Location deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        return location;
    }
}
