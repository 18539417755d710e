package com.mitatra.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.passenger.BookingHistoryInvoiceActivity;
import com.mitatra.passenger.FavouriteLocationsListActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.passenger.SelectLocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Favourite locations: saved as other or home from the place search, listed and deleted; the invoice's star. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteLocationsTest {

    /**
     * Session key of the passenger made before each test; save posts with it.
     */
    private String key;

    @Before
    public void passenger() {
        StandIn.server();
        key = Session.newPassenger("Zawadi").get("apiSessionKey").getAsString();
    }

    @Test
    public void placesSavedAsOtherAndHomeAreListedAndAnUnsavedOneRefused() {
        // The search is started with a position given as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLocationActivity.class);
        intent.putExtra("latitude", -6.7924);
        intent.putExtra("longitude", 39.2083);
        SelectLocationActivity search = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        // Kariakoo is saved as Other and Posta as Home, each confirmed by its toast before the
        // next step.
        saveFoundPlace(search, "Kariakoo", R.id.txt_other);
        waitForToast("Location added to your favourites.");
        saveFoundPlace(search, "Posta", R.id.txt_home);
        waitForToast("Home location saved.");

        search.findViewById(R.id.ibtn_location).performClick();
        // The location button starts the favourites list, which is opened from the intent it
        // started.
        FavouriteLocationsListActivity favourites = StandIn.open(shadowOf(search).getNextStartedActivity());
        RecyclerView list = favourites.findViewById(R.id.recycler_view_locations);
        waitForRows(list, 5);
        // Favorites, Home, Office, Others, Kariakoo
        assertEquals(favourites.getString(R.string.location_not_selected), text(row(list, 2), R.id.txt_address));
        // The saved search result keeps its full name, which begins with the typed Kariakoo.
        assertEquals("Kariakoo Market", text(row(list, 4), R.id.txt_location_name));
        // Row 2 is Office, which shows the not-selected text; tapping it refuses with a toast
        // instead of returning a place.
        row(list, 2).findViewById(R.id.rlt_layout_root).performClick();
        waitForToast(favourites.getString(R.string.office_location_not_saved));
    }

    @Test
    public void aPlaceJustSavedAsHomeIsPickedFromItsRow() {
        // No position extras this time.
        SelectLocationActivity search = Robolectric.buildActivity(SelectLocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectLocationActivity.class)).setup().get();
        final RecyclerView list = search.findViewById(R.id.recycler_view_locations);
        // The first two rows are there before anything is saved.
        waitForRows(list, 2);
        saveFoundPlace(search, "Posta", R.id.txt_home);
        waitForToast("Home location saved.");
        // the list is loaded again, so the Home row carries the saved favourite
        final Dialog loading = ShadowDialog.getLatestDialog();
        // The list is read only after the loading dialog closes, by which time the reload has
        // finished.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        // Row 0, Home, now holds Posta, so the tap returns its latitude and finishes the search.
        row(list, 0).findViewById(R.id.rlt_layout_root).performClick();
        assertTrue(search.isFinishing());
        assertEquals(-6.8160, shadowOf(search).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void placeSearchOffersTheTripsPlacesAfterTheFavourites() {
        // A whole trip gives the search its Previous locations entries.
        Session.drive(Session.book(key, 0), Session.WHOLE_TRIP);
        // Type "2" files this favourite as the Office.
        save("2", "Office", "Samora Ave, Dar es Salaam, Tanzania", -6.8160, 39.2890);
        SelectLocationActivity search = Robolectric.buildActivity(SelectLocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectLocationActivity.class)).setup().get();
        RecyclerView list = search.findViewById(R.id.recycler_view_locations);
        // Home (not saved), Office, Previous locations, the trip's destination and pickup
        waitForRows(list, 5);
        // Row 1, Office, shows the address posted above.
        assertEquals("Samora Ave, Dar es Salaam, Tanzania", text(row(list, 1), R.id.txt_address));
        assertEquals("Mbezi Beach, Dar es Salaam, Tanzania", text(row(list, 4), R.id.txt_address));
        // Row 3 is the trip's destination, and tapping it returns its address under ADDRESS.
        row(list, 3).findViewById(R.id.rlt_layout_root).performClick();
        assertEquals("Kimara, Dar es Salaam, Tanzania", shadowOf(search).getResultIntent().getStringExtra("ADDRESS"));
    }

    @Test
    public void favouritesListedInTheMenuAndOneDeletedBySwiping() {
        // Type "1" fills Home and type "3" puts Gym under Others.
        save("1", "Home", "Slipway Rd, Msasani, Dar es Salaam, Tanzania", -6.7490, 39.2690);
        save("3", "Gym", "Sam Nujoma Rd, Dar es Salaam, Tanzania", -6.7725, 39.2220);
        PassengerMenuActivity activity = Session.openMenuItem(3);
        RecyclerView list = activity.findViewById(R.id.recycler_view_locations);
        // Favorites, Home, Office, Others and Gym: five rows.
        waitForRows(list, 5);
        assertEquals("Gym", text(row(list, 4), R.id.txt_location_name));

        View gym = row(list, 4);
        // The swipe uncovers the row's delete button.
        swipeLeft(gym.findViewById(R.id.swipe_layout));
        gym.findViewById(R.id.ibtn_delete).performClick();
        waitForToast("Location removed from your favourites.");
        // the Others header goes with its only row
        waitForRows(list, 3);
        // Row 1, Home, keeps its saved address after the delete.
        assertEquals("Slipway Rd, Msasani, Dar es Salaam, Tanzania", text(row(list, 1), R.id.txt_address));
    }

    @Test
    public void moreThanTwoPagesOfFavouritesAllLoadWhileScrolling() {
        for (int i = 1; i <= 21; i++) {
            // The latitude steps 0.001 south per stop: Stop 1 at -6.701, Stop 21 at -6.721.
            save("3", "Stop " + i, "Stop " + i + ", Dar es Salaam, Tanzania", -6.70 - i * 0.001, 39.20);
        }
        PassengerMenuActivity activity = Session.openMenuItem(3);
        RecyclerView list = activity.findViewById(R.id.recycler_view_locations);
        // Favorites, Home, Office, Others, then 10 of the favourites a page
        waitForRows(list, 14);
        // Laying out row 13, the last one loaded, brings the next page: 4 + 20 = 24 rows; row 23
        // then brings the last stop: 4 + 21 = 25.
        row(list, 13);
        waitForRows(list, 24);
        row(list, 23);
        waitForRows(list, 25);
        // Stop 21 is the last row, so the stops are listed in the order they were saved.
        assertEquals("Stop 21", text(row(list, 24), R.id.txt_location_name));
    }

    @Test
    public void invoiceStarSavesThePickupUnderANickname() {
        String tourId = Session.book(key, 0);
        Session.drive(tourId, Session.WHOLE_TRIP);
        BookingHistoryInvoiceActivity invoice = InvoiceTest.openInvoice(tourId);
        // The pickup's star opens a nickname dialog, and an empty nickname is refused with a
        // toast.
        invoice.findViewById(R.id.ibtn_pickup_fav).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals(invoice.getString(R.string.enter_nickname_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText("Beach house");
        dialog.findViewById(R.id.btn_add).performClick();
        waitForToast("Location added to your favourites.");
        // A favourite pickup shows its nickname on a line above the address.
        assertEquals("Beach house\nMbezi Beach, Dar es Salaam, Tanzania", InvoiceTest.text(invoice, R.id.txt_pickup_address));

        // the pickup is a favourite on the invoice from now on
        BookingHistoryInvoiceActivity again = InvoiceTest.openInvoice(tourId);
        assertEquals("Beach house\nMbezi Beach, Dar es Salaam, Tanzania", InvoiceTest.text(again, R.id.txt_pickup_address));
        // The star on a pickup that is already a favourite removes it without a dialog.
        again.findViewById(R.id.ibtn_pickup_fav).performClick();
        waitForToast("Location removed from your favourites.");
        assertEquals("Mbezi Beach, Dar es Salaam, Tanzania", InvoiceTest.text(again, R.id.txt_pickup_address));
    }

    /** Finds the place by name and saves it through the heart and the Home/Office/Other menu. */
    private static void saveFoundPlace(SelectLocationActivity activity, String name, int type) {
        ((EditText) activity.findViewById(R.id.et_search_location)).setText(name);
        // Waits for a first result whose name starts with the typed text, so results from an
        // earlier search are not used.
        final RecyclerView results = activity.findViewById(R.id.recycler_view_search_results);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter() != null && results.getAdapter().getItemCount() > 0
                        && text(row(results, 0), R.id.txt_location_name).startsWith(name);
            }
        });
        // The heart on that result opens the Home/Office/Other menu, which may appear later, so
        // its visibility is polled before the type is clicked.
        row(results, 0).findViewById(R.id.img_fav).performClick();
        final View menu = activity.findViewById(R.id.rlt_layout_favourite_location_type_menu);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.getVisibility() == View.VISIBLE;
            }
        });
        activity.findViewById(type).performClick();
    }

    /** Saves a favourite as the place search's menu posts it. */
    private void save(String type, String nickname, String address, double latitude, double longitude) {
        // The body has the same fields the place search's menu posts; type is "1", "2" or "3" as
        // the tests use it.
        JsonObject body = new JsonObject();
        body.addProperty("addressType", type);
        body.addProperty("favouriteNickname", nickname);
        body.addProperty("favouriteAddress", address);
        body.addProperty("favouriteLatitude", latitude);
        body.addProperty("favouriteLongitude", longitude);
        Session.call("POST", "favourite-locations/v2/add.json", key, body);
    }

    /** The view of the list's row at this position, laid out. */
    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1080 by 4000 px binds the row at that position;
        // findViewHolderForAdapterPosition returns null for a position with no bound view.
        // Bringing the last loaded row into view is also what loads the next page in the paging
        // test.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitForRows(final RecyclerView list, final int rows) {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getItemCount includes the section rows, so rows is the total the screen shows.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
    }

    /** A finger drags the row's front from its right edge most of the way to the left. */
    private static void swipeLeft(View swipeLayout) {
        // The same drag as in FavouriteDriversTest, but sent to the swipe layout itself; the end
        // check proves the front child, child 1, moved left.
        float y = swipeLayout.getHeight() / 2f;
        float from = swipeLayout.getWidth() - 10;
        long time = SystemClock.uptimeMillis();
        swipeLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            swipeLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, from - step * (from / 12), y, 0));
        }
        swipeLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, from / 6, y, 0));
        Session.settle();
        assertTrue(((android.view.ViewGroup) swipeLayout).getChildAt(1).getTranslationX() < 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitForToast(final String text) {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the latest toast exactly, so an older toast with other text keeps the
                // wait going.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
