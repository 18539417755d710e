package com.mitatra.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.passenger.AddStripeCardActivity;
import com.mitatra.passenger.ManageCardsActivity;
import com.mitatra.standin.PaymentApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** P22 add a payment card: the card screen checks it, the card service tokenises it, the server stores it. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    private static final String NEXT_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);

    @After
    public void gatewaysBackToUnpaid() {
        PaymentApi.paidByTest = false;
    }

    /** The card screen with the extras the booking screens pass: the card on file and the publishable key. */
    private static Activity cardScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddStripeCardActivity.class);
        intent.putExtra("ISCARD", true);
        intent.putExtra("cardNumber", "");
        intent.putExtra("STRIPE_PUBLISHABLE_KEY", "pk_test_YOUR_PUBLISHABLE_KEY");
        return StandIn.open(intent);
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
        Payments.logIn(Payments.passenger(0));
        Activity screen = cardScreen();
        assertEquals(Payments.string(R.string.invalid_card_number), save(screen, "4242 4242 4242 4241", "12", NEXT_YEAR, "123", true));
        assertEquals(Payments.string(R.string.invalid_card_expiry), save(screen, "4242424242424242", "13", NEXT_YEAR, "123", true));
        assertEquals(Payments.string(R.string.invalid_card_expiry), save(screen, "4242424242424242", "1", "2020", "123", true));
        assertEquals(Payments.string(R.string.invalid_cvv), save(screen, "4242424242424242", "1", NEXT_YEAR, "12", true));
        assertEquals("Your card was declined.", save(screen, "4242424242424242", "1", NEXT_YEAR, "123", true));
        assertEquals(false, screen.isFinishing());
    }

    @Test
    public void anAcceptedCardIsStoredForTheUserAndShownOnTheCardManager() {
        Payments.logIn(Payments.passenger(0));
        Activity manager = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), ManageCardsActivity.class));
        StandIn.waitFor(() -> manager.findViewById(R.id.rltCardView).getVisibility() == View.GONE);

        PaymentApi.paidByTest = true;
        Activity screen = cardScreen();
        save(screen, "4242424242424242", "1", NEXT_YEAR, "123", false);
        StandIn.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent card = shadowOf(screen).getResultIntent();
        assertEquals("01", card.getStringExtra("MONTH"));

        // the card screen's answer reaches the card manager, which stores the card at the server
        shadowOf(manager).callOnActivityResult(9191, Activity.RESULT_OK, card);
        Payments.awaitMessageDialog();
        assertEquals("Your Visa card ending 4242 is saved.", Payments.messageShown());
        assertEquals("**** **** **** 4242", Payments.text(manager, R.id.txt_card_no_temp));

        // opened again, the card manager shows the card the server keeps
        Activity again = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), ManageCardsActivity.class));
        StandIn.waitFor(() -> again.findViewById(R.id.rltCardView).getVisibility() == View.VISIBLE);
        StandIn.quiet();
        assertEquals("**** **** **** 4242", Payments.text(again, R.id.txt_card_no_temp));
    }
}
