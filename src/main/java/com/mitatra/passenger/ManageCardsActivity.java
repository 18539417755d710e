/*
 * Shows the passenger's saved payment card and lets them add or replace it through a Stripe
 * card-entry screen. On creation it calls the prebooking API, and PrebookingApiCallResult either
 * shows the masked card and saves it to preferences, or hides the card view, clears the saved card
 * and opens the Stripe screen straight away. The Stripe screen's result comes back through
 * onActivityResult, which fills the card fields and calls the add-card API.
 * AddCardDetailsApiResult then shows the new card and saves it to preferences, or falls back to
 * the add-card buttons on failure.
 */
package com.mitatra.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.model.CardDetailsModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.PreBookingResponseModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.Logger;

/**
 * Manage Card Details
 *
 */
public class ManageCardsActivity extends AbstractFragmentActivity {

    private Activity activity;
    /**
     * Stays null until the prebooking response has been parsed, so any code reading the
     * publishable key has to check it first.
     */
    private PreBookingResponseModel prebookingResponseModel;
    private TextView txtAvailableCard, cardHolderName;
    private Button btnAddCard;
    private Button btnChangeCard;
    private RelativeLayout rltCardView;
    /**
     * Set from the Stripe screen's result in onActivityResult and sent to the server by
     * callAddCardApi along with cardNumber.
     */
    private String stripeToken;
    private CardDetailsModel cardDetailsModel;
    /**
     * Also written to preferences after a successful add-card response, so it must still hold the
     * number that was submitted.
     */
    private String cardNumber;
    private String validTillMonth;
    private String validTillYear;
    private String cardCVV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_manage_card);
        activity = this;
        initUi();
        setListener();
        setStatusBar();
        appPreferenceManager = new AppPreferenceManager(activity);
        responseParser = new ResponseParser(activity);
        callPrebookingApi();

    }

    /**
     * initUi
     */
    private void initUi() {
        super.initUI();
        txtHeader.setText(activity.getResources().getString(
                R.string.manage_cards));
        txtAvailableCard = (TextView) findViewById(R.id.txt_card_no_temp);
        btnAddCard = (Button) findViewById(R.id.btn_add_card);
        btnChangeCard = (Button) findViewById(R.id.btn_change_card);
        cardHolderName = (TextView) findViewById(R.id.txt_card_holder);
        rltCardView = (RelativeLayout) findViewById(R.id.rltCardView);
        // The holder name comes from the stored first and last names, not from the card data.
        String holderName = appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName();
        if (cardHolderName != null) {
            cardHolderName.setText(holderName);
        }

    }

    /**
     * Adding listener
     */
    private void setListener() {
        // Both buttons share one listener because adding and changing a card both go through the
        // same Stripe screen.
        btnChangeCard.setOnClickListener(new AddCardOnClickListener());
        btnAddCard.setOnClickListener(new AddCardOnClickListener());
    }

    @Override
    public void setStatusBar() {
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // status bar is not translucent, hence the two flag changes before it.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    /**
     * Calling prebooking api to get the card details
     */
    public void callPrebookingApi() {

        // The returned task is passed to its own execute call; PrebookingApiCallResult receives
        // the raw response string.
        ApiCallAsyncTask pair = AsyncTaskForRequest.callPrebookingApiTask(
                activity, new PrebookingApiCallResult());
        pair.execute(pair);
    }

    /**
     * To bind card details
     *
     * @param cardNo
     */
    public void setFormattedCard(String cardNo) {
        // formatting card no
        String regex = "(.{" + String.valueOf(3 + 1) + "})";
        // The regex matches each run of four characters and appends a space, then trim drops the
        // space after the last group. For example, "1234567890" becomes "1234 5678 90".
        cardNo = cardNo.replaceAll(regex, "$1 ").trim();
        // setting card no
        txtAvailableCard.setText(cardNo);

    }

    /**
     * To set add card view when the card is not available
     */
    public void setAddCardView() {
        btnChangeCard.setVisibility(View.GONE);
        btnAddCard.setVisibility(View.VISIBLE);
        txtAvailableCard.setVisibility(View.GONE);
    }

    /**
     * To set change card view when a card is available
     */
    public void setChangeCardView() {
        btnChangeCard.setVisibility(View.VISIBLE);
        btnAddCard.setVisibility(View.GONE);
        txtAvailableCard.setVisibility(View.VISIBLE);

    }

    /**
     * Saving default card details in preference
     */
    public void setCardDetailsInPreference(String cardNo, String cardType) {
        appPreferenceManager.setCardType(cardType);
        appPreferenceManager.setIsCardAvailable(true);
        appPreferenceManager.setCreditCardNo(cardNo);
        // The raw card number is stored as the formatted number too; no grouping is applied here.
        appPreferenceManager.setFormattedCardNumber(cardNo);

    }

    /**
     * Resetting the values in preference
     */
    public void resetCardDetailsFromprefernce() {
        // Clears every card field that setCardDetailsInPreference writes, so the rest of the app
        // sees no card on file.
        appPreferenceManager.setCardType("");
        appPreferenceManager.setIsCardAvailable(false);
        appPreferenceManager.setCreditCardNo("");
        appPreferenceManager.setFormattedCardNumber("");

    }

    /**
     * Navigate to the Stripe add card screen with the publishable key
     */
    public void navigateToStripe() {
        // navigating to stripe
        Intent addStripe = new Intent(activity, AddStripeCardActivity.class);
        addStripe.putExtra("ISCARD", true);
        // Must only be called once prebookingResponseModel is set, since the key is read from it
        // without a null check.
        addStripe.putExtra("STRIPE_PUBLISHABLE_KEY", prebookingResponseModel.getPkKey());
        startActivityForResult(addStripe, AppConstants.ADD_CARD_RESULT);
    }

    /**
     * API call for add card
     */
    public void callAddCardApi() {
        // Only the card number and the Stripe token are put into the request model; month, year
        // and CVV stay in their fields.
        cardDetailsModel = new CardDetailsModel();
        cardDetailsModel.setCardNumber(cardNumber);
        cardDetailsModel.setToken(stripeToken);

        ApiCallAsyncTask addCardApiTask = AsyncTaskForRequest
                .addCardDetailsToServerApiTask(cardDetailsModel, activity,
                        new AddCardDetailsApiResult());
        addCardApiTask.execute(addCardApiTask);
    }

    private void showDialog(String text, final String btnText, boolean cancelable) {
        CommonInfoDialog dialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), text, btnText,
                new DialogDelegate());
        dialog.show();
        // Cancelability is applied after show, on the dialog that is already visible.
        dialog.setCancelable(cancelable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("Managecards onActivityResult called");

        // A cancelled result from any request closes this screen as well. So backing out of a
        // Stripe screen that opened automatically also leaves Manage Cards.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AppConstants.ADD_CARD_RESULT: {
                    // The add-card call is made only when the result carries CARD_NUMBER; an OK
                    // result without it leaves the screen unchanged.
                    if (data != null
                            && data.hasExtra("CARD_NUMBER")) {
                        cardDetailsModel = new CardDetailsModel();
                        cardDetailsModel.setCardNumber(data
                                .getStringExtra("CARD_NUMBER"));
                        cardDetailsModel.setCardType("");
                        cardNumber = data
                                .getStringExtra("CARD_NUMBER");
                        validTillMonth = data
                                .getStringExtra("MONTH");
                        validTillYear = data
                                .getStringExtra("YEAR");
                        cardCVV = data.getStringExtra("CVV");
                        stripeToken = data.getStringExtra("TOKEN");
                        callAddCardApi();
                    }
                }
                break;
                default:
                    break;
            }

        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }

    }


    /**
     * Status call back class
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String value) {

        }
    }

    /**
     * API call result
     */
    private class PrebookingApiCallResult implements ApiCallAsyncTaskDelegate {
        public void apiCallResult(String result) {
            Logger.debug("Prebooking response received");
            // A response that begins like an HTML page is treated as a server error and only a
            // toast is shown; the card view is left untouched.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity,
                        getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show();
            } else {
                prebookingResponseModel = responseParser
                        .getPreBookingResponseModel(result);
                if (prebookingResponseModel != null) {
                    // When no card is on file and a publishable key is present, the Stripe screen
                    // opens without any tap from the user.
                    if (prebookingResponseModel.isCardAvailable()) {
                        String cardNo = prebookingResponseModel.getCardNumber();
                        String cardType = prebookingResponseModel.getCardType();
                        setFormattedCard(cardNo);
                        setCardDetailsInPreference(cardNo, cardType);
                        rltCardView.setVisibility(View.VISIBLE);
                    } else {
                        rltCardView.setVisibility(View.GONE);
                        if (prebookingResponseModel.getPkKey() != null) {
                            navigateToStripe();
                        }
                        resetCardDetailsFromprefernce();
                    }
                }
            }
        }
    }

    /**
     * OnClickListener
     */
    private class AddCardOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Before the prebooking response arrives, or when it has no key, tapping either button
            // does nothing.
            if (prebookingResponseModel != null && prebookingResponseModel.getPkKey() != null) {
                navigateToStripe();
            }
        }
    }

    /**
     * API call result
     */
    private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {

        public void apiCallResult(String result) {
            Logger.debug("Add card response received");
            MessageModel responseModel = responseParser.getSuccessModel(result);
            // The type is compared case-insensitively against "Success"; a null parse or any other
            // type switches back to the add-card view.
            if (responseModel != null && responseModel.getType().equalsIgnoreCase("Success")) {
                txtAvailableCard.setText(getFormattedCardNo(cardDetailsModel
                        .getCardNumber()));
                // The card type is blanked because the Stripe result does not supply one; the
                // availability flag and numbers match what setCardDetailsInPreference would store.
                appPreferenceManager.setCardType("");
                appPreferenceManager.setIsCardAvailable(true);
                appPreferenceManager.setCreditCardNo(cardNumber);
                appPreferenceManager.setFormattedCardNumber(cardNumber);
                rltCardView.setVisibility(View.VISIBLE);
                String str = "";
                // Joins the server messages with commas. For example, ["Card added", "Set as
                // default"] gives "Card added,Set as default," before the trailing comma is cut.
                // An empty list leaves an empty string, and the dialog shows no text.
                for (String s : responseModel.getMessages()) {
                    str += s + ",";
                }
                // drop the trailing comma
                if (str.lastIndexOf(',') != -1)
                    str = str.substring(0, str.lastIndexOf(','));
                showDialog(str, "", true);
            } else {
                setAddCardView();
            }

        }

    }
}
