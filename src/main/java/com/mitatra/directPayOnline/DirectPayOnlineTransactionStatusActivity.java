/*
 * Shows the result of an online card payment after the gateway returns, then sends the passenger
 * onward. onCreate builds the views, wires the OK and back buttons, reads the extras, and then
 * asks the server for the transaction status. That request is keyed by the TransID query parameter
 * taken from the redirect URL, and its JSON reply is parsed into transactionModel and rendered by
 * setData. For a top-up, OK and back just close the screen. For a trip payment they query pending
 * payments again and open either the passenger menu with a completion payload or the
 * pending-payment screen.
 */
package com.mitatra.directPayOnline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.model.DirectPayOnlinePaymentCompletedResponseModel;
import com.mitatra.model.DirectPayOnlinePaymentTransactionModel;
import com.mitatra.model.DirectPayOnlinePendingPaymentDetailsModel;
import com.mitatra.model.DirectPayOnlinePendingPaymentResponseModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.DirectPayOnlinePendingPaymentActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.CommonUtils;

public class DirectPayOnlineTransactionStatusActivity extends AbstractFragmentActivity {

    private Activity activity;
    private TextView txtReferenceNumberValue, txtTripIdValue, txtCardNameValue, txtPaymentModeValue,
        txtAmountValue, txtPaymentStatusMessage, txtPaymentStatus, txtTripIdLabel;
    private ImageView ivPaymentStatus;
    private Button btnOk;
    /**
     * Chooses the flow: a top-up hides the trip row and shows TOPUP_AMOUNT, while a trip payment
     * takes trip id and amount from pendingPaymentDetailsModel and routes OK and back through the
     * pending-payment query.
     */
    private boolean IS_FROM_TOPUP;
    private String TOPUP_AMOUNT = "";
    private Bundle bundle;
    private static final String TRANS_ID_QUERY_PARAM = "TransID";
    /**
     * Holds the TransID value from the redirect URL; it is both the status request key and the
     * reference number shown. It is null when there are no extras or the parameter is absent, and
     * empty when the URL is empty.
     */
    private String tansactionToken;
    /**
     * Raw pending-payment JSON from the launching screen, kept so getPaymentCompletedResponseModel
     * can parse it again when the trip is found paid.
     */
    private String pendingPaymentResponseDetails;
    private DirectPayOnlinePendingPaymentDetailsModel pendingPaymentDetailsModel;
    private DirectPayOnlinePaymentTransactionModel transactionModel;
    private View vwReferenceHorizontal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_pay_online_transaction_status);
        activity = this;
        initUI();
        setStatusBar();
        setListeners();
        // Must run after initUI because it hides trip views for top-ups, and before the status
        // call because it sets the token that call needs.
        getIntentData();
        callTransactionStatusApiTask();
    }

    @Override public void initUI() {
        super.initUI();
        txtReferenceNumberValue = (TextView)findViewById(R.id.txt_reference_number_value);
        txtTripIdValue = (TextView)findViewById(R.id.txt_trip_id_value);
        txtCardNameValue = (TextView)findViewById(R.id.txt_card_name_value);
        txtPaymentModeValue = (TextView)findViewById(R.id.txt_payment_mode_value);
        txtAmountValue = (TextView)findViewById(R.id.txt_amount_value);
        txtPaymentStatus  = (TextView)findViewById(R.id.txt_payment_status);
        ivPaymentStatus  = (ImageView)findViewById(R.id.iv_payment_status);
        txtPaymentStatusMessage = (TextView)findViewById(R.id.txt_payment_status_message);
        btnOk = (Button)findViewById(R.id.btn_ok);
        vwReferenceHorizontal = (View)findViewById(R.id.view_reference_horizontal);
        txtTripIdLabel = (TextView)findViewById(R.id.txt_trip_id);
        btnOk.setTypeface(typefaceRegularRound, Typeface.BOLD);
        if(txtHeader != null)
            txtHeader.setText(activity.getResources().getString(R.string.payment_status));
        if(txtNotificationCount != null)
            txtNotificationCount.setVisibility(View.GONE);
    }

    /**
     * With no extras nothing is read, so IS_FROM_TOPUP stays false and the token stays null, which
     * means no status request is sent.
     */
    private void getIntentData(){
        bundle = getIntent().getExtras();
        if(bundle != null) {
            IS_FROM_TOPUP = bundle.getBoolean("IS_FROM_TOPUP");
            String url = bundle.getString("PAYMENT_REDIRECT_URL");
            tansactionToken = getTransTokenFromRedirectUrl(url);

            if (IS_FROM_TOPUP) {
                TOPUP_AMOUNT = bundle.getString("TOPUP_AMOUNT");
                txtTripIdLabel.setVisibility(View.GONE);
                txtTripIdValue.setVisibility(View.GONE);
                vwReferenceHorizontal.setVisibility(View.GONE);

            } else {
                pendingPaymentResponseDetails = getIntent().getStringExtra("PENDING_PAYMENT_RESPONSE_DETAILS");
                // Trip payments parse the passed pending-payment JSON here so setData can show the
                // trip id and the collected amount.
                DirectPayOnlinePendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getDirectPayOnlinePendingPaymentResponseModel(pendingPaymentResponseDetails);
                pendingPaymentDetailsModel = pendingPaymentResponseModel.getPendingPaymentDetails();
            }
        }
    }

    public void callTransactionStatusApiTask() {
        // An empty or null token skips the request entirely, so the status fields keep their
        // layout defaults.
        if (!TextUtils.isEmpty(tansactionToken)) {
            ApiCallAsyncTask transactionStatuApiCallAsyncTask = AsyncTaskForRequest.getDirectPayOnlineTransactionStatusApiTask(tansactionToken, activity,
                    new DirectPayOnlineTransactionApiCallResult());
            transactionStatuApiCallAsyncTask.setProgressBarMessage(getString(R.string.loading_wait));
            transactionStatuApiCallAsyncTask.execute(transactionStatuApiCallAsyncTask);
        }
    }

    /**
     * Relies on transactionModel being non-null; it is only called from the status callback after
     * that check.
     */
    private void setData() {
        if (!TextUtils.isEmpty(transactionModel.getMessage())) {
            txtPaymentStatusMessage.setText(transactionModel.getMessage());
        } else
            txtPaymentStatusMessage.setVisibility(View.GONE);

        // Also rejects the literal text "null", e.g. a tour id serialized as "null" shows the
        // blank placeholder instead.
        if (pendingPaymentDetailsModel != null && !TextUtils.isEmpty(pendingPaymentDetailsModel.getUserTourId()) && !pendingPaymentDetailsModel.getUserTourId().trim().equalsIgnoreCase("null"))
            txtTripIdValue.setText(pendingPaymentDetailsModel.getUserTourId());
        else
            txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));

        // Any status other than SUCCESS, in any letter case and including null, is shown as a
        // failure: "success" passes and "PENDING" fails.
        if ("SUCCESS".equalsIgnoreCase(transactionModel.getStatus())) {
            txtPaymentStatus.setText(activity.getResources().getString(R.string.success));
            txtPaymentStatus.setTextColor(activity.getResources().getColor(R.color.success_text_color));
            ivPaymentStatus.setImageResource(R.drawable.icon_success);
            txtPaymentStatus.setVisibility(View.VISIBLE);
            ivPaymentStatus.setVisibility(View.VISIBLE);
        } else {
            txtPaymentStatus.setText(activity.getResources().getString(R.string.fail));
            txtPaymentStatus.setTextColor(activity.getResources().getColor(R.color.failed_text_color));
            ivPaymentStatus.setImageResource(R.drawable.icon_fail);
        }

        // The same literal "null" guard as the trip id: a token of "null" is replaced by the blank
        // placeholder.
        if (!TextUtils.isEmpty(tansactionToken) && !tansactionToken.trim().equalsIgnoreCase("null")) {
            txtReferenceNumberValue.setText(tansactionToken);
        } else
            txtReferenceNumberValue.setText(activity.getResources().getString(R.string.blank_space));

        if(IS_FROM_TOPUP){
            // Builds "<trimmed symbol> <amount>", e.g. symbol " $" and TOPUP_AMOUNT "50" give "$
            // 50". The top-up string is shown as received, while a trip amount goes through
            // CommonUtils.formatFigureToTwoPlaces.
            txtAmountValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + TOPUP_AMOUNT);
        } else if (pendingPaymentDetailsModel != null)
            txtAmountValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(pendingPaymentDetailsModel.getFinalAmountCollected()));

    }
    public void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void setListeners(){
        btnOk.setOnClickListener(new OKOnClickListener());
        ibtnLeft.setOnClickListener(new OKOnClickListener());
    }

    /**
     * Does not navigate by itself: it asks the server for the pending-payment state, and
     * DirectPayOnlinePendingPaymentApiCallResult picks the next screen.
     */
    private void goToMainScreen(){
        callMobileMoneyPendingPaymentApiTask();
    }

    @Override
    public void onBackPressed() {
        // Top-ups simply leave. Trip payments re-check the payment state instead of returning to
        // the previous screen.
        if(IS_FROM_TOPUP) {
            super.onBackPressed();
            finish();
        } else
        goToMainScreen();
    }

    /**
     * Gson returns null for an empty or null response body, and that case shows a failure toast
     * and closes the screen instead of rendering.
     */
    private class DirectPayOnlineTransactionApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String jsonResponse) {
            Gson gson = new Gson();
            transactionModel = gson.fromJson(jsonResponse, DirectPayOnlinePaymentTransactionModel.class);
            if(transactionModel != null){
                setData();
            }
            else {
                showToast(activity.getResources().getString(R.string.transaction_failed));
                finish();
            }
        }
    }

    public class OKOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(IS_FROM_TOPUP)
                finish();
            else {
                goToMainScreen();
            }
        }
    }

    /**
     * Takes no trip or token argument, so which payment is checked depends on AsyncTaskForRequest.
     * The answer is handled by DirectPayOnlinePendingPaymentApiCallResult.
     */
    public void callMobileMoneyPendingPaymentApiTask() {
        ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getDirectPayOnlinePendingPaymentApiTask(activity,
                new DirectPayOnlinePendingPaymentApiCallResult());
        pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
        pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }

    private class DirectPayOnlinePendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String jsonResponse) {
            // The server answered with an HTML error page instead of JSON
            if(jsonResponse.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                // A response without pending-payment details is treated as an error, just like the
                // HTML page case.
                DirectPayOnlinePendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getDirectPayOnlinePendingPaymentResponseModel(jsonResponse);
                if(pendingPaymentResponseModel != null && pendingPaymentResponseModel.getPendingPaymentDetails() != null) {
                    // A paid trip goes to the menu. An unpaid one reopens the pending-payment
                    // screen with this fresh JSON, and the CLEAR_TASK plus NEW_TASK flags clear
                    // the existing task so this screen is not left behind.
                    if(pendingPaymentResponseModel.getPendingPaymentDetails().isPaymentPaid())
                        paymentSuccessAndGoToMapScreen();
                    else {
                        Intent intent = new Intent(activity, DirectPayOnlinePendingPaymentActivity.class);
                        intent.putExtra("PENDING_PAYMENT_RESPONSE_DETAILS", jsonResponse);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
                else {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                }
            }
        }
    }

    /**
     * Navigates only when a completion model can be built; otherwise nothing happens and the user
     * stays here. The model is built twice, re-parsing the stored JSON each time.
     */
    private void paymentSuccessAndGoToMapScreen() {
        if (getPaymentCompletedResponseModel() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("PAYMENT_COMPLETED", true);
            bundle.putString("PAYMENT_COMPLETED_JSON", new Gson().toJson(getPaymentCompletedResponseModel()).toString());
            switchToActivity(activity, PassengerMenuActivity.class, bundle);
        }
    }

    /**
     * Builds the payload from the JSON passed in at launch, not from the server reply just
     * received, and overwrites pendingPaymentDetailsModel as it does. It returns null when that
     * JSON is empty, which is always the case in the top-up flow.
     */
    private DirectPayOnlinePaymentCompletedResponseModel getPaymentCompletedResponseModel() {
        DirectPayOnlinePaymentCompletedResponseModel paymentCompletedResponseModel = null;
        if (!TextUtils.isEmpty(pendingPaymentResponseDetails)) {
            DirectPayOnlinePendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getDirectPayOnlinePendingPaymentResponseModel(pendingPaymentResponseDetails);
            pendingPaymentDetailsModel = pendingPaymentResponseModel.getPendingPaymentDetails();
            if (pendingPaymentDetailsModel != null) {
                paymentCompletedResponseModel = new DirectPayOnlinePaymentCompletedResponseModel();
                paymentCompletedResponseModel.setTourId(pendingPaymentDetailsModel.getTourId());
                paymentCompletedResponseModel.setDriverName(pendingPaymentDetailsModel.getFirstName());
                paymentCompletedResponseModel.setDriverPhotoUrl(pendingPaymentDetailsModel.getdPhotoUrl());
            }
        }
        return paymentCompletedResponseModel;
    }

    /**
     * Extracts the TransID query value, e.g. a query of TransID=ABC123&x=1 yields "ABC123". A URL
     * without that parameter yields null, and an empty URL yields "".
     */
    private String getTransTokenFromRedirectUrl(String redirectUrl) {
        String transIdQueryParam= "";
        if(!TextUtils.isEmpty(redirectUrl)) {
            Uri myUri = Uri.parse(redirectUrl);
            transIdQueryParam = myUri.getQueryParameter(TRANS_ID_QUERY_PARAM);
            Log.d("transIdQueryParam:", String.valueOf(transIdQueryParam));
        }
        return transIdQueryParam;
    }
}
