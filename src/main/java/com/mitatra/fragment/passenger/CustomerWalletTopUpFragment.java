/*
 * Shows the passenger's wallet balance and starts a top-up. On creation it inflates the layout,
 * wires the top-up button and requests the balance; the reply is formatted, saved as the credit
 * balance preference and displayed. A button press checks the typed amount, stores it in
 * requestedAmount and sends the recharge request. If the reply parses into a payment model and is
 * not an HTML page, the payment web view activity opens with the raw reply, a top-up flag and the
 * amount that the result handler copied when it was created.
 */
package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.directPayOnline.DirectPayOnlineWebViewActivity;
import com.mitatra.model.CustomerWalletBalanceResponseModel;
import com.mitatra.model.CustomerWalletRechargeRequestModel;
import com.mitatra.model.DirectPayOnlinePayNowResponseModel;
import com.mitatra.model.MessageModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.Logger;

/**
 * This Class manages the UI and all actions for Wallet top up
 */

@SuppressLint("InflateParams")
public class CustomerWalletTopUpFragment extends AbstractFragment {
    private Button btnTopUp;
    private EditText etAmount;
    private TextView txtCreditAmount;
    private Activity activity;
    private Typeface typeFaceSemiBold;
    private String requestedAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This is assigned before initView and the balance request because both use activity.
        activity = getActivity();
        View rootView = inflater.inflate(
                R.layout.fragment_customer_wallet_top_up, null);
        initView(rootView);
        setListener();
        // The balance is fetched again each time the view is created, so the label reflects the
        // server value rather than a cached one.
        getWalletBalanceApi();
        return rootView;
    }

    /**
     * View Initialization.
     *
     * @param view View.
     */
    public void initView(View view) {
        // This comes first because the header text is set right after it.
        super.initUI(view);
        txtHeader.setText(activity.getResources().getString(R.string.wallet));
        btnTopUp = (Button) view.findViewById(R.id.btn_topup);
        etAmount = (EditText) view.findViewById(R.id.et_amount);
        txtCreditAmount = (TextView) view.findViewById(R.id.txt_credit_amount);
        typeFaceSemiBold = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"Roboto-Medium.ttf");
        txtCreditAmount.setTypeface(typeFaceSemiBold);
    }

    /**
     * Set Listener on Click.
     */
    private void setListener() {
        btnTopUp.setOnClickListener(new TopUpButtonOnClickListener());
    }

    /**
     * This method is to call Wallet Api
     */
    private void getWalletBalanceApi() {

        // The reply goes to CustomerWalletBalanceApiResult, which passes the credit to
        // setWalletBalance.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCustomerWalletBalanceApiCall(activity, new CustomerWalletBalanceApiResult());
        apiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Set Wallet Balance.
     */
    public void setWalletBalance(String currentBalanceAmount) {
        // Double.valueOf needs numeric text. For a negative balance the stored preference keeps
        // the signed string, while the label moves the minus sign in front of the currency symbol,
        // reading as "- symbol amount" instead of "symbol -amount".
        String amount = CommonUtils.formatFigureToTwoPlaces(Double.valueOf(currentBalanceAmount));
        appPreferenceManager.setCreditBalance(amount);
        if (amount.contains("-")) {
            String minusAmount = amount.replace("-", "");
            txtCreditAmount.setText("- " + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.formatter(minusAmount));
        } else {
            txtCreditAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.formatter(amount));
        }
    }

    /**
     * Click listener for the top up button.
     */
    private class TopUpButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String amount = etAmount.getText().toString().trim();
            // Empty or whitespace-only input is rejected with a toast and no request is made.
            if (amount.isEmpty()) {
                displayToastMessage(activity.getResources().getString(R.string.please_enter_top_up_amount));
            } else {
                // Parsing needs whole-number text that fits an int. Only zero is rejected here,
                // and the trimmed string, not the parsed int, is what gets sent.
                int parseInt = Integer.valueOf(amount);
                if (parseInt == 0) {
                    displayToastMessage(activity.getResources().getString(R.string.wallete_recharge_validation) + " " + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + "1");
                } else {
                    hideKeyboard(btnTopUp);
                    CustomerWalletRechargeRequestModel rechargeInputModel = new CustomerWalletRechargeRequestModel();
                    rechargeInputModel.setAmount(amount);
                    // This must be set before callCustomerWalletRechargeApi, because the result
                    // handler copies requestedAmount when it is constructed there.
                    requestedAmount = amount;
                    callCustomerWalletRechargeApi(rechargeInputModel);
                }
            }
        }
    }


    /**
     * Class for CustomerWalletBalance Api Result.
     */
    private class CustomerWalletBalanceApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.debug("Wallet Balance Api Response:" + result);
            // The same JSON is parsed twice, once for the credit and once for messages, so a
            // server message is toasted whether or not the balance was shown.
            CustomerWalletBalanceResponseModel model = new Gson().fromJson(result, CustomerWalletBalanceResponseModel.class);
            if(model != null) {
                setWalletBalance(String.valueOf(model.getCredit()));
            }
            Gson gson = new Gson();
            MessageModel statusModel = gson.fromJson(result, MessageModel.class);
            if (statusModel != null){
                if (statusModel.getMessages() != null && statusModel.getMessages().length > 0
                        && !TextUtils.isEmpty(statusModel.getMessages()[0]))
                    Toast.makeText(activity, statusModel.getMessages()[0], Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This method is to call CustomerWalletRecharge Api.
     */
    public void callCustomerWalletRechargeApi(CustomerWalletRechargeRequestModel rechargeInputModel) {
        // A null request model sends nothing and gives the user no feedback.
        if (rechargeInputModel != null) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.customerWalletRechargeApiCall(activity, rechargeInputModel, new CustomerWalletRechargeApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }


    /**
     * This class is for CustomerWalletRecharge api result.
     */
    private class CustomerWalletRechargeApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * The field initializer runs when the handler is created, after requestedAmount was set,
         * so later button presses cannot change the amount tied to this request.
         */
        private final String sentAmount = requestedAmount;

        @Override
        public void apiCallResult(String result) {
            Logger.debug("Recharge API response:" + result);
            // If the fragment is detached before the reply arrives, or the reply is null, the
            // result is ignored.
            if (getActivity() != null && result != null) {
                // A reply carrying an HTML document header is treated as a server error page, not
                // JSON.
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(getActivity().getResources().getString(R.string.something_went_wrong));
                } else {
                    Gson gson = new Gson();
                    DirectPayOnlinePayNowResponseModel model = responseParser.getDirectPayOnlinePayNowResponseModel(result);
                    // When the parser returns null, nothing happens and no message is shown.
                    if (model != null) {
                        Bundle bundle = new Bundle();
                        // The amount captured when the request was made is what gets forwarded.
                        String amount = sentAmount;
                        // The raw reply is forwarded unparsed, so the payment activity does its
                        // own reading of it.
                        bundle.putString("DIRECT_PAY_ONLINE_PAYMENT_GATEWAY_RESPONSE", result);
                        bundle.putBoolean("IS_FROM_TOPUP", true);
                        bundle.putString("TOPUP_AMOUNT", amount);
                        goToActivity(activity, DirectPayOnlineWebViewActivity.class, bundle);
                    }
                }
            }
        }
    }


}
