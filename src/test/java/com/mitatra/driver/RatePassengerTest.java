/*
 * Takes a driver through a whole trip with DriverSession, then opens JobHistoryInvoiceActivity
 * with the extras the job history would give it and follows its rate button. The rate screen is
 * opened from the intent the invoice started for a result. Submitting with no stars must bring up
 * a prompt. With four stars, the reply dialog's okay button must finish the screen with RESULT_OK,
 * and the server's tour must hold driverRating 4.
 */
package com.mitatra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The driver rates the passenger from the trip's invoice. */
@RunWith(RobolectricTestRunner.class)
public class RatePassengerTest {


    @Test
    public void invoiceRateButtonRatesThePassenger() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        String key = driver.getApiSessionKey();
        DriverSession.freeDriver(key);
        // tripThrough applies the statuses in the order given, each one on from the last, and
        // returns the tour's id.
        String tourId = DriverSession.tripThrough(key, DriverSession.newPassenger("Kheri"),
                "accept", "arrived-waiting", "started", "ended");
        // the invoice as the job history opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), JobHistoryInvoiceActivity.class);
        open.putExtra("tourId", tourId);
        // userTourId is derived from the tour id; for example tour "7" gives "100007".
        open.putExtra("userTourId", String.valueOf(100000 + Integer.parseInt(tourId)));
        open.putExtra("tripDateTime", String.valueOf(System.currentTimeMillis()));
        open.putExtra("PASSENGER_FIRST_NAME", "Kheri");
        open.putExtra("PASSENGER_LAST_NAME", "Test");
        open.putExtra("trip_status", "ended");
        JobHistoryInvoiceActivity invoice = StandIn.open(open);
        TextView passenger = invoice.findViewById(R.id.txt_driver_name);
        // The passenger's name fills in only when the invoice's request returns, so the test polls
        // for it.
        StandIn.waitFor(() -> passenger.getText().toString().equals("Kheri"));

        invoice.findViewById(R.id.btn_rate).performClick();
        // Started for a result, which is why the result code can be checked once the rate screen
        // finishes.
        Intent rateIntent = shadowOf(invoice).getNextStartedActivityForResult().intent;
        assertEquals(RatePassengerActivity.class.getName(), rateIntent.getComponent().getClassName());
        RatePassengerActivity rate = StandIn.open(rateIntent);
        assertEquals("Kheri Test", ((TextView) rate.findViewById(R.id.txt_user_name)).getText().toString());

        // no stars and no comment: asked to rate first
        rate.findViewById(R.id.btn_submit_rating).performClick();
        // With no stars set, the click is stopped on the device and the prompt shows at once.
        assertEquals("Please give a rating before submitting.", StandIn.message(ShadowDialog.getLatestDialog()));

        ((RatingBar) rate.findViewById(R.id.rb_rating)).setRating(4);
        rate.findViewById(R.id.btn_submit_rating).performClick();
        // The dialog showing before the reply arrives is kept, so that a different latest dialog
        // proves the server's answer produced a new one.
        Dialog first = ShadowDialog.getLatestDialog();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != first);
        assertEquals("Thank you for your rating.", StandIn.message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        assertTrue(rate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
        // Four stars reach the server as 4.0; a delta of 0 demands that exact value.
        assertEquals(4.0, DriverSession.tour(tourId).get("driverRating").getAsDouble(), 0);
    }
}
