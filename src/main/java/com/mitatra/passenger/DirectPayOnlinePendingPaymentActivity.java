/*
 * Shows one pending trip payment passed in through the intent and lets the user pay it or sign
 * out. getIntentData parses the "PENDING_PAYMENT_RESPONSE_DETAILS" JSON string into models, and if
 * a details model is present, setData fills the trip id, addresses, amount, pickup time and driver
 * photo and records tourId. Pay now calls an API, and when its reply carries both a payment URL
 * and a back URL, the original pending-payment JSON, tourId and the reply go to a web view screen.
 * The back key and the header's left button both open a yes/no dialog whose confirmation logs out,
 * clears stored data and the activity stack, and opens the login screen.
 */
package com.mitatra.passenger;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.mitatra.LoginActivity;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.directPayOnline.DirectPayOnlineWebViewActivity;
import com.mitatra.model.DirectPayOnlinePayNowResponseModel;
import com.mitatra.model.DirectPayOnlinePendingPaymentDetailsModel;
import com.mitatra.model.DirectPayOnlinePendingPaymentResponseModel;
import com.mitatra.model.MessageModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DateUtils;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;

/**
 * activity to display pending payments
 */
public class DirectPayOnlinePendingPaymentActivity extends AbstractFragmentActivity {

    private Activity activity;
    private Bundle bundle;

    private TextView txtTripIdValue;
    private TextView txtPickupValue;
    private TextView txtAmountToPayValue;
    private TextView txtDestinationValue;
    private TextView txtPickupTime;
    private SimpleDraweeView imgDriver;
    private Button btnPayNow;

