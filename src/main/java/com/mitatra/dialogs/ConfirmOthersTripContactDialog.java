/*
 * Shows a dialog for confirming the name and number of a contact for a trip booked for someone
 * else, working on an OthersContactModel supplied by the caller. The constructor copies the
 * model's name and number for prefilling and keeps the model itself. onCreate sets the layout, and
 * iniUI fills the fields, applies the typeface, attaches listeners and loads the country-code
 * spinner. A valid Add writes the name, the bare number and the country code back into that same
 * model and passes it to the OthersContactConfirmationInterface. Cancel passes null and closes the
 * dialog.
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
import com.mitatra.delegate.OthersContactConfirmationInterface;
import com.mitatra.model.OthersContactModel;
import com.mitatra.ui.ActivityHelper;
import com.mitatra.ui.ActivityHelperImpl;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.ValidationRule;

import java.util.Locale;

public class ConfirmOthersTripContactDialog extends Dialog{
	/**
	 * These hold the model's values for prefilling; a valid Add replaces them with the confirmed
	 * entries.
	 */
	private String name,mobile;
	private EditText etMobile,etName;
	public Button btnCancel,btnAdd;
	private RelativeLayout rltLayoutRoot;
	private Activity activity;
	private Spinner spnCountryId;
	private String localeCode="";
	private Typeface typeFaceMyriad;
	private OthersContactConfirmationInterface contactConfirmationInterface;
	private ActivityHelper ah;
	/**
	 * This is the caller's own object, and Add changes it in place, so the caller sees the edits
	 * through its own reference too.
	 */
	private OthersContactModel  othersContactModel;
	/**
	 * Reads the name and number from the model at once, so the model must be non-null when the
	 * dialog is built.
	 */
	public ConfirmOthersTripContactDialog(Activity activity,OthersContactModel othersContactModelData, OthersContactConfirmationInterface contactConfirmationInterface) {
		super(activity);
		this.activity=activity;
		this.mobile = othersContactModelData.getContactNumber();
		this.name=othersContactModelData.getContactName();
		this.othersContactModel = othersContactModelData;
		this.contactConfirmationInterface=contactConfirmationInterface;
		this.ah = new ActivityHelperImpl(activity);
	}

	public class DialogDelegate implements OthersContactConfirmationInterface{

		@Override
		public void setContactDetails(OthersContactModel contactDetails) {

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be in place before iniUI looks up its views.
		setContentView(R.layout.dialog_confirm_others_trip_contact);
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
			if(mobile.startsWith("0")){
				// Leading zeros are stripped except for a final lone zero, so "0712" becomes "712"
				// and "000" becomes "0"; the result then passes through CommonUtils.extractNumber.
				etMobile.setText(CommonUtils.extractNumber(mobile.replaceFirst("^0+(?!$)", "")));
			}else{
				etMobile.setText(CommonUtils.extractNumber(mobile));
			}
		}
		setAllTypeface(rltLayoutRoot);
		setListeners();
		setCountryCodeToSpinner();
	}

	/**
	 * set all listeners
	 */
	private void setListeners(){
		btnCancel.setOnClickListener(new CancelClickListener());
		btnAdd.setOnClickListener(new AddClickListener());
		// The watcher is added only after the prefill, so the prefilled text is not rewritten by
		// it.
		etMobile.addTextChangedListener(new MobileNumberTextWatcher());
	}

	/**
	 * Applies the typeface to every TextView below the given view
	 */
	private void setAllTypeface(View view){
		// Walks every non-empty ViewGroup recursively. Leaf TextView instances, including buttons
		// and edit texts, get typeFaceMyriad, and an empty ViewGroup gets nothing.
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
		// The default code is read from the saved app settings, with "+255" used below when that
		// value is empty.
		String defaultCountryCode = CommonUtils.getSettingsApiModel(new AppPreferenceManager(activity).getAppSettingsData()).getCountryCode();
		String[] countryList = activity.getResources().getStringArray(R.array.array_country_code);
		// Under an Arabic locale, the spinner shows the list from getCountryListInArabic instead
		// of the raw resource array.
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
			// Cancel sends null rather than an empty model, so the receiver must check for null
			// before reading the contact details.
			sendcontactDetails(null);
			dismiss();
		}
	}

	public class AddClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(areFieldsValid()){
				// Here the number is kept without the country code; the spinner's selected text
				// goes into a separate model field. For example, "+255" selected with "712 345
				// 678" typed gives the number "712345678" and the country code "+255".
				mobile = getMobileNumber();
				name = etName.getText().toString();
				hideKeyboard();
				othersContactModel.setContactName(name);
				othersContactModel.setContactNumber(mobile);	
				othersContactModel.setCountryCoode(spnCountryId.getSelectedItem().toString());
				// The dialog is not dismissed after a successful Add; in this class only Cancel
				// closes it.
				sendcontactDetails(othersContactModel);
			}
		}
	}
	
	public void sendcontactDetails(OthersContactModel contactDetails){
		contactConfirmationInterface.setContactDetails(contactDetails);
	}

	/**
	 * @return true if all fields have valid values
	 */
	private boolean areFieldsValid() {
		// The checks are ordered and stop at the first failure, which shows one toast. Name
		// emptiness comes first, then empty number, length under 7, a leading plus, and finally
		// ValidationRule.isPhoneNumber.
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
		// When nothing in the dialog has focus, getCurrentFocus returns null and there is no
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
			// Strips inner whitespace as well as outer, so "712 345 678" becomes "712345678".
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
			// setText re-fires this watcher, so one leading character is deleted per pass until
			// the text no longer starts with zero; "00712" ends as "712".
			if(etMobile.getText().toString().startsWith("0")){
				etMobile.setText(etMobile.getText().delete(0,1));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
