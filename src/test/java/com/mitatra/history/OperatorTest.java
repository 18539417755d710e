package com.mitatra.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.operator.OperatorConfirmBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** P28 the operator role: a ride booked for a customer, then seen and cancelled in the operator's booking history. */
@RunWith(RobolectricTestRunner.class)
public class OperatorTest {

    @Test
    public void operatorBooksForACustomerAndCancelsItFromTheHistory() {
        StandIn.server();
        // the stand-in's login compares roleId with userRole, and the app sends "5" for every user (see the report)
        Session.login("rehema@example.com", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperatorConfirmBookingActivity.class);
        intent.putExtra("carId", "1");
        intent.putExtra("pickUpPlace", "Mbezi Beach, Dar es Salaam, Tanzania");
        intent.putExtra("pickUpLatitude", "-6.701");
        intent.putExtra("pickUpLongitude", "39.101");
        intent.putExtra("destinationPlace", "Kimara, Dar es Salaam, Tanzania");
        intent.putExtra("destinationLatitude", "-6.72");
        intent.putExtra("destinationLongitude", "39.12");
        intent.putExtra("DISPLAY_SOURCE_NAME", "Mbezi Beach");
        intent.putExtra("DISPLAY_DESTINATION_NAME", "Kimara");
        final OperatorConfirmBookingActivity confirm = Robolectric.buildActivity(OperatorConfirmBookingActivity.class, intent).setup().get();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirm.findViewById(R.id.txt_estimated_charges).getVisibility() == View.VISIBLE;
            }
        });
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        assertEquals(confirm.getString(R.string.msg_name), Session.dialogMessage());
        ((EditText) confirm.findViewById(R.id.et_customer_name)).setText("Mariam Juma");
        ((EditText) confirm.findViewById(R.id.et_customer_phone)).setText("713456789");
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        assertEquals(confirm.getString(R.string.operator_booking_success), Session.answer(true));
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // the operator's menu: 0 book a car, 1 booking history, 2 favourite drivers, 3 notifications, 4 settings
        PassengerMenuActivity activity = Session.openMenuItem(1);
        ListView list = history(activity, "new");
        View row = Session.row(list, 0);
        assertEquals("Mariam Juma", ((TextView) row.findViewById(R.id.txt_passenger_name)).getText().toString());
        row.findViewById(R.id.btn_cancle_trip).performClick();
        assertEquals("Do you want to cancel this trip?", Session.answer(true));
        assertEquals("Your trip is cancelled.", Session.dialogMessage());
        history(activity, "cancelled by passenger");
    }

    /** The booking history once its first row has this status. */
    private static ListView history(final PassengerMenuActivity activity, final String status) {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PullToRefreshListView history = activity.findViewById(R.id.lv_history_details);
                if (history == null || history.getRefreshableView().getAdapter().getCount() < 3) {
                    return false;
                }
                View row = Session.row(history.getRefreshableView(), 0);
                return status.equals(((TextView) row.findViewById(R.id.txt_trip_status_value)).getText().toString());
            }
        });
        return ((PullToRefreshListView) activity.findViewById(R.id.lv_history_details)).getRefreshableView();
    }
}
