package com.mitatra.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.SplashActivity;
import com.mitatra.StandIn;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppPreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps the payment tests share: a passenger and a session, the menu, an unpaid trip, and a browser for gateway pages. */
final class Payments {

    private static int count;

    private Payments() {
    }

    /** A new verified passenger with this much credit, password "secret12". */
    static JsonObject passenger(double credit) {
        count++;
        JsonObject user = StandIn.passenger("Pay" + count, "Test", "pay" + count + "@payment.example",
                String.valueOf(718000000 + count));
        user.addProperty("tip", "0");
        user.addProperty("photoUrl", "");
        user.addProperty("credit", credit);
        StandIn.addUser(user);
        return user;
    }

    /** Logs the user in at the server and stores the session as LoginActivity does, after the launcher's settings. */
    static AppPreferenceManager logIn(JsonObject user) {
        StandIn.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        StandIn.logIn(user.get("email").getAsString(), "secret12", "5");
        return new AppPreferenceManager(RuntimeEnvironment.getApplication());
    }

    /** The launcher with a session stored opens the passenger menu. */
    static PassengerMenuActivity openMenu(JsonObject user) {
        logIn(user);
        return StandIn.open(StandIn.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    /** An ended card trip of the user with this final amount, not paid: a tour record as TripApi keeps it. */
    static JsonObject unpaidTrip(JsonObject user, double amount) {
        JsonObject tour = new JsonObject();
        synchronized (StandIn.server().store) {
            String id = StandIn.server().store.nextId();
            tour.addProperty("tourId", id);
            tour.addProperty("userTourId", "5" + id);
            tour.addProperty("passengerId", user.get("userId").getAsString());
            tour.addProperty("driverId", "101");
            tour.addProperty("status", "ended");
            tour.addProperty("dateTime", String.valueOf(System.currentTimeMillis() - 3600000));
            tour.addProperty("sourceAddress", "Kariakoo, Dar es Salaam, Tanzania");
            tour.addProperty("destinationAddress", "Samora Ave, Dar es Salaam, Tanzania");
            tour.addProperty("firstName", "Juma");
            tour.addProperty("dPhotoUrl", "");
            tour.addProperty("paymentType", 2);
            tour.addProperty("finalAmountCollected", amount);
            tour.addProperty("paymentPaid", false);
            tour.addProperty("paymentStatus", "unpaid");
            StandIn.server().store.tours.add(tour);
        }
        return tour;
    }

    static String api(String path) {
        return StandIn.server().baseUrl() + "/lssl/api/" + path;
    }

    /** One HTTP exchange as a browser or the app makes it, with the stored session key; the answer's body. */
    static String http(String method, String url, String body, String contentType) {
        String key = new AppPreferenceManager(RuntimeEnvironment.getApplication()).getSessionKey();
        return StandIn.http(method, url, key, body, contentType == null ? "application/json" : contentType);
    }

    /**
     * Plays the browser on a gateway page: submits the page's form as its Pay button does and returns where the
     * gateway sends the browser back to.
     */
    static String payOnPage(String page) {
        Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"([^\"]+)\" value=\"([^\"]+)\"").matcher(page);
        if (!form.find()) {
            throw new AssertionError("no payment form on the page: " + page);
        }
        String answer = http("POST", StandIn.server().baseUrl() + form.group(1), form.group(2) + "=" + form.group(3),
                "application/x-www-form-urlencoded");
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(answer);
        if (!redirect.find()) {
            throw new AssertionError("the gateway did not send the browser back: " + answer);
        }
        return redirect.group(1).replace("&amp;", "&");
    }

    /** The browser finished loading this URL in the activity's web view: its own WebViewClient is told. */
    static void pageFinished(Activity activity, String url) {
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    static String lastLoadedUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast other than the one shown before and returns its text. */
    static String awaitToast(final CharSequence previous) {
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(previous));
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** Waits for an info or question dialog (not a progress one) to show and returns it. */
    static Dialog awaitMessageDialog() {
        StandIn.waitFor(() -> messageShown() != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the info or question dialog showing, or null. */
    static String messageShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.txt_common_msg);
        return message == null ? null : ((TextView) message).getText().toString();
    }

    /** Waits until the activity starts another one for a result, and returns that start. */
    static ShadowActivity.IntentForResult nextStartedForResult(final Activity activity) {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        StandIn.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Waits until the activity starts the given screen (passing over other intents it started) and returns that intent. */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        final Intent[] found = new Intent[1];
        StandIn.waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()))) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }
}
