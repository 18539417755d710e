/*
 * Tests rental packages from the menu: booking a package now, booking one later through the rental
 * time picker, and paging the package list while scrolling. openCarTypes sets the pickup and opens
 * the package list, then moves on to the car types. row lays out a RecyclerView so its holders
 * exist before a row is clicked. The paging test grows the shared seeded package list and trims it
 * back afterwards, because openCarTypes expects exactly three packages.
 */
package com.mitatra.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.dialogs.RentalPackageInfoDialog;
import com.mitatra.dialogs.TwoButtonActionDialog;
import com.mitatra.passenger.ConfirmLaterRentalBookingActivity;
import com.mitatra.passenger.ConfirmRentalBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** Rental packages, now and later. */
@RunWith(RobolectricTestRunner.class)
public class RentalTest {

    @Test
    public void aPackageChosenFromTheListIsBookedNow() {
        JsonObject passenger = Trips.passenger(0);
        JsonObject driver = Trips.driver("1", Trips.PICKUP, 80);
        PassengerMenuActivity menu = Trips.home(passenger);
        RecyclerView cars = openCarTypes(menu);
        // The rental offers three car types.
        assertEquals(3, cars.getAdapter().getItemCount());
        // the first car type's package details
        row(cars, 0).findViewById(R.id.txt_package_info).performClick();
        RentalPackageInfoDialog info = Trips.awaitDialog(RentalPackageInfoDialog.class);
        // The first car type's package description ends with the fare 25000.0, which the confirm
        // screen shows as "TSh25000.00", without a space.
        assertTrue(((TextView) info.findViewById(R.id.txt_pkg_desc_value)).getText().toString().endsWith("25000.0"));
        info.findViewById(R.id.ibtn_close).performClick();

        menu.findViewById(R.id.btn_rental_ride_now).performClick();
        final ConfirmRentalBookingActivity confirm = StandIn.open(Trips.nextScreen(menu));
        Trips.awaitShown(confirm.findViewById(R.id.txt_estimated_charges));
        assertTrue(((TextView) confirm.findViewById(R.id.txt_estimated_charges)).getText().toString().contains("TSh25000.00"));
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        JsonObject tour = Trips.booked(confirm, passenger);
        assertTrue(tour.get("rental").getAsBoolean());
        // The first package gives rentalFareId "1" and 2 hours; the new tour already carries the
        // id of the one driver created at the pickup.
        assertEquals("1", tour.get("rentalFareId").getAsString());
        assertEquals(2, tour.get("rentalHours").getAsInt());
        assertEquals("new", tour.get("status").getAsString());
        assertEquals(driver.get("userId").getAsString(), tour.get("driverId").getAsString());
    }

    @Test
    public void aPackageForLaterTakesATimeFromTheRentalPicker() {
        JsonObject passenger = Trips.passenger(0);
        PassengerMenuActivity menu = Trips.home(passenger);
        openCarTypes(menu);
        menu.findViewById(R.id.btn_rental_ride_later).performClick();
        final ConfirmLaterRentalBookingActivity later = StandIn.open(Trips.nextScreen(menu));
        Trips.awaitShown(later.findViewById(R.id.txt_estimated_charges));
        Calendar soon = Calendar.getInstance();
        // A time five minutes ahead is refused with a dialog; a time one day ahead is then
        // accepted.
        soon.add(Calendar.MINUTE, 5);
        RideLaterTest.pick(later, soon);
        Dialog refused = Trips.awaitDialog((Dialog) null);
        assertTrue(Trips.message(refused).startsWith("Please choose a time between"));
        refused.findViewById(R.id.btn_okay).performClick();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        RideLaterTest.pick(later, when);
        later.findViewById(R.id.btn_confirm_booking).performClick();
        // Confirming asks again in a two-button dialog; after Okay the screen sets RESULT_OK.
        Trips.awaitDialog(TwoButtonActionDialog.class).findViewById(R.id.btn_okay).performClick();
        JsonObject tour = Trips.booked(later, passenger);
        assertEquals(Activity.RESULT_OK, shadowOf(later).getResultCode());
        assertTrue(tour.get("rental").getAsBoolean() && tour.get("rideLater").getAsBoolean());
    }

    @Test
    public void scrollingLoadsEveryPageOfPackagesAndKeepsTheChoice() {
        // Adds copies of the first package with ids 4 to 25, making 25 packages, under the store's
        // monitor.
        JsonArray packages = Trips.store().seedArray("rentalPackages");
        synchronized (Trips.store()) {
            for (int i = 4; i <= 25; i++) {
                JsonObject added = packages.get(0).getAsJsonObject().deepCopy();
                added.addProperty("rentalFareId", String.valueOf(i));
                packages.add(added);
            }
        }
        try {
            PassengerMenuActivity menu = Trips.home(Trips.passenger(0));
            Trips.choose(menu, R.id.txt_add_source, "Posta", Trips.PICKUP);
            menu.findViewById(R.id.ibtn_vehicle6).performClick();
            final RecyclerView list = (RecyclerView) menu.findViewById(R.id.recycler_view_rental_fare_list);
            // The first page holds 10 packages; the third row is chosen before more are loaded.
            StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
            row(list, 2).findViewById(R.id.rb_package).performClick();
            // Each pass sizes the list at 1080 by 300 and scrolls far past its end, so the next
            // page loads: 10 to 20, then 20 to 25 with the last 5.
            for (final int loaded : new int[]{20, 25}) {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 300);
                list.scrollBy(0, 100000);
                StandIn.waitFor(() -> list.getAdapter().getItemCount() == loaded);
            }
            // The row chosen on the first page must still be checked after later pages were
            // appended.
            assertTrue(((RadioButton) row(list, 2).findViewById(R.id.rb_package)).isChecked());
        } finally {
            synchronized (Trips.store()) {
                // Trims back to the first three entries even after a failure, so other tests still
                // find three packages.
                while (packages.size() > 3) {
                    packages.remove(packages.size() - 1);
                }
            }
        }
    }

    /** Pickup Posta, the rental button, the package list (first package chosen), Next: the car types. */
    private static RecyclerView openCarTypes(PassengerMenuActivity menu) {
        Trips.choose(menu, R.id.txt_add_source, "Posta", Trips.PICKUP);
        menu.findViewById(R.id.ibtn_vehicle6).performClick();
        final RecyclerView packages = (RecyclerView) menu.findViewById(R.id.recycler_view_rental_fare_list);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return packages.getAdapter() != null;
            }
        });
        assertEquals(3, packages.getAdapter().getItemCount());
        // Next moves from packages to car types; the wait needs the car list both filled and
        // shown.
        menu.findViewById(R.id.btn_next).performClick();
        final RecyclerView cars = (RecyclerView) menu.findViewById(R.id.recycler_view_car_type);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cars.getAdapter() != null && cars.isShown();
            }
        });
        return cars;
    }

    private static View row(RecyclerView list, int position) {
        // Running the main looper for 100 ms lets posted adapter updates land before layout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Measuring at most 1920 high and laying out to that height binds holders for the visible
        // rows; a position not laid out has a null holder, and the next line then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
