package com.mitatra.history;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppPreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Logs a seeded user in through the stand-in server (login.json with the body LoginActivity sends) and stores the
 * session as LoginActivity does; and calls the server as the other people in a trip do (the driver's steps).
 */
final class Session {

    static final String PASSWORD = "secret12";

    private Session() {
    }

    /** Logs in with the app's roleId and stores the answer and the app settings in the app's preferences. */
    static JsonObject login(String email, String roleId) {
        new AppPreferenceManager(RuntimeEnvironment.getApplication())
                .setAppSettingsData(call("GET", "app-settings.json", null, null).toString());
        return JsonParser.parseString(StandIn.logIn(email, PASSWORD, roleId)).getAsJsonObject();
    }

    /** A new verified passenger (signed up and verified as the app does), logged in; each test gets its own. */
    static JsonObject newPassenger(String firstName) {
        String phoneNo = "7" + (10000000 + (int) (Math.random() * 89999999));
        JsonObject body = new JsonObject();
        body.addProperty("firstName", firstName);
        body.addProperty("lastName", "Test");
        body.addProperty("email", phoneNo + "@example.com");
        body.addProperty("phoneNo", phoneNo);
        body.addProperty("phoneNoCode", "+255");
        body.addProperty("password", PASSWORD);
        JsonObject user = call("POST", "user.json", null, body).getAsJsonObject();
        String code = StandIn.server().store.verificationCodeOf(user.get("userId").getAsString());
        call("PUT", "user/verification.json?verificationCode=" + code, user.get("apiSessionKey").getAsString(), null);
        return login(phoneNo + "@example.com", "5");
    }

    /** A driver's (or anyone's) own session key, without touching the app's preferences. */
    static String keyOf(String email, String roleId) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", PASSWORD);
        body.addProperty("roleId", roleId);
        return call("POST", "login.json", null, body).getAsJsonObject().get("apiSessionKey").getAsString();
    }

    /** The driver seeded for these tests (HistoryApi's "history" seed), away from the other seeded places. */
    static final String DRIVER = "baraka@example.com";

    /**
     * Books a ride in cash from Mbezi to Kimara as the confirm screens post it: now (pickupTime 0) or for later at that
     * time; the new tour's id.
     */
    static String book(String passengerKey, long pickupTime) {
        JsonObject body = new JsonObject();
        body.addProperty("carTypeId", "1");
        body.addProperty("sourceAddress", "Mbezi Beach, Dar es Salaam, Tanzania");
        body.addProperty("sLatitude", "-6.7010");
        body.addProperty("sLongitude", "39.1010");
        body.addProperty("destinationAddress", "Kimara, Dar es Salaam, Tanzania");
        body.addProperty("dLatitude", "-6.7200");
        body.addProperty("dLongitude", "39.1200");
        body.addProperty("paymentType", 1);
        body.addProperty("charges", "5000");
        body.addProperty("rideLater", pickupTime > 0);
        if (pickupTime > 0) {
            body.addProperty("rideLaterPickupTimeLogs", new java.text.SimpleDateFormat("M-d-yyyy H:m:0", java.util.Locale.US)
                    .format(new java.util.Date(pickupTime)));
        }
        JsonObject answer = call("POST", "passenger/carbook.json", passengerKey, body).getAsJsonObject();
        return answer.get("tourId").getAsString();
    }

    /** The seeded driver takes the tour through the given steps ("accept", "arrived-waiting", "started", "ended"). */
    static void drive(String tourId, String... steps) {
        String key = keyOf(DRIVER, "6");
        for (String step : steps) {
            if (step.equals("ended")) {
                JsonObject body = new JsonObject();
                body.addProperty("tourId", tourId);
                body.addProperty("latitude", -6.7200);
                body.addProperty("longitude", 39.1200);
                call("POST", "driver/ended_revised/ended.json", key, body);
            } else {
                call("PUT", "driver/" + step + "/" + tourId + ".json", key, null);
            }
        }
    }

    /** The driver's steps from acceptance to the end of the trip. */
    static final String[] WHOLE_TRIP = {"accept", "arrived-waiting", "started", "ended"};

    /** Opens the menu screen for the stored session and taps the side menu's item at this position. */
    static PassengerMenuActivity openMenuItem(int position) {
        PassengerMenuActivity activity = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        settle();
        select(activity, position);
        return activity;
    }

    /** Taps the side menu's item at this position; the user closes what the start screen asked (its permission prompt). */
    static void select(PassengerMenuActivity activity, int position) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        ListView menu = activity.findViewById(R.id.lv_menu);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        settle();
    }

    /** The row showing the list's item at this index (after its headers), scrolled into view. */
    static View row(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the list's item at this index. */
    static void tap(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(row(list, index), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until one of the app's message dialogs (CommonInfoDialog, CommonMessageDialog) shows; closes it, its message. */
    static String dialogMessage() {
        Dialog dialog = messageDialog();
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.txt_common_msg)).getText().toString();
    }

    /** Answers the yes/no dialog that shows (CommonMessageDialog: yes is its OK button); its message. */
    static String answer(boolean yes) {
        Dialog dialog = messageDialog();
        String message = ((TextView) dialog.findViewById(R.id.txt_common_msg)).getText().toString();
        dialog.findViewById(yes ? R.id.btn_okay : R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static Dialog messageDialog() {
        final Dialog[] shown = new Dialog[1];
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && dialog.findViewById(R.id.txt_common_msg) != null) {
                        shown[0] = dialog;
                    }
                }
                return shown[0] != null;
            }
        });
        return shown[0];
    }

    /** Lets the main looper run what the screens post with a delay (the tabs load 100 ms after they are set up). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** One call to the stand-in's API; the answer parsed (an error answer too). */
    static JsonElement call(String method, String path, String apiKey, JsonObject body) {
        return JsonParser.parseString(StandIn.api(method, path, apiKey, body == null ? null : body.toString()));
    }
}
