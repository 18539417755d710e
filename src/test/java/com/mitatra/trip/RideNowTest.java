/*
 * Exercises the ride-now confirm screen. Every test logs in through Trips.home, chooses pickup and
 * destination, optionally taps a car type, and opens the confirm screen once its estimate shows.
 * The tests then cover promo codes, surge confirmation, booking for a picked contact, and the
 * error messages. Bookings are checked against the passenger's latest tour on the server, read
 * after the confirm screen finishes. The text and type helpers read and set views by id.
 */
package com.mitatra.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.PhoneContacts;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.dialogs.ConfirmOthersTripContactDialog;
import com.mitatra.dialogs.TwoButtonActionDialog;
import com.mitatra.passenger.ConfirmBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Ride now: estimate, promo code, payment mode, ride for someone else, booking. */
@RunWith(RobolectricTestRunner.class)
public class RideNowTest {

    @Test
    public void aPromoCodeLowersTheEstimateAndTheBookingGoesToTheNearestDriver() {
        JsonObject passenger = Trips.passenger(0);
        // A car type 1 driver 80 m north of the pickup; the booked tour must name this driver.
        JsonObject driver = Trips.driver("1", Trips.PICKUP, 80);
        PassengerMenuActivity menu = Trips.home(passenger);
        final ConfirmBookingActivity confirm = openConfirm(menu);
        // The estimate before any promo code, kept to compare with the estimate after the
        // discount.
        String estimate = text(confirm, R.id.txt_estimated_charges);
        type(confirm, R.id.et_promo_code, "karibu10");
        confirm.findViewById(R.id.btn_apply).performClick();
        Trips.awaitShown(confirm.findViewById(R.id.rlt_promo_code));
        // A percentage code shows as the percent followed by the discount label.
        assertEquals("10% " + confirm.getString(R.string.discount), text(confirm, R.id.txt_promo_code_discount));
        // Only checks that the estimate text changed, not the discounted amount.
        assertTrue(!estimate.equals(text(confirm, R.id.txt_estimated_charges)));
        // DirectPayOnline is the gateway in the settings: cash is offered and chosen
        assertTrue(((android.widget.RadioButton) confirm.findViewById(R.id.rb_cash)).isChecked());
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        JsonObject tour = Trips.booked(confirm, passenger);
        assertEquals("new", tour.get("status").getAsString());
        assertEquals(driver.get("userId").getAsString(), tour.get("driverId").getAsString());
        // The code was typed in lowercase, but the tour stores it uppercased.
        assertEquals("KARIBU10", tour.get("promoCode").getAsString());
        assertEquals(1, tour.get("paymentType").getAsInt());
        assertEquals(3, tour.get("paymentGatewayId").getAsInt());
        // After booking, a progress dialog stays up while the request waits for the driver.
        Trips.awaitDialog(ProgressDialog.class);
    }

    @Test
    public void aSurgeIsShownAndAskedAboutAndAnAmountOffShowsInTheCurrency() {
        JsonObject passenger = Trips.passenger(0);
        Trips.driver("3", Trips.PICKUP, 80);
        // Car type 3 is chosen with its own button, which openConfirm taps after the places, and
        // the only driver added is of that type.
        ConfirmBookingActivity confirm = openConfirm(Trips.home(passenger), R.id.ibtn_vehicle3);
        assertEquals(confirm.getString(R.string.x_surge_applied, "1.5"), text(confirm, R.id.txt_surge_price));
        type(confirm, R.id.et_promo_code, "safari2000");
        confirm.findViewById(R.id.btn_apply).performClick();
        Trips.awaitShown(confirm.findViewById(R.id.rlt_promo_code));
        // A fixed-amount code shows the amount with the "TSh " currency prefix instead of a
        // percent.
        assertEquals("TSh 2000 " + confirm.getString(R.string.discount), text(confirm, R.id.txt_promo_code_discount));
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        // With a surge applied, confirming asks first, and the booking goes out only after okay is
        // tapped.
        TwoButtonActionDialog surge = Trips.awaitDialog(TwoButtonActionDialog.class);
        assertEquals(confirm.getString(R.string.msg_x_surge_applied, "1.5"), Trips.message(surge));
        surge.findViewById(R.id.btn_okay).performClick();
        // Waits for the screen to finish, then reads the tour directly, as Trips.booked does.
        StandIn.waitFor(confirm::isFinishing);
        assertEquals("SAFARI2000", Trips.latestTour(passenger).get("promoCode").getAsString());
    }

