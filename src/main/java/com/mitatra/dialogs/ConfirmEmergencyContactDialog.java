/*
 * Shows a dialog that lets the user confirm or edit an emergency contact's name and mobile number,
 * then hands the result to a ContactConfirmationInterface callback. The constructor stores the
 * suggested values, and onCreate sets the layout. iniUI then prefills the fields, applies the
 * typeface, attaches listeners and fills the country-code spinner. Add validates the fields and
 * reports the selected country code joined to the number, while Cancel reports two empty strings
 * and closes the dialog. A text watcher keeps the mobile field from starting with zero.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatra.R;
import com.mitatra.adapter.CountryCodeEmergencyAdapter;
import com.mitatra.delegate.ContactConfirmationInterface;
import com.mitatra.ui.ActivityHelper;
import com.mitatra.ui.ActivityHelperImpl;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.ValidationRule;

import java.util.Locale;

public class ConfirmEmergencyContactDialog extends Dialog{
	/**
	 * These start as the suggested values from the constructor; a valid Add overwrites them with
	 * the confirmed ones.
	 */
	private String name,mobile;
	private EditText etMobile,etName;
	public Button btnCancel,btnAdd;
	private RelativeLayout rltLayoutRoot;
	private Activity activity;
	private Spinner spnCountryId;
	private String localeCode="";
	private Typeface typeFaceMyriad;
	private ContactConfirmationInterface contactConfirmationInterface;
	private ActivityHelper ah;
	/**
	 * Only stores the arguments; no view is touched until onCreate, so the layout does not exist
	 * yet here.
	 */
	public ConfirmEmergencyContactDialog(Activity activity,String contactName,String contactMobile, ContactConfirmationInterface contactConfirmationInterface) {
		super(activity);
		this.activity=activity;
		this.mobile = contactMobile;
		this.name=contactName;
		this.contactConfirmationInterface=contactConfirmationInterface;
		this.ah = new ActivityHelperImpl(activity);
	}

	public class DialogDelegate implements ContactConfirmationInterface{

		@Override
		public void setContactDetails(String contactName,String contactNo) {

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before iniUI, since every findViewById there reads from it.
		setContentView(R.layout.dialog_confirm_emergency_contact);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		typeFaceMyriad = ah.createTypeFace("Roboto-Regular.ttf");
		
		iniUI();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * initalizes all UI elements and assign listeners
	 */
	private void iniUI(){
		rltLayoutRoot=(RelativeLayout)findViewById(R.id.rlt_layout_root);
		btnAdd=(Button)findViewById(R.id.btn_add);
		btnCancel=(Button)findViewById(R.id.btn_cancel);
		spnCountryId=(Spinner)findViewById(R.id.spn_country_id);
		etMobile=(EditText)findViewById(R.id.et_mobile);
		etName=(EditText)findViewById(R.id.et_name);

		if(!TextUtils.isEmpty(name)){
			etName.setText(name);
		}
		if(!TextUtils.isEmpty(mobile)){
			// The regex strips every leading zero but keeps the last character when the text is
			// all zeros, so "0712" becomes "712" and "000" becomes "0". The result then goes
			// through CommonUtils.extractNumber.
			if(mobile.startsWith("0")){
				etMobile.setText(CommonUtils.extractNumber(mobile.replaceFirst("^0+(?!$)", "")));
			}else{
				etMobile.setText(CommonUtils.extractNumber(mobile));
			}
		}
		setAllTypeface(rltLayoutRoot);
		// Listeners are attached after the prefill, so the prefilled number does not pass through
		// MobileNumberTextWatcher.
		setListeners();
		setCountryCodeToSpinner();
	}

	/**
	 * set all listeners
	 */
	private void setListeners(){
		btnCancel.setOnClickListener(new CancelClickListener());
		btnAdd.setOnClickListener(new AddClickListener());
		etMobile.addTextChangedListener(new MobileNumberTextWatcher());
	}

	/**
	 * Applies the typeface to every TextView below the given view
	 */
	private void setAllTypeface(View view){
		// Recurses into each non-empty ViewGroup. Only leaf views that are TextView instances
		// receive typeFaceMyriad, and that includes the Button and EditText subclasses; an empty
		// ViewGroup is left untouched.
		if (view instanceof ViewGroup && ((ViewGroup)view).getChildCount() != 0){
			for(int i=0;i< ((ViewGroup)view).getChildCount();++i) {
				View nextChild = ((ViewGroup)view).getChildAt(i);
				setAllTypeface(nextChild);
			}
		}
		else if(view instanceof TextView){
			((TextView) view).setTypeface(typeFaceMyriad);
		}
	}

	private void setCountryCodeToSpinner() {
		// The default code comes from the stored app settings; when it is empty, the selection
		// falls back to "+255" below.
		String defaultCountryCode = CommonUtils.getSettingsApiModel(new AppPreferenceManager(activity).getAppSettingsData()).getCountryCode();
		String[] countryList = activity.getResources().getStringArray(R.array.array_country_code);
		// For an Arabic locale, the resource array is replaced by the list from
		// getCountryListInArabic before the adapter is built.
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("ar")){
			countryList = CommonUtils.getInstance().getCountryListInArabic(countryList);
		}
		CountryCodeEmergencyAdapter countryCodeAdapter = new CountryCodeEmergencyAdapter(activity,countryList);
		spnCountryId.setAdapter(countryCodeAdapter);
		if(!TextUtils.isEmpty(defaultCountryCode)){
			spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition(defaultCountryCode, activity));
		}else{
			spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition("+255", activity));
		}
	}
	public class CancelClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Cancel reports empty strings rather than null, so the receiver must treat "" as
			// meaning no contact was chosen.
			sendcontactDetails("","");
			dismiss();
		}
	}

	public class AddClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(areFieldsValid()){
				// The stored number is the spinner's selected item text followed by the digits
				// with whitespace removed. For example, "+255" and "712 345 678" give
				// "+255712345678". The dialog stays open after Add; in this class only Cancel
				// dismisses it.
				mobile = spnCountryId.getSelectedItem().toString()+getMobileNumber();
				name = etName.getText().toString();
				hideKeyboard();
				sendcontactDetails(name,mobile);
			}
		}
	}
	
	public void sendcontactDetails(String contactName,String contactNo){
		contactConfirmationInterface.setContactDetails(contactName,contactNo);
	}

	/**
	 * @return true if all fields have valid values
	 */
	private boolean areFieldsValid() {
		// The checks run in order and stop at the first failure, which shows a single toast. For
		// instance, "+255712345678" passes the length check but fails the plus check, because the
		// country code must come from the spinner.
		String mobile = getMobileNumber();
		String name = etName.getText().toString().trim();
		boolean isValid=false;
		if(TextUtils.isEmpty(name)){
			showToast(activity.getResources().getString(R.string.msg_user_name));
		}else if(mobile == null || mobile.equalsIgnoreCase("")){
			showToast(activity.getResources().getString(R.string.msg_empty_mobile));		
		}else if(mobile.length()<7){
			showToast(activity.getResources().getString(R.string.invalid_mobile));
			etMobile.requestFocus();
		}else if(mobile.startsWith("+")){
			showToast(activity.getResources().getString(R.string.invalid_mobile_country_code));
			etMobile.requestFocus();
		}else if(!ValidationRule.isPhoneNumber(mobile)){
			showToast(activity.getResources().getString(R.string.invalid_mobile_digits_only));
			etMobile.requestFocus();
		}else{
			isValid	= true;
		}
		return isValid;
	}
	
	/**
	 * Shows a short toast with the given message
	 * @param errorMsg
	 */
	public void showToast(String errorMsg) {
		Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Hide the keyboard
	 */
	private void hideKeyboard()
	{
		// getCurrentFocus returns null when no view in the dialog has focus, and then there is no
		// keyboard to hide.
		View view = getCurrentFocus();
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * For removing white spaces in between mobile number
	 * @return String value of the mobileNumberEditText which the whites spaces removed
	 */
	private String getMobileNumber(){
		String mobileNumber = etMobile.getText().toString();

		if(!TextUtils.isEmpty(mobileNumber)){ 
			// Removes whitespace anywhere in the text, not only at the ends, so "712 345 678"
			// becomes "712345678".
			mobileNumber = mobileNumber.replaceAll("\\s+","");
		}
		return mobileNumber;
	}

	private class MobileNumberTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Calling setText fires this watcher again, so each pass deletes one leading
			// character, and the passes repeat until the text no longer starts with zero. Typing
			// "00712" therefore ends as "712".
			if(etMobile.getText().toString().startsWith("0")){
				etMobile.setText(etMobile.getText().delete(0,1));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
