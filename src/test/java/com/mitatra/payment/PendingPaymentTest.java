/*
 * Drives the passenger's pending-payment flows under Robolectric. The DirectPayOnline path goes
 * from login to the pending screen, the gateway page and the status screen. The CCAvenue path
 * opens its pending screen straight from a pending-payment answer. Both private helpers chain
 * screens by opening the intent each click started, so every step depends on the one before it.
 * The gateway's outcome follows the static PaymentApi.paidByTest flag: one test raises it, and the
 * @After method lowers it again, so the other tests see an unpaid result.
 */
package com.mitatra.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mitatra.LoginActivity;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.CCAvenuePayment.CCAvenueWebViewActivity;
import com.mitatra.directPayOnline.DirectPayOnlineTransactionStatusActivity;
import com.mitatra.directPayOnline.DirectPayOnlineWebViewActivity;
import com.mitatra.passenger.DirectPayOnlinePendingPaymentActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.passenger.PendingPaymentActivity;
import com.mitatra.standin.PaymentApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.nio.charset.StandardCharsets;

/** Pay an outstanding trip payment: DirectPayOnline after login, and CCAvenue. */
@RunWith(RobolectricTestRunner.class)
public class PendingPaymentTest {

    /**
     * PaymentApi.paidByTest is static and outlives a test, and JUnit fixes no test order;
     * resetting it after each test keeps a paid result from leaking into tests that expect a
     * decline.
     */
    @After
    public void gatewaysBackToUnpaid() {
        PaymentApi.paidByTest = false;
    }

    /** Logs in through the login screen; the server reports the unpaid trip, so the DPO pending screen opens. */
    private static Activity logInWithUnpaidTrip(JsonObject user) {
        // Fills the form with the email from the user's JSON and a fixed password, then opens the
        // screen login started, expected to be the DPO pending screen.
        LoginActivity login = StandIn.openLogin(R.id.btn_customer);
        ((EditText) login.findViewById(R.id.et_email_mobile)).setText(user.get("email").getAsString());
        ((EditText) login.findViewById(R.id.et_password)).setText("secret12");
        login.findViewById(R.id.btn_login).performClick();
        return StandIn.open(Payments.started(login, DirectPayOnlinePendingPaymentActivity.class));
    }

    /** Pay now, the gateway's page paid in the browser, and the status screen the app goes on to. */
    private static Activity payOnDpo(Activity pending) {
        // Each step opens the intent the previous screen started: the page at the URL the web view
        // loaded is fetched and paid, and that result is fed back as the finished page so the web
        // view moves on to the status screen.
        pending.findViewById(R.id.btn_pay_now).performClick();
        Activity webView = StandIn.open(Payments.started(pending, DirectPayOnlineWebViewActivity.class));
        Payments.pageFinished(webView, Payments.payOnPage(Payments.http("GET", Payments.lastLoadedUrl(webView), null, null)));
        return StandIn.open(Payments.started(webView, DirectPayOnlineTransactionStatusActivity.class));
    }

    @Test
    public void loginWithAnUnpaidTripLeadsToPayingItAndUnpaidLeavesTheUserThere() {
        JsonObject user = Payments.passenger(0);
        JsonObject trip = Payments.unpaidTrip(user, 12500);
        Activity pending = logInWithUnpaidTrip(user);
        // The unpaid trip's amount shows with two decimals, 12500 becoming "TSh 12500.00", next to
        // the trip's pickup address.
        assertEquals("TSh 12500.00", Payments.text(pending, R.id.txt_amount_to_pay_value));
        assertEquals("Kariakoo, Dar es Salaam, Tanzania", Payments.text(pending, R.id.txt_pickup_value));

        Activity status = payOnDpo(pending);
        // The status text is polled rather than read once; with paidByTest still false the gateway
        // declines, so it settles on the fail string.
        StandIn.waitFor(() -> Payments.text(status, R.id.txt_payment_status).equals(Payments.string(R.string.fail)));
        assertEquals(trip.get("userTourId").getAsString(), Payments.text(status, R.id.txt_trip_id_value));
        assertEquals("The payment of TSh 12500.00 was declined.", Payments.text(status, R.id.txt_payment_status_message));

        // OK on a declined payment leads back to a fresh DPO pending screen, not the menu, so the
        // trip stays owed.
        status.findViewById(R.id.btn_ok).performClick();
        Activity again = StandIn.open(Payments.started(status, DirectPayOnlinePendingPaymentActivity.class));
        // leaving the pending screen only offers to sign out
        again.onBackPressed();
        assertEquals(Payments.string(R.string.signout_msg), Payments.messageShown());
    }

