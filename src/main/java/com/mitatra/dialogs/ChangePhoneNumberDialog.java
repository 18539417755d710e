/*
 * Lets the user type a new phone number and pick a country code, then passes both to an
 * asynchronous update request. onCreate builds the view first and fills the country spinner
 * second, so the widgets found in initUI exist before setCountryCodeToSpinner and setPhoneNumber
 * use them. Touching the number field opens a separate numeric keypad activity, and a text watcher
 * removes leading zeros from whatever reaches the field. The Change button checks the length,
 * converts the digits with ApplicationController.getNumberInEnglish, records the number on the
 * delegate and starts the update task. A number that is too short is reported in a
 * CommonInfoDialog instead.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitatra.CustomNumericKeyboardActivity;
import com.mitatra.PhoneVerificationActivity;
import com.mitatra.R;
import com.mitatra.adapter.CountryCodeAdapter;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;

import java.util.Locale;

public class ChangePhoneNumberDialog extends Dialog {

    private Activity activity;
    private AlertDialogMessage alertDialogMessage;
    private Typeface typeFaceGeosansLight, typeFaceMyriadPro, typefaceSemiBold;
    private EditText etPhoneNumber;
    private Button btnCancel, btnChange;
    private String phoneNumber;
    /**
     * Gets the number before the request starts and is also handed to the request task; only the
     * two-argument constructor sets it.
     */
    private PhoneVerificationActivity.ChangePhoneNumberApiCallResult delegate;
    private ApiCallAsyncTask apiCallAsyncTask;
    private Spinner spnCountryId;

    public ChangePhoneNumberDialog(Activity activity, PhoneVerificationActivity.ChangePhoneNumberApiCallResult delegate) {
        super(activity);
        this.activity = activity;
        this.delegate = delegate;
    }

    /**
     * Leaves delegate null, while the Change path calls delegate.setPhoneNumber, so that path
     * needs the two-argument constructor.
     */
    public ChangePhoneNumberDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because the platform refuses window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_phone);
        // A transparent window background means only the layout's own background is drawn around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // initUI has to run before setCountryCodeToSpinner, which uses the spnCountryId reference
        // found here.
        initUI();
        setCountryCodeToSpinner();
    }

    /**
     * Used to initialise the UI componenets such as TextView, Button etc.
     */
    private void initUI() {
        // Getting reference to UI components
        etPhoneNumber = (EditText) findViewById(R.id.et_number);
        btnCancel = (Button) findViewById(R.id.btn_resend);
        btnChange = (Button) findViewById(R.id.btn_change);
        spnCountryId = (Spinner) findViewById(R.id.spn_country_id);
        alertDialogMessage = new AlertDialogMessage();

        // get the typeface
        typeFaceGeosansLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),
                "Roboto-Regular.ttf");
        typefaceSemiBold = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),
                "Roboto-Medium.ttf");
        typeFaceMyriadPro = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),
                "Roboto-Regular.ttf");

        // initialise the Listener.
        setListener();

        // set the type face
        setTypeface();
    }

    private void setListener() {
        btnCancel.setOnClickListener(new CancelButtonOnClickListener());
        btnChange.setOnClickListener(new ChangeButtonOnClickListener());
        // The watcher is attached before any text is set, so numbers put in later through
        // setPhoneNumber also lose their leading zeros.
        etPhoneNumber.addTextChangedListener(new MobileNumberTextWatcher());
        // touching the number field opens the in-app keypad
        etPhoneNumber.setOnTouchListener(new MobileFieldTouchListener());

    }

    /**
     * Used to set the typeface.
     */
    private void setTypeface() {
        ((TextView) findViewById(R.id.txt_change_phone)).setTypeface(typeFaceMyriadPro);
        etPhoneNumber.setTypeface(typeFaceMyriadPro);
        btnCancel.setTypeface(typefaceSemiBold);
        btnChange.setTypeface(typefaceSemiBold);
    }

    /**
     * Callback with an empty body, used by showDialog so that closing the error message triggers
     * nothing else.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String communication) {
        }
    }

    /**
     * Shows a one-button info dialog; because the action string is empty and DialogDelegate does
     * nothing, its OK button only closes it.
     */
    private void showDialog(String message) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok), message,
                "", new DialogDelegate());
        commonInfoDialog.show();
        // Set after show so the back button can also close the message.
        commonInfoDialog.setCancelable(true);
    }

    /**
     * Stores the number and code on the delegate before the task that received the same delegate
     * is started.
     */
    private void callUpdatePhoneNumberApi(String mobileNo, String countryCode) {
        delegate.setPhoneNumber(mobileNo, countryCode);

        apiCallAsyncTask = AsyncTaskForRequest.getUpdatePhoneNumberAsyncTask(activity, delegate, mobileNo, countryCode);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class CancelButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            //Hide the keyboard
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the clicked button's window token, which belongs to this dialog's window, so
            // the keyboard is hidden before the dialog closes.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            ChangePhoneNumberDialog.this.dismiss();
        }
    }

    private class ChangeButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            //Hide the keyboard
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // Trimmed, so surrounding spaces don't count toward the length check.
            phoneNumber = etPhoneNumber.getText().toString().trim();

            // Fewer than seven characters is rejected and the dialog stays open, e.g. "12345" (5)
            // shows the invalid-number message while "1234567" (7) passes.
            if (phoneNumber.length() < 7) {
                showDialog(activity.getResources().getString(R.string.invalid_mobile));
            } else {
                // Dismissed before the request, so the dialog is already gone whatever the request
                // returns.
                ChangePhoneNumberDialog.this.dismiss();

                // The plus is removed so that only digits go through getNumberInEnglish, then it
                // is added back, e.g. an item "+12" becomes "12", is converted, and returns as
                // "+12".
                String countryCode = spnCountryId.getSelectedItem().toString().replace("+", "");
                countryCode = "+" + ApplicationController.getNumberInEnglish(countryCode);
                // The number gets the same conversion, so the request carries the converted digits
                // rather than the text as typed.
                phoneNumber = ApplicationController.getNumberInEnglish(phoneNumber);
                callUpdatePhoneNumberApi(phoneNumber, countryCode);
            }
        }
    }

    private class PhoneFormattingTextWatcher implements TextWatcher, View.OnFocusChangeListener {
        String beforeTextChanged;
        private int beforeCount;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int currentPosition = etPhoneNumber.getSelectionStart();

            int lengthBefore = s.length();
            if (isIgnore) {
                isIgnore = false;
                return;
            }
            if (beforeCount > count && beforeTextChanged.length() > start) {
                char character = beforeTextChanged.charAt(start);
                if (!Character.isDigit(character)) {
                    return;
                }
            }
            String finalText = s.toString();
            if (finalText != null) {
                isIgnore = true;
                etPhoneNumber.setText(finalText);
            }
            int lengthAfter = etPhoneNumber.getText().toString().length();

            if (lengthAfter == 0) {
                etPhoneNumber.setSelection(0);
            }
            if (lengthBefore == lengthAfter) {
                etPhoneNumber.setSelection(currentPosition);
            } else if (lengthBefore > lengthAfter) {
                etPhoneNumber.setSelection(currentPosition - (lengthBefore - lengthAfter) > 0
                        ? currentPosition - (lengthBefore - lengthAfter) : (currentPosition > lengthAfter) ? 0 : currentPosition);
            } else if (lengthBefore < lengthAfter) {
                etPhoneNumber.setSelection((lengthAfter - lengthBefore) + currentPosition);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextChanged = s.toString();
            beforeCount = count;

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            etPhoneNumber.setText(etPhoneNumber.getText().toString());
        }


    }

    private boolean isIgnore;

    /**
     * Removes one leading zero on each change. The edit fires this watcher again, so a run of
     * zeros is removed one per pass, e.g. "0071" becomes "071" and then "71".
     */
    private class MobileNumberTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String ph = etPhoneNumber.getText().toString();
            if (ph.startsWith("0")) {
                etPhoneNumber.setText(etPhoneNumber.getText().delete(0, 1));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * On each press, opens CustomNumericKeyboardActivity with the current text under the
     * "PHONE_NUMBER" key. The result goes to the host activity under
     * AppConstants.CUSTOM_KEYBOARD_NUMBER_INPUT, not to this dialog.
     */
    private class MobileFieldTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                Intent intent = new Intent(activity, CustomNumericKeyboardActivity.class);
                Bundle extras = new Bundle();

                extras.putString("PHONE_NUMBER", etPhoneNumber.getText().toString());

                intent.putExtras(extras);
                activity.startActivityForResult(intent, AppConstants.CUSTOM_KEYBOARD_NUMBER_INPUT);
            }

            // Returning false leaves the touch unconsumed, so the EditText still handles it as
            // usual.
            return false;
        }
    }

    /**
     * Puts a number into the field from outside, e.g. a keypad result; null becomes an empty
     * field. It works only after onCreate, because etPhoneNumber is found in initUI.
     */
    public void setPhoneNumber(String phoneNumber) {
        etPhoneNumber.setText(phoneNumber == null ? ("") : (phoneNumber));
    }

    /**
     * Fills the spinner from the country-code string array and preselects the code stored in the
     * app settings.
     */
    private void setCountryCodeToSpinner() {
        String countryCode = CommonUtils.getSettingsApiModel(new AppPreferenceManager(activity).getAppSettingsData()).getCountryCode();
        String[] countryList = activity.getResources().getStringArray(R.array.array_country_code);

        // Only the language code "ar" switches to the Arabic list; the region plays no part.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            countryList = CommonUtils.getInstance().getCountryListInArabic(countryList);
        }

        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(activity, countryList);

        spnCountryId.setAdapter(countryCodeAdapter);

        // An empty or null stored code falls back to the fixed "+255" entry; both branches look up
        // the position with getCountryCodePosition.
        if (!TextUtils.isEmpty(countryCode))
            spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition(countryCode, activity));
        else
            spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition("+255", activity));
    }
}
