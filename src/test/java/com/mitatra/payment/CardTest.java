package com.mitatra.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.passenger.AddStripeCardActivity;
import com.mitatra.passenger.ConfirmBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.standin.PaymentApi;
import com.mitatra.trip.Trips;
import com.mitatra.utils.AppPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Add a payment card where the app offers it: the confirm screen's card links, shown when Stripe is the card
 * provider of the settings; the card screen checks the card, the card service tokenises it, the server stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    private static final String NEXT_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);

    private ConfirmBookingActivity confirm;
    private Intent cardScreenStart;

    @After
    public void gatewaysBackToUnpaid() {
        PaymentApi.paidByTest = false;
    }

    /** Ride now from the home with Stripe in the settings, paid by card: its Add card link opens the card screen. */
    private Activity cardScreen() {
        PassengerMenuActivity menu = Trips.home(Trips.passenger(0));
        AppPreferenceManager prefs = new AppPreferenceManager(menu);
        JsonObject settings = JsonParser.parseString(prefs.getAppSettingsData()).getAsJsonObject();
        settings.addProperty("paymentGatewayId", 1);
        settings.addProperty("paymentTriggerById", 1);
        prefs.setAppSettingsData(settings.toString());
        Trips.choosePlaces(menu);
        confirm = Trips.confirmScreen(menu);
        confirm.findViewById(R.id.rb_card).performClick();
        View addCard = confirm.findViewById(R.id.txt_add_card);
        assertEquals(View.VISIBLE, addCard.getVisibility());
        addCard.performClick();
        cardScreenStart = Trips.nextScreen(confirm);
        assertEquals(AddStripeCardActivity.class.getName(), cardScreenStart.getComponent().getClassName());
        return StandIn.open(cardScreenStart);
    }

    /** Fills the card and taps Save; the toast it shows, if asked to wait for one. */
    private static String save(Activity screen, String number, String month, String year, String cvv, boolean toast) {
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.et_card_number)).setText(number);
        ((EditText) screen.findViewById(R.id.et_expiry_month)).setText(month);
        ((EditText) screen.findViewById(R.id.et_expiry_year)).setText(year);
        ((EditText) screen.findViewById(R.id.et_cvv)).setText(cvv);
        screen.findViewById(R.id.btn_save_card).performClick();
        return toast ? Payments.awaitToast(null) : null;
    }

    @Test
    public void aBadNumberExpiryOrCvvIsRefusedAndTheCardServiceDeclinesTheRest() {
        Activity screen = cardScreen();
        assertEquals(Payments.string(R.string.invalid_card_number), save(screen, "4242 4242 4242 4241", "12", NEXT_YEAR, "123", true));
        assertEquals(Payments.string(R.string.invalid_card_expiry), save(screen, "4242424242424242", "1", "2020", "123", true));
        assertEquals(Payments.string(R.string.invalid_cvv), save(screen, "4242424242424242", "1", NEXT_YEAR, "12", true));
        assertEquals("Your card was declined.", save(screen, "4242424242424242", "1", NEXT_YEAR, "123", true));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anAcceptedCardIsStoredAtTheServerAndShownOnTheConfirmScreen() {
        Activity screen = cardScreen();
        PaymentApi.paidByTest = true;
        save(screen, "4242424242424242", "1", NEXT_YEAR, "123", false);
        StandIn.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // the card screen's answer goes back to the confirm screen, which stores the card at the server
        shadowOf(confirm).receiveResult(cardScreenStart, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("Your Visa card ending 4242 is saved.", StandIn.message(StandIn.awaitMessageDialog(null)));
        assertEquals("**** **** **** 4242", Payments.text(confirm, R.id.txt_card_number));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.txt_edit_card).getVisibility());
    }
}
