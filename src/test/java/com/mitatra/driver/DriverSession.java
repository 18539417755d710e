package com.mitatra.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitatra.StandIn;
import com.mitatra.application.ApplicationController;
import com.mitatra.model.UserModel;
import com.mitatra.networking.ResponseParser;
import com.mitatra.socket.SocketHelper;
import com.mitatra.utils.AppPreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Test support for the driver side: logs a user in through the stand-in server and stores the session the way
 * LoginActivity stores it, talks to the server as the other party of a trip would, and connects the app's socket.
 */
final class DriverSession {

    static final String DRIVER = "juma@example.com";
    static final String PASSWORD = "secret12";

    /** The car type and position of the driver logged in last: trips are booked beside him. */
    private static String driverCarType;
    private static double[] driverPosition;

    private DriverSession() {
    }

    /** The app's state for a fresh test: settings stored, the app in the background, the socket closed. */
    static Application fresh() {
        StandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationController.IS_PAUSED = true;
        ApplicationController.IS_RIDE_LATER_DRIVER = false;
        StandIn.closeSocket();
        new AppPreferenceManager(app).setAppSettingsData(call("GET", "app-settings.json", null, null));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    /** Logs the driver in with the seeded password and stores the session as LoginActivity does. */
    static UserModel login(String email) {
        Application app = fresh();
        String answer = StandIn.logIn(email, PASSWORD, "6");
        JsonObject record = JsonParser.parseString(answer).getAsJsonObject();
        driverCarType = record.get("carTypeId").getAsString();
        driverPosition = new double[]{record.get("latitude").getAsDouble(), record.get("longitude").getAsDouble()};
        return new ResponseParser(app).getUserModel(answer);
    }

    /** Takes the driver back to no trip under way and on duty: what an earlier test left running is cancelled or ended. */
    static void freeDriver(String driverKey) {
        for (int i = 0; i < 5; i++) {
            JsonObject current = json("GET", "tours/current.json", driverKey, null);
            if (!current.has("tourId")) {
                break;
            }
            String tourId = current.get("tourId").getAsString();
            if ("started".equals(current.get("status").getAsString())) {
                call("POST", "driver/ended_revised/ended.json", driverKey, "{\"tourId\":\"" + tourId + "\"}");
            } else {
                call("PUT", "driver/cancel/" + tourId + ".json", driverKey, null);
            }
        }
        // the ride-later jobs given to him are given back
        for (JsonElement job : json("GET", "ride-later/booking-list/status/0/10.json", driverKey, null)
                .getAsJsonArray("tourList")) {
            call("PUT", "ride-later/driver/cancel/" + job.getAsJsonObject().get("tourId").getAsString() + ".json", driverKey, null);
        }
        call("PUT", "driver/true.json", driverKey, null);
    }

    /** A new passenger signed up through the server; returns the session key. */
    static String newPassenger(String firstName) {
        long n = System.nanoTime() % 10000000;
        String answer = call("POST", "user.json", null, "{\"firstName\":\"" + firstName + "\",\"lastName\":\"Test\","
                + "\"email\":\"rider" + n + "@example.com\",\"phoneNoCode\":\"+255\",\"phoneNo\":\"79" + n
                + "\",\"password\":\"" + PASSWORD + "\"}");
        return JsonParser.parseString(answer).getAsJsonObject().get("apiSessionKey").getAsString();
    }

    /**
     * A cash trip booked by the passenger from 50 m beside the driver logged in last, of his car type, to Kariakoo; a
     * ride-later trip is booked for an hour from now. Returns the tour id.
     */
    static String book(String passengerKey, boolean rideLater) {
        String pickupTime = new SimpleDateFormat("M-d-yyyy H:m:s", Locale.US)
                .format(new Date(System.currentTimeMillis() + 3600000));
        JsonObject answer = json("POST", "passenger/carbook.json", passengerKey, "{\"carTypeId\":\"" + driverCarType
                + "\",\"paymentType\":1,\"sourceAddress\":\"Morogoro Rd, Magomeni\",\"sLatitude\":\"" + (driverPosition[0] - 0.0005)
                + "\",\"sLongitude\":\"" + driverPosition[1] + "\",\"destinationAddress\":\"Kariakoo Market\","
                + "\"dLatitude\":\"-6.8189\",\"dLongitude\":\"39.2728\",\"charges\":\"6500\",\"rideLater\":" + rideLater
                + (rideLater ? ",\"rideLaterPickupTimeLogs\":\"" + pickupTime + "\"" : "") + "}");
        return answer.get("tourId").getAsString();
    }

    /** A trip booked by the passenger and taken by the driver through the given steps (of accept, arrived-waiting, started, ended). */
    static String tripThrough(String driverKey, String passengerKey, String... steps) {
        String tourId = book(passengerKey, false);
        for (String step : steps) {
            if (step.equals("ended")) {
                call("POST", "driver/ended_revised/ended.json", driverKey, "{\"tourId\":\"" + tourId + "\"}");
            } else {
                call("PUT", "driver/" + step + "/" + tourId + ".json", driverKey, null);
            }
        }
        return tourId;
    }

    /** The stand-in server's record of the tour. */
    static JsonObject tour(String tourId) {
        for (JsonObject tour : StandIn.server().store.tours) {
            if (tour.get("tourId").getAsString().equals(tourId)) {
                return tour;
            }
        }
        throw new AssertionError("no tour " + tourId);
    }

    /** Connects the app's socket as the driver menu does and waits until the server has registered it. */
    static SocketHelper connectSocket() {
        SocketHelper socket = SocketHelper.getInstance(RuntimeEnvironment.getApplication());
        socket.initSocketHelper();
        StandIn.waitFor(socket::isRegistedred);
        return socket;
    }

    /** Waits until the app starts an activity (a notification's or the socket's own launch) and returns its intent. */
    static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        StandIn.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The JSON answer of one call to the stand-in server's API. */
    static JsonObject json(String method, String path, String sessionKey, String body) {
        return JsonParser.parseString(call(method, path, sessionKey, body)).getAsJsonObject();
    }

    static String call(String method, String path, String sessionKey, String body) {
        return StandIn.api(method, path, sessionKey, body);
    }
}
