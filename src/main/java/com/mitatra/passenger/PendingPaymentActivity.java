/*
 * Shows one unpaid trip and passes it on to a card payment web screen. onCreate binds the views
 * and listeners, then reads a string extra and parses it into trip details and gateway
 * credentials, and setData fills the views from the details. Pay-now checks the credentials and
 * the tour id, then requests an RSA key for the tour. A usable key opens the payment screen with
 * both the raw key response and the original details string. Both back routes offer sign-out
 * instead of leaving; confirming calls logout, clears stored preferences and the activity stack,
 * and opens the login screen.
 */
package com.mitatra.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mitatra.CCAvenuePayment.CCAvenueWebViewActivity;
import com.mitatra.LoginActivity;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.model.CCAvenueCredentialsModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.PendingPaymentDetailsModel;
import com.mitatra.model.PendingPaymentResponseModel;
import com.mitatra.model.RSAResponseModel;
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
 * PendingPaymentActivity is used to do the payment of pending trips
 *
 */
public class PendingPaymentActivity extends AbstractFragmentActivity {

	private TextView txtTripIdValue, txtPickupValue, txtAmountToPayValue,
			txtDestinationValue,txtPickupTime;
	private Activity activity;
	private SimpleDraweeView imgDriver;
	private CCAvenueCredentialsModel ccAvenueCredentialsModel;
	private Button btnPayNow;
	/**
	 * The raw details string is kept so it can be forwarded unchanged to the payment screen.
	 */
	private String pendingPaymentResponseDetails;
	private PendingPaymentDetailsModel pendingPaymentDetailsModel;
	private Bundle bundle;
	/**
	 * Set only by setData; while it is empty, pay-now sends no request.
	 */
	private String tourId;
	private double finalAmountCollected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_payments);
		activity = PendingPaymentActivity.this;
		initUI();
		setStatusBar();
		setListeners();
		// Runs last because setData writes into views found by initUI. A pay-now tap before data
		// is parsed finds null credentials and shows the missing-credentials toast.
		getIntentData();
	}

	/**
	 * Initializing the ui components
	 */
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
		// These views come from the base class initUI, so they are null-checked before use.
		if (txtHeader != null) {
			txtHeader.setText(activity.getResources().getString(
					R.string.pending_payment));
		}
		if (txtNotificationCount != null) {
			txtNotificationCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Setting listeners to the ui components
	 */
	private void setListeners() {
		btnPayNow.setOnClickListener(new PayNowClickListener());
		ibtnLeft.setOnClickListener(new onBackClickListener());
	}

	/**
	 * Setting the data
	 */
	private void setData() {
		tourId = pendingPaymentDetailsModel.getTourId();
		finalAmountCollected = pendingPaymentDetailsModel.getFinalAmountCollected();
		// With no user trip id the row is hidden, while empty pickup or destination values leave
		// the layout's own text in place.
		if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getUserTourId()))
			txtTripIdValue.setText(String.format(activity.getResources()
							.getString(R.string.trip_id_msg_format),
					pendingPaymentDetailsModel.getUserTourId()));
		else
			txtTripIdValue.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getSourceAddress()))
			txtPickupValue.setText(pendingPaymentDetailsModel
					.getSourceAddress());
		if (!TextUtils.isEmpty(pendingPaymentDetailsModel
				.getDestinationAddress()))
			txtDestinationValue.setText(pendingPaymentDetailsModel
					.getDestinationAddress());
		// The amount text is the trimmed currency symbol from the stored app settings, a space,
		// then the figure formatted by CommonUtils.
		txtAmountToPayValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+" "
				+ CommonUtils
						.formatFigureToTwoPlaces(pendingPaymentDetailsModel
								.getFinalAmountCollected()));
		// A pickup time of zero or less leaves the time view unchanged; otherwise the pattern puts
		// the date and the time on separate lines.
		if (pendingPaymentDetailsModel.getDateTime() > 0) {
			txtPickupTime.setText(DateUtils.getInstance().getDateFromLong(
					pendingPaymentDetailsModel.getDateTime(),
					"MM/dd/yyyy,\nhh:mm aa"));
		}
		loadDriverImage(pendingPaymentDetailsModel.getdPhotoUrl());
	}

	/**
	 * Starting the CCAvenueWebViewActivity
	 * @param dataResult
	 */
	private void goToPayment(String dataResult) {
		// The whole RSA response and the original details string go to the payment screen under
		// these keys.
		Bundle b = new Bundle();
		b.putString("rsa_response", dataResult);
		b.putString("PENDING_PAYMENT_RESPONSE_DETAILS",
				pendingPaymentResponseDetails);
		goToActivity(activity, CCAvenueWebViewActivity.class, b);
	}

	/**
	 * For getting the data from the intent
	 */
	private void getIntentData() {
		// Expects the launching intent to carry extras.
		bundle = getIntent().getExtras();
		pendingPaymentResponseDetails = bundle
				.getString("PENDING_PAYMENT_RESPONSE_DETAILS");
		// A missing or empty string, or a failed parse, leaves the details and credentials null
		// and the views unfilled.
		if (!TextUtils.isEmpty(pendingPaymentResponseDetails)) {
			PendingPaymentResponseModel pendingPaymentResponseModel = responseParser
					.getPendingPaymentResponseModel(pendingPaymentResponseDetails);
			if (pendingPaymentResponseModel != null) {
				pendingPaymentDetailsModel = pendingPaymentResponseModel
						.getPendingPaymentDetails();
				ccAvenueCredentialsModel = pendingPaymentResponseModel
						.getCcAvenueDetails();// required
												// details
												// for
												// doing
												// rsa
				setData();
			}
		}
	}

	/**
	 * Back key pressed will logout from the application also
	 */
	@Override
	public void onBackPressed() {
		// The back key never simply closes this screen; it only opens the sign-out dialog.
		signout();
	}

	// Loads the driver photo, or the default picture when no photo url is set
	private void loadDriverImage(String url) {

		// The full URL is server base, project name and the relative photo path; it is used only
		// when the path is non-empty.
		String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + url;

		if (!TextUtils.isEmpty(url)) {
			ImageUtils.setPlaceHolderFresco(imgDriver);
			imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
		} else {
			imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
		}
	}

	public void callGetRSAKeyApiTask(){
		ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getCCAVENUERSAKey(activity, new GetRSAKeyApiCallResult(), tourId);
		// The progress bar stays visible while the key request runs.
		pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
		pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
	}
	
	private class PayNowClickListener implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			// All four credential values must be non-empty; when the tour id is empty, nothing
			// happens and no message is shown.
			if(ccAvenueCredentialsModel != null && (!TextUtils.isEmpty(ccAvenueCredentialsModel.getAccessCode())) && (!TextUtils.isEmpty(ccAvenueCredentialsModel.getMerchantId()))&&(!TextUtils.isEmpty(ccAvenueCredentialsModel.getLiveURL()))&&(!TextUtils.isEmpty(ccAvenueCredentialsModel.getTestURL()))){
				if(!TextUtils.isEmpty(tourId))
					callGetRSAKeyApiTask();
			}else{
				displayToastMessage(activity.getString(R.string.missing_ccavenue_credentials));
			}

		}
		
	}
	
	public class DialogDelegate implements CommunicationInterface{

		@Override
		public void setCommunication(String type) {
			// Only the SIGN_OUT tag, compared without case, triggers the logout request.
			if (type.equalsIgnoreCase("SIGN_OUT")) {
				ApiCallAsyncTask getLogoutApiTask = AsyncTaskForRequest
						.getLogoutApiTask(activity, new LogOutApiCallResult());
				getLogoutApiTask.execute(getLogoutApiTask);
			}
		}
	}

	public class LogOutApiCallResult implements ApiCallAsyncTaskDelegate{

		@Override
		public void apiCallResult(String result) {
			Logger.debug("Logout Successful");
			MessageModel messageModel = responseParser.getSuccessModel(result);
			// Local data is cleared only when the response parses into a message model; otherwise
			// the user stays on this screen.
			if (messageModel != null) {
				appPreferenceManager.clearAllData();
				clearActivityStack();//clear the activity stack,so that next activity wont work on back key
				switchToActivity(activity, LoginActivity.class,null);
			}
		}
		
	}

	public class onBackClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			signout();
		}
	}
	
	private void signout() {
		// The SIGN_OUT tag given here matches the check in DialogDelegate.
		CommonMessageDialog leaveDialog = new CommonMessageDialog(activity,
				activity.getResources().getString(R.string.no),
				activity.getResources().getString(R.string.yes),
				activity.getResources().getString(R.string.signout_msg),
				"SIGN_OUT", new DialogDelegate());
		leaveDialog.show();

	}
	
	private class GetRSAKeyApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			// The checks run in order: HTML error page, HTML inside the key, a key containing
			// ERROR (shown as it is), and an empty key. Only a key that passes all four opens
			// payment, with the full response string forwarded; a null model does nothing.
			if (result.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			} else {
				RSAResponseModel rsaResponseModel = responseParser
						.getRSAResponseModel(result);
				if (rsaResponseModel != null) {
					if (rsaResponseModel.getRsaKey() != null && rsaResponseModel.getRsaKey().contains(
							"<!DOCTYPE html><html><head>")) {
						displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
					} else if (rsaResponseModel.getRsaKey() != null && rsaResponseModel.getRsaKey()
							.contains("ERROR")) {
						displayToastMessage(rsaResponseModel.getRsaKey());
					} else if (TextUtils.isEmpty(rsaResponseModel
							.getRsaKey())) {
						displayToastMessage(activity.getResources().getString(R.string.try_after_sometime));
					} else {
						goToPayment(result);
					}
				}
			}
		}
	}

}
