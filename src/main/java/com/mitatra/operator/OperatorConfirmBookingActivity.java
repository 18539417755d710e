/*
 * onCreate reads the extras into fields, fills the views and fires the fare estimate; the estimate
 * answer is kept in estimateFareResponseModel, which callBookACarApi later copies into the
 * booking. The Confirm button works from the start, so a booking sent before the estimate arrives,
 * or after it failed or was refused, goes out without charges, distance or surge data. Both API
 * answers are first tried as an out-of-service-area message and only otherwise parsed as their own
 * models. Dialogs carry an action string back to DialogDelegate, and only BOOKING_SUCCESS ends the
 * screen.
 */
package com.mitatra.operator;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.adapter.CountryCodeAdapter;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.model.BookACarModel;
import com.mitatra.model.BookingResponseModel;
import com.mitatra.model.EstimateFareRequestModel;
import com.mitatra.model.EstimateFareResponseModel;
import com.mitatra.model.LocationServiceModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.ValidationRule;

import java.util.Locale;

/**
 * The operator's (or business owner's) confirm step of a ride booked from BookACarFragment for a
 * customer (request 4328). It shows the car type, pickup and destination passed by the fragment
 * and the fare estimate, takes the customer's name, phone and optional email, and books the ride
 * for that customer, paid in cash, through the operator booking call. A booking the server accepts
 * returns RESULT_OK, and the fragment goes back to its booking view; the operator does not follow
 * the trip.
 */
public class OperatorConfirmBookingActivity extends AbstractFragmentActivity {

    /**
     * Action tag given to the success dialog and matched in DialogDelegate; it also makes that
     * dialog non-cancellable, so the only way out is OK, which ends the screen with a result.
     */
    private static final String BOOKING_SUCCESS = "BOOKING_SUCCESS";
    /**
     * Payment type 1 is cash.
     */
    private static final int PAYMENT_TYPE_CASH = 1;