    @Test
    public void aPaidTripOpensTheMenu() {
        JsonObject user = Payments.passenger(0);
        JsonObject trip = Payments.unpaidTrip(user, 8000);
        Activity pending = logInWithUnpaidTrip(user);
        // Raised after login but before Pay now, so only the gateway's answer changes; the @After
        // method lowers it again.
        PaymentApi.paidByTest = true;
        Activity status = payOnDpo(pending);
        StandIn.waitFor(() -> Payments.text(status, R.id.txt_payment_status).equals(Payments.string(R.string.success)));
        status.findViewById(R.id.btn_ok).performClick();
        // On success OK starts the menu instead, flagged PAYMENT_COMPLETED and carrying the trip
        // as JSON whose tourId must match the unpaid trip's.
        Intent menu = Payments.started(status, PassengerMenuActivity.class);
        assertTrue(menu.getBooleanExtra("PAYMENT_COMPLETED", false));
        assertEquals(trip.get("tourId").getAsString(), new com.google.gson.Gson().fromJson(
                menu.getStringExtra("PAYMENT_COMPLETED_JSON"), JsonObject.class).get("tourId").getAsString());
    }

    /** The CCAvenue pending screen as LoginActivity opens it, with the server's pending payment answer. */
    private static Activity ccAvenuePending(String pendingAnswer) {
        // The answer goes in as raw JSON text under PENDING_PAYMENT_RESPONSE_DETAILS, so a test
        // can alter that text before the screen parses it.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PendingPaymentActivity.class);
        intent.putExtra("PENDING_PAYMENT_RESPONSE_DETAILS", pendingAnswer);
        return StandIn.open(intent);
    }

    /**
     * PostingWebView replaces Robolectric's WebView shadow for this test only, so the form the
     * CCAvenue web view posts can be read back.
     */
    @Test
    @Config(shadows = PostingWebView.class)
    public void ccAvenueOrderIsEncryptedForTheGatewayPageAndUnpaidIsReported() {
        JsonObject user = Payments.passenger(0);
        JsonObject trip = Payments.unpaidTrip(user, 9900);
        Payments.logIn(user);
        Activity pending = ccAvenuePending(Payments.http("GET", Payments.api("ccavenue/payment/pending.json"), null, null));
        assertEquals("TSh 9900.00", Payments.text(pending, R.id.txt_amount_to_pay_value));
        pending.findViewById(R.id.btn_pay_now).performClick();
        Activity webView = StandIn.open(Payments.started(pending, CCAvenueWebViewActivity.class));

        // the browser posts the app's order to the gateway, whose page shows the amount it decrypted
        PostingWebView browser = Shadow.extract(webView.findViewById(R.id.web_view));
        // The captured body is replayed as a form POST to the captured URL; the gateway's page
        // must show the same 9900 the pending screen showed, here as "INR 9900.00", decrypted from
        // the order.
        String page = Payments.http("POST", browser.postedUrl, new String(browser.postedData, StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded");
        assertTrue(page, page.contains("INR 9900.00"));
        Payments.pageFinished(webView, Payments.payOnPage(page));
        // With the gateway unpaid, a dialog names the trip by its userTourId as not received; Okay
        // on it finishes the web view.
        Dialog dialog = Payments.awaitMessageDialog();
        assertEquals("The payment for trip " + trip.get("userTourId").getAsString() + " was not received.", Payments.messageShown());
        dialog.findViewById(R.id.btn_okay).performClick();
        assertTrue(webView.isFinishing());
    }

    @Test
    public void missingCredentialsOrAnOrderNotPendingAreRefused() {
        JsonObject user = Payments.passenger(0);
        JsonObject trip = Payments.unpaidTrip(user, 9900);
        Payments.logIn(user);
        String answer = Payments.http("GET", Payments.api("ccavenue/payment/pending.json"), null, null);
        // Blanking the access code in the answer text makes Pay now show the missing-credentials
        // toast.
        Activity noCredentials = ccAvenuePending(answer.replace("\"accessCode\":\"AVSTANDIN0000CCAV\"", "\"accessCode\":\"\""));
        noCredentials.findViewById(R.id.btn_pay_now).performClick();
        // awaitToast is given the text of the toast seen before, null for none, so each call waits
        // for a newer toast.
        assertEquals(Payments.string(R.string.missing_ccavenue_credentials), Payments.awaitToast(null));

        // the trip was paid meanwhile: the gateway's key is refused for it
        trip.addProperty("paymentStatus", "paid");
        // The answer fetched earlier is reused unchanged, so the screen still offers payment; the
        // refusal comes only at the gateway step, now that the trip's paymentStatus is paid, and
        // names the tourId.
        Activity pending = ccAvenuePending(answer);
        pending.findViewById(R.id.btn_pay_now).performClick();
        assertEquals("ERROR: no payment is pending for order " + trip.get("tourId").getAsString() + ".",
                Payments.awaitToast(Payments.string(R.string.missing_ccavenue_credentials)));
    }
}
