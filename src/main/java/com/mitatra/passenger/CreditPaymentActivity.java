/*
 * Runs payment as a chain of two async calls. A click sends the amount and wallet flag, and the
 * order id in that answer is the only input to the status call. Each delegate starts the next step
 * from its own result, so the status call is made only with a non-empty order id. The amount and
 * flag are read once in onCreate and kept in fields for the click. The status dialog hands a
 * PAYMENT_PAID or PAYMENT_UNPAID action back to its delegate, which sets the result and closes the
 * screen.
 */
package com.mitatra.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.model.GetTransactionStatusInputModel;
import com.mitatra.model.GetTransactionStatusResponseModel;
import com.mitatra.model.MakePaymentModel;
import com.mitatra.model.WalletRechargeResponseModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.NetworkUtils;

/**
 * Pays for a credit pack. The caller passes the pack's "Amount" (int) and "isWallet" (the credits
 * go to the wallet). Pay now places the recharge order with the make-payment call, then asks the
 * transaction status of that order. The outcome is shown in a dialog: a paid order closes the
 * screen with RESULT_OK (the callers then refresh the balance), an unpaid one closes it without a
 * result. An error answer to either call is shown by the parser and the screen stays open.
 */
public class CreditPaymentActivity extends AbstractFragmentActivity {

    /**
     * Action tags that the status dialog passes back to PaymentStatusDialogDelegate; only
     * PAYMENT_PAID leads to RESULT_OK.
     */
    private static final String PAYMENT_PAID = "PAYMENT_PAID";
    private static final String PAYMENT_UNPAID = "PAYMENT_UNPAID";

    private Activity activity;
    private TextView txtAmountValue;
    private Button btnPayNow;
    private int amount;
    private boolean isWallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_payment);
        activity = this;
        initUI();
        setStatusBar();
        // A missing Amount extra defaults to 0, and that 0 is both shown and sent as is.
        amount = getIntent().getIntExtra("Amount", 0);
        isWallet = getIntent().getBooleanExtra("isWallet", false);
        // Shows the currency symbol from the app settings, trimmed, then a space and the amount;
        // for example, a symbol "$" and an amount of 50 give "$ 50".
        txtAmountValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
                .getCurrencySymbol().trim() + " " + amount);
        btnPayNow.setOnClickListener(new PayNowOnClickListener());
    }

    @Override
    public void initUI() {
        super.initUI();
        txtAmountValue = (TextView) findViewById(R.id.txt_amount_value);
        btnPayNow = (Button) findViewById(R.id.btn_pay_now);
        txtHeader.setText(getString(R.string.make_payment));
        txtNotificationCount.setVisibility(View.GONE);
        btnPayNow.setTypeface(typefaceSemiBold);
    }

    /**
     * The two fields are copied into the request model at click time, so the request uses the
     * values read in onCreate.
     */
    private void callMakePaymentApi() {
        MakePaymentModel makePaymentModel = new MakePaymentModel();
        makePaymentModel.setAmount(amount);
        makePaymentModel.setWallet(isWallet);
        ApiCallAsyncTask makePaymentApiCallAsyncTask = AsyncTaskForRequest.makePaymentApiTask(makePaymentModel,
                activity, new MakePaymentApiCallResult());
        makePaymentApiCallAsyncTask.execute(makePaymentApiCallAsyncTask);
    }

    private void callTransactionStatusApi(String rechargeOrderId) {
        GetTransactionStatusInputModel getTransactionStatusInputModel = new GetTransactionStatusInputModel();
        getTransactionStatusInputModel.setRechargeOrderId(rechargeOrderId);
        ApiCallAsyncTask transactionStatusApiCallAsyncTask = AsyncTaskForRequest.getTransactionStatusTask(activity,
                getTransactionStatusInputModel, new TransactionStatusApiCallResult());
        transactionStatusApiCallAsyncTask.execute(transactionStatusApiCallAsyncTask);
    }

    /**
     * The action is stored with the dialog and comes back through
     * PaymentStatusDialogDelegate.setCommunication.
     */
    private void showDialog(String message, String action) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, getString(R.string.ok), message, action,
                new PaymentStatusDialogDelegate());
        commonInfoDialog.show();
        // Not cancelable, so back presses and taps outside do not dismiss it, and the dialog is
        // left through its button.
        commonInfoDialog.setCancelable(false);
    }

    private class PayNowOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without a network, only a toast is shown and no order is placed.
            if (NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                callMakePaymentApi();
            } else {
                displayToastMessage(getString(R.string.no_internet_connection));
            }
        }
    }

    /**
     * The order placed: its status is asked for at once.
     */
    private class MakePaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            WalletRechargeResponseModel walletRechargeResponseModel = responseParser.getRechargeResponseModel(json);
            // A null model ends the chain here and leaves the screen open with nothing further
            // done.
            if (walletRechargeResponseModel != null) {
                // An answer with no order id cannot be followed by a status call, so a generic
                // message is shown instead.
                if (!TextUtils.isEmpty(walletRechargeResponseModel.getRechargeOrderId())) {
                    callTransactionStatusApi(walletRechargeResponseModel.getRechargeOrderId());
                } else {
                    displayToastMessage(getString(R.string.something_went_wrong));
                }
            }
        }
    }

    /**
     * Status "SUCCESS" is paid; any other status is unpaid.
     */
    private class TransactionStatusApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            GetTransactionStatusResponseModel statusModel = responseParser.getTransactionStatusModel(json);
            if (statusModel != null) {
                String message = statusModel.getMessage();
                // The literal is the receiver, so a null status is simply unpaid; for example,
                // "success" counts as paid and "PENDING" does not.
                if ("SUCCESS".equalsIgnoreCase(statusModel.getStatus())) {
                    // The server's message is preferred; an empty or missing one falls back to a
                    // local string.
                    showDialog(TextUtils.isEmpty(message) ? getString(R.string.success) : message, PAYMENT_PAID);
                } else {
                    showDialog(TextUtils.isEmpty(message) ? getString(R.string.transaction_failed) : message, PAYMENT_UNPAID);
                }
            }
        }
    }

    private class PaymentStatusDialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {
            // Any other action, including PAYMENT_UNPAID, still finishes without setting a result,
            // so the caller receives RESULT_CANCELED.
            if (PAYMENT_PAID.equals(action)) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }
}
