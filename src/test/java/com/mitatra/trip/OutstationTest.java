/*
 * Books rides from Posta to Bagamoyo, beyond the city's area, in three ways through the home
 * screen. An outstation ride with a car type ticked reaches the confirm screen and is booked with
 * the outstation flag. The same ride with no car type ticked is refused, and so is a city ride to
 * that destination. chooseFarPlaces sets both places and must run before any vehicle button.
 */
package com.mitatra.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.passenger.ConfirmBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Outstation: a destination beyond the city's service area, with the car type ticked in the outstation panel. */
@RunWith(RobolectricTestRunner.class)
public class OutstationTest {

    /** Bagamoyo, about 50 km up the coast: outside the city's 30 km service area. */
    private static final double[] BAGAMOYO = {-6.4420, 38.9040};

    @Test
    public void anOutstationTripTakesAFarDestination() {
        JsonObject passenger = Trips.passenger(0);
        PassengerMenuActivity menu = Trips.home(passenger);
        chooseFarPlaces(menu);
        // Ticking car type 2 here is what makes the booked tour carry carTypeId "2".
        menu.findViewById(R.id.ibtn_vehicle7).performClick();
        menu.findViewById(R.id.rb_car_type2).performClick();
        menu.findViewById(R.id.btn_ride_now_outstation).performClick();
        // The confirm screen learns it is outstation from its IS_OUTSTATION extra.
        final ConfirmBookingActivity confirm = StandIn.open(Trips.nextScreen(menu));
        assertTrue(confirm.getIntent().getBooleanExtra("IS_OUTSTATION", false));
        Trips.awaitShown(confirm.findViewById(R.id.txt_estimated_charges));
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        JsonObject tour = Trips.booked(confirm, passenger);
        assertTrue(tour.get("outstation").getAsBoolean());
        assertEquals("2", tour.get("carTypeId").getAsString());
        assertEquals("Bagamoyo", tour.get("destinationAddress").getAsString());
    }

    @Test
    public void noCarTypeTickedOrACityRideThatFarIsRefused() {
        JsonObject passenger = Trips.passenger(0);
        PassengerMenuActivity menu = Trips.home(passenger);
        chooseFarPlaces(menu);
        menu.findViewById(R.id.ibtn_vehicle7).performClick();
        menu.findViewById(R.id.btn_ride_now_outstation).performClick();
        // With no car type ticked, the outstation button only toasts.
        assertEquals(menu.getString(R.string.please_select_car_type_for_outstation), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult next;
        // Drains every intent the menu started: none may target the confirm screen, and intents
        // with no component are let through as naming no screen.
        while ((next = shadowOf(menu).getNextStartedActivityForResult()) != null) {
            assertTrue(next.intent.getComponent() == null
                    || !next.intent.getComponent().getClassName().equals(ConfirmBookingActivity.class.getName()));
        }

        // the same destination as a city ride: the estimate says it is not served
        menu.findViewById(R.id.ibtn_vehicle1).performClick();
        // The city button on the same far destination does open the confirm screen, which then
        // refuses it with a toast and leaves its destination field empty.
        menu.findViewById(R.id.btn_ride_now).performClick();
        final ConfirmBookingActivity confirm = StandIn.open(Trips.nextScreen(menu));
        // The toast comes only after the screen's estimate, so it is polled for.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Sorry, we do not serve this destination yet.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("", ((TextView) confirm.findViewById(R.id.txt_destination_value)).getText().toString());
    }

    private static void chooseFarPlaces(PassengerMenuActivity menu) {
        Trips.choose(menu, R.id.txt_add_source, "Posta", Trips.PICKUP);
        Trips.choose(menu, R.id.txt_add_destination, "Bagamoyo", BAGAMOYO);
    }
}
