package com.mitatra.trip;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitatra.LoginActivity;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.application.ApplicationController;
import com.mitatra.dialogs.DriverOnRouteNotificationDialog;
import com.mitatra.passenger.ConfirmBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.standin.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Steps the trip tests share: a passenger at home with a free driver nearby, places chosen, the driver's calls. */
public final class Trips {

    /** Posta, the pickup; a driver waits 80 m away. */
    static final double[] PICKUP = {-6.8160, 39.2890};
    /** The Slipway, the destination (about 8.6 km by road). */
    static final double[] DESTINATION = {-6.7490, 39.2690};

    private static int count;
    private static final java.util.List<JsonObject> DRIVERS = new java.util.ArrayList<JsonObject>();

    private Trips() {
    }

    static Store store() {
        return StandIn.server().store;
    }

    /** A verified passenger with wallet credit, stored as sign-up and top-up leave one; password "secret12". */
    public static JsonObject passenger(double credit) {
        count++;
        JsonObject user = StandIn.passenger("Rider" + count, "Test", "rider" + count + "." + System.nanoTime() + "@example.com",
                String.valueOf(780000000L + (System.nanoTime() % 9000000)));
        user.addProperty("status", "active");
        user.addProperty("photoUrl", "");
        user.addProperty("credit", credit);
        return StandIn.addUser(user);
    }

