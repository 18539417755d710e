/*
 * Drives the ride-later screen end to end under Robolectric. Each test logs a passenger in through
 * Trips.home, chooses both places and taps Ride later, then waits for the estimate before touching
 * the date-time field. The pick helper fills the app's date-then-time dialog. The tests then check
 * either the booked tour on the server (its flag, status, driver and pickup time in milliseconds)
 * or the refusals for an empty field and a time too soon.
 */
package com.mitatra.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.dialogs.TwoButtonActionDialog;
import com.mitatra.passenger.ConfirmLaterBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Ride later: the date and time picked within the booking window from the estimate. */
@RunWith(RobolectricTestRunner.class)
public class RideLaterTest {

    @Test
    public void aTimeInTheWindowBooksTheRideForLater() {
        JsonObject passenger = Trips.passenger(0);
        // A car type 1 driver parked 80 m north of the pickup; the later booking is expected to be
        // assigned to this driver.
        JsonObject driver = Trips.driver("1", Trips.PICKUP, 80);
        PassengerMenuActivity menu = Trips.home(passenger);
        final ConfirmLaterBookingActivity later = openLater(menu);
        // Two days ahead at 10:15 lies well inside the window from 30 minutes to 10080 minutes
        // ahead that the other test checks, so this pick is accepted.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 2);
        when.set(Calendar.HOUR_OF_DAY, 10);
        when.set(Calendar.MINUTE, 15);
        pick(later, when);
        assertTrue(((TextView) later.findViewById(R.id.et_date_time_value)).getText().length() > 0);
        later.findViewById(R.id.btn_confirm_booking).performClick();
        // Confirming first opens a two-button dialog; the booking is only sent after its okay
        // button is tapped.
        TwoButtonActionDialog confirm = Trips.awaitDialog(TwoButtonActionDialog.class);
        assertEquals(later.getString(R.string.confirm_booking_msg), Trips.message(confirm));
        confirm.findViewById(R.id.btn_okay).performClick();
        JsonObject tour = Trips.booked(later, passenger);
        assertEquals(Activity.RESULT_OK, shadowOf(later).getResultCode());
        assertTrue(tour.get("rideLater").getAsBoolean());
        assertEquals("rl-assigned", tour.get("status").getAsString());
        assertEquals(driver.get("userId").getAsString(), tour.get("driverId").getAsString());
        // The pickers set no seconds, so the expected time has its seconds and milliseconds
        // zeroed. A pick of 10:15 must equal exactly 10:15:00.000 on that day, whatever second the
        // test started at.
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        assertEquals(when.getTimeInMillis(), tour.get("rideLaterPickupTime").getAsLong());
    }

    @Test
    public void noTimeOrATimeOutsideTheWindowIsRefused() {
        JsonObject passenger = Trips.passenger(0);
        PassengerMenuActivity menu = Trips.home(passenger);
        ConfirmLaterBookingActivity later = openLater(menu);
        // With no time picked, confirming is refused by a toast before any dialog appears.
        later.findViewById(R.id.btn_confirm_booking).performClick();
        assertEquals(later.getString(R.string.enter_time), ShadowToast.getTextOfLatestToast());

        Calendar now = Calendar.getInstance();
        Calendar soon = (Calendar) now.clone();
        // Ten minutes ahead is before the 30-minute lower bound, so this pick must be refused.
        soon.add(Calendar.MINUTE, 10);
        pick(later, soon);
        // The bounds in the expected message are rebuilt from the test's own now: 30 minutes and
        // 10080 minutes (seven days) later. Both are formatted with a line break after the date's
        // comma, as the app's message prints them.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy,\nhh:mm aa");
        Calendar min = (Calendar) now.clone();
        min.add(Calendar.MINUTE, 30);
        Calendar max = (Calendar) now.clone();
        max.add(Calendar.MINUTE, 10080);
        assertEquals("Please choose a time between " + format.format(min.getTime()) + " and " + format.format(max.getTime()) + ".",
                Trips.message(Trips.awaitDialog((Dialog) null)));
        // A refused time is not kept, so the field stays empty.
        assertEquals(0, ((TextView) later.findViewById(R.id.et_date_time_value)).getText().length());
    }

    private static ConfirmLaterBookingActivity openLater(PassengerMenuActivity menu) {
        Trips.choosePlaces(menu);
        menu.findViewById(R.id.btn_ride_later).performClick();
        // StandIn.open starts the activity from the intent that Trips.nextScreen returns, which
        // skips permission requests.
        ConfirmLaterBookingActivity later = StandIn.open(Trips.nextScreen(menu));
        // Waiting for the estimate to show means the fare has been answered before any test taps
        // the screen.
        Trips.awaitShown(later.findViewById(R.id.txt_estimated_charges));
        return later;
    }

    /** Opens the date-time dialog from the field and picks the day, then the time. */
    static void pick(Activity screen, Calendar when) {
        // Both pickers live in one dialog. The first okay tap takes the date and the second takes
        // the time, so these steps must keep this order.
        screen.findViewById(R.id.et_date_time_value).performClick();
        Dialog dialog = Trips.awaitDialog(android.app.AlertDialog.class);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
                when.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.btn_okay).performClick();
        TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker);
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
        dialog.findViewById(R.id.btn_okay).performClick();
    }
}
