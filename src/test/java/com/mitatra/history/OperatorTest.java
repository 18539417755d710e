/*
 * Drives the operator role end to end through the real screens: login through the operator button,
 * picking source and destination on the home, and booking for a named customer on the confirm
 * screen. The seeded driver is taken off duty only around the booking tap, so the booking is
 * stored as pending, and it is then cancelled from the menu's booking history and checked both on
 * the list and in the server's store. A second test opens the menu from a notification tap and
 * checks that the home content stays. choose, nextForResult and history answer started screens and
 * poll lists the way a user would see them.
 */
package com.mitatra.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.LoginActivity;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fragment.passenger.BookACarFragment;
import com.mitatra.operator.OperatorConfirmBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.standin.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The operator role: Operator Login from the launcher, a ride booked from the home for a customer when no car is
 * free, then seen and cancelled in the operator's booking history.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorTest {

    @Test
    public void operatorBooksForACustomerAndCancelsItFromTheHistory() {
        // the operator allows the home's location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = StandIn.openLogin(R.id.btn_operator);
        ((EditText) login.findViewById(R.id.et_email_mobile)).setText("rehema@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText(Session.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        PassengerMenuActivity activity = StandIn.open(StandIn.nextStarted(login));
        // the home's first search for nearby cars, 2 s after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandIn.quiet();
        // Source before destination, each answered as if the place screen returned it; see choose.
        choose(activity, R.id.txt_add_source, "Mbezi Beach", -6.701, 39.101);
        choose(activity, R.id.txt_add_destination, "Kimara", -6.72, 39.12);
        activity.findViewById(R.id.btn_ride_now).performClick();
        // nextForResult passes over any permission request started before the confirm screen.
        final OperatorConfirmBookingActivity confirm = StandIn.open(nextForResult(activity));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled until the estimated charges are shown, so the confirm taps below act on a
                // loaded screen.
                return confirm.findViewById(R.id.txt_estimated_charges).getVisibility() == View.VISIBLE;
            }
        });
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        // This first tap has no customer name yet, so it only shows the msg_name message, which
        // dialogMessage closes.
        assertEquals(confirm.getString(R.string.msg_name), Session.dialogMessage());
        ((EditText) confirm.findViewById(R.id.et_customer_name)).setText("Mariam Juma");
        ((EditText) confirm.findViewById(R.id.et_customer_phone)).setText("713456789");
        // meanwhile the car near Mbezi goes off duty: no car is free, the booking waits ("pending")
        Store store = StandIn.server().store;
        JsonObject car;
        // The store is read and changed only while holding its lock, as every other access to it
        // in this test is.
        synchronized (store) {
            car = store.userByLogin(Session.DRIVER, null);
            car.addProperty("onDuty", false);
        }
        // The finally block puts the driver back on duty even when the tap or the assertion fails,
        // so later code finds the car as seeded.
        try {
            confirm.findViewById(R.id.btn_confirm_booking).performClick();
            assertEquals(confirm.getString(R.string.operator_booking_success), Session.answer(true));
        } finally {
            synchronized (store) {
                car.addProperty("onDuty", true);
            }
        }
        // A successful booking finishes the confirm screen with RESULT_OK.
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // the operator's menu: 0 book a car, 1 booking history, 2 favourite drivers, 3 notifications, 4 settings
        assertEquals(5, ((ListView) activity.findViewById(R.id.lv_menu)).getAdapter().getCount());
        // select first dismisses every shown dialog, then taps item 1, the booking history, and
        // lets delayed posts run.
        Session.select(activity, 1);
        // With no car free the new booking waits, so the history's first row must read pending.
        ListView list = history(activity, "pending");
        View row = Session.row(list, 0);
        assertEquals("Mariam Juma", ((TextView) row.findViewById(R.id.txt_passenger_name)).getText().toString());
        row.findViewById(R.id.btn_cancle_trip).performClick();
        // Yes on the question sends the cancel; the next dialog confirms it.
        assertEquals("Do you want to cancel this trip?", Session.answer(true));
        assertEquals("Your trip is cancelled.", Session.dialogMessage());
        // A cancel made by the operator is recorded with the passenger's cancel status, both on
        // the list and in the store below.
        history(activity, "cancelled by passenger");
        synchronized (store) {
            // The last tour in the store's list is taken as the booking just made.
            JsonObject booking = store.tours.get(store.tours.size() - 1);
            assertEquals("Mariam Juma", booking.get("otherPersonName").getAsString());
            assertEquals("cancelled by passenger", booking.get("status").getAsString());
        }
    }

    @Test
    public void aNotificationTappedByTheOperatorLeavesTheHomeOpen() {
        // Session.login stores the app settings and this user's session before the menu is built.
        Session.login("rehema@example.com", "5");
        // the push notification's tap opens the menu asking for the notifications item
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), PassengerMenuActivity.class);
        tapped.putExtra("IS_TO_NOTIFICATION", true);
        PassengerMenuActivity activity = Robolectric.buildActivity(PassengerMenuActivity.class, tapped).setup().get();
        // One second lets the menu's delayed posts run before its content is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Although the intent asks for the notifications item, the book-a-car content stays shown.
        assertTrue(activity.mContent instanceof BookACarFragment);
    }

    /** Chooses a place as the user does: taps the field, and the place screen answers with it. */
    private static void choose(PassengerMenuActivity activity, int field, String name, double latitude, double longitude) {
        // Tapping the field starts the place screen for a result; that request is answered below
        // with the place's coordinates, address and display name.
        activity.findViewById(field).performClick();
        Intent place = new Intent();
        place.putExtra("latitude", latitude);
        place.putExtra("longitude", longitude);
        place.putExtra("ADDRESS", name + ", Dar es Salaam, Tanzania");
        place.putExtra("DISPLAY_NAME", name);
        // receiveResult matches the answer to its request by the started intent, which is why
        // nextForResult's intent is passed back.
        shadowOf(activity).receiveResult(nextForResult(activity), Activity.RESULT_OK, place);
        Session.settle();
    }

    /** The next screen the activity started for a result, passing over permission requests. */
    private static Intent nextForResult(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Permission requests are started with no component and are skipped; if the queue empties,
        // the call returns null and reading intent throws NullPointerException.
        while (next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
        return next;
    }

    /** The booking history once its first row has this status. */
    private static ListView history(final PassengerMenuActivity activity, final String status) {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The history view is null until the history screen is shown, and a row is read
                // only once the adapter holds at least 3 entries.
                PullToRefreshListView history = activity.findViewById(R.id.lv_history_details);
                if (history == null || history.getRefreshableView().getAdapter().getCount() < 3) {
                    return false;
                }
                View row = Session.row(history.getRefreshableView(), 0);
                return status.equals(((TextView) row.findViewById(R.id.txt_trip_status_value)).getText().toString());
            }
        });
        // Looked up again after the wait, since the view may not have existed when history was
        // called.
        return ((PullToRefreshListView) activity.findViewById(R.id.lv_history_details)).getRefreshableView();
    }
}
