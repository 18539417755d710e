/*
 * Robolectric tests of the job history, opened as menu item 1 and read through the ListView inside
 * a pull-to-refresh list. Trips are created through DriverSession in known states. The tests check
 * their order, their rows' buttons, the invoice for an ended trip and the no-invoice message for a
 * cancelled one. They also check cancelling an accepted trip and marking a passenger unavailable,
 * each after a confirm dialog, and that scrolling past a last full page keeps every trip shown.
 */
package com.mitatra.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The job history (menu item 1) with its invoices; cancelling a trip or marking the passenger unavailable from its row. */
@RunWith(RobolectricTestRunner.class)
public class JobHistoryTest {

    private static ListView rows(DriverMenuActivity menu) {
        // The pull-to-refresh view wraps a plain ListView, and the helpers below work on that
        // inner list.
        return ((PullToRefreshListView) menu.findViewById(R.id.lv_history_details)).getRefreshableView();
    }

    private static TourDetailModel row(DriverMenuActivity menu, int position) {
        // The inner list's adapter has one header in front of the trips, so trip n is adapter item
        // n + 1.
        return (TourDetailModel) rows(menu).getAdapter().getItem(position + 1);
    }

    private static View rowView(DriverMenuActivity menu, int position) {
        ListView list = rows(menu);
        // Uses the wrapped adapter, which has no header, so positions here are trip indexes
        // starting at 0.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    /** The driver menu with the job history chosen, once it shows at least this many trips. */
    private static DriverMenuActivity openHistory(int trips) {
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMenuActivity.class)).setup().get();
        ListView menuList = menu.findViewById(R.id.lv_menu);
        // Position 1 of the menu is the job history.
        menuList.performItemClick(menuList.getChildAt(1), 1, 1);
        // The history view is added only after the click, and its trips load later, so both the
        // view and the trip count are polled.
        StandIn.waitFor(() -> menu.findViewById(R.id.lv_history_details) != null
                && ((HeaderViewListAdapter) rows(menu).getAdapter()).getWrappedAdapter().getCount() >= trips);
        return menu;
    }

    @Test
    public void historyOpensInvoicesAndCancelsAnAcceptedTripFromItsRow() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        String key = driver.getApiSessionKey();
        DriverSession.freeDriver(key);
        String ended = DriverSession.tripThrough(key, DriverSession.newPassenger("Pendo"), "accept", "arrived-waiting", "started", "ended");
        String accepted = DriverSession.tripThrough(key, DriverSession.newPassenger("Tumaini"), "accept");
        DriverMenuActivity menu = openHistory(2);
        // The newest trip comes first, so the accepted trip created last is row 0.
        assertEquals(accepted, row(menu, 0).getTourId());
        assertEquals(ended, row(menu, 1).getTourId());
        // The row shows the passenger's first name only, without the Test last name.
        assertEquals("Tumaini", ((TextView) rowView(menu, 0).findViewById(R.id.txt_driver_name)).getText().toString());
        // An ended trip's row hides its cancel button.
        assertEquals(View.GONE, rowView(menu, 1).findViewById(R.id.btn_cancel_trip).getVisibility());

        // an ended trip opens its invoice
        rows(menu).performItemClick(null, 2, 2);
        Intent invoice = shadowOf(menu).getNextStartedActivity();
        assertEquals(JobHistoryInvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        assertEquals(ended, invoice.getStringExtra("tourId"));
        assertEquals("ended", invoice.getStringExtra("trip_status"));

        // the accepted trip is cancelled from its row after the driver confirms
        rowView(menu, 0).findViewById(R.id.btn_cancel_trip).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel this trip?", ((TextView) confirm.findViewById(R.id.txt_common_msg)).getText().toString());
        confirm.findViewById(R.id.btn_okay).performClick();
        // The wait needs both a new dialog and the row's changed status, because the result dialog
        // and the reloaded row arrive separately.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != confirm && "cancelled by driver".equals(row(menu, 0).getStatus()));
        assertEquals("The trip is cancelled.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_common_msg)).getText().toString());

        // a trip the driver cancelled has no invoice
        Dialog done = ShadowDialog.getLatestDialog();
        // List position 1 is trip row 0, the trip just cancelled by the driver.
        rows(menu).performItemClick(null, 1, 1);
        // Waits for a dialog other than the cancel result dialog before reading it.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != done);
        assertEquals(menu.getString(R.string.no_invoice_generated),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_common_msg)).getText().toString());
    }

    @Test
    public void thePassengerWhoDoesNotComeIsMarkedUnavailableFromTheRow() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        DriverSession.freeDriver(driver.getApiSessionKey());
        String waiting = DriverSession.tripThrough(driver.getApiSessionKey(), DriverSession.newPassenger("Rehema"),
                "accept", "arrived-waiting");
        DriverMenuActivity menu = openHistory(1);
        assertEquals(waiting, row(menu, 0).getTourId());
        // The trip is at arrived-waiting, the state in which the row offers the passenger
        // unavailable button.
        rowView(menu, 0).findViewById(R.id.btn_passenger_unavailable).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.current_job_passenger_unavailable_msg), StandIn.message(confirm));
        confirm.findViewById(R.id.btn_okay).performClick();
        StandIn.waitFor(() -> "passenger unavailable".equals(row(menu, 0).getStatus()));
        assertEquals(menu.getString(R.string.cancel_passenger_absence),
                ((TextView) rowView(menu, 0).findViewById(R.id.txt_status_cancel)).getText().toString());
        // The status must also change on the server record, not only in the row.
        assertEquals("passenger unavailable", DriverSession.tour(waiting).get("status").getAsString());
    }

    /** The trips in the driver's job history, page by page as the app asks for them. */
    private static int historyTrips(String key) {
        // Counts the trips the way the app pages them: it asks for pages of 10 from offset count
        // and stops at the first page with fewer than 10. For 23 trips, the pages are 10, 10 and
        // 3, giving 23; for exactly 20, a third, empty page ends the loop.
        int count = 0;
        JsonArray page;
        do {
            page = DriverSession.json("GET", "tours/" + count + "/10.json", key, null).getAsJsonArray("tourList");
            count += page.size();
        } while (page.size() == 10);
        return count;
    }

    @Test
    public void scrollingPastTheLastFullPageKeepsTheTripsShown() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        String key = driver.getApiSessionKey();
        DriverSession.freeDriver(key);
        String passenger = DriverSession.newPassenger("Zawadi");
        // whole pages of trips, so the page after the last one comes back empty
        while (historyTrips(key) == 0 || historyTrips(key) % 10 != 0) {
            DriverSession.tripThrough(key, passenger, "accept", "arrived-waiting", "started", "ended");
        }
        int trips = historyTrips(key);
        DriverMenuActivity menu = openHistory(10);
        // scrolled to the end page by page, up to the empty page after the last trips
        for (int shown = 10; shown <= trips; shown += 10) {
            Dialog before = ShadowDialog.getLatestDialog();
            int total = rows(menu).getAdapter().getCount();
            ((PullToRefreshListView) menu.findViewById(R.id.lv_history_details)).onScroll(rows(menu), total - 1, 1, total);
            // The load is taken as finished when a dialog other than the previous one has appeared
            // and is no longer showing.
            StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        }
        // The empty last page must not clear or shrink the trips already shown.
        assertEquals(trips, ((HeaderViewListAdapter) rows(menu).getAdapter()).getWrappedAdapter().getCount());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lv_history_details).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.txt_msg_history).getVisibility());
    }
}
