/*
 * Checks the invoice of a ride that a new passenger booked and the seeded driver drove to its end,
 * all set up through Session's server calls. The expected distance fare and total are read from
 * the server's own invoice for the tour, so only the base fare is fixed in the test. The trip is
 * then rated from the invoice, and the rating screen's RESULT_OK is handed back to the invoice,
 * which must reload and still show the same total.
 */
package com.mitatra.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.passenger.BookingHistoryInvoiceActivity;
import com.mitatra.passenger.RateTripActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.concurrent.Callable;

/** The invoice of an ended trip, and the trip rated from it. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    @Test
    public void invoiceShowsTheFareLinesAndReloadsAfterTheTripIsRated() {
        StandIn.server();
        // Each call signs up, verifies and logs in a fresh passenger, which also stores the app
        // settings in preferences; its key is used for the server calls below.
        String key = Session.newPassenger("Halima").get("apiSessionKey").getAsString();
        // A pickup time of 0 books a ride for now, so no later pickup time is sent.
        String tourId = Session.book(key, 0);
        Session.drive(tourId, Session.WHOLE_TRIP);
        final BookingHistoryInvoiceActivity invoice = openInvoice(tourId);
        // Read after the trip ended, so it holds the fare lines the screen should show; money
        // formats them the same way the screen is expected to.
        JsonObject stored = Session.call("GET", "invoice/" + tourId + ".json", key, null).getAsJsonObject();

        // base fare = the car type's initial fare 2000 + the booking fee 500
        assertEquals("TSh 2500.00", text(invoice, R.id.txt_base_fare_value));
        assertEquals("TSh " + money(stored, "distanceFare"), text(invoice, R.id.txt_distance_fare_value));
        assertEquals("TSh " + money(stored, "total"), text(invoice, R.id.txt_pay_value));

        invoice.findViewById(R.id.btn_rate).performClick();
        // Kept because receiveResult below must be given the same intent the invoice started.
        Intent rate = StandIn.nextStarted(invoice);
        RateTripActivity rating = StandIn.open(rate);
        rating.findViewById(R.id.btn_submit_rating).performClick();
        // Submitting with no stars set only shows this message, which dialogMessage closes.
        assertEquals(rating.getString(R.string.rate_before_submit), Session.dialogMessage());
        ((RatingBar) rating.findViewById(R.id.rb_rating)).setRating(4);
        ((EditText) rating.findViewById(R.id.et_write_comment)).setText("Smooth ride");
        rating.findViewById(R.id.btn_submit_rating).performClick();
        assertEquals("Thank you for your rating.", Session.answer(true));
        assertTrue(rating.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());

        // Counted before the result comes back because getShownDialogs keeps every dialog shown in
        // the test, so one reload shows up as exactly one more.
        int loads = progressDialogs();
        shadowOf(invoice).receiveResult(rate, Activity.RESULT_OK, null);
        assertEquals(loads + 1, progressDialogs());
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The newest dialog is the reload's progress dialog; once it is hidden the invoice
                // holds its new answer.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("TSh " + money(stored, "total"), text(invoice, R.id.txt_pay_value));
    }

    /** The invoice opened as the history list opens it, once its answer is shown. */
    static BookingHistoryInvoiceActivity openInvoice(String tourId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingHistoryInvoiceActivity.class);
        intent.putExtra("tourId", tourId);
        // For tourId "42" this is "100042"; a tourId that is not an integer makes parseInt throw.
        intent.putExtra("userTourId", String.valueOf(100000 + Integer.parseInt(tourId)));
        intent.putExtra("trip_status", "ended");
        final BookingHistoryInvoiceActivity invoice = Robolectric.buildActivity(BookingHistoryInvoiceActivity.class, intent).setup().get();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pay field starts with TSh only after the invoice answer is shown.
                return text(invoice, R.id.txt_pay_value).startsWith("TSh");
            }
        });
        return invoice;
    }

    private static int progressDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog instanceof ProgressDialog ? 1 : 0;
        }
        return count;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String money(JsonObject invoice, String line) {
        // Locale.US keeps a dot as the decimal separator whatever the default locale, so 1234.5
        // becomes "1234.50".
        return String.format(Locale.US, "%.2f", invoice.get(line).getAsDouble());
    }
}