    /** An on-duty driver of the car type, parked the given metres north of the point; earlier tests' drivers go off duty. */
    static JsonObject driver(String carTypeId, double[] near, double metresNorth) {
        count++;
        synchronized (store()) {
            for (JsonObject earlier : DRIVERS) {
                earlier.addProperty("onDuty", false);
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("firstName", "Driver" + count);
        user.addProperty("lastName", "Test");
        user.addProperty("email", "driver" + count + "." + System.nanoTime() + "@example.com");
        user.addProperty("phoneNoCode", "+255");
        user.addProperty("phoneNo", "7" + (10000000 + count));
        user.addProperty("userRole", "6");
        user.addProperty("verified", true);
        user.addProperty("onDuty", true);
        user.addProperty("photoUrl", "");
        user.addProperty("carTypeId", carTypeId);
        user.addProperty("modelName", "Toyota Vitz");
        user.addProperty("carPlateNo", "T " + (100 + count) + " XYZ");
        user.addProperty("carColor", "Blue");
        user.addProperty("carYear", "2016");
        user.addProperty("rating", "4.0");
        user.addProperty("latitude", near[0] + metresNorth / 111000.0);
        user.addProperty("longitude", near[1]);
        synchronized (store()) {
            store().addUser(user, "secret12");
        }
        DRIVERS.add(user);
        return user;
    }

    /**
     * The passenger's home: the launcher, the login screen, then the menu with BookACarFragment, with the location
     * permission granted and the device at the pickup. The socket left open by an earlier test is closed first.
     */
    public static PassengerMenuActivity home(JsonObject passenger) {
        StandIn.server();
        // a fresh app process: no trip flags left from an earlier test
        ApplicationController.IS_JOB_ACCEPTED = false;
        ApplicationController.IS_JOB_STARTED = false;
        ApplicationController.IS_JOB_WAITING = false;
        ApplicationController.CURRENT_TOUR_ID = "";
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(PICKUP[0]);
        location.setLongitude(PICKUP[1]);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
        StandIn.closeSocket();
        LoginActivity login = StandIn.openLogin(R.id.btn_customer);
        ((EditText) login.findViewById(R.id.et_email_mobile)).setText(passenger.get("email").getAsString());
        ((EditText) login.findViewById(R.id.et_password)).setText("secret12");
        login.findViewById(R.id.btn_login).performClick();
        PassengerMenuActivity menu = StandIn.open(StandIn.nextStarted(login));
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** Chooses a place as the user does: taps the field, and the place screen answers with it. */
    static void choose(PassengerMenuActivity menu, int field, String name, double[] point) {
        menu.findViewById(field).performClick();
        Intent asked = nextScreen(menu);
        Intent place = new Intent();
        place.putExtra("latitude", point[0]);
        place.putExtra("longitude", point[1]);
        place.putExtra("ADDRESS", name);
        place.putExtra("DISPLAY_NAME", name);
        shadowOf(menu).receiveResult(asked, Activity.RESULT_OK, place);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started for a result, passing over permission requests. */
    public static Intent nextScreen(Activity activity) {
        while (true) {
            Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
            if (next.getComponent() != null) {
                return next;
            }
        }
    }

    /** The next screen the activity started with this action (screens started before it are passed over). */
    static Intent nextStarted(Activity activity, String action) {
        Intent next = StandIn.nextStarted(activity);
        while (!action.equals(next.getAction())) {
            next = StandIn.nextStarted(activity);
        }
        return next;
    }

    /** Pickup Posta and destination The Slipway. */
    public static void choosePlaces(PassengerMenuActivity menu) {
        choose(menu, R.id.txt_add_source, "Posta", PICKUP);
        choose(menu, R.id.txt_add_destination, "The Slipway", DESTINATION);
    }

    /** Ride now tapped on the home with the places chosen: the confirm screen, once it shows its estimate. */
    public static ConfirmBookingActivity confirmScreen(PassengerMenuActivity menu) {
        menu.findViewById(R.id.btn_ride_now).performClick();
        ConfirmBookingActivity confirm = StandIn.open(nextScreen(menu));
        awaitShown(confirm.findViewById(R.id.txt_estimated_charges));
        return confirm;
    }

    /** Ride now from the home, cash, to the chosen places: the confirm screen books and closes; the tour made. */
    static JsonObject bookRideNow(PassengerMenuActivity menu, JsonObject passenger) {
        return bookRideNow(menu, passenger, true);
    }

    /** Ride now as above, with the places already chosen when choose is false. */
    static JsonObject bookRideNow(PassengerMenuActivity menu, JsonObject passenger, boolean choose) {
        if (choose) {
            choosePlaces(menu);
        }
        ConfirmBookingActivity confirm = confirmScreen(menu);
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        return booked(confirm, passenger);
    }

    /** Waits until the confirm screen closes on its booking; the passenger's latest tour. */
    public static JsonObject booked(final Activity confirm, JsonObject passenger) {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirm.isFinishing();
            }
        });
        return latestTour(passenger);
    }

    /** A ride booked from the home and accepted by the driver; the on-route dialog closed. Gives {driver's key, tourId}. */
    static String[] acceptedTrip(PassengerMenuActivity menu, JsonObject passenger, JsonObject driver) {
        String tourId = bookRideNow(menu, passenger).get("tourId").getAsString();
        String key = logIn(driver);
        driverStep(key, "accept", tourId);
        awaitDialog(DriverOnRouteNotificationDialog.class).findViewById(R.id.btn_okey).performClick();
        return new String[]{key, tourId};
    }

    static void awaitShown(final android.view.View view) {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isShown();
            }
        });
    }

    /** Waits for a dialog of the type to show and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T awaitDialog(final Class<T> type) {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return type.isInstance(dialog) && dialog.isShowing();
            }
        });
        return (T) ShadowDialog.getLatestDialog();
    }

    /** A call to the stand-in server as the user whose session key is given; the answer's JSON. */
    static JsonObject call(String method, String path, String sessionKey, String body) {
        return JsonParser.parseString(StandIn.api(method, path, sessionKey, body)).getAsJsonObject();
    }

    /** The driver logs in (role 6) and gets his session key. */
    static String logIn(JsonObject user) {
        JsonObject body = new JsonObject();
        body.addProperty("email", user.get("email").getAsString());
        body.addProperty("password", "secret12");
        return call("POST", "login.json", null, body.toString()).get("apiSessionKey").getAsString();
    }

    /** The driver's step on the tour (accept, arrived-waiting, started, cancel, passenger-unavailable). */
    static JsonObject driverStep(String sessionKey, String step, String tourId) {
        // the app has done what the last step set going (a route drawn) before the next: on a real trip minutes pass
        StandIn.quiet();
        return call("PUT", "driver/" + step + "/" + tourId + ".json", sessionKey, null);
    }

    /** The passenger's latest tour on the server. */
    static JsonObject latestTour(JsonObject passenger) {
        synchronized (store()) {
            for (int i = store().tours.size() - 1; i >= 0; i--) {
                JsonObject tour = store().tours.get(i);
                if (passenger.get("userId").getAsString().equals(tour.get("passengerId").getAsString())) {
                    return tour;
                }
            }
        }
        return null;
    }

    /** Waits for a dialog with a message (CommonInfoDialog / CommonMessageDialog) other than previous. */
    static Dialog awaitDialog(final Dialog previous) {
        return StandIn.awaitMessageDialog(previous);
    }

    static String message(Dialog dialog) {
        return StandIn.message(dialog);
    }
}
