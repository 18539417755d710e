package com.mitatra.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.passenger.CreditSelectActivity;
import com.mitatra.standin.PaymentApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** P23 buy app credits: a pack chosen, paid through the gateway, unpaid here unless a test lets it pay. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

    @After
    public void gatewaysBackToUnpaid() {
        PaymentApi.paidByTest = false;
    }

    /** On the pack screen the second pack is chosen and Continue tapped: the payment screen it starts for a result. */
    private static ShadowActivity.IntentForResult choosePack(CreditSelectActivity packs) {
        packs.findViewById(R.id.rbtn_second).performClick();
        assertEquals(Payments.string(R.string.amount_pay_msg, 5000), Payments.text(packs, R.id.btn_continue));
        packs.findViewById(R.id.btn_continue).performClick();
        ShadowActivity.IntentForResult started = shadowOf(packs).getNextStartedActivityForResult();
        assertEquals(22222, started.requestCode);
        assertEquals(5000, started.intent.getIntExtra("Amount", 0));
        return started;
    }

    private static Activity open(ShadowActivity.IntentForResult started) {
        Activity payment = StandIn.open(started.intent);
        assertEquals("TSh 5000", Payments.text(payment, R.id.txt_amount_value));
        return payment;
    }

    private static String payNow(Activity payment) {
        payment.findViewById(R.id.btn_pay_now).performClick();
        Dialog dialog = Payments.awaitMessageDialog();
        String message = Payments.messageShown();
        dialog.findViewById(R.id.btn_okay).performClick();
        return message;
    }

    private static CreditSelectActivity packs() {
        return StandIn.open(new Intent(RuntimeEnvironment.getApplication(), CreditSelectActivity.class));
    }

    @Test
    public void aPackIsOrderedAndTheGatewayLeavesItUnpaid() {
        Payments.logIn(Payments.passenger(150));
        Activity payment = open(choosePack(packs()));
        assertEquals("The payment of TSh 5000.00 was declined.", payNow(payment));
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertEquals("150.0", credits());
    }

    @Test
    public void aPaidPackAddsToTheCreditsAndClosesThePackScreen() {
        Payments.logIn(Payments.passenger(150));
        CreditSelectActivity packs = packs();
        ShadowActivity.IntentForResult started = choosePack(packs);
        Activity payment = open(started);
        PaymentApi.paidByTest = true;
        assertEquals("Payment of TSh 5000.00 received.", payNow(payment));
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        shadowOf(packs).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(packs.isFinishing());
        assertEquals("5150.0", credits());
    }

    @Test
    public void payingOfflineIsRefused() {
        Payments.logIn(Payments.passenger(150));
        Activity payment = open(choosePack(packs()));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        payment.findViewById(R.id.btn_pay_now).performClick();
        assertEquals(Payments.string(R.string.no_internet_connection), Payments.awaitToast(null));
    }

    /** The credits balance as the app reads it. */
    private static String credits() {
        JsonObject answer = new com.google.gson.Gson().fromJson(Payments.http("GET", Payments.api("user/credits.json"), null, null),
                JsonObject.class);
        return answer.get("taxijetCredits").getAsString();
    }
}
