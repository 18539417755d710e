/*
 * Lets a user request a password reset by entering an e-mail address or a mobile number. Typing in
 * the field shows the country-code spinner while the text passes isPhoneNumber and hides it when
 * it does not. On submit, setData captures the user name, dial code and role, and isValidFields
 * checks the text. Only when the checks pass is the forgot-password task started, with
 * ForgotPasswordApiCallResult as its delegate. That callback shows the server's first message and
 * closes the screen when the reply type is SUCCESS.
 */
package com.mitatra;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitatra.adapter.CountryCodeAdapter;
import com.mitatra.model.MessageModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.InputUtils;
import com.mitatra.utils.ValidationRule;

import java.util.Locale;

public class ForgotPasswordActivity extends AbstractFragmentActivity {
	private Activity activity;
	private Button btnSubmit;
	private TextView txtForgotPasswordTitle;
	private EditText etEmailMobile;

	/**
	 * Filled by setData on every submit and sent with the forgot-password request; phoneNoCode is
	 * empty for e-mail input.
	 */
	private String userName;
	private String phoneNoCode;
	private String roleId;
	private Spinner spnCountryId;
	private Typeface typeFaceGeosansLight;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI looks up its views, and setCountryCodeToSpinner and
		// setListeners use the fields that initUI fills.
		setContentView(R.layout.activity_forgot_password);
		initUI();
		setCountryCodeToSpinner();
		setListeners();
		setStatusBar();
	}

	@Override
	public void initUI() {
		super.initUI();
		this.activity = ForgotPasswordActivity.this;
		this.txtHeader.setText(this.activity.getResources().getString(
				R.string.forget_password));
		this.txtHeader.setVisibility(View.VISIBLE);
		this.btnSubmit = (Button) findViewById(R.id.btn_submit);
		this.txtForgotPasswordTitle = (TextView) findViewById(R.id.txt_forgot_password_title);
		this.etEmailMobile = (EditText) findViewById(R.id.et_email_mobile);
		this.spnCountryId = (Spinner) findViewById(R.id.spn_country_id);
		this.typeFaceGeosansLight = Typeface.createFromAsset(
				this.activity.getApplicationContext().getAssets(),
				"Roboto-Regular.ttf");
		// The right header button from the base activity is hidden on this screen.
		if (ibtnRight.getVisibility() == View.VISIBLE)
			ibtnRight.setVisibility(View.GONE);
		this.btnSubmit.setTypeface(this.typefaceSemiBold);
		this.txtForgotPasswordTitle.setTypeface(this.typeFaceGeosansLight,
				Typeface.BOLD);
		// Under an Arabic locale the input is right-aligned; every other language aligns it left.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar"))
			this.etEmailMobile.setGravity(Gravity.RIGHT);
		else
			this.etEmailMobile.setGravity(Gravity.LEFT);
		hideKeyboard(etEmailMobile);
	}

	private void setListeners() {
		this.btnSubmit.setOnClickListener(new ForgotPassOkOnClickListener());
		this.etEmailMobile.addTextChangedListener(new UsernameTextWatcher());
	}

	private void setCountryCodeToSpinner() {
		final AppPreferenceManager appPreferenceManager = new AppPreferenceManager(
				activity);
		// The country code stored in the app settings picks the spinner's first selection.
		final String defaultCountryCode = CommonUtils
				.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
				.getCountryCode();
		String[] countryCodeArray = this.activity.getResources()
				.getStringArray(R.array.array_country_code);
		final Locale locale = Locale.getDefault();
		// Under Arabic the spinner labels are replaced by CommonUtils' Arabic country list before
		// the adapter is built.
		if (locale.getLanguage().equalsIgnoreCase("ar"))
			countryCodeArray = CommonUtils.getInstance()
					.getCountryListInArabic(countryCodeArray);
		final CountryCodeAdapter adapter = new CountryCodeAdapter(
				this.activity, countryCodeArray);
		spnCountryId.setAdapter(adapter);
		if (!TextUtils.isEmpty(defaultCountryCode)) {
			final int position = CommonUtils.getInstance()
					.getCountryCodePosition(defaultCountryCode, activity);
			spnCountryId.setSelection(position);
		} else {
			final int position = CommonUtils.getInstance()
					.getCountryCodePosition("+255", activity);
			spnCountryId.setSelection(position);
		}
	}

	/**
	 * Sets the data.
	 */
	private void setData() {
		// The field is read again on each submit, so the values sent match the text present at the
		// click.
		this.userName = this.etEmailMobile.getText().toString();
		final boolean isNumber = ValidationRule.isPhoneNumber(this.userName);
		if (isNumber) {
			// The dial code comes from the spinner only for phone input; an e-mail sends an empty
			// code.
			this.phoneNoCode = this.spnCountryId.getSelectedItem().toString();
		} else {
			this.phoneNoCode = "";
		}
		// The role is the fixed string "5" for every request from this screen.
		this.roleId = "5";
	}

	/**
	 * Check valid user name field.
	 * 
	 * @return true, if successful
	 */
	private boolean isValidFields() {
		final String userName = etEmailMobile.getText().toString();
		final ValidationRule validationRule = new ValidationRule();
		boolean isValid = false;
		// The checks run in order and stop at the first failure, each with its own toast. The
		// order is empty text, then text that is neither a phone number nor an e-mail, then a
		// phone number shorter than 7 characters. For example, a 6-character string accepted by
		// isPhoneNumber fails the third check.
		if (userName == null || userName.equalsIgnoreCase("")) {
			displayToastMessage(this.activity.getResources().getString(
					R.string.msg_email_id));
		} else if (!ValidationRule.isPhoneNumber(userName)
				&& !validationRule.isValidEmail(userName)) {
			displayToastMessage(this.activity.getResources().getString(
					R.string.invalid_email));
			etEmailMobile.requestFocus();
		} else if (ValidationRule.isPhoneNumber(userName)
				&& userName.length() < 7) {
			displayToastMessage(this.activity.getResources().getString(
					R.string.invalid_mobile));
			etEmailMobile.requestFocus();
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Validates the entered e-mail or mobile number and starts the forgot
	 * password request.
	 */
	public class ForgotPassOkOnClickListener implements View.OnClickListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(final View v) {
			// setData runs before isValidFields, so the fields are filled even when validation
			// then rejects the input; in that case nothing is sent.
			InputUtils.getInstance().hideKeyboard(activity, etEmailMobile);
			setData();
			if (isValidFields()) {
				final ApiCallAsyncTask forgotPasswordApiTask = AsyncTaskForRequest
						.getForgotPasswordApiTask(userName, phoneNoCode,
								roleId, activity,
								new ForgotPasswordApiCallResult());
				// The task is passed to its own execute call as the single parameter.
				forgotPasswordApiTask.execute(forgotPasswordApiTask);
			}
		}

	}

	private class ForgotPasswordApiCallResult implements
			ApiCallAsyncTaskDelegate {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.mitatra.networking.ApiCallAsyncTaskDelegate#apiCallResult(java
		 * .lang.String)
		 */
		@Override
		public void apiCallResult(String strResponse) {
			hideKeyboard(btnSubmit);
			// A reply that contains an HTML page header counts as an error page and shows only the
			// generic failure toast.
			if (strResponse.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(
						R.string.something_went_wrong));
			} else {
				final MessageModel oMessageModel = responseParser
						.getSuccessModel(strResponse);
				// A null model shows nothing. The type is trimmed and compared ignoring case, so "
				// success " also counts. Only success closes the screen; any other type leaves the
				// user on it to edit the input.
				if (oMessageModel != null) {
					if (oMessageModel.getType().trim().equalsIgnoreCase(
							"SUCCESS")) {
						displayToastMessage(oMessageModel.getMessages()[0]);
						finish();
					} else {
						displayToastMessage(oMessageModel.getMessages()[0]);
					}
				}
			}
		}

	}

	private class UsernameTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {

		}

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {

		}

		@Override
		public void afterTextChanged(final Editable s) {
			// Null or empty text leaves the spinner as it was, so clearing the field does not hide
			// it.
			if (s != null && !TextUtils.isEmpty(s.toString())) {
				final boolean isPhoneNumber = ValidationRule
						.isPhoneNumber(s.toString());
				if (isPhoneNumber) {
					spnCountryId.setVisibility(View.VISIBLE);
				} else {
					spnCountryId.setVisibility(View.GONE);
				}
			}
		}

	}

}
