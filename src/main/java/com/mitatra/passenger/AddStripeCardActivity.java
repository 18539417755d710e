package com.mitatra.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.mitatra.R;
import com.mitatra.model.CardDetailsModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.StripeTokenModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.Logger;
import com.mitatra.utils.NetworkUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Collects a payment card (number, expiry month and year, CVV), checks it, and has the card token
 * service (Stripe) tokenise it with the publishable key the caller passes as
 * STRIPE_PUBLISHABLE_KEY. A token comes back as RESULT_OK with the extras CARD_NUMBER, MONTH,
 * YEAR, CVV and TOKEN, and the same card as CardDetailsModel JSON under cardDetailsJson (read by
 * sign-up). A declined or invalid card shows the service's message and the screen stays open.
 * The "cardNumber" extra, when given, is the card on file that the new one replaces.
 */
public class AddStripeCardActivity extends AbstractFragmentActivity {

    private Activity activity;
    private EditText etCardNumber, etExpiryMonth, etExpiryYear, etCvv;
    private TextView txtCurrentCard;
    private Button btnSaveCard;
    private String publishableKey;
    private String cardNumber, expiryMonth, expiryYear, cvv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_stripe_card);
        activity = this;
        initUI();
        setStatusBar();
        getIntentData();
        btnSaveCard.setOnClickListener(new SaveCardOnClickListener());
    }

    @Override
    public void initUI() {
        super.initUI();
        etCardNumber = (EditText) findViewById(R.id.et_card_number);
        etExpiryMonth = (EditText) findViewById(R.id.et_expiry_month);
        etExpiryYear = (EditText) findViewById(R.id.et_expiry_year);
        etCvv = (EditText) findViewById(R.id.et_cvv);
        txtCurrentCard = (TextView) findViewById(R.id.txt_current_card);
        btnSaveCard = (Button) findViewById(R.id.btn_save_card);
        txtHeader.setText(getString(R.string.add_card_details));
        txtNotificationCount.setVisibility(View.GONE);
        btnSaveCard.setTypeface(typefaceSemiBold);
    }

    private void getIntentData() {
        publishableKey = getIntent().getStringExtra("STRIPE_PUBLISHABLE_KEY");
        String cardOnFile = getIntent().getStringExtra("cardNumber");
        // The card on file is shown masked, so the user sees which card is being replaced.
        if (!TextUtils.isEmpty(cardOnFile)) {
            txtCurrentCard.setText(String.format(getString(R.string.current_card_format), getFormattedCardNo(cardOnFile)));
            txtCurrentCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the fields in screen order and toasts the first problem. On success the trimmed
     * values are kept, the month as two digits and the year as four.
     */
    private boolean isCardValid() {
        String number = etCardNumber.getText().toString().replace(" ", "").trim();
        String month = etExpiryMonth.getText().toString().trim();
        String year = etExpiryYear.getText().toString().trim();
        String code = etCvv.getText().toString().trim();
        if (!isValidCardNumber(number)) {
            displayToastMessage(getString(R.string.invalid_card_number));
            return false;
        }
        if (!month.matches("\\d{1,2}") || !(year.matches("\\d{2}") || year.matches("\\d{4}"))) {
            displayToastMessage(getString(R.string.invalid_card_expiry));
            return false;
        }
        int monthValue = Integer.parseInt(month);
        // A two-digit year is taken in this century: "29" is 2029.
        int yearValue = year.length() == 2 ? 2000 + Integer.parseInt(year) : Integer.parseInt(year);
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        // A card stays valid to the end of its expiry month.
        if (monthValue < 1 || monthValue > 12 || yearValue < thisYear || (yearValue == thisYear && monthValue < thisMonth)) {
            displayToastMessage(getString(R.string.invalid_card_expiry));
            return false;
        }
        if (!code.matches("\\d{3,4}")) {
            displayToastMessage(getString(R.string.invalid_cvv));
            return false;
        }
        cardNumber = number;
        expiryMonth = String.format(Locale.US, "%02d", monthValue);
        expiryYear = String.valueOf(yearValue);
        cvv = code;
        return true;
    }

    /**
     * 12 to 19 digits that pass the Luhn check, e.g. "4242424242424242" passes and
     * "4242424242424241" does not.
     */
    private boolean isValidCardNumber(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleDigit = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleDigit) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleDigit = !doubleDigit;
        }
        return sum % 10 == 0;
    }

    private void callCardTokenApi() {
        ApiCallAsyncTask tokenApiCallAsyncTask = AsyncTaskForRequest.getStripeCardTokenApiTask(publishableKey,
                cardNumber, expiryMonth, expiryYear, cvv, activity, new CardTokenApiCallResult());
        tokenApiCallAsyncTask.execute(tokenApiCallAsyncTask);
    }

    /**
     * Hands the tokenised card back to the caller and closes. The CVV is returned as an extra only;
     * the JSON that sign-up sends to the server leaves it out.
     */
    private void returnCard(StripeTokenModel tokenModel) {
        CardDetailsModel cardDetailsModel = new CardDetailsModel();
        cardDetailsModel.setCardNumber(cardNumber);
        cardDetailsModel.setValidTillMonth(expiryMonth);
        cardDetailsModel.setValidTillYear(expiryYear);
        cardDetailsModel.setToken(tokenModel.getId());
        cardDetailsModel.setCardType(tokenModel.getCard() != null ? tokenModel.getCard().getBrand() : "");

        Intent intent = new Intent();
        intent.putExtra("CARD_NUMBER", cardNumber);
        intent.putExtra("MONTH", expiryMonth);
        intent.putExtra("YEAR", expiryYear);
        intent.putExtra("CVV", cvv);
        intent.putExtra("TOKEN", tokenModel.getId());
        intent.putExtra("cardDetailsJson", gson.toJson(cardDetailsModel));
        setResult(RESULT_OK, intent);
        finish();
    }

    private class SaveCardOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard(v);
            if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                displayToastMessage(getString(R.string.no_internet_connection));
            } else if (isCardValid()) {
                callCardTokenApi();
            }
        }
    }

    /**
     * A token id means the card was accepted. Otherwise the service's error message is shown, or
     * the message of a failed call (no connection), or a generic one.
     */
    private class CardTokenApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            StripeTokenModel tokenModel = null;
            try {
                tokenModel = gson.fromJson(json, StripeTokenModel.class);
            } catch (JsonSyntaxException e) {
                Logger.debug("Card token answer is not JSON");
            }
            if (tokenModel != null && !TextUtils.isEmpty(tokenModel.getId())) {
                returnCard(tokenModel);
                return;
            }
            String message = "";
            if (tokenModel != null && tokenModel.getError() != null && tokenModel.getError().getMessage() != null) {
                message = tokenModel.getError().getMessage();
            } else if (json != null) {
                MessageModel messageModel = responseParser.getErrorModel(json);
                if (messageModel != null) {
                    message = responseParser.getMessage(messageModel);
                }
            }
            displayToastMessage(TextUtils.isEmpty(message) ? getString(R.string.something_went_wrong) : message);
        }
    }
}
