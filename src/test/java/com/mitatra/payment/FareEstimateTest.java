/*
 * Tests the fare calculator, menu item 5, from choosing places to the fare lines shown. fareScreen
 * opens a new passenger's menu and stores it in menu, which pick needs. pick handles one run of
 * the location search that the calculator starts for a result: it chooses the first match and
 * passes the search screen's result back to the menu. The main test compares the shown estimate
 * with one asked of the server directly for the same route and car type. The other tests cover
 * refused choices and reopening the menu on the calculator after a location-permission request.
 */
package com.mitatra.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fragment.passenger.FareCalculatorFragment;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Estimate a fare without booking: menu item 5, places from the location search, a car type. */
@RunWith(RobolectricTestRunner.class)
public class FareEstimateTest {

    /**
     * Set by fareScreen; pick reads it and feeds results into it, so fareScreen must run first.
     */
    private PassengerMenuActivity menu;

    /**
     * The location search the fare screen opened: the place typed, the first result chosen; its answer goes back to
     * the menu as the system returns it. Returns the search screen.
     */
    private Activity pick(String search) {
        // Waits because the search is started only once the address tap is handled; the test
        // requires request code 1235 for that start.
        ShadowActivity.IntentForResult started = Payments.nextStartedForResult(menu);
        assertEquals(1235, started.requestCode);
        Activity places = StandIn.open(started.intent);
        ((EditText) places.findViewById(R.id.et_search_location)).setText(search);
        RecyclerView results = places.findViewById(R.id.recycler_view_search_results);
        // Results come from a search request, so this waits until the list holds at least one row.
        StandIn.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        // A RecyclerView with no size lays out no rows. Measuring it and laying it out at 1000 by
        // 2000 creates the holder for position 0, which would otherwise be null.
        results.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1000, 2000);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlt_layout_root).performClick();
        // A chosen place either finishes the search screen or, when refused, leaves it open with a
        // message dialog.
        StandIn.waitFor(() -> places.isFinishing() || Payments.messageShown() != null);
        if (places.isFinishing()) {
            // Only a finished screen has a result; the menu receives it with the original intent,
            // as it would from the system.
            shadowOf(menu).receiveResult(started.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        }
        // The caller either reads the result intent from the returned screen or checks that it
        // stayed open.
        return places;
    }

    private View fareScreen() {
        menu = Payments.openMenu(Payments.passenger(0));
        FareCalculatorFragment fare = StandIn.choose(menu, 5);
        return fare.getView();
    }

    @Test
    public void theEstimateShowsTheFareLinesForTheCarTypeAndTheDistanceInTheSettingsUnit() {
        View screen = fareScreen();
        screen.findViewById(R.id.txt_source_address).performClick();
        // Each pick returns the search screen, whose result intent holds the chosen address and
        // coordinates.
        Intent pickup = shadowOf(pick("Kariakoo")).getResultIntent();
        screen.findViewById(R.id.txt_destination_address).performClick();
        Intent destination = shadowOf(pick("Slipway")).getResultIntent();
        assertEquals(pickup.getStringExtra("ADDRESS"), Payments.text(menu, R.id.txt_source_address));
        assertEquals(destination.getStringExtra("ADDRESS"), Payments.text(menu, R.id.txt_destination_address));

        // the second car type: the estimate is asked for at once
        ((Spinner) screen.findViewById(R.id.spn_car_types)).setSelection(1);
        StandIn.waitFor(() -> screen.findViewById(R.id.rlt_layout_fare_parameters_main).getVisibility() == View.VISIBLE);
        // the lines may still be the first type's: the second type's answer has come once no call is on its way
        StandIn.quiet();
        // These are the second car type's fare lines, with the currency and two decimals; the
        // distance label uses the settings unit, here Km.
        assertEquals("TSh 3000.00", Payments.text(menu, R.id.txt_initial_fare_value));
        assertEquals("TSh 900.00", Payments.text(menu, R.id.txt_per_km_fare_value));
        assertEquals("TSh 70.00", Payments.text(menu, R.id.txt_per_min_fare_value));
        assertEquals("TSh 1500.00", Payments.text(menu, R.id.txt_cancellation_charges_value));
        assertEquals("1.00 km", Payments.text(menu, R.id.txt_initial_km_value));
        assertEquals(Payments.string(R.string.msg_distance_type, "Km"), Payments.text(menu, R.id.txt_per_km_fare));

        // the estimate is the server's for the same route and car type
        JsonObject request = new JsonObject();
        // carTypeId "2" is the id the test pairs with spinner position 1.
        request.addProperty("carTypeId", "2");
        // Coordinates come from the search screens' result intents; a missing extra would give 0.
        request.addProperty("sLatitude", String.valueOf(pickup.getDoubleExtra("latitude", 0)));
        request.addProperty("sLongitude", String.valueOf(pickup.getDoubleExtra("longitude", 0)));
        request.addProperty("dLatitude", String.valueOf(destination.getDoubleExtra("latitude", 0)));
        request.addProperty("dLongitude", String.valueOf(destination.getDoubleExtra("longitude", 0)));
        request.addProperty("promoCode", "");
        // The server's estimateFareWithoutDiscount is the reference value for the shown estimate.
        double estimate = new Gson().fromJson(Payments.http("POST", Payments.api("tours/fare-details-api.json"), request.toString(), null),
                JsonObject.class).get("estimateFareWithoutDiscount").getAsDouble();
        // The estimate must exceed the 3000 initial fare shown above.
        assertTrue(estimate > 3000);
        // Formatted with Locale.US so the decimal point is a dot; an estimate of 4125.5 would read
        // "TSh 4125.50".
        assertEquals(String.format(java.util.Locale.US, "TSh %.2f", estimate), Payments.text(menu, R.id.txt_estimated_charges));
    }

    @Test
    public void noPickupNoDestinationOrTheSamePlaceTwiceIsRefused() {
        View screen = fareScreen();
        // With no pickup chosen, Calculate is refused with a toast.
        screen.findViewById(R.id.btn_calculate_fare).performClick();
        assertEquals(Payments.string(R.string.select_source_address), ShadowToast.getTextOfLatestToast());
        // The destination cannot be chosen before the pickup.
        screen.findViewById(R.id.txt_destination_address).performClick();
        assertEquals(Payments.string(R.string.please_select_pickup_location), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.txt_source_address).performClick();
        pick("Kariakoo");
        screen.findViewById(R.id.txt_destination_address).performClick();
        // Choosing the pickup's place again is refused in the search screen itself, so pick
        // returns that screen still open.
        Activity places = pick("Kariakoo");
        assertTrue(!places.isFinishing());
        assertEquals(Payments.string(R.string.same_source_destination), Payments.messageShown());
    }

    @Test
    public void afterTheLocationPermissionTheMenuReopensOnTheFareCalculator() {
        JsonObject user = Payments.passenger(0);
        Payments.logIn(user);
        // Set before the menu opens, so the menu starts on the fare calculator.
        new AppPreferenceManager(RuntimeEnvironment.getApplication()).setIsFromFareCalculatorPermission(true);
        PassengerMenuActivity reopened = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), PassengerMenuActivity.class));
        // The menu's mContent must be the fare calculator fragment.
        assertTrue(reopened.mContent instanceof FareCalculatorFragment);
    }
}