    @Test
    public void aRideForSomeoneElseTakesTheContactPicked() {
        // PhoneContacts.hold provides one contact for the app to read, and granting READ_CONTACTS
        // lets the picker path run.
        PhoneContacts.hold("Zawadi Juma", "0712 345 678", "zawadi@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        JsonObject passenger = Trips.passenger(0);
        Trips.driver("1", Trips.PICKUP, 80);
        PassengerMenuActivity menu = Trips.home(passenger);
        final ConfirmBookingActivity confirm = openConfirm(menu);
        confirm.findViewById(R.id.rb_other).performClick();
        // Tapping Other starts a pick activity for a result; the test answers it with the contact
        // URI for id "7".
        Intent picker = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(confirm).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        ConfirmOthersTripContactDialog dialog = Trips.awaitDialog(ConfirmOthersTripContactDialog.class);
        // The held number "0712 345 678" reaches the dialog as "712345678", without spaces or the
        // leading zero; the "+255" code is stored separately on the tour.
        assertEquals("712345678", ((EditText) dialog.findViewById(R.id.et_mobile)).getText().toString());
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals("Zawadi Juma", text(confirm, R.id.et_other_name_value));
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        JsonObject tour = Trips.booked(confirm, passenger);
        assertTrue(tour.get("otherPersonRide").getAsBoolean());
        assertEquals("Zawadi Juma", tour.get("otherPersonName").getAsString());
        assertEquals("+255", tour.get("otherPersonPhoneNumberCode").getAsString());
        assertEquals("712345678", tour.get("otherPersonPhoneNumber").getAsString());
    }

    @Test
    public void mistakesShowTheCodesMessages() {
        JsonObject passenger = Trips.passenger(0);
        PassengerMenuActivity menu = Trips.home(passenger);
        // Only the pickup is chosen, so Ride now is refused with a toast asking for the
        // destination.
        Trips.choose(menu, R.id.txt_add_source, "Posta", Trips.PICKUP);
        menu.findViewById(R.id.btn_ride_now).performClick();
        assertEquals(menu.getString(R.string.please_select_destination_location), ShadowToast.getTextOfLatestToast());

        // openConfirm chooses both places again, this time including the destination.
        ConfirmBookingActivity confirm = openConfirm(menu);
        // Apply with an empty field is refused with a toast.
        confirm.findViewById(R.id.btn_apply).performClick();
        assertEquals(confirm.getString(R.string.please_enter_promo_code), ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.et_promo_code, "NOSUCHCODE");
        confirm.findViewById(R.id.btn_apply).performClick();
        // The invalid-code toast comes after the server answers, so the test polls until its text
        // appears.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirm.getString(R.string.invalid_promo_code).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // someone else, typed in without a name (the contacts permission is not given)
        confirm.findViewById(R.id.rb_other).performClick();
        type(confirm, R.id.et_other_phone_number_value, "712345678");
        // With a number but no name, confirming shows a message dialog, and no tour is created for
        // the passenger.
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        assertEquals(confirm.getString(R.string.msg_name), Trips.message(Trips.awaitDialog((android.app.Dialog) null)));
        assertEquals(null, Trips.latestTour(passenger));
    }

    /** Chooses the places and taps Ride now; the confirm screen shows its estimate. */
    private static ConfirmBookingActivity openConfirm(PassengerMenuActivity menu) {
        // Zero means no car-type button is tapped, so the home's own choice stands.
        return openConfirm(menu, 0);
    }

    /** As above with this car type's button tapped after the places (0: the home's own choice). */
    private static ConfirmBookingActivity openConfirm(PassengerMenuActivity menu, int carType) {
        Trips.choosePlaces(menu);
        if (carType != 0) {
            menu.findViewById(carType).performClick();
        }
        ConfirmBookingActivity confirm = Trips.confirmScreen(menu);
        // Runs work left posted on the main looper after the estimate showed, so the screen is
        // settled when the test reads it.
        ShadowLooper.idleMainLooper();
        return confirm;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
