/*
 * Books an accepted trip and tries cancelling it twice from the menu. The first try comes inside
 * the free period and is declined with "No". The second comes after the acceptance time is moved
 * back, and is accepted with a charge taken from the passenger's credit.
 */
package com.mitatra.trip;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Cancel the current trip, warned of the cancellation charge. */
@RunWith(RobolectricTestRunner.class)
public class CancelTripTest {

    @Test
    public void theChargeIsAskedAboutOnceTheFreeMinutesAreOver() {
        JsonObject passenger = Trips.passenger(5000);
        JsonObject driver = Trips.driver("1", Trips.PICKUP, 80);
        PassengerMenuActivity menu = Trips.home(passenger);
        Trips.acceptedTrip(menu, passenger, driver);
        Trips.awaitShown(menu.findViewById(R.id.btn_cancel_trip));

        // right after the driver accepted, cancelling is free; "No" sends nothing
        menu.findViewById(R.id.btn_cancel_trip).performClick();
        // Passing null waits for the first dialog; later calls pass the dialog already seen so
        // that a new one is awaited.
        Dialog free = Trips.awaitDialog((Dialog) null);
        assertEquals("Do you want to cancel this trip?", Trips.message(free));
        free.findViewById(R.id.btn_cancel).performClick();
        assertEquals("accepted", Trips.latestTour(passenger).get("status").getAsString());

        // three minutes on (the driver accepted three minutes ago), the car type's cancellation charge applies
        JsonObject accepted = Trips.latestTour(passenger);
        // Moving acceptedTime three minutes into the past, under the store's monitor like the
        // other store edits here, makes the next check see three minutes elapsed without sleeping.
        synchronized (Trips.store()) {
            accepted.addProperty("acceptedTime", accepted.get("acceptedTime").getAsLong() - Duration.ofMinutes(3).toMillis());
        }
        menu.findViewById(R.id.btn_cancel_trip).performClick();
        Dialog charged = Trips.awaitDialog(free);
        assertEquals("A cancellation charge of TSh 1000.00 applies. Do you want to cancel this trip?", Trips.message(charged));
        charged.findViewById(R.id.btn_okay).performClick();
        assertEquals(menu.getString(R.string.trip_cancelled), Trips.message(Trips.awaitDialog(charged)));
        JsonObject tour = Trips.latestTour(passenger);
        assertEquals("cancelled by passenger", tour.get("status").getAsString());
        // The 1000 charge is stored as the tour's fine and taken from the 5000 credit, leaving
        // 4000.
        assertEquals(1000, tour.get("fine").getAsDouble(), 0);
        assertEquals(4000, passenger.get("credit").getAsDouble(), 0);
    }
}
