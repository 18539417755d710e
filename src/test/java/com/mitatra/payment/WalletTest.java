/*
 * Exercises the passenger wallet inside the menu screen. It covers top-ups through the
 * DirectPayOnline page and status screen, checks on the top-up amount, and the history tab. It
 * also tries paying a ride from a wallet smaller than the fare. openWallet must run first in each
 * test, because it stores the menu in the field that topUp and the lookups read. The gateway
 * payments made here end declined, so balances stay at the amounts the passengers were created
 * with.
 */
package com.mitatra.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.directPayOnline.DirectPayOnlineTransactionStatusActivity;
import com.mitatra.directPayOnline.DirectPayOnlineWebViewActivity;
import com.mitatra.fragment.passenger.CustomerWalletFragment;
import com.mitatra.passenger.ConfirmBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Top up the wallet through the DirectPayOnline page, and the wallet history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Null until openWallet sets it; topUp and every view lookup go through it.
     */
    private PassengerMenuActivity menu;

    /** Menu item 4, the top-up tab, once the balance is shown. */
    private View openWallet(JsonObject user, String balance) {
        // Waiting for the balance text makes sure the wallet has loaded before the caller types or
        // switches tabs; the expected text has two decimals, 150 becoming "TSh 150.00".
        menu = Payments.openMenu(user);
        CustomerWalletFragment wallet = StandIn.choose(menu, 4);
        StandIn.waitFor(() -> Payments.text(menu, R.id.txt_credit_amount).equals(balance));
        return wallet.getView();
    }

    private void topUp(String amount) {
        ((EditText) menu.findViewById(R.id.et_amount)).setText(amount);
        // Depending on the amount, the click either shows a validation toast or starts the
        // DirectPayOnline web view.
        menu.findViewById(R.id.btn_topup).performClick();
    }

    @Test
    public void topUpPaysOnTheGatewayPageAndTheStatusScreenShowsItUnpaid() {
        openWallet(Payments.passenger(150), "TSh 150.00");
        topUp("500");
        Activity webView = StandIn.open(Payments.started(menu, DirectPayOnlineWebViewActivity.class));

        // the browser shows the gateway's page, the payer presses Pay, the gateway sends the browser back
        String page = Payments.http("GET", Payments.lastLoadedUrl(webView), null, null);
        // The page fetched from the web view's URL must carry the top-up amount, 500 as "TSh
        // 500.00", before it is paid.
        assertTrue(page, page.contains("TSh 500.00"));
        Payments.pageFinished(webView, Payments.payOnPage(page));

        Activity status = StandIn.open(Payments.started(webView, DirectPayOnlineTransactionStatusActivity.class));
        StandIn.waitFor(() -> Payments.text(status, R.id.txt_payment_status).equals(Payments.string(R.string.fail)));
        assertEquals("The payment of TSh 500.00 was declined.", Payments.text(status, R.id.txt_payment_status_message));
        // The amount field drops the decimals, "TSh 500", while the message keeps them, "TSh
        // 500.00".
        assertEquals("TSh 500", Payments.text(status, R.id.txt_amount_value));
        status.findViewById(R.id.btn_ok).performClick();
        // After a declined top-up, OK finishes the status screen.
        assertTrue(status.isFinishing());
    }

    @Test
    public void anEmptyOrZeroTopUpIsRefusedAndAnEmptyWalletSaysSo() {
        openWallet(Payments.passenger(0), "TSh 0.00");
        // A zero balance raises the empty-wallet toast as soon as the wallet opens, before any
        // input.
        assertEquals("Your wallet is empty. Top up to pay for rides from it.", Payments.awaitToast(null));
        topUp("");
        // Each wait names the previous toast so it waits for the next one: an empty amount is
        // refused first, then "0" is refused with the minimum appended as "TSh1".
        assertEquals(Payments.string(R.string.please_enter_top_up_amount), Payments.awaitToast("Your wallet is empty. Top up to pay for rides from it."));
        topUp("0");
        assertEquals(Payments.string(R.string.wallete_recharge_validation) + " TSh1",
                Payments.awaitToast(Payments.string(R.string.please_enter_top_up_amount)));
    }

    @Test
    public void historyListsTheTopUpsNewestFirstWithTheirStatus() {
        JsonObject user = Payments.passenger(150);
        Payments.logIn(user);
        // two top-ups made earlier: the first paid on the gateway's page (declined), the second never paid
        String first = Payments.http("POST", Payments.api("user/wallet/recharge.json"), "{\"amount\":\"300\"}", null);
        Payments.payOnPage(Payments.http("GET", new Gson().fromJson(first, JsonObject.class).get("paymentUrl").getAsString(), null, null));
        Payments.http("POST", Payments.api("user/wallet/recharge.json"), "{\"amount\":\"700\"}", null);

        View wallet = openWallet(user, "TSh 150.00");
        ((TabLayout) wallet.findViewById(R.id.tl_wallet_details)).getTabAt(1).select();
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) menu.findViewById(R.id.lv_wallet_history_list))
                .getRefreshableView();
        // The adapter also counts the pull-to-refresh header and any footers, so both are
        // subtracted to compare only data rows with the two recharges.
        StandIn.waitFor(() -> rows.getAdapter() != null
                && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        // Newest first: the 700 recharge, never paid, is Pending, then the declined 300 one;
        // history amounts show one decimal.
        assertEquals("TSh 700.0 Pending", row(rows, 0));
        assertEquals("TSh 300.0 Declined", row(rows, 1));
    }

    @Test
    public void anEmptyHistorySaysNoData() {
        View wallet = openWallet(Payments.passenger(150), "TSh 150.00");
        ((TabLayout) wallet.findViewById(R.id.tl_wallet_details)).getTabAt(1).select();
        // Both conditions are awaited together: the message is shown and the list hidden as one
        // result of an empty history.
        StandIn.waitFor(() -> menu.findViewById(R.id.txt_msg_history).getVisibility() == View.VISIBLE
                && menu.findViewById(R.id.lv_wallet_history_list).getVisibility() == View.GONE);
        assertEquals(Payments.string(R.string.data_unavailable), Payments.text(menu, R.id.txt_msg_history));
    }

    @Test
    public void aWalletBelowTheFareCannotPayForTheRide() {
        openWallet(Payments.passenger(150), "TSh 150.00");
        // Ride now from Kariakoo to the Slipway, as the home screen opens the confirm screen
        Intent ride = new Intent(menu, ConfirmBookingActivity.class);
        ride.putExtra("pickUpPlace", "Kariakoo, Dar es Salaam, Tanzania");
        ride.putExtra("pickUpLatitude", "-6.8189");
        ride.putExtra("pickUpLongitude", "39.2728");
        ride.putExtra("destinationPlace", "Slipway Rd, Msasani, Dar es Salaam, Tanzania");
        ride.putExtra("destinationLatitude", "-6.749");
        ride.putExtra("destinationLongitude", "39.269");
        ride.putExtra("carId", "1");
        ride.putExtra("DISPLAY_SOURCE_NAME", "Kariakoo Market");
        ride.putExtra("DISPLAY_DESTINATION_NAME", "The Slipway");
        Activity confirm = StandIn.open(ride);
        // Waiting for the estimate means a fare exists, so the wallet balance is checked against a
        // real fare on confirm.
        StandIn.waitFor(() -> Payments.text(confirm, R.id.txt_estimated_charges).contains("TSh"));
        confirm.findViewById(R.id.rb_wallet).performClick();
        // This screen shows the balance with one decimal, "TSh 150.0", unlike the wallet's "TSh
        // 150.00".
        assertEquals("TSh 150.0", Payments.text(confirm, R.id.txt_wallet_balance));
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        assertEquals(Payments.string(R.string.low_credit_wallet_msg), Payments.awaitToast(null));
    }

    /**
     * Joins one history row's amount and status, as in "TSh 700.0 Pending"; getView is given no
     * old view, so it builds a fresh row.
     */
    private static String row(ListView rows, int position) {
        // the pull-to-refresh list has a header row before the data rows
        View row = rows.getAdapter().getView(position + rows.getHeaderViewsCount(), null, rows);
        return ((android.widget.TextView) row.findViewById(R.id.txt_amount)).getText() + " "
                + ((android.widget.TextView) row.findViewById(R.id.txt_status)).getText();
    }
}
