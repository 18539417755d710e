/*
 * Provides an on-screen digit pad for one text field and returns the typed value to the calling
 * activity. The caller may pass a starting value under PHONE_NUMBER and a screenName extra, plus
 * AddCard for card entry; these pick the header, hint and length limit. The digit buttons rebuild
 * the whole text with one digit appended, and delete drops the last character. Both done buttons
 * send the text back under the same PHONE_NUMBER key with RESULT_OK. Whether zero may be the first
 * character depends on screenName.
 */
package com.mitatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.CommonUtils;

public class CustomNumericKeyboardActivity extends AbstractFragmentActivity {

    private ImageButton btnDelete, btnClear;
    private Button btnZero, btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnDone;
    private EditText etPhoneNumber;
    /**
     * Kept as a field so the listeners can use it as the Context for hints and toasts.
     */
    private CustomNumericKeyboardActivity activity;
    private ImageButton ibtnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_keyboard);
        activity = this;
        // initUI sets the default phone-number header and must run first, since getBundleData then
        // replaces it for the other screens; listeners are attached once both are done.
        initUI();
        getBundleData();
        setListeners();
    }


    private void setListeners() {
        btnOne.setOnClickListener(new BtnOneClickListener());
        btnTwo.setOnClickListener(new BtnTwoClickListener());
        btnThree.setOnClickListener(new BtnThreeClickListener());
        btnFour.setOnClickListener(new BtnFourClickListener());
        btnFive.setOnClickListener(new BtnFiveClickListener());
        btnSix.setOnClickListener(new BtnSixClickListener());
        btnSeven.setOnClickListener(new BtnSevenClickListener());
        btnEight.setOnClickListener(new BtnEightClickListener());
        btnNine.setOnClickListener(new BtnNineClickListener());
        btnZero.setOnClickListener(new BtnZeroClickListener());
        btnDelete.setOnClickListener(new BtnDeleteClickListener());

        btnDone.setOnClickListener(new BtnDoneClickListener());
        etPhoneNumber.setOnTouchListener(new PhoneNumberTouchListener());
        // The back button closes without setting a result, so the caller receives RESULT_CANCELED.
        ibtnLeft.setOnClickListener(new BackBtnClickListener());
        ibtnDone.setOnClickListener(new BtnDoneClickListener());

    }

    private void getBundleData() {
        // Pre-fills the field with the value being edited, if the caller supplied one.
        if (getIntent() != null && getIntent().getStringExtra("PHONE_NUMBER") != null)
            etPhoneNumber.setText(getIntent().getStringExtra("PHONE_NUMBER"));

        // Without screenName the phone-number header from initUI stays. Wallet and
        // phoneVerification are matched first, ignoring case; AddCard is consulted only when
        // screenName is present and matches neither.
        if (getIntent().hasExtra("screenName")) {

            if (getIntent().getStringExtra("screenName").equalsIgnoreCase("Wallet")) {
                txtHeader.setText(getResources().getString(R.string.enter_a_recharge_amount));
                etPhoneNumber.setHint(activity.getString(R.string.amount));
            } else if (getIntent().getStringExtra("screenName").equalsIgnoreCase("phoneVerification")) {
                txtHeader.setText(getResources().getString(R.string.phone_varification));
                etPhoneNumber.setHint(activity.getString(R.string.enter_verififcation_code));
            } else if (getIntent().hasExtra("AddCard")) {
                txtHeader.setText(getResources().getString(R.string.add_card_details));
                // cardNo limits input to 16 characters; any other AddCard value is treated as the
                // CVV and limited to 3.
                if (getIntent().getStringExtra("AddCard").equalsIgnoreCase("cardNo")) {
                    etPhoneNumber.setHint(activity.getString(R.string.valid_card));
                    // setFilters replaces any existing filters. Filters also apply to setText, so
                    // a digit appended past the limit is cut off and a 17th tap still leaves 16
                    // characters.
                    etPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                } else {
                    etPhoneNumber.setHint(activity.getString(R.string.cvv));
                    etPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                }
            }

        }
    }

    @Override
    public void initUI() {
        super.initUI();

        ibtnRight.setVisibility(View.INVISIBLE);
        txtHeader.setText(getResources().getString(R.string.enter_phone_number));
        etPhoneNumber = (EditText) findViewById(R.id.et_mobile_no);
        btnOne = (Button) findViewById(R.id.btn_one);
        btnTwo = (Button) findViewById(R.id.btn_two);
        btnThree = (Button) findViewById(R.id.btn_three);
        btnFour = (Button) findViewById(R.id.btn_four);
        btnFive = (Button) findViewById(R.id.btn_five);
        btnSix = (Button) findViewById(R.id.btn_six);
        btnSeven = (Button) findViewById(R.id.btn_seven);
        btnEight = (Button) findViewById(R.id.btn_eight);
        btnNine = (Button) findViewById(R.id.btn_nine);
        btnZero = (Button) findViewById(R.id.btn_zero);
        btnDelete = (ImageButton) findViewById(R.id.ibtn_delete);
        btnDone = (Button) findViewById(R.id.btn_done);
        ibtnDone = (ImageButton) findViewById(R.id.ibtn_done);
        // The system keyboard is hidden because input comes from the on-screen buttons.
        hideKeyboard(etPhoneNumber);
        setHeaderTypeface();
        setStatusBar();

        // Arabic text is right-aligned; the cursor stays visible in both layouts.
        if (CommonUtils.isArabicLanguageSet()) {
            etPhoneNumber.setGravity(Gravity.RIGHT);
            etPhoneNumber.setCursorVisible(true);
        } else {
            etPhoneNumber.setGravity(Gravity.LEFT);
            etPhoneNumber.setCursorVisible(true);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private class MobileNumberTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Strips a leading zero. Each removal fires this watcher again, so a run of leading
            // zeros is removed one at a time.
            if (etPhoneNumber.getText().toString().startsWith("0")) {
                etPhoneNumber.setText(etPhoneNumber.getText().delete(0, 1));
            }
        }
    }

    private class BackBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CustomNumericKeyboardActivity.this.finish();
        }
    }

    private class PhoneNumberTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch to the EditText's normal handling.
            return false;
        }
    }

    private class BtnDoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The text is returned as is, even when empty, under the same PHONE_NUMBER key the
            // caller uses to pass the starting value.
            String phoneNo = etPhoneNumber.getText().toString();
            Bundle b = new Bundle();
            b.putString("PHONE_NUMBER", phoneNo);
            Intent resultIntent = new Intent();
            resultIntent.putExtras(b);
            setResult(Activity.RESULT_OK, resultIntent);
            CustomNumericKeyboardActivity.this.finish();

        }

    }

    private class BtnDeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String phoneNo = etPhoneNumber.getText().toString();
            // On an empty field delete does nothing; otherwise the last character goes, so 123
            // becomes 12.
            if (phoneNo.length() > 0) {
                phoneNo = phoneNo.substring(0, phoneNo.length() - 1);
                etPhoneNumber.setText(phoneNo);
            }

        }
    }

    private class BtnClearClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Empties the field in one step.
            etPhoneNumber.setText("");

        }

    }

    private class BtnZeroClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // phoneVerification, and any screenName other than Wallet, always accept a zero.
            // Wallet, and the phone case with no screenName, accept one only after another
            // character. An empty amount or phone number therefore cannot start with zero and a
            // toast says why, while 5 becomes 50.
            if (getIntent().hasExtra("screenName")) {
                if (getIntent().getStringExtra("screenName")
                        .equalsIgnoreCase("phoneVerification")) {
                    // Concatenating the Editable uses its text, and setText replaces the whole
                    // content, so the digit always goes at the end regardless of the cursor.
                    etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.zero));
                } else if (!getIntent().getStringExtra("screenName")
                        .equalsIgnoreCase("Wallet")) {
                    etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.zero));
                } else if (etPhoneNumber.getText().toString().length() != 0) {
                    etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.zero));
                } else {
                    Toast.makeText(activity,
                            getString(R.string.amount_can_not_start_with_zero), Toast.LENGTH_SHORT).show();
                }

            } else {
                if (etPhoneNumber.getText().toString().length() != 0) {
                    etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.zero));
                } else {

                    Toast.makeText(activity, getString(R.string.mobile_number_can_not_start_with_zero),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private class BtnNineClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Digits one to nine are appended with no condition beyond any length filter set in
            // getBundleData.
            etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.nine));

        }

    }

    private class BtnEightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.eight));

        }

    }

    private class BtnSevenClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.seven));
        }

    }

    private class BtnSixClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.six));

        }

    }

    private class BtnFiveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.five));

        }

    }

    private class BtnFourClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.four));

        }

    }

    private class BtnThreeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.three));

        }

    }

    private class BtnTwoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.two));

        }

    }

    private class BtnOneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.getText() + getString(R.string.one));

        }

    }

}