    private Activity activity;
    private ImageView imgCarType;
    private TextView txtCarTypeValue, txtPickupValue, txtDestinationValue, txtEstimatedCharges, txtSurgePrice;
    private EditText etCustomerName, etCustomerPhone, etCustomerEmail;
    private Spinner spnCountryCode;
    private Button btnConfirm;
    private String carId, pickUpPlace, destinationPlace, pickUpLatitude, pickUpLongitude, destinationLatitude,
            destinationLongitude, displaySourceName, displayDestinationName;
    private boolean isOutStation;
    /**
     * Null until an estimate answer is parsed; each parsed answer overwrites it, possibly with
     * null, but an out-of-area answer returns before the assignment and leaves the earlier value.
     */
    private EstimateFareResponseModel estimateFareResponseModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_confirm_booking);
        activity = this;
        initUI();
        setStatusBar();
        // Must run before setData and callEstimateFareApi, which read the fields it fills; initUI
        // must come first too, since setData writes into the views.
        getIntentData();
        setData();
        setCountryCodeToSpinner();
        // Set before the estimate is requested, so Confirm works at once and does not wait for the
        // estimate answer.
        btnConfirm.setOnClickListener(new BookingConfirmOnClickListener());
        callEstimateFareApi();
    }

    @Override
    public void initUI() {
        super.initUI();
        imgCarType = (ImageView) findViewById(R.id.img_car_type);
        txtCarTypeValue = (TextView) findViewById(R.id.txt_car_type_value);
        txtPickupValue = (TextView) findViewById(R.id.txt_pickup_value);
        txtDestinationValue = (TextView) findViewById(R.id.txt_destination_value);
        txtEstimatedCharges = (TextView) findViewById(R.id.txt_estimated_charges);
        txtSurgePrice = (TextView) findViewById(R.id.txt_surge_price);
        etCustomerName = (EditText) findViewById(R.id.et_customer_name);
        etCustomerPhone = (EditText) findViewById(R.id.et_customer_phone);
        etCustomerEmail = (EditText) findViewById(R.id.et_customer_email);
        spnCountryCode = (Spinner) findViewById(R.id.spn_country_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm_booking);
        txtHeader.setText(getString(R.string.confirm_booking));
        txtNotificationCount.setVisibility(View.GONE);
        btnConfirm.setTypeface(typefaceSemiBold);
    }

    /**
     * The fragment passes the coordinates as strings; they are sent on as they came.
     */
    private void getIntentData() {
        // Each missing string key reads as null and a missing IS_OUTSTATION as false; the display
        // names read here later gate the Confirm button.
        Bundle bundle = getIntent().getExtras();
        carId = bundle.getString("carId");
        pickUpPlace = bundle.getString("pickUpPlace");
        pickUpLatitude = bundle.getString("pickUpLatitude");
        pickUpLongitude = bundle.getString("pickUpLongitude");
        destinationPlace = bundle.getString("destinationPlace");
        destinationLatitude = bundle.getString("destinationLatitude");
        destinationLongitude = bundle.getString("destinationLongitude");
        displaySourceName = bundle.getString("DISPLAY_SOURCE_NAME");
        displayDestinationName = bundle.getString("DISPLAY_DESTINATION_NAME");
        isOutStation = bundle.getBoolean("IS_OUTSTATION");
    }

    /**
     * Car types "1" to "5" have their own picture and name, as on the passenger's confirm screen.
     */
    private void setData() {
        txtPickupValue.setText(pickUpPlace);
        txtDestinationValue.setText(destinationPlace);
        int[] carImages = {R.drawable.img_booking_vehicle_type_1, R.drawable.img_booking_vehicle_type_2,
                R.drawable.img_booking_vehicle_type_3, R.drawable.img_booking_vehicle_type_4,
                R.drawable.img_booking_vehicle_type_5};
        int[] carNames = {R.string.cartype_1, R.string.cartype_2, R.string.cartype_3, R.string.cartype_4,
                R.string.cartype_5};
        // The pattern admits one digit from 1 to 5 after trimming, so the index is always 0 to 4;
        // e.g. " 3 " gives index 2, the third picture and name, while "6", "10" or null leave the
        // views as the layout set them.
        if (carId != null && carId.trim().matches("[1-5]")) {
            int index = Integer.parseInt(carId.trim()) - 1;
            imgCarType.setImageResource(carImages[index]);
            txtCarTypeValue.setText(getString(carNames[index]));
        }
    }

    /**
     * The spinner starts on the settings' country code, or "+255" without one.
     */
    private void setCountryCodeToSpinner() {
        // Country code read from the stored app settings; an empty or null one falls back to the
        // fixed default below.
        String defaultCountryCode = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCountryCode();
        String[] countryList = getResources().getStringArray(R.array.array_country_code);
        // In an Arabic locale the displayed list is swapped for its Arabic form before the adapter
        // is built.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            countryList = CommonUtils.getInstance().getCountryListInArabic(countryList);
        }
        spnCountryCode.setAdapter(new CountryCodeAdapter(activity, countryList));
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(
                TextUtils.isEmpty(defaultCountryCode) ? "+255" : defaultCountryCode, activity));
    }

    private void callEstimateFareApi() {
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        // The estimate is asked without a promo code, and the booking later uses the fare without
        // discount.
        estimateFareRequestModel.setPromoCode("");
        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude(pickUpLatitude);
        estimateFareRequestModel.setsLongitude(pickUpLongitude);
        estimateFareRequestModel.setdLatitude(destinationLatitude);
        estimateFareRequestModel.setdLongitude(destinationLongitude);
        estimateFareRequestModel.setOutstation(isOutStation);
        ApiCallAsyncTask estimateFareApiCallAsyncTask = AsyncTaskForRequest.getEstimateFareApiTask(
                estimateFareRequestModel, activity, new EstimateFareApiCallResult(), true);
        estimateFareApiCallAsyncTask.execute(estimateFareApiCallAsyncTask);
    }

    /**
     * The customer's name and phone (7 characters or more) are required; an email, when given, must
     * be valid. The first failure is shown in a dialog.
     */
    private boolean isCustomerValid() {
        String name = etCustomerName.getText().toString().trim();
        String phoneNumber = etCustomerPhone.getText().toString().trim();
        String emailId = etCustomerEmail.getText().toString().trim();
        // Checks run in order and the first failure wins: e.g. name "Ann" with phone "12345" stops
        // at the length check and shows invalid_mobile, never reaching the email.
        if (name.equals("")) {
            showDialog(getString(R.string.msg_name), "");
        } else if (phoneNumber.equals("")) {
            showDialog(getString(R.string.msg_mobile), "");
        } else if (phoneNumber.length() < 7) {
            showDialog(getString(R.string.invalid_mobile), "");
        } else if (!emailId.equals("") && (emailId.contains(" ") || !new ValidationRule().isValidEmail(emailId))) {
            showDialog(getString(R.string.invalid_email), "");
        } else {
            return true;
        }
        return false;
    }

    /**
     * The ride for the customer, with the estimate's charges, distance and surge.
     */
    private void callBookACarApi() {
        BookACarModel bookACarModel = new BookACarModel();
        // A ride for now, not a scheduled one.
        bookACarModel.setRideLater(false);
        bookACarModel.setCarTypeId(carId);
        bookACarModel.setSourceAddress(pickUpPlace);
        bookACarModel.setsLatitude(pickUpLatitude);
        bookACarModel.setsLongitude(pickUpLongitude);
        bookACarModel.setDestinationAddress(destinationPlace);
        bookACarModel.setdLatitude(destinationLatitude);
        bookACarModel.setdLongitude(destinationLongitude);
        bookACarModel.setDisplaySourceName(displaySourceName);
        bookACarModel.setDisplayDestinationName(displayDestinationName);
        bookACarModel.setPaymentType(PAYMENT_TYPE_CASH);
        bookACarModel.setOutstation(isOutStation);
        // Marks the ride as booked for someone else, so the customer's name, code, phone and email
        // below go with it.
        bookACarModel.setOtherPersonRide(true);
        bookACarModel.setOtherPersonName(etCustomerName.getText().toString().trim());
        // The selected spinner item's text is sent as the phone code.
        bookACarModel.setOtherPersonPhoneNumberCode(spnCountryCode.getSelectedItem().toString());
        bookACarModel.setOtherPersonPhoneNumber(etCustomerPhone.getText().toString().trim());
        // A blank email is sent as an empty string.
        bookACarModel.setOtherPersonEmail(etCustomerEmail.getText().toString().trim());
        // Without a stored estimate these figures and the surge fields are not set on the booking.
        if (estimateFareResponseModel != null) {
            bookACarModel.setCharges(CommonUtils.formatFigureToTwoPlaces(estimateFareResponseModel.getEstimateFareWithoutDiscount()));
            // The distance stays in metres, formatted to two places like the charges.
            bookACarModel.setDistance(CommonUtils.formatFigureToTwoPlaces(estimateFareResponseModel.getDistanceInMeters()));
            // Surge id, rate and type are copied only when the estimate says surge applies.
            if (estimateFareResponseModel.isSurgePriceApplied()) {
                bookACarModel.setSurgePriceApplied(true);
                bookACarModel.setSurgePriceId(estimateFareResponseModel.getSurgePriceId());
                bookACarModel.setSurgeRate(estimateFareResponseModel.getSurgeRate());
                bookACarModel.setSurgeTypeId(estimateFareResponseModel.getSurgeTypeId());
            }
        }
        ApiCallAsyncTask bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarOperatorApiTask(bookACarModel,
                activity, new BookACarApiResult());
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
    }

    private void showDialog(String message, String action) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, getString(R.string.ok), message, action,
                new DialogDelegate());
        commonInfoDialog.show();
        // Every dialog but the success one can be dismissed with Back.
        commonInfoDialog.setCancelable(!BOOKING_SUCCESS.equals(action));
    }

    private class BookingConfirmOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard(v);
            // The display names come only from the extras, so these checks fail only when the
            // fragment passed none.
            if (TextUtils.isEmpty(displaySourceName)) {
                displayToastMessage(getString(R.string.please_select_pickup_location));
            } else if (TextUtils.isEmpty(displayDestinationName)) {
                displayToastMessage(getString(R.string.please_select_destination_location));
            } else if (isCustomerValid()) {
                callBookACarApi();
            }
        }
    }

    /**
     * A place outside the service area answers with a message, which is shown; otherwise the
     * estimate (and any surge above 1x) is shown.
     */
    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(json);
            // The same answer is first tried as a service-area message; a non-empty message is
            // toasted and the estimate model is not stored.
            if (locationServiceModel != null && !TextUtils.isEmpty(locationServiceModel.getMessage())) {
                displayToastMessage(locationServiceModel.getMessage());
                return;
            }
            estimateFareResponseModel = responseParser.getEstimateFareResponseModel(json);
            // A fare of zero or less is still stored and feeds the booking, but is not shown.
            if (estimateFareResponseModel != null && estimateFareResponseModel.getEstimateFareWithoutDiscount() > 0) {
                // Builds the label, a colon, the trimmed currency symbol, the two-place fare and
                // the approx note in brackets.
                txtEstimatedCharges.setText(getString(R.string.estimated_charges) + ": "
                        + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
                        + CommonUtils.formatFigureToTwoPlaces(estimateFareResponseModel.getEstimateFareWithoutDiscount())
                        + " (" + getString(R.string.fare_calculator_approx) + ")");
                txtEstimatedCharges.setVisibility(View.VISIBLE);
                // The null check comes first because the rate is boxed; a rate of exactly 1 counts
                // as no surge and shows nothing.
                if (estimateFareResponseModel.isSurgePriceApplied() && estimateFareResponseModel.getSurgeRate() != null
                        && estimateFareResponseModel.getSurgeRate() > 1) {
                    // The "" + concatenation prints the rate's own text, e.g. 1.5 as "1.5" and 2
                    // as "2.0".
                    txtSurgePrice.setText(String.format(getString(R.string.x_surge_applied), "" + estimateFareResponseModel.getSurgeRate()));
                    txtSurgePrice.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * SUCCESS shows the server's message, and OK returns to the booking view; a business error is
     * shown in a dialog by the parser.
     */
    private class BookACarApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // A booking outside the service area answers with a message, shown as a toast before
            // any booking parse.
            LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(json);
            if (locationServiceModel != null && !TextUtils.isEmpty(locationServiceModel.getMessage())) {
                displayToastMessage(locationServiceModel.getMessage());
                return;
            }
            // Asks the parser to show business errors in a dialog; nothing here resets the flag
            // afterwards, so later parses through the same parser keep it.
            responseParser.setToShowErrorDialog(true);
            BookingResponseModel bookingResponseModel = responseParser.getBookingResponseModel(json);
            if (bookingResponseModel != null && "SUCCESS".equalsIgnoreCase(bookingResponseModel.getType())) {
                String message = bookingResponseModel.getMessages();
                // An empty server message falls back to operator_booking_success; the
                // BOOKING_SUCCESS action makes OK close the screen.
                showDialog(TextUtils.isEmpty(message) ? getString(R.string.operator_booking_success) : message, BOOKING_SUCCESS);
            }
        }
    }

    private class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {
            // Validation dialogs pass an empty action, so their OK only closes the dialog.
            if (BOOKING_SUCCESS.equals(action)) {
                // setResult comes before finish so the result reaches the caller.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
