/*
 * Each test books trips for a new passenger through Session, opens passenger menu item 1 and waits
 * until the History tab's pull-to-refresh list holds a given number of trips. As the assertions
 * show, row 0 is the latest booking: in the first test the later, pending booking carries the
 * cancel button and row 1 is the earlier, ended trip. Taps on a row are checked by status. A free
 * cancel shows the no-invoice message, an ended trip opens its invoice, an expired trip shows its
 * message and an accepted trip returns to BookACarFragment. The paging test checks pages of 10,
 * the next page at the end of the list, and a pull that reloads page one.
 */
package com.mitatra.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fragment.passenger.BookACarFragment;
import com.mitatra.model.TourDetailModel;
import com.mitatra.passenger.BookingHistoryInvoiceActivity;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Booking history: My Bookings' History tab, in pages of 10; a pending booking cancelled; a row's status decides a tap. */
@RunWith(RobolectricTestRunner.class)
public class BookingHistoryTest {

    /**
     * Session key of the passenger made before each test, used to book and cancel that passenger's
     * trips.
     */
    private String key;

    @Before
    public void passenger() {
        StandIn.server();
        key = Session.newPassenger("Imani").get("apiSessionKey").getAsString();
    }

    @Test
    public void pendingBookingCancelledAndEndedTripOpensItsInvoice() {
        String ended = Session.book(key, 0);
        Session.drive(ended, Session.WHOLE_TRIP);
        Session.book(key, 0);
        PassengerMenuActivity activity = Session.openMenuItem(1);
        // Two trips: the ended one and the pending one.
        ListView list = historyList(activity, 2);

        Session.row(list, 0).findViewById(R.id.btn_cancel_trip).performClick();
        assertEquals("Your trip is cancelled.", Session.dialogMessage());
        // The row's status changes only once the cancel reply comes back, so it is polled.
        StandIn.waitFor(statusShown(list, activity.getString(R.string.you_cancel)));
        // a free cancel makes no invoice
        Session.tap(list, 0);
        assertEquals(activity.getString(R.string.no_invoice_generated), Session.dialogMessage());

        // Row 1 is the earlier booking, driven through the whole trip, so the tap must start its
        // invoice.
        Session.tap(list, 1);
        Intent invoice = StandIn.nextStarted(activity);
        assertEquals(BookingHistoryInvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        assertEquals(ended, invoice.getStringExtra("tourId"));
    }

    @Test
    public void expiredTripShowsItsMessageAndActiveTripOpensTheHomeScreen() {
        String expired = Session.book(key, 0);
        // Expires the first booking on the server directly, before the second one is booked.
        Session.call("PUT", "passenger/expire/" + expired + ".json", key, null);
        String active = Session.book(key, 0);
        Session.drive(active, "accept");
        PassengerMenuActivity activity = Session.openMenuItem(1);
        ListView list = historyList(activity, 2);

        Session.tap(list, 1);
        assertEquals(activity.getString(R.string.trip_expired), Session.dialogMessage());
        Session.tap(list, 0);
        // Lets the tap's pending work run before the fragment is checked.
        Session.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BookACarFragment);
        // Cancels the accepted trip as the driver so that it does not stay active after the test.
        Session.call("PUT", "driver/cancel/" + active + ".json", Session.keyOf(Session.DRIVER, "6"), null);
    }

    @Test
    public void nextPageOfTenLoadsAtTheEndOfTheListAndPullingReloadsTheFirst() {
        // Eleven cancelled trips, one more than a page of 10, so a second page of exactly one trip
        // is needed.
        for (int i = 0; i < 11; i++) {
            Session.call("PUT", "passenger/cancel/" + Session.book(key, 0) + ".json", key, null);
        }
        PassengerMenuActivity activity = Session.openMenuItem(1);
        ListView list = historyList(activity, 10);
        // Bringing row 9, the last of page one, into view is what asks for the next page, and the
        // list then grows to 11.
        Session.row(list, 9);
        historyList(activity, 11);

        String latest = Session.book(key, 0);
        Session.call("PUT", "passenger/cancel/" + latest + ".json", key, null);
        // Row 0 is brought back into view first, so the pull starts at the top of the list, where
        // it refreshes.
        Session.row(list, 0);
        pullDown((PullToRefreshListView) activity.findViewById(R.id.lv_history_details));
        list = historyList(activity, 10);
        // Only page one, 10 trips, is kept after the pull, and its first item past the header
        // views is the trip cancelled just now.
        assertEquals(latest, ((TourDetailModel) list.getAdapter().getItem(list.getHeaderViewsCount())).getTourId());
    }

    /** A finger pulls the list down from its top. */
    private static void pullDown(View view) {
        // The finger goes down at y 20, makes 20 moves of 40 px each, 10 ms apart, and lifts at y
        // 820 after 300 ms: an 800 px pull.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int step = 1; step <= 20; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 100, 20 + step * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 100, 820, 0));
    }

    /** The History tab's list once it holds this many trips. */
    private static ListView historyList(final PassengerMenuActivity activity, final int trips) {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PullToRefreshListView history = activity.findViewById(R.id.lv_history_details);
                // Header and footer views that the pull-to-refresh list adds are left out of the
                // count, so trips counts only real rows.
                return history != null && history.getRefreshableView().getAdapter().getCount()
                        - history.getRefreshableView().getHeaderViewsCount() - history.getRefreshableView().getFooterViewsCount() == trips;
            }
        });
        // The inner ListView is returned because row positions and adapter items are looked up on
        // it.
        return ((PullToRefreshListView) activity.findViewById(R.id.lv_history_details)).getRefreshableView();
    }

    /**
     * Polls row 0's status label until it shows the given text.
     */
    private static Callable<Boolean> statusShown(final ListView list, final String status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.equals(((TextView) Session.row(list, 0).findViewById(R.id.txt_status_cancel)).getText().toString());
            }
        };
    }
}