    /**
     * Raw JSON from the intent, kept unparsed because goToConfirmAndPay forwards it unchanged.
     */
    private String pendingPaymentResponseDetails;
    private DirectPayOnlinePendingPaymentDetailsModel pendingPaymentDetailsModel;
    /**
     * Copied from the details model in setData; stays null when no details model was parsed.
     */
    private String tourId;
    private String payNowResponseJson;
    private double finalAmountCollected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_pay_online_pending_payments);
        activity = this;
        // initUI must run before setListeners and getIntentData, because both use the views it
        // looks up.
        initUI();
        setStatusBar();
        setListeners();
        getIntentData();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtTripIdValue = (TextView) findViewById(R.id.txt_trip_id_title);
        txtPickupValue = (TextView) findViewById(R.id.txt_pickup_value);
        txtAmountToPayValue = (TextView) findViewById(R.id.txt_amount_to_pay_value);
        txtDestinationValue = (TextView) findViewById(R.id.txt_destination_value);
        btnPayNow = (Button) findViewById(R.id.btn_pay_now);
        imgDriver = (SimpleDraweeView) findViewById(R.id.img_driver);
        txtPickupTime = (TextView) findViewById(R.id.txt_pickup_time);

        btnPayNow.setTypeface(typefaceRegularRound, Typeface.BOLD);

        // Both header views come from the base class setup and are null-checked before use.
        if (txtHeader != null)
            txtHeader.setText(activity.getResources().getString(R.string.pending_payment));
        if (txtNotificationCount != null)
            txtNotificationCount.setVisibility(View.GONE);
    }

    private void setListeners() {
        btnPayNow.setOnClickListener(new PayNowClickListener());
        // The header's left button offers sign-out instead of going back.
        ibtnLeft.setOnClickListener(new onBackClickListener());
    }

    private class PayNowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            callDirectPayOnlinePayNowApiTask();
        }
    }

    private void setData() {
        tourId = pendingPaymentDetailsModel.getTourId();
        finalAmountCollected = pendingPaymentDetailsModel.getFinalAmountCollected();

        // An empty user trip id hides its row, while empty addresses leave the layout's default
        // text in place.
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getUserTourId())) {
            txtTripIdValue.setText(String.format(activity.getResources().getString(R.string.trip_id_msg_format), pendingPaymentDetailsModel.getUserTourId()));
        } else {
            txtTripIdValue.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getSourceAddress())) {
            txtPickupValue.setText(pendingPaymentDetailsModel.getSourceAddress());
        }
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getDestinationAddress())) {
            txtDestinationValue.setText(pendingPaymentDetailsModel.getDestinationAddress());
        }

        // The amount is shown as the trimmed currency symbol, a space, and the figure formatted by
        // CommonUtils.formatFigureToTwoPlaces.
        txtAmountToPayValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(pendingPaymentDetailsModel.getFinalAmountCollected()));
        // A time of zero or less counts as absent and leaves the label unchanged; otherwise the
        // pattern gives month/day/year followed by 12-hour time with an AM/PM marker.
        if (pendingPaymentDetailsModel.getDateTime() > 0) {
            txtPickupTime.setText(DateUtils.getInstance().getDateFromLong(pendingPaymentDetailsModel.getDateTime(), "MM/dd/yyyy, hh:mm aa"));
        }

        loadDriverImage(pendingPaymentDetailsModel.getdPhotoUrl());
    }

    /*
     * To go to the confirm and pay page after successful response of pay now api
     */
    private void goToConfirmAndPay(String jsonResponse) {
        // Navigation happens only when the intent supplied the pending-payment JSON; this local
        // bundle is separate from the field holding the intent extras.
        if (!TextUtils.isEmpty(pendingPaymentResponseDetails)) {
            Bundle bundle = new Bundle();
            bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseDetails);
            bundle.putString("tourId", tourId);
            bundle.putString("DIRECT_PAY_ONLINE_PAYMENT_GATEWAY_RESPONSE", jsonResponse);
            goToActivity(activity, DirectPayOnlineWebViewActivity.class, bundle);
        }
    }

    /*
     * receive the data from intent data...
     */
    private void getIntentData() {
        bundle = getIntent().getExtras();
        // Each step is checked for null or empty; if any check fails, setData never runs, the
        // views keep their layout defaults and tourId stays null.
        if (bundle != null) {
            pendingPaymentResponseDetails = bundle.getString("PENDING_PAYMENT_RESPONSE_DETAILS");
            if (!TextUtils.isEmpty(pendingPaymentResponseDetails)) {
                DirectPayOnlinePendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getDirectPayOnlinePendingPaymentResponseModel(pendingPaymentResponseDetails);
                if (pendingPaymentResponseModel != null) {
                    pendingPaymentDetailsModel = pendingPaymentResponseModel.getPendingPaymentDetails();
                    if (pendingPaymentDetailsModel != null) {
                        setData();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves this screen directly; it only offers sign-out.
        signout();
    }

    private void loadDriverImage(String url) {

        // The full address is built by joining the server base, the project name and the model's
        // relative path, but it is used only when that path is non-empty.
        String imgUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + url;

        if (!TextUtils.isEmpty(url)) {
            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(imgUrl));
        } else {
            imgDriver.setImageResource(R.drawable.icon_driver_profile_pic); // place holder picture
        }

    }

    /**
     * function to sign out from application
     */
    private void signout() {
        // The "SIGN_OUT" tag given to the dialog is passed back to
        // DialogDelegate.setCommunication, which acts only on that tag.
        CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.signout_msg), "SIGN_OUT", new DialogDelegate());
        commonMessageDialog.show();
    }

    /**
     * logout class to receive communiction interface
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String className) {
            if (className.equalsIgnoreCase("SIGN_OUT")) {
                ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getLogoutApiTask(activity, new LogOutApiCallResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }
    }

    /**
     * class to logout api call result
     */
    public class LogOutApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String jsonResponse) {
            Logger.debug("Logout Successful");

            // Stored data and the activity stack are cleared only when the reply parses into a
            // success model; otherwise the user stays on this screen.
            MessageModel model = responseParser.getSuccessModel(jsonResponse);
            if (model != null) {
                appPreferenceManager.clearAllData();
                clearActivityStack();

                switchToActivity(activity, LoginActivity.class, null);
            }
        }
    }

    /**
     * back click listener to display confirmation dialog before sign out of application
     */
    public class onBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            signout();
        }
    }

    /*
     * to call the Pay now api
     */
    public void callDirectPayOnlinePayNowApiTask() {
        if (activity != null) {
            // A progress bar is shown while the pay-now request runs.
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDirectPayOnlinePayNowApiTask(activity, new DirectPayOnlinePayNowApiCallResult());
            apiCallAsyncTask.setProgressBarVisible(true);
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }

    }

    private class DirectPayOnlinePayNowApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String jsonResponse) {
            // A reply containing that exact HTML prefix is treated as a failure, and only a
            // generic toast is shown.
            if (jsonResponse.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                DirectPayOnlinePayNowResponseModel paymentGatewaySuccessModel = responseParser.getDirectPayOnlinePayNowResponseModel(jsonResponse);
                if (paymentGatewaySuccessModel != null) {
                    // Both URLs must be present before the whole reply JSON is forwarded to the
                    // web view screen.
                    if (!TextUtils.isEmpty(paymentGatewaySuccessModel.getPaymentUrl()) && !TextUtils.isEmpty(paymentGatewaySuccessModel.getBackUrl())) {
                        goToConfirmAndPay(jsonResponse);
                    }

                    // The same reply is parsed again as a MessageModel even after navigating; a
                    // type of "ERROR-BUSSINESS", compared case-insensitively, shows the first
                    // message as a short toast.
                    Gson gson = new Gson();
                    MessageModel messageModel = gson.fromJson(jsonResponse, MessageModel.class);

                    if (messageModel != null && "ERROR-BUSSINESS".equalsIgnoreCase(messageModel.getType())) {
                        Toast.makeText(activity, "" + messageModel.getMessages()[0], Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // A reply the parser cannot turn into a model gets a long generic toast.
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }

        }
    }
}
