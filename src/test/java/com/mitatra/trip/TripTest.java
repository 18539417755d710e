/*
 * Follows a whole ride from the passenger's side, while the test plays the driver by calling the
 * server with the driver's session key. Accept, arrived-waiting, started and ended each reach the
 * app and show its dialogs, and the passenger calls and rates the driver. Other tests cover a
 * driver without a number, the only car going off duty before booking, a request nobody answers,
 * and a trip ending while its directions request is held. The main looper is advanced in virtual
 * time wherever the app's timers matter.
 */
package com.mitatra.trip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.dialogs.DriverOnRouteNotificationDialog;
import com.mitatra.dialogs.NoCarNotificationDialog;
import com.mitatra.dialogs.RateDialog;
import com.mitatra.fragment.NotificationFragment;
import com.mitatra.networking.BadgeCountService;
import com.mitatra.passenger.BookingHistoryInvoiceActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.standin.GoogleApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;

/** Follow the request and the trip, call the driver, rate the driver; the trip's notifications. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    @Test
    public void theDriversStepsReachThePassengerWhoCallsAndRatesHim() {
        JsonObject passenger = Trips.passenger(0);
        JsonObject driver = Trips.driver("1", Trips.PICKUP, 80);
        final PassengerMenuActivity menu = Trips.home(passenger);
        // bookRideNow chooses the places, confirms with the default cash option, waits for the
        // screen to finish and returns the latest tour.
        JsonObject tour = Trips.bookRideNow(menu, passenger);
        String tourId = tour.get("tourId").getAsString();
        assertEquals("new", tour.get("status").getAsString());
        assertEquals(driver.get("userId").getAsString(), tour.get("driverId").getAsString());
        Trips.awaitDialog(ProgressDialog.class);

        // The driver logs in through the API to get the session key that every driver step needs.
        String key = Trips.logIn(driver);
        Trips.driverStep(key, "accept", tourId);
        DriverOnRouteNotificationDialog onRoute = Trips.awaitDialog(DriverOnRouteNotificationDialog.class);
        // The name shown is the driver's firstName plus "Test", the lastName that Trips.driver
        // sets.
        assertEquals(driver.get("firstName").getAsString() + " Test", text(onRoute, R.id.txt_driver_name));
        assertEquals(driver.get("carPlateNo").getAsString(), text(onRoute, R.id.txt_car_number));
        onRoute.findViewById(R.id.btn_okey).performClick();

        // the call button dials the driver's number with its country code
        Trips.awaitShown(menu.findViewById(R.id.btn_call_driver));
        menu.findViewById(R.id.btn_call_driver).performClick();
        Intent call = Trips.nextStarted(menu, Intent.ACTION_CALL);
        // Trips.driver sets phoneNoCode to "+255", so the dialled URI joins the code and the
        // number.
        assertEquals("tel:+255" + driver.get("phoneNo").getAsString(), call.getData().toString());

        Trips.driverStep(key, "arrived-waiting", tourId);
        Dialog arrived = Trips.awaitDialog((Dialog) null);
        assertEquals(menu.getString(R.string.arrived_waiting_msg, passenger.get("firstName").getAsString()), Trips.message(arrived));
        Trips.driverStep(key, "started", tourId);
        // Passing the arrived dialog makes the wait skip it and hold out for a new message dialog.
        Dialog started = Trips.awaitDialog(arrived);
        assertEquals(menu.getString(R.string.passenger_trip_started_msg), Trips.message(started));
        started.findViewById(R.id.btn_okay).performClick();

        JsonObject end = new JsonObject();
        end.addProperty("tourId", tourId);
        end.addProperty("latitude", Trips.DESTINATION[0]);
        end.addProperty("longitude", Trips.DESTINATION[1]);
        // As Trips.driverStep does, quiet is called before the next server call.
        StandIn.quiet();
        // The trip is ended by a POST with the tour id and end point as body, not by a driverStep
        // PUT.
        Trips.call("POST", "driver/ended_revised/ended.json", key, end.toString());

        // the rating dialog; nothing chosen is refused, four stars are sent, then the invoice opens
        final RateDialog rate = Trips.awaitDialog(RateDialog.class);
        // Okay with no stars chosen is refused by a message dialog.
        rate.findViewById(R.id.btn_okay).performClick();
        Dialog refused = Trips.awaitDialog((Dialog) null);
        assertEquals(menu.getString(R.string.rate_before_submit), Trips.message(refused));
        refused.findViewById(R.id.btn_okay).performClick();
        ((RatingBar) rate.findViewById(R.id.rb_driver)).setRating(4);
        ((EditText) rate.findViewById(R.id.et_write_comment)).setText("Smooth ride");
        rate.findViewById(R.id.btn_okay).performClick();
        // The thank-you message is awaited as a dialog other than the refusal.
        Dialog thanks = Trips.awaitDialog(refused);
        assertEquals("Thank you for your rating.", Trips.message(thanks));
        thanks.findViewById(R.id.btn_okay).performClick();
        Intent invoice = StandIn.nextStarted(menu);
        assertEquals(BookingHistoryInvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        assertEquals(tourId, invoice.getStringExtra("tourId"));
        assertEquals(4.0, Trips.latestTour(passenger).get("passengerRating").getAsDouble(), 0);

        // each of the driver's steps is a notification, counted on the menu's badge and listed newest first
        Robolectric.buildService(BadgeCountService.class).create().startCommand(0, 1);
        ListView items = menu.findViewById(R.id.lv_menu);
        // Menu row 9 is the notifications entry, and its count should reach 4, one for each driver
        // step in the steps array below.
        StandIn.waitFor(() -> text(items.getAdapter().getView(9, null, items), R.id.txt_notification).equals("4"));
        items.performItemClick(items.getAdapter().getView(9, null, items), 9, 9);
        shadowOf(Looper.getMainLooper()).idle();
        // mContent holds the fragment opened by the row tap; idling the looper first lets that
        // fragment transaction run.
        ListView list = ((NotificationFragment) menu.mContent).getView().findViewById(R.id.lv_notification);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
        // Listed newest first, so ended comes first and accepted last.
        String[] steps = {"ended", "started", "arrived & waiting", "accepted"};
        for (int i = 0; i < steps.length; i++) {
            assertEquals("Your trip is " + steps[i] + ".", text(list.getAdapter().getView(i, null, list), R.id.txt_msg));
        }
    }

    @Test
    public void aDriverWithoutANumberCannotBeCalled() {
        JsonObject passenger = Trips.passenger(0);
        JsonObject driver = Trips.driver("1", Trips.PICKUP, 80);
        // With no phoneNo on the driver, the call button shows a message instead of dialling.
        driver.remove("phoneNo");
        PassengerMenuActivity menu = Trips.home(passenger);
        Trips.acceptedTrip(menu, passenger, driver);
        Trips.awaitShown(menu.findViewById(R.id.btn_call_driver));
        menu.findViewById(R.id.btn_call_driver).performClick();
        assertEquals(menu.getString(R.string.driver_number_unavailable), Trips.message(Trips.awaitDialog((Dialog) null)));
    }

    @Test
    public void whenTheOnlyCarGoesOffDutyTheNoCarDialogShows() {
        JsonObject passenger = Trips.passenger(0);
        // A car type 5 driver is the only one on duty, since Trips.driver takes earlier drivers
        // off duty.
        JsonObject driver = Trips.driver("5", Trips.PICKUP, 80);
        PassengerMenuActivity menu = Trips.home(passenger);
        Trips.choosePlaces(menu);
        menu.findViewById(R.id.ibtn_vehicle5).performClick();
        // the car seen nearby goes off duty before the passenger confirms
        Trips.call("PUT", "driver/false.json", Trips.logIn(driver), null);
        // False because the places were already chosen, so the car type 5 selection made above
        // stays in place.
        Trips.bookRideNow(menu, passenger, false);
        NoCarNotificationDialog noCar = Trips.awaitDialog(NoCarNotificationDialog.class);
        assertEquals(menu.getString(R.string.no_car_notification_msg, passenger.get("firstName").getAsString()),
                text(noCar, R.id.txt_message));
        // With no car found, the tour stays "pending".
        assertEquals("pending", Trips.latestTour(passenger).get("status").getAsString());
    }

    @Test
    public void aRequestNoDriverAnswersExpires() {
        JsonObject passenger = Trips.passenger(0);
        // A car type 4 driver who never answers the request.
        Trips.driver("4", Trips.PICKUP, 80);
        PassengerMenuActivity menu = Trips.home(passenger);
        Trips.choosePlaces(menu);
        menu.findViewById(R.id.ibtn_vehicle4).performClick();
        Trips.bookRideNow(menu, passenger, false);
        Trips.awaitDialog(ProgressDialog.class);
        // Advances the main looper by 190 seconds of virtual time so the app's waiting timers
        // fire; the no-car dialog and the "expired" status follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(190));
        Trips.awaitDialog(NoCarNotificationDialog.class);
        assertEquals("expired", Trips.latestTour(passenger).get("status").getAsString());
    }

    @Test
    public void aTripThatEndsWhileItsRouteIsOnTheWayEndsAsUsual() throws Exception {
        JsonObject passenger = Trips.passenger(0);
        JsonObject driver = Trips.driver("1", Trips.PICKUP, 80);
        PassengerMenuActivity menu = Trips.home(passenger);
        String[] trip = Trips.acceptedTrip(menu, passenger, driver);
        StandIn.quiet();
        // Polling until something arrives on the queue marks the directions request as made. The
        // later put blocks until the other side takes the answer.
        final SynchronousQueue<String> route = new SynchronousQueue<String>();
        GoogleApi.directionsHeldByTest = route;
        Trips.call("PUT", "driver/started/" + trip[1] + ".json", trip[0], null);
        // the route to the destination is asked for and held; the trip ends and the app learns of it meanwhile
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return route.poll() != null;
            }
        });
        GoogleApi.directionsHeldByTest = null;
        JsonObject end = new JsonObject();
        end.addProperty("tourId", trip[1]);
        end.addProperty("latitude", Trips.DESTINATION[0]);
        end.addProperty("longitude", Trips.DESTINATION[1]);
        Trips.call("POST", "driver/ended_revised/ended.json", trip[0], end.toString());
        // Twenty seconds of virtual time let the app handle the trip's end while the directions
        // are still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Releases the held directions request; the rating dialog must still appear after it.
        route.put("answer");
        Trips.awaitDialog(RateDialog.class);
        StandIn.quiet();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
