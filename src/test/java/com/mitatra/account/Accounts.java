package com.mitatra.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mitatra.LoginActivity;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.utils.AppPreferenceManager;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Steps the account tests share: the launcher's way to the login screen, logging in, reading what shows. */
final class Accounts {

    private Accounts() {
    }

    /** Runs the launcher (which stores the server's settings) and opens the login screen of Customer Login. */
    static LoginActivity openLogin() {
        return StandIn.openLogin(R.id.btn_customer);
    }

    /** Logs in through the login screen and returns the screen it goes on to. */
    static Intent logIn(LoginActivity login, String emailOrPhone, String password) {
        fill(login, R.id.et_email_mobile, emailOrPhone);
        fill(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return StandIn.nextStarted(login);
    }

    /** A passenger stored on the server with the password "secret12", as sign-up would leave one. */
    static JsonObject newPassenger(String firstName, String email, String phoneNo, boolean verified) {
        JsonObject user = StandIn.passenger(firstName, "Test", email, phoneNo);
        user.addProperty("verified", verified);
        synchronized (StandIn.server().store) {
            StandIn.server().store.addUser(user, "secret12");
            if (!verified) {
                StandIn.server().store.newVerificationCode(user);
            }
        }
        return user;
    }

    static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static AppPreferenceManager prefs(Activity activity) {
        return new AppPreferenceManager(activity);
    }

    /** Clicks the view and returns the text of the toast that follows (waiting for the server if need be). */
    static String clickForToast(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a dialog other than the given one (null: any) to show, and returns it. */
    static Dialog awaitDialog(final Dialog previous) {
        return StandIn.awaitMessageDialog(previous);
    }

    /** The message a CommonInfoDialog / CommonMessageDialog shows. */
    static String message(Dialog dialog) {
        return StandIn.message(dialog);
    }

    /** Waits until the activity starts another one for a result, and returns that intent. */
    static Intent nextStartedForResult(final Activity activity) {
        final Intent[] started = new Intent[1];
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                started[0] = next == null ? null : next.intent;
                return next != null;
            }
        });
        // the same start also sits in the list of plain starts
        shadowOf(activity).getNextStartedActivity();
        return started[0];
    }
}
