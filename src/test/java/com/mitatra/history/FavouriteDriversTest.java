package com.mitatra.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.passenger.BookingHistoryInvoiceActivity;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Favourite drivers: marked from the invoice, listed with their status, removed by swiping a row. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteDriversTest {

    /**
     * Session key of the passenger made before each test.
     */
    private String key;

    @Before
    public void passenger() {
        StandIn.server();
        key = Session.newPassenger("Pendo").get("apiSessionKey").getAsString();
    }

    @Test
    public void driverMarkedFromTheInvoiceListedAndRemovedBySwiping() {
        String tourId = Session.book(key, 0);
        Session.drive(tourId, Session.WHOLE_TRIP);
        BookingHistoryInvoiceActivity invoice = InvoiceTest.openInvoice(tourId);
        ConnectivityManager connectivity = (ConnectivityManager) invoice.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so that it can be restored after the offline click.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the favourite click must stop at the slow-connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        invoice.findViewById(R.id.btn_make_driver_favourite).performClick();
        assertEquals(invoice.getString(R.string.internet_connection_slow), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        invoice.findViewById(R.id.btn_make_driver_favourite).performClick();
        waitForToast(invoice.getString(R.string.driver_successfully_favourite));
        // On success the button turns into its unfavourite form.
        assertEquals(invoice.getString(R.string.make_this_driver_unfavourite),
                ((Button) invoice.findViewById(R.id.btn_make_driver_favourite)).getText().toString());

        PassengerMenuActivity activity = Session.openMenuItem(2);
        ListView list = driverList(activity, 1);
        View row = Session.row(list, 0);
        assertEquals("Baraka Mushi", ((TextView) row.findViewById(R.id.txt_driver_name)).getText().toString());
        assertEquals("Available", ((TextView) row.findViewById(R.id.txt_status)).getText().toString());

        swipeLeft(list, row);
        // After the swipe, the row's second child, its front view, is shifted left, which uncovers
        // the menu at child 0.
        assertTrue(((ViewGroup) row).getChildAt(1).getTranslationX() < 0);
        // the row's menu holds one item, the delete button, behind the row's own view
        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
        // Session.answer(true) confirms the dialog and returns its message, which must be the
        // unfavourite alert.
        assertEquals(activity.getString(R.string.unfavourite_this_driver_alert), Session.answer(true));
        waitForToast("The driver is no longer one of your favourites.");
        assertEquals(0, list.getAdapter().getCount());
        // With no favourites left, the no-data text is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_data_1).getVisibility());
    }

    @Test
    public void favouriteTappedBeforeTheInvoiceArrivesSendsNothing() {
        String tourId = Session.book(key, 0);
        Session.drive(tourId, Session.WHOLE_TRIP);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingHistoryInvoiceActivity.class);
        intent.putExtra("tourId", tourId);
        intent.putExtra("trip_status", "ended");
        final BookingHistoryInvoiceActivity invoice;
        // the server holds the invoice's answer while the user taps
        synchronized (StandIn.server().store) {
            // Building and clicking inside the block means the tap lands while the invoice's
            // request cannot yet be answered.
            invoice = Robolectric.buildActivity(BookingHistoryInvoiceActivity.class, intent).setup().get();
            invoice.findViewById(R.id.txt_fav_driver).performClick();
        }
        // Once the lock is released, the fare text starting with TSh marks that the invoice has
        // loaded.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return InvoiceTest.text(invoice, R.id.txt_pay_value).startsWith("TSh");
            }
        });
        // The button still offers to make the driver a favourite, so the early tap had no effect.
        assertEquals(invoice.getString(R.string.make_this_driver_favourite),
                ((Button) invoice.findViewById(R.id.btn_make_driver_favourite)).getText().toString());
    }

    @Test
    public void statusWordsAreTheOnesTheListColours() {
        // An accepted trip makes the assigned driver busy for the rest of the test.
        String busy = Session.book(key, 0);
        Session.drive(busy, "accept");
        String juma = StandIn.server().store.userByLogin("juma@example.com", null).get("userId").getAsString();
        String neema = StandIn.server().store.userByLogin("neema@example.com", null).get("userId").getAsString();
        String baraka = StandIn.server().store.userByLogin(Session.DRIVER, null).get("userId").getAsString();
        for (String driver : new String[]{baraka, juma, neema}) {
            // Each of the three drivers is made a favourite directly on the server.
            Session.call("POST", "favourite-driver/" + driver + ".json", key, null);
        }
        String neemaKey = Session.keyOf("neema@example.com", "6");
        // Neema is taken offline, and the finally block sets Neema back online.
        Session.call("PUT", "driver/false.json", neemaKey, null);
        try {
            PassengerMenuActivity activity = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
            // the passenger stands at Mbezi, 15 km from Juma
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(-6.7010);
            here.setLongitude(39.1010);
            here.setTime(System.currentTimeMillis());
            // The permission and the enabled GPS provider are in place before the location is
            // simulated, so the location can be delivered to the activity.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager).simulateLocation(here);
            // The favourites list is opened only after the location is set, so far away can be
            // judged against Mbezi.
            Session.select(activity, 2);
            ListView list = driverList(activity, 3);
            // Rows come Busy, Far away, Offline, so Baraka with the accepted trip comes first and
            // Neema, offline, last.
            assertStatus(Session.row(list, 0), "Busy", R.color.color_busy);
            assertStatus(Session.row(list, 1), "Far away", R.color.color_far_away);
            assertStatus(Session.row(list, 2), "Offline", R.color.color_offline);
        } finally {
            Session.call("PUT", "driver/true.json", neemaKey, null);
            // Cancels the accepted trip as the driver so that Baraka is free again.
            Session.call("PUT", "driver/cancel/" + busy + ".json", Session.keyOf(Session.DRIVER, "6"), null);
        }
    }

    private static void assertStatus(View row, String word, int colour) {
        TextView status = row.findViewById(R.id.txt_status);
        assertEquals(word, status.getText().toString());
        // The colour is resolved from the resource and compared with the label's current text
        // colour.
        assertEquals(ContextCompat.getColor(row.getContext(), colour), status.getCurrentTextColor());
    }

    /** A finger drags the row from its right edge most of the way to the left. */
    private static void swipeLeft(ListView list, View row) {
        // For example, with a 1080 px row, from is 1070 and each of the 10 moves goes about 89 px
        // left, ending near 178, which is from/6, where the finger lifts.
        float y = row.getTop() + row.getHeight() / 2f;
        float from = row.getWidth() - 10;
        long time = SystemClock.uptimeMillis();
        // Events go to the list, not the row, because the list receives the touches for its rows.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, from - step * (from / 12), y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, from / 6, y, 0));
        Session.settle();
    }

    private static ListView driverList(final PassengerMenuActivity activity, final int drivers) {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = activity.findViewById(R.id.lv_fav_driver);
                // The adapter count is compared directly; no header or footer views are subtracted
                // here.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == drivers;
            }
        });
        return activity.findViewById(R.id.lv_fav_driver);
    }

    private static void waitForToast(final String text) {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the latest toast exactly, so an earlier toast with other text keeps the
                // wait going.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
