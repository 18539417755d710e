/*
 * Lets a signed-in user confirm their phone number with an SMS code, ask for the code again, or
 * change the number, then sends them onward once verified. onCreate fetches the shared number
 * formatter before initUI, because initUI calls setMessage, which may format the stored mobile
 * number. The submit, resend and change-number actions each start an ApiCallAsyncTask whose
 * delegate rewrites the stored user JSON in appPreferenceManager on a success reply. Dialog
 * buttons report back to DialogDelegate with an action string. Back navigation always opens a
 * verify-or-logout prompt instead of leaving.
 */
package com.mitatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.ChangePhoneNumberDialog;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.model.MessageModel;
import com.mitatra.model.UserModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;

import java.text.NumberFormat;
import java.util.Locale;

public class PhoneVerificationActivity extends AbstractFragmentActivity {
	private TextView txtPhoneVerificaitonMsg;
	private EditText etVerificationCode;
	private Button btnSubmit;
	private Button btnResend;
	private Activity activity;

	// if true -> passenger, else -> driver
	private boolean isPassenger;
	private ChangePhoneNumberDialog changePhoneNumberDialog;
	private Button btnUpdatePhoneNumber;
	private NumberFormat formatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verification);
		formatter = ApplicationController.getNumberFormatter();
		initUI();
		// This is read after initUI, which works because isPassenger is only used later in dialog
		// and listener callbacks. If the extra is absent, the user is treated as a passenger.
		isPassenger = getIntent().getBooleanExtra("IS_PASSENGER", true);
	}

	@Override
	public void initUI() {
		super.initUI();
		activity = this;
		// This first instance has no result delegate. The change-number button later replaces it,
		// and onActivityResult feeds keypad input into whichever instance is current.
		changePhoneNumberDialog = new ChangePhoneNumberDialog(activity);
		txtPhoneVerificaitonMsg = (TextView) findViewById(R.id.txt_phone_verif_text);
		etVerificationCode = (EditText) findViewById(R.id.et_phone_verif_code);
		btnSubmit = (Button) findViewById(R.id.btn_submit_code);
		btnResend = (Button) findViewById(R.id.btn_resend);
		btnUpdatePhoneNumber = (Button) findViewById(R.id.btn_update_phone_number);

		// txtHeader, ibtnLeft, ibtnRight and txtNotificationCount are inherited fields and are not
		// looked up in this method.
		txtHeader.setText(activity.getResources().getString(R.string.phone_verification));
		ibtnLeft.setVisibility(View.VISIBLE);
		ibtnRight.setVisibility(View.INVISIBLE);
		txtNotificationCount.setVisibility(View.INVISIBLE);
		setStatusBar();
		setListeners();
		setMessage();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void setMessage() {
		// The prompt is built as the message text, then the country code, then the number. For an
		// Arabic default language, "+" is stripped and the rest is parsed as a long, so the stored
		// mobile must then contain only digits and "+", or parseLong throws NumberFormatException.
		String phoneNumber = appPreferenceManager.getMobile();

		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
			Long tempNumber = Long.parseLong(phoneNumber.replace("+", ""));
			phoneNumber = formatter.format(tempNumber);
		}
		String userModelJson = appPreferenceManager.getUserData();
		UserModel userModel = new Gson().fromJson(userModelJson, UserModel.class);
		String countryCode = "";
		// Gson returns null for null or empty JSON. In that case countryCode stays empty and only
		// the number follows the message.
		if (userModel != null) {
			countryCode = userModel.getPhoneNoCode();
		}

		txtPhoneVerificaitonMsg.setText(getResources().getString(R.string.enter_the_verification_code_received_via_sms_) + " "
				+ countryCode + phoneNumber);
	}

	private void setListeners() {
		btnSubmit.setOnClickListener(new SubmitButtonOnClickListener());
		btnResend.setOnClickListener(new ResendButtonOnClickListener());
		ibtnLeft.setOnClickListener(new BackButtonOnClickListener());
		btnUpdatePhoneNumber.setOnClickListener(new ChangePhoneNumberButtonClickListener());
	}

	/**
	 * Shows a dialog letting the user verify the phone number now or log out
	 */
	private void showAlertToLogout() {
		CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, getResources().getString(R.string.verify_now),
				getResources().getString(R.string.logout), getResources().getString(R.string.verify_phone_number), "log_out",
				new DialogDelegate());
		commonMessageDialog.show();

	}

	public void callResendVerificationCodeApi() {
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getResendApiCallAsyncTask(activity, new ResendVerificaitonCodeApiResult());
		// The task is passed to execute as its own parameter. The result arrives later through
		// ResendVerificaitonCodeApiResult.
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	public void callNumberVerificationApi() {
		// The code is trimmed before it goes through getNumberInEnglish, so surrounding spaces are
		// never sent.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getNumberVerificationAsyncTask(activity,
				ApplicationController.getNumberInEnglish(etVerificationCode.getText().toString().trim()),
				new NumberVerificationResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	@Override
	public void onBackPressed() {
		showAlertToLogout();
	}

	private class SubmitButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			hideKeyboard(etVerificationCode);
			// An empty or whitespace-only code shows a cancelable dialog with an empty action,
			// which matches neither branch in DialogDelegate, so dismissing it only closes it.
			if (etVerificationCode.getText().toString().trim().equals("")) {
				hideKeyboard(txtPhoneVerificaitonMsg);
				showDialog(activity.getResources().getString(R.string.empty_number_verification_msg), "", true);
			} else
				callNumberVerificationApi();
		}
	}

	private class ResendButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			callResendVerificationCodeApi();
			hideKeyboard(etVerificationCode);
		}
	}

	private class BackButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showAlertToLogout();
		}

	}

	private void showDialog(String message, String action, boolean cancelable) {
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(cancelable);
	}

	private class NumberVerificationResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			MessageModel messageModel = responseParser.getSuccessModel(json);
			// Only a reply whose type equals "success", ignoring case, counts. Any other reply, or
			// a null model, leaves the user unverified and shows nothing here.
			if (messageModel != null && messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("success")) {
				String msg = responseParser.getMessage(messageModel);
				AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
				String userDetails = appPreferenceManager.getUserData();
				UserModel userModel = new Gson().fromJson(userDetails, UserModel.class);
				// The verified flag is written back into the stored user JSON so later reads see
				// it. The non-cancelable dialog carries "verification_success", so its button
				// leads to the menu screen.
				userModel.setVerified(true);
				appPreferenceManager.setUserData(new Gson().toJson(userModel));
				showDialog(msg, "verification_success", false);
			}
		}
	}

	private class ResendVerificaitonCodeApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			MessageModel messageModel = responseParser.getSuccessModel(json);
			if (messageModel != null && messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("success")) {
				showDialog(responseParser.getMessage(messageModel), "", true);
			}
		}

	}

	private class LogoutButtonOnClickListener implements AlertDialogMessage.AlertDialogCancelListener {

		@Override
		public void onAlertDialogCancelButtonListener() {
			// When the alert's cancel button fires, all stored data is cleared and the app returns
			// to the login screen.
			appPreferenceManager.clearAllData();
			switchToActivity(activity, LoginActivity.class, null);
		}

	}

	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String message) {
			// Actions are matched ignoring case. Any other string, including the empty action,
			// does nothing.
			if (message.equalsIgnoreCase("verification_success")) {
				if (isPassenger)
					switchToActivity(activity, PassengerMenuActivity.class, null);
				else
					switchToActivity(activity, DriverMenuActivity.class, null);
			} else if (message.equalsIgnoreCase("log_out")) {
				appPreferenceManager.clearAllData();
				switchToActivity(activity, LoginActivity.class, null);
			}

		}
	}

	/**
	 * The OK button opens the passenger or driver menu, chosen by the IS_PASSENGER extra read in
	 * onCreate.
	 */
	private class NumberVerificationSuccessOkClickListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			if (isPassenger)
				switchToActivity(activity, PassengerMenuActivity.class, null);
			else
				switchToActivity(activity, DriverMenuActivity.class, null);
		}

	}

	private class ChangePhoneNumberButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			/**
			 * 6 -> driver
			 */
			if (appPreferenceManager.getUserRole().equalsIgnoreCase("6"))
				showDialog(getString(R.string.driver_number_change_msg), "", true);
			else {
				// A new dialog with a result delegate replaces the one created in initUI, so
				// keypad input handled in onActivityResult goes into this instance.
				changePhoneNumberDialog = new ChangePhoneNumberDialog(activity, new ChangePhoneNumberApiCallResult());
				changePhoneNumberDialog.show();
			}
		}
	}

	public class ChangePhoneNumberApiCallResult implements ApiCallAsyncTaskDelegate {
		private String phoneCode;
		private String phoneNumber;

		/**
		 * apiCallResult stores whatever these two fields hold when the reply arrives, so they are
		 * expected to be set before then.
		 */
		public void setPhoneNumber(String phoneNumber, String phoneCode) {
			this.phoneNumber = phoneNumber;
			this.phoneCode = phoneCode;
		}

		@Override
		public void apiCallResult(String json) {
			final MessageModel messageModel = responseParser.getSuccessModel(json);
			if (messageModel != null) {
				// Only a SUCCESS answer shows its message and stores the new number.
				if (messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
					showDialog(responseParser.getMessage(messageModel), "", true);
					// On success, both the separate mobile preference and the phone fields inside
					// the stored user JSON are updated, so setMessage and later screens agree.
					appPreferenceManager.setMobile(phoneNumber);
					Gson gson = new Gson();
					UserModel userModel = gson.fromJson(appPreferenceManager.getUserData(), UserModel.class);
					userModel.setPhoneNo(phoneNumber);
					userModel.setPhoneNoCode(phoneCode);
					appPreferenceManager.setUserData(gson.toJson(userModel));
					// setMessage re-reads preferences, so the prompt now shows the new code and
					// number.
					setMessage();
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Two request codes share the "PHONE_NUMBER" extra. This one fills the change-number
		// dialog, and the next one fills the verification code field.
		if (resultCode == RESULT_OK && requestCode == AppConstants.CUSTOM_KEYBOARD_NUMBER_INPUT && data != null
				&& data.getStringExtra("PHONE_NUMBER") != null) {
			if (changePhoneNumberDialog != null)
				changePhoneNumberDialog.setPhoneNumber(data.getStringExtra("PHONE_NUMBER"));

		}
		if (resultCode == RESULT_OK && requestCode == AppConstants.CUSTOM_KEYBOARD_NUMBER_INPUT_VERIFY_KEY && data != null
				&& data.getStringExtra("PHONE_NUMBER") != null) {
			etVerificationCode.setText((data != null && data.getStringExtra("PHONE_NUMBER") != null) ? data
					.getStringExtra("PHONE_NUMBER") : "");
		}

	}

	private class MobileFieldTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// The listener removes itself before launching the keypad so one touch starts only one
			// activity, and onResume attaches a fresh one when this screen returns. Returning
			// false leaves the touch event unconsumed.
			etVerificationCode.setOnTouchListener(null);
			Intent intent = new Intent(activity, CustomNumericKeyboardActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("PHONE_NUMBER", etVerificationCode.getText().toString());
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, AppConstants.CUSTOM_KEYBOARD_NUMBER_INPUT_VERIFY_KEY);
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// touching the code field opens the in-app keypad (the listener removes itself on use)
		etVerificationCode.setOnTouchListener(new MobileFieldTouchListener());
	}
}
