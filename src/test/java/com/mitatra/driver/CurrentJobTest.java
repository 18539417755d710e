/*
 * Follows a job from the moment the socket launches the driver menu on it. The trip action button
 * steps the job from Accept through accepted, arrived and in progress to its end, which opens the
 * cash screen and then the invoice. A second test cancels the job after it is accepted. newJob
 * books the trip, keeps its id in tourId for the status checks, and returns the menu once the
 * passenger's name is shown.
 */
package com.mitatra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The current job, stepped from the socket's new-job launch to the end or cancelled; the cash screen; the invoice. */
@RunWith(RobolectricTestRunner.class)
public class CurrentJobTest {

    /**
     * Set by newJob in each test and read by the server status checks after it.
     */
    private String tourId;

    /** A trip booked beside the driver: the socket's new-job launch opens the driver menu on it. */
    private DriverMenuActivity newJob(String passenger) {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        DriverSession.freeDriver(driver.getApiSessionKey());
        DriverSession.connectSocket();
        // The booking flag is false here, whereas the ride-later tests pass true. The socket then
        // launches the menu, which is read as the next started intent.
        tourId = DriverSession.book(DriverSession.newPassenger(passenger), false);

        Intent launch = DriverSession.nextStarted();
        assertEquals(DriverMenuActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("NEW_JOB_NOTIFICATION", false));
        DriverMenuActivity menu = StandIn.open(launch);
        TextView name = menu.findViewById(R.id.txt_passenger_name);
        // The name appears as the given first name followed by " Test" once the job has loaded.
        StandIn.waitFor(() -> name.getText().toString().equals(passenger + " Test"));
        return menu;
    }

    @Test
    public void newJobIsAcceptedDrivenAndEndedToCashAndInvoice() {
        DriverMenuActivity menu = newJob("Zawadi");
        Button action = menu.findViewById(R.id.btn_trip_action);
        TextView status = menu.findViewById(R.id.txt_trip_status);
        assertEquals("Kariakoo Market", ((TextView) menu.findViewById(R.id.txt_destination_address)).getText().toString());
        assertEquals("Accept", action.getText().toString());
        // the pickup and the destination on the map
        GoogleMap[] map = new GoogleMap[1];
        Fragment jobs = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((SupportMapFragment) jobs.getChildFragmentManager().findFragmentById(R.id.map_current_job)).getMapAsync(ready -> map[0] = ready);
        StandIn.waitFor(() -> map[0] != null);
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(-6.8189, map[0].getMarkers().get(1).getPosition().latitude, 0);

        // Each click on the same button moves the trip one step. The status text is awaited before
        // the next click, so the clicks never run ahead of the shown status.
        action.performClick();
        StandIn.waitFor(() -> status.getText().toString().equals("Trip accepted"));
        action.performClick();
        StandIn.waitFor(() -> status.getText().toString().equals("Arrived and waiting"));
        action.performClick();
        StandIn.waitFor(() -> status.getText().toString().equals("Trip in progress"));
        action.performClick();
        // The fourth click ends the trip: the cash screen is started with the tour id, and the
        // menu falls back to its no-current-job text.
        Intent cash = StandIn.nextStarted(menu);
        assertEquals(CashCollectActivity.class.getName(), cash.getComponent().getClassName());
        assertEquals(tourId, cash.getStringExtra("tourId"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.txt_no_current_job).getVisibility());

        // the cash to collect; Back is refused until it is collected
        CashCollectActivity collect = StandIn.open(cash);
        String fare = ((TextView) collect.findViewById(R.id.txt_currency_amount)).getText().toString();
        assertEquals("TSh3000.00", fare);
        // Back is refused with a toast until the cash is settled; Cash Collected then starts the
        // invoice.
        collect.onBackPressed();
        assertEquals(collect.getString(R.string.please_collect_cash_or_not_received_and_end_trip), ShadowToast.getTextOfLatestToast());
        collect.findViewById(R.id.btn_cash_collected).performClick();

        // the invoice of the ended trip
        JobHistoryInvoiceActivity invoice = StandIn.open(StandIn.nextStarted(collect));
        TextView total = invoice.findViewById(R.id.txt_total_fare_value);
        // The total loads later, so the wait is for any text containing 3000.
        StandIn.waitFor(() -> total.getText().toString().contains("3000"));
        assertEquals("Zawadi", ((TextView) invoice.findViewById(R.id.txt_driver_name)).getText().toString());
    }

    @Test
    public void theDriverCancelsTheAcceptedJobOnlyWhenHeSaysYes() {
        DriverMenuActivity menu = newJob("Imara");
        menu.findViewById(R.id.btn_trip_action).performClick();
        TextView status = menu.findViewById(R.id.txt_trip_status);
        StandIn.waitFor(() -> status.getText().toString().equals("Trip accepted"));
        // Cancel Trip tapped by mistake: the driver answers No and the trip goes on
        menu.findViewById(R.id.btn_trip_secondary).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.trip_cancel_msg), StandIn.message(confirm));
        // Answering Cancel on the confirmation leaves the status on the server at accepted.
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertEquals("accepted", DriverSession.tour(tourId).get("status").getAsString());

        menu.findViewById(R.id.btn_trip_secondary).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Okay on a fresh confirmation cancels the trip. The result dialog is awaited after it,
        // the menu shows no current job, and the status reads cancelled by driver.
        again.findViewById(R.id.btn_okay).performClick();
        assertEquals("The trip is cancelled.", StandIn.message(StandIn.awaitMessageDialog(again)));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.txt_no_current_job).getVisibility());
        assertEquals("cancelled by driver", DriverSession.tour(tourId).get("status").getAsString());
    }
}
