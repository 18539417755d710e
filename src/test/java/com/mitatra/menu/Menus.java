package com.mitatra.menu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.mitatra.SplashActivity;
import com.mitatra.StandIn;
import com.mitatra.passenger.PassengerMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps the menu tests share: a passenger logged in, the menu opened by the launcher, a menu item chosen. */
final class Menus {

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String REQUEST_PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private static int count;

    private Menus() {
    }

    /** A new verified passenger on the server with the password "secret12". */
    static JsonObject newPassenger(String firstName) {
        count++;
        JsonObject user = StandIn.passenger(firstName, "Menu", firstName.toLowerCase() + count + "@menu.example",
                String.valueOf(719000000 + count));
        user.addProperty("tip", "0");
        user.addProperty("photoUrl", "");
        StandIn.addUser(user);
        return user;
    }

    /**
     * Logs the user in through the server and stores the session as LoginActivity does, then runs the launcher,
     * which opens the passenger menu.
     */
    static PassengerMenuActivity openMenu(JsonObject user) {
        StandIn.logIn(user.get("email").getAsString(), "secret12", "5");
        // the user allows what the menu asks for as it starts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PassengerMenuActivity menu = StandIn.open(StandIn.nextStarted(splash));
        answerPermissions(menu);
        return menu;
    }

    /** The next screen the activity started, past the permission requests; null when none. */
    static Intent nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Answers the permission requests the activity made since last looked at, as the user would: what the app has
     * been granted is allowed, the rest denied. Returns the permissions asked for (started screens are passed over).
     */
    static List<String> answerPermissions(Activity activity) {
        List<String> asked = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (REQUEST_PERMISSIONS.equals(next.getAction())) {
                String[] names = next.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                for (int i = 0; i < names.length; i++) {
                    results[i] = activity.checkSelfPermission(names[i]);
                }
                asked.addAll(Arrays.asList(names));
                shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent()
                        .putExtra(REQUEST_PERMISSIONS_NAMES, names).putExtra(REQUEST_PERMISSIONS_RESULTS, results));
            }
        }
        return asked;
    }

    static Intent nextStarted(Activity activity) {
        return StandIn.nextStarted(activity);
    }

    static void waitFor(Callable<Boolean> condition) {
        StandIn.waitFor(condition);
    }

    /** Clicks the view and waits for the toast that follows; returns its text. */
    static String clickForToast(View view) {
        final int before = ShadowToast.shownToastCount();
        view.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > before;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a CommonInfoDialog / CommonMessageDialog other than the given one and returns its message. */
    static Dialog awaitMessageDialog(final Dialog previous) {
        return StandIn.awaitMessageDialog(previous);
    }

    static String message(Dialog dialog) {
        return StandIn.message(dialog);
    }

    /** Whether the server takes this e-mail and password at login. */
    static boolean canLogIn(String email, String password) {
        return StandIn.api("POST", "login.json", null, "{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"roleId\":\"5\",\"phoneNoCode\":\"\"}").contains("apiSessionKey");
    }

    /** Whether the server still takes this session key. */
    static boolean sessionOpen(String sessionKey) {
        return !StandIn.api("GET", "user/user-details.json", sessionKey, null).contains("\"statusCode\":401");
    }
}
