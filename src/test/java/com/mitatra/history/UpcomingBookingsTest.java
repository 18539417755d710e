/*
 * Checks My Bookings' Upcoming tab for a new passenger whose ride-later bookings are made through
 * Session's server calls. Bookings are created out of time order, so the list's order must come
 * from pickup time. Cancelling is checked for both answers of the yes/no dialog, for a second
 * cancel tapped while the first is still being sent, and for a full page that must stay listed
 * when scrolling asks for an empty next page. upcomingList waits until the list shows exactly the
 * expected number of bookings, and rows excludes the list's headers and footers.
 */
package com.mitatra.history;

import com.mitatra.TextToastShadow;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Upcoming bookings: My Bookings' Upcoming tab lists ride-later bookings, soonest first; one is cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class UpcomingBookingsTest {

    /**
     * One hour in milliseconds, 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000;

    @Test
    public void upcomingBookingCancelledAfterConfirming() {
        StandIn.server();
        String key = Session.newPassenger("Halima").get("apiSessionKey").getAsString();
        // The later booking is made first, so a soonest-first list cannot come from booking order.
        Session.book(key, System.currentTimeMillis() + 26 * HOUR);
        String soonest = Session.book(key, System.currentTimeMillis() + 2 * HOUR);
        // openMenuItem builds the menu, settles and taps item 1, My Bookings; tab 1 is Upcoming.
        PassengerMenuActivity activity = Session.openMenuItem(1);
        ((TabLayout) activity.findViewById(R.id.tl_booking_details)).getTabAt(1).select();
        // The tabs load 100 ms after being set up, and settle runs 500 ms of posts.
        Session.settle();
        ListView list = upcomingList(activity, 2);
        // The trip id shown is 100000 plus the tour id, so tour "12" reads "Trip ID 100012".
        assertEquals("Trip ID " + (100000 + Integer.parseInt(soonest)),
                ((TextView) Session.row(list, 0).findViewById(R.id.txt_trip_id)).getText().toString());

        // "No" leaves the booking
        Session.row(list, 0).findViewById(R.id.btn_cancel).performClick();
        assertEquals(activity.getString(R.string.trip_cancel_msg), Session.answer(false));
        // Answering No must leave both bookings listed.
        assertEquals(2, rows(list));

        Session.row(list, 0).findViewById(R.id.btn_cancel).performClick();
        Session.answer(true);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast marks the cancel's answer having arrived and the list having been
                // updated.
                return "Your trip is cancelled.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, rows(list));
    }

    @Test
    public void theFirstCancelAnsweredRemovesItsOwnBookingWhileASecondIsAsked() {
        StandIn.server();
        String key = Session.newPassenger("Rehema").get("apiSessionKey").getAsString();
        String later = Session.book(key, System.currentTimeMillis() + 26 * HOUR);
        Session.book(key, System.currentTimeMillis() + 2 * HOUR);
        PassengerMenuActivity activity = Session.openMenuItem(1);
        ((TabLayout) activity.findViewById(R.id.tl_booking_details)).getTabAt(1).select();
        Session.settle();
        ListView list = upcomingList(activity, 2);
        // Both row views are built straight from the adapter before any cancel, so each button
        // stays bound to its own booking after the list changes.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        View second = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);

        // the soonest is cancelled; before the answer comes the later one's cancel is tapped
        first.findViewById(R.id.btn_cancel).performClick();
        // OK is clicked without idling the main looper as answer does, so the first cancel is
        // still pending when the second is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        second.findViewById(R.id.btn_cancel).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Your trip is cancelled.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The second question is answered No, so only the first cancel should take effect.
        Session.answer(false);
        assertEquals(1, rows(list));
        // The remaining row is the later booking, proving the answer removed the booking it was
        // asked for and not the one asked about last.
        assertEquals("Trip ID " + (100000 + Integer.parseInt(later)),
                ((TextView) Session.row(list, 0).findViewById(R.id.txt_trip_id)).getText().toString());
    }

    @Test
    public void aFullPageOfBookingsStaysListedWhenTheNextPageIsEmpty() {
        StandIn.server();
        String key = Session.newPassenger("Subira").get("apiSessionKey").getAsString();
        String[] bookings = new String[10];
        for (int i = 0; i < bookings.length; i++) {
            // Pickups are 2 to 11 hours ahead, one hour apart, so the ten rows have a fixed order.
            bookings[i] = Session.book(key, System.currentTimeMillis() + (2 + i) * HOUR);
        }
        try {
            PassengerMenuActivity activity = Session.openMenuItem(1);
            ((TabLayout) activity.findViewById(R.id.tl_booking_details)).getTabAt(1).select();
            Session.settle();
            ListView list = upcomingList(activity, 10);
            // scrolling to the end asks for the next page, which is empty
            Session.row(list, 9);
            // Scrolling a whole list height past the last row asks for the next page.
            list.scrollListBy(list.getHeight());
            Session.settle();
            StandIn.quiet();
            // An empty next page must not hide the list or clear its ten rows.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_history).getVisibility());
            assertEquals(10, rows(list));
        } finally {
            // Every booking is cancelled through the API whatever the assertions did.
            for (String tourId : bookings) {
                Session.call("PUT", "passenger/cancel/" + tourId + ".json", key, null);
            }
        }
    }

    private static int rows(ListView list) {
        // For 12 adapter entries with one header and one footer this gives 10 bookings.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ListView upcomingList(final PassengerMenuActivity activity, final int bookings) {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PullToRefreshListView upcoming = activity.findViewById(R.id.lv_history);
                // The view is null until the Upcoming tab is shown, so it is looked up on each
                // poll.
                return upcoming != null && rows(upcoming.getRefreshableView()) == bookings;
            }
        });
        return ((PullToRefreshListView) activity.findViewById(R.id.lv_history)).getRefreshableView();
    }
}
