/*
 * Confirms a ride booking by collecting pickup, destination and car type from the launching
 * intent, fetching a server fare estimate, and posting a booking request. onCreate must run initUI
 * before any view is touched and getIntentData before setData and callEstimateFareApi, because
 * those read the intent fields. EstimateFareApiCallResult copies the fare, promo and saved-card
 * data into fields, and genericBookCarAction later reads those fields into a BookACarModel for
 * callBookACarApi. Payment mode is kept in paymentModeSelected (1 cash, 2 card, 3 wallet), and
 * listeners, result callbacks and the booking check all share it. Dialogs are stored in
 * twoButtonActionDialog so that listeners can dismiss the one currently showing.
 */
package com.mitatra.passenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitatra.adapter.CountryCodeAdapter;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.delegate.OthersContactConfirmationInterface;
import com.mitatra.dialogs.AddUpdateLocationDialog;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.dialogs.ConfirmOthersTripContactDialog;
import com.mitatra.dialogs.TwoButtonActionDialog;
import com.mitatra.model.AddCardResponseModel;
import com.mitatra.model.AddLocationModel;
import com.mitatra.model.AddLocationResponseModel;
import com.mitatra.model.AppSettingsModel;
import com.mitatra.model.BookACarModel;
import com.mitatra.model.BookingResponseModel;
import com.mitatra.model.CardDetailsModel;
import com.mitatra.model.CreditModel;
import com.mitatra.model.DirectPayOnlinePendingPaymentResponseModel;
import com.mitatra.model.DriverLocationModel;
import com.mitatra.model.EstimateFareRequestModel;
import com.mitatra.model.EstimateFareResponseModel;
import com.mitatra.model.FavouriteLocationModel;
import com.mitatra.model.LocationServiceModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.OthersContactModel;
import com.mitatra.model.PendingPaymentResponseModel;
import com.mitatra.model.PreBookingResponseModel;
import com.mitatra.model.PromoCodeModel;
import com.mitatra.model.PromoCodeResponseModel;
import com.mitatra.models.DistanceResponseModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.socket.SocketHelper;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DeviceUtils;
import com.mitatra.utils.Logger;
import com.mitatra.utils.PaymentGatewayUtils;
import com.mitatra.utils.ValidationRule;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Screen state lives in instance fields that the network callbacks overwrite. The callbacks run
 * after onCreate has returned, so each field holds whatever the most recent response or user
 * action left in it.
 */
public class ConfirmBookingActivity extends AbstractFragmentActivity {

    /**
     * Reference to this activity, used as the Context for dialogs, API tasks and broadcasts made
     * from inner listener classes.
     */
    private Activity activity;
    private ScrollView mainScrollView;
    private RelativeLayout rootView;
    private View viewEstimateCharges, viewEditCard;
    private Button btnApplyPromoCode, btnConfirm;
    private ImageView imgRemovePromoCode, imgCarType;
    private TextView txtCarType, txtPickup, txtPickupValue, txtDestination, txtDestinationValue, txtEstimatedCharges, txtCarTypeValue, txtPromoCode,
            txtPromoCodeValue, txtPromoCodeDiscount, txtEstimatedChargesText, txtCardNumber,
            txtAddCard, txtEditCard, txtWalletBalance, txtSurgePrice, txtDummyView;

    private RadioButton rbtnSelf, rbtnOther, rbtnCard, rbtnCash, rbtnWallet;
    private TwoButtonActionDialog twoButtonActionDialog;
    private RelativeLayout rltPromoCodeApplied, rltApplyPromoCode, rltLayoutOtherContactDetails;
    private LinearLayout lnLayoutDestination;
    private EditText etPromoCode, etOthersNameValue, etOthersPhoneNumberValue, etOthersEmailIdValue;

    /**
     * displaySourceName and displayDestinationName start as empty strings, and
     * genericBookCarAction refuses to book while either one is empty. The two LocationId fields
     * hold favourite-location ids that are sent with the booking.
     */
    private String carId, pickUpPlace, destinationPlace, currencyValue, promoCodeValue,
            promoCodeId, destinationAddress, cardCVV, cardNumber,
            displaySourceName = "", displayDestinationName = "", pickupLocationId,
            destinationLocationId;
    private Spinner spnCountryCode;
    private ApiCallAsyncTask tokenApiCallAsyncTask, addCardApiCallAsyncTask, apiCallAsyncTaskEstimateFare,
            apiCallAsyncTaskCalculateRoute, bookACarApiCallAsyncTask;
    private Bundle bundle;

    /**
     * Uses US symbols so the "0.00" pattern always writes a dot as the decimal separator, whatever
     * the device locale.
     */
    private DecimalFormat decimalFormat;
    private NumberFormat formatter;
    /**
     * Parsed from string extras in getIntentData and sent back as strings in the estimate and
     * booking requests.
     */
    private Double pickUpLatitude, pickUpLongitude;
    /**
     * estimateFareWithOutDiscount and estimateFareWithDiscount come straight from the estimate
     * response. distanceInMeters is formatted into the booking's distance field, and the route
     * fields are filled only by RouteCalculateApiCallResult.
     */
    private double totalFare, durationInMinute, distanceInKM, distanceInMts,
            estimateFareWithOutDiscount, estimateFareWithDiscount,
            totalFareWithDiscount, discountAmount, walletBalance, distanceInMeters;
    private BookACarModel bookACarModel;
    private EstimateFareResponseModel estimateFareResponseModel;
    /**
     * 1 means cash, 2 card and 3 wallet. The value is sent unchanged as the booking's payment
     * type.
     */
    private int paymentModeSelected;
    private PreBookingResponseModel prebookingResponseModel;

    private PromoCodeModel promoCodeModel;
    private PromoCodeResponseModel promoCodeResponseModel;
    private String pickLocationJson, destLocationJson;
    /**
     * isSource starts true and tells AddLocationApiCallResult whether to update the pickup row or
     * the destination row. isDestination records whether the last estimate request carried
     * destination coordinates.
     */
    private boolean isPromoCodeApplied, isSource = true, isDestination, isOutStation, isOtherPersonRide;
    private AddLocationModel addLocationModel;
    private AddUpdateLocationDialog addUpdateLocationDialog;
    private DialogDelegate dialogDelegate;
    private ConfirmOthersTripContactDialog othersTripContactDialog;
    private OthersContactModel othersContactModel;
    private AppSettingsModel appSettingsModel;
    private String validTillMonth, validTillYear, stripeToken;
    private PermissionUtil permissionUtil;
    private CardDetailsModel cardDetailsModel;
    private String userCreditCardDetailsId;

    /**
     * Coordinates default to 0.0, which this class treats as "not set". callEstimateFareApi sends
     * no destination only when both destination values are 0.0.
     */
    private Double driverLat = 0.0d, driverLng = 0.0d;
    private Double currentLat = 0.0, currentLong = 0.0;
    private Double destinationLat = 0.0, destinationLong = 0.0;
    private Double receiverLat, receiverLng;

    /**
     * Builds the screen in a fixed order. Views are found first, then the defaults are set (cash
     * payment, riding self, country list), listeners are attached, intent data is read and shown,
     * and the fare estimate runs last so it uses the intent coordinates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_booking);
        activity = ConfirmBookingActivity.this;
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);

        decimalFormat = new DecimalFormat("0.00", otherSymbols);
        formatter = ApplicationController.getNumberFormatter();
        dialogDelegate = new DialogDelegate();
        permissionUtil = new PermissionUtil();
        initUI();
        // Cash is the starting payment mode, so paymentModeSelected is 1 before any listener can
        // change it.
        onCashFlowSelected();
        manageViewForSelectedPerson(true);
        // Fills the country spinner. The selection then moves to the settings' country code, or to
        // "+255" when the settings carry none.
        setCountryCodeToSpinner();
        setListeners();
        // Must run before setData and callEstimateFareApi, which read carId, pickUpPlace and the
        // coordinates stored here.
        getIntentData();
        setData();
        setStatusBar();
        callEstimateFareApi();
    }

    /**
     * All three destination views open the same location picker, and both the add-card and
     * edit-card text start the same card screen.
     */
    private void setListeners() {

        lnLayoutDestination.setOnClickListener(new DestinationSelectListener());
        txtDestination.setOnClickListener(new DestinationSelectListener());
        txtDestinationValue.setOnClickListener(new DestinationSelectListener());
        btnApplyPromoCode.setOnClickListener(new ApplyPromoCodeClickListener());
        imgRemovePromoCode.setOnClickListener(new RemovePromoCodeClickListener());
        btnConfirm.setOnClickListener(new BookingConfirmOnClickListener());
        rbtnCard.setOnClickListener(new rbtnCardOnClickListener());
        rbtnCash.setOnClickListener(new rbtnCashOnClickListener());
        rbtnWallet.setOnClickListener(new rbtnWalletOnClickListener());
        txtEditCard.setOnClickListener(new AddCardListener());
        txtAddCard.setOnClickListener(new AddCardListener());
        rbtnSelf.setOnClickListener(new rbtnSelfOnClickListener());
        rbtnOther.setOnClickListener(new rbtnOtherOnClickListener());
    }

    /**
     * Shows the data read from the intent: car type, addresses, favourite markers and wallet
     * balance. It also sets whether the add-card and edit-card links can be tapped, depending on
     * the configured payment gateway.
     */
    private void setData() {
        if (!TextUtils.isEmpty(carId)) {
            setCarTypes(carId);
        }

        txtPickupValue.setText(pickUpPlace);
        if (!TextUtils.isEmpty(destinationAddress)) {
            txtDestinationValue.setText(destinationAddress);
        }

        // check for different payment gateway
        if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity) ||
                PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)) {
            txtAddCard.setClickable(false);
            txtEditCard.setClickable(false);
            txtAddCard.setVisibility(View.GONE);
            txtEditCard.setVisibility(View.GONE);
        } else {
            //set for stripe
            txtAddCard.setClickable(true);
            txtEditCard.setClickable(true);
        }

        // The stored balance is a string. When it is null or empty the balance is 0.0, otherwise
        // it is parsed and rounded, so "12.90" becomes 12.9 before any wallet check in
        // genericBookCarAction.
        if (appPreferenceManager.getCreditBalance() != null && !appPreferenceManager
                .getCreditBalance().equalsIgnoreCase("")) {
            walletBalance = CommonUtils.getInstance()
                    .getRoundOffValue(Double.parseDouble(appPreferenceManager.getCreditBalance()));
        } else {
            walletBalance = 0.0;
        }

        // A pickup favourite passed as JSON replaces the plain address with a bold nickname over
        // the address, shows the favourite icon, and keeps the favourite's id so the booking sends
        // it.
        if (pickLocationJson != null && pickLocationJson.length() > 0) {
            FavouriteLocationModel addLocationModel = new Gson().fromJson(pickLocationJson,
                    FavouriteLocationModel.class);
            txtPickupValue
                    .setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel
                            .getFavouriteAddress()));
            txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
            pickupLocationId = addLocationModel.getFavouriteLocationsId();
        }

        // Same handling as the pickup favourite, for the destination. destinationLocationId is
        // later sent as the booking's destination favourite id.
        if (destLocationJson != null && destLocationJson.length() > 0) {
            FavouriteLocationModel addLocationModel = new Gson().fromJson(destLocationJson,
                    FavouriteLocationModel.class);
            txtDestinationValue
                    .setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel
                            .getFavouriteAddress()));
            txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
            destinationLocationId = addLocationModel.getFavouriteLocationsId();
        }

        // Label text is the settings currency symbol, a space, then the rounded balance. The label
        // stays hidden until wallet mode is chosen.
        txtWalletBalance.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
                .getCurrencySymbol()
                .trim() + " " + CommonUtils.getInstance()
                .getRoundOffValue(walletBalance));

        txtWalletBalance.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Switches to cash (mode 1) and hides every card and wallet view, so no stale card number or
     * balance stays on screen.
     */
    private void onCashFlowSelected() {
        paymentModeSelected = 1;
        rbtnCash.setChecked(true);
        rbtnCard.setChecked(false);
        rbtnWallet.setChecked(false);
        txtAddCard.setClickable(false);
        txtEditCard.setClickable(false);
        txtAddCard.setVisibility(View.GONE);
        txtEditCard.setVisibility(View.GONE);
        viewEditCard.setVisibility(View.GONE);
        txtCardNumber.setVisibility(View.GONE);
        txtWalletBalance.setVisibility(View.GONE);
    }

    /**
     * Reads the booking inputs from the launching intent. The four coordinate extras are strings
     * passed to Double.valueOf, so a missing or non-numeric value throws here. The driver and
     * current-position extras are doubles that default to 0.0.
     */
    private void getIntentData() {
        bundle = getIntent().getExtras();
        pickUpPlace = bundle.getString("pickUpPlace");
        pickUpLatitude = Double.valueOf(bundle.getString("pickUpLatitude"));
        Logger.debug("pickuplatitude" + pickUpLatitude);
        pickUpLongitude = Double.valueOf(bundle.getString("pickUpLongitude"));

        // Driver and current-position values fall back to 0.0 when absent, which this class treats
        // as "not set".
        driverLat = bundle.getDouble("driverLocationLat", 0.0d);
        driverLng = bundle.getDouble("driverLocationLng", 0.0d);
        currentLat = bundle.getDouble("currentLatForDestScreen", 0.0);
        currentLong = bundle.getDouble("currentLngForDestScreen", 0.0);
        carId = bundle.getString("carId");
        pickLocationJson = bundle.getString("PickupLocationJson");
        destLocationJson = bundle.getString("DestLocationJson");

        // The destination may be absent as text, but its coordinates still go through
        // Double.valueOf, so the extras must hold numeric strings.
        destinationAddress = bundle.getString("destinationPlace");
        destinationLat = Double
                .valueOf(bundle.getString("destinationLatitude"));

        destinationLong = Double
                .valueOf(bundle.getString("destinationLongitude"));

        displaySourceName = bundle
                .getString("DISPLAY_SOURCE_NAME");

        displayDestinationName = bundle
                .getString("DISPLAY_DESTINATION_NAME");

        // Outstation flag defaults to false when missing and is passed on in both the estimate and
        // booking requests.
        isOutStation = bundle
                .getBoolean("IS_OUTSTATION");

    }

    /**
     * Finds every view and sets the starting visibility. The parent initUI runs first because
     * txtHeader, txtNotificationCount and typefaceSemiBold are used here without being declared in
     * this class.
     */
    @Override
    public void initUI() {
        super.initUI();

        txtCarType = (TextView) findViewById(R.id.txt_car_type);
        txtCarTypeValue = (TextView) findViewById(R.id.txt_car_type_value);
        txtPickup = (TextView) findViewById(R.id.txt_pickup);
        txtPickupValue = (TextView) findViewById(R.id.txt_pickup_value);
        txtDestination = (TextView) findViewById(R.id.txt_destination);
        txtDestinationValue = (TextView) findViewById(R.id.txt_destination_value);
        txtEstimatedCharges = (TextView) findViewById(R.id.txt_estimated_charges);
        txtEstimatedChargesText = (TextView) findViewById(R.id.txt_approx_fare_msg);
        txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
        imgCarType = (ImageView) findViewById(R.id.img_car_type);

        txtDummyView = (TextView) findViewById(R.id.txtDummyView);
        txtWalletBalance = (TextView) findViewById(R.id.txt_wallet_balance);
        // Wallet balance and the edit-card divider start hidden and appear only through the
        // payment-mode handlers.
        txtWalletBalance.setVisibility(View.GONE);

        viewEditCard = (View) findViewById(R.id.view_line_below_edit);
        viewEstimateCharges = (View) findViewById(R.id.view_line_below_estimated_charges);
        viewEditCard.setVisibility(View.GONE);

        lnLayoutDestination = (LinearLayout) findViewById(R.id.ln_layout_destination);
        rltApplyPromoCode = (RelativeLayout) findViewById(R.id.rlt_apply_promo_code);
        etPromoCode = (EditText) findViewById(R.id.et_promo_code);
        btnApplyPromoCode = (Button) findViewById(R.id.btn_apply);
        rltPromoCodeApplied = (RelativeLayout) findViewById(R.id.rlt_promo_code);
        rltPromoCodeApplied.setVisibility(View.GONE);
        txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
        txtPromoCodeDiscount = (TextView) findViewById(R.id.txt_promo_code_discount);
        imgRemovePromoCode = (ImageView) findViewById(R.id.img_remove_promo_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm_booking);

        txtAddCard = (TextView) findViewById(R.id.txt_add_card);
        txtCardNumber = (TextView) findViewById(R.id.txt_card_number);
        txtEditCard = (TextView) findViewById(R.id.txt_edit_card);
        rbtnCard = (RadioButton) findViewById(R.id.rb_card);
        rbtnCash = (RadioButton) findViewById(R.id.rb_cash);
        rbtnWallet = (RadioButton) findViewById(R.id.rb_wallet);

        txtHeader.setText(activity.getResources().getString(R.string.confirm_booking));
        txtNotificationCount.setVisibility(View.GONE);
        // Fare views stay hidden until an estimate greater than zero arrives, which is checked in
        // setChargesToTextView.
        txtEstimatedCharges.setVisibility(View.GONE);
        txtEstimatedChargesText.setVisibility(View.GONE);
        viewEstimateCharges.setVisibility(View.GONE);
        rootView = (RelativeLayout) findViewById(R.id.rlt_layout_root);
        txtSurgePrice = (TextView) findViewById(R.id.txt_surge_price);

        rbtnSelf = (RadioButton) findViewById(R.id.rb_self);
        rbtnOther = (RadioButton) findViewById(R.id.rb_other);
        rltLayoutOtherContactDetails = (RelativeLayout) findViewById(R.id.rlt_layout_other_contact_details);
        etOthersPhoneNumberValue = (EditText) findViewById(R.id.et_other_phone_number_value);
        etOthersNameValue = (EditText) findViewById(R.id.et_other_name_value);
        etOthersEmailIdValue = (EditText) findViewById(R.id.et_other_email_value);
        spnCountryCode = (Spinner) findViewById(R.id.spn_country_code);

        btnConfirm.setTypeface(typefaceSemiBold);
        txtEstimatedCharges.setTypeface(typefaceSemiBold);
        btnApplyPromoCode.setTypeface(typefaceSemiBold);
    }

    /**
     * Takes the destination chosen in the location picker. The fields are updated before the
     * check, so when the address equals the pickup text only the shown text is cleared and no new
     * estimate is requested. Any other address triggers a fresh estimate.
     */
    public void setDestination(Double destinationLatitude, Double destinationLongitude,
                               String destinationAddress) {
        this.destinationLat = destinationLatitude;
        this.destinationLong = destinationLongitude;
        this.destinationAddress = destinationAddress;

        if (pickUpPlace.equals(this.destinationAddress)) {
            showDialog(activity.getResources().getString(R.string.same_source_destination));
            txtDestinationValue.setText("");
        } else {
            txtDestinationValue.setText(this.destinationAddress);
            callEstimateFareApi();
        }
    }

    /**
     * Builds and starts the fare-estimate request. EstimateFareApiCallResult receives the response
     * and refreshes the fare, promo and card state. The promo field is read on every call, so the
     * server also validates the promo code here.
     */
    private void callEstimateFareApi() {
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();

        // Typed promo text is trimmed, and blank text is sent as "" to mean no promo code.
        if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {
            estimateFareRequestModel
                    .setPromoCode(etPromoCode.getText().toString().trim());
        } else {
            estimateFareRequestModel.setPromoCode("");
        }

        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLatitude));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLongitude));

        // A destination is missing only when both coordinates are 0.0. For example, latitude 12.5
        // with longitude 0.0 is sent as "12.5" and "0.0" with isDestination true.
        if (destinationLat == 0.0 && destinationLong == 0.0) {
            estimateFareRequestModel.setdLatitude("0.0");
            estimateFareRequestModel.setdLongitude("0.0");
            isDestination = false;
        } else {
            estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
            estimateFareRequestModel.setdLongitude(String.valueOf(destinationLong));
            isDestination = true;
        }

        estimateFareRequestModel.setOutstation(isOutStation);

        // isDestination is passed to the task factory along with the request, so the factory knows
        // whether a destination was included.
        apiCallAsyncTaskEstimateFare = AsyncTaskForRequest
                .getEstimateFareApiTask(estimateFareRequestModel, activity,
                        new EstimateFareApiCallResult(), isDestination);

        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);
    }

    /**
     * Clears the fare and distance figures, then starts the route lookup from pickup to
     * destination. This is the only place durationInMinute is set back to zero before the route
     * callback adds to it.
     */
    private void calculateEstimatedCharges() {
        totalFare = 0;
        distanceInKM = 0;
        durationInMinute = 0;
        distanceInKM = 0;
        totalFare = 0;

        calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat, destinationLong);
    }

    /**
     * Starts the distance lookup, which RouteCalculateApiCallResult handles. durationInMinute is
     * not cleared here, so a direct call adds the new durations to the previous total.
     */
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng,
                                Double calcRouteDestLat, Double calcRouteDestLng) {
        distanceInKM = 0;
        totalFare = 0;
        totalFareWithDiscount = 0;

        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat,
                calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng, activity,
                new RouteCalculateApiCallResult());

        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    /**
     * The number formatter is fetched again on every resume, so this screen picks up the one
     * ApplicationController currently holds.
     */
    @Override
    public void onResume() {
        super.onResume();
        formatter = ApplicationController.getNumberFormatter();
    }

    /**
     * Shows the fare without any discount; RemovePromoCodeClickListener calls it. Text reads:
     * estimated-charges label, ": ", currency symbol, the two-place figure passed through
     * CommonUtils.formatter, then the approx text in parentheses with no space before it. A fare
     * of zero or less hides all three fare views.
     */
    private void setChargesToTextViewWithoutDiscount() {

        if (estimateFareWithOutDiscount <= 0.0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
            viewEstimateCharges.setVisibility(View.GONE);
        } else {
            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            viewEstimateCharges.setVisibility(View.VISIBLE);

            txtEstimatedCharges.setText(activity.getResources()
                    .getString(R.string.estimated_charges)
                    + ": "
                    + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
                    + CommonUtils.formatter(CommonUtils.formatFigureToTwoPlaces(
                    estimateFareWithOutDiscount))
                    + "("
                    + getString(R.string.fare_calculator_approx)
                    + ")");
        }
    }


    /**
     * Picks the booking path from the configured gateway. When no gateway matches, the confirm tap
     * does nothing.
     */
    private void bookCar() {
        if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
            StripeBookCarAction();
        } else if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
            CCAvenueBookCarAction();
        } else if (PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)) {
            DirectPayOnlineBookCarAction();
        }
    }

    /**
     * Card must be on file for card mode, and gateway id 1 is sent with the booking.
     */
    private void StripeBookCarAction() {
        genericBookCarAction(true, 1);
    }

    /**
     * No saved card is required, and gateway id 2 is sent with the booking.
     */
    private void CCAvenueBookCarAction() {
        genericBookCarAction(false, 2);
    }


    /**
     * No saved card is required, and gateway id 3 is sent with the booking.
     */
    private void DirectPayOnlineBookCarAction() {
        genericBookCarAction(false, 3);
    }


    /**
     * Validates the booking, fills bookACarModel from the fields set by the estimate response and
     * the UI, then either sends it or first asks the passenger to accept a surge rate.
     */
    private void genericBookCarAction(Boolean isCardMandatory, int paymentGatewayId) {

        // The order of checks matters. A missing card blocks only Stripe bookings in card mode
        // (2). Wallet mode (3) needs the balance to cover the fare to be charged. Both display names
        // must be set before any request is built.
        if (isCardMandatory && paymentModeSelected == 2 && TextUtils
                .isEmpty(
                        appPreferenceManager.getCreditCardNo())) {
            showActionDialog(getString(R.string.add_card_msg), true,
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    new AddCardListener(), new CancelDialogListener());

        } else if (paymentModeSelected == 3 && (walletBalance < (isPromoCodeApplied ? estimateFareWithDiscount
                : estimateFareWithOutDiscount))) {
            displayToastMessage(getString(R.string.low_credit_wallet_msg));
        } else if (TextUtils.isEmpty(displaySourceName)) {
            displayToastMessage(getString(R.string.please_select_pickup_location));
        } else if (TextUtils.isEmpty(displayDestinationName)) {
            displayToastMessage(getString(R.string.please_select_destination_location));
        } else {
            // A fresh model is built on every attempt, so nothing from an earlier failed attempt
            // is carried over.
            bookACarModel = new BookACarModel();
            bookACarModel.setRideLater(false);
            bookACarModel.setPaymentGatewayId(paymentGatewayId);

            Logger.debug("source lat and long" + pickUpLatitude + " " + pickUpLongitude + " " + destinationLat + " " + destinationLong);
            bookACarModel.setCarTypeId(carId);
            bookACarModel.setSourceAddress(pickUpPlace);
            bookACarModel.setsLatitude("" + pickUpLatitude);
            bookACarModel.setsLongitude("" + pickUpLongitude);

            bookACarModel.setDestinationAddress(destinationAddress);
            bookACarModel.setdLatitude("" + destinationLat);
            bookACarModel.setdLongitude("" + destinationLong);
            bookACarModel.setPaymentType(paymentModeSelected);

            // Promo fields are set only when the estimate response carried a promo id.
            // discountAmount is the promo model's figure, a percentage or an amount depending on
            // the promo mode.
            if (estimateFareResponseModel != null && estimateFareResponseModel.getPromoCodeId() != null) {
                bookACarModel.setPromoCodeApplied(isPromoCodeApplied);
                bookACarModel.setPromoCodeId(promoCodeId);
                bookACarModel.setPromoDiscount(discountAmount);
            }

            // Surge details are copied from the latest estimate. The surge type id is set only
            // when it is non-empty.
            if (estimateFareResponseModel != null && estimateFareResponseModel.isSurgePriceApplied()) {
                bookACarModel.setSurgePriceApplied(estimateFareResponseModel.isSurgePriceApplied());
                bookACarModel.setSurgePriceId(estimateFareResponseModel.getSurgePriceId());
                bookACarModel.setSurgeRate(estimateFareResponseModel.getSurgeRate());
                if(!TextUtils.isEmpty(estimateFareResponseModel.getSurgeTypeId())){
                    bookACarModel.setSurgeTypeId(estimateFareResponseModel.getSurgeTypeId());
                }

            }

            bookACarModel.setDestinationFavouriteLocationsId(destinationLocationId);
            bookACarModel.setPickupFavouriteLocationsId(pickupLocationId);
            bookACarModel.setDisplaySourceName(displaySourceName);
            bookACarModel.setDisplayDestinationName(displayDestinationName);
            bookACarModel.setOtherPersonRide(isOtherPersonRide);

            // For someone else's ride the contact fields must pass validation. On failure a dialog
            // is shown and this returns without any request, leaving bookACarModel partly filled.
            if (isOtherPersonRide) {
                if (!verifyingOthersContactDetails()) {
                    return;
                }
                sendOthersContactDetails();
            }

            bookACarModel.setOutstation(isOutStation);

            String distance = "";

            // Charges are always the undiscounted fare, formatted to two places. If formatting
            // throws, distance stays "" and the booking still goes ahead.
            try {
                bookACarModel.setCharges("" + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
                distance = CommonUtils.formatFigureToTwoPlaces(
                        distanceInMeters);
                bookACarModel.setDistance("" + distance);
            } catch (Exception e) {
            }

            //Store data in pref
            appPreferenceManager.setTripDistance("" + distance);

            // A surge rate above 1, for example 1.5, first shows a yes/no dialog with that rate.
            // Yes sends the booking through okListener, and No closes the screen. A rate of 1 or
            // no surge books straight away.
            if (estimateFareResponseModel != null && estimateFareResponseModel.isSurgePriceApplied()
                    && estimateFareResponseModel.getSurgeRate() > 1) {
                showActionDialog(String.format(activity.getString(R.string.msg_x_surge_applied), "" + estimateFareResponseModel.getSurgeRate()),
                        false, activity.getString(R.string.yes), activity.getString(R.string.no), new okListener(),
                        new ConfirmCancelDialogListener());
            } else {
                callBookACarApi();
            }
        }
    }

    /**
     * Single-button information dialog that uses the shared dialogDelegate. Its action is empty,
     * so DialogDelegate takes no follow-up step.
     */
    private void showDialog(String message) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok), message, "", dialogDelegate);
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(true);
    }


    /**
     * Asks the server for the unpaid earlier trip, with a progress bar.
     * PendingPaymentApiCallResult decides whether to leave this screen.
     */
    public void callPendingPaymentApiTask() {

        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest
                    .getPendingPaymentApiTask(activity,
                            new PendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }

    }

    /**
     * Takes this activity off the controller's stack before clearing the stack, then opens the
     * pending-payment screen with the raw response JSON as its only extra.
     */
    private void goToPendingPayment(String json) {

        if (activity != null) {
            ApplicationController.getActivityStack().remove(activity);
            clearActivityStack();
        }

        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", json);
        switchToActivity(activity, PendingPaymentActivity.class, bundle);

    }

    /**
     * An HTML page instead of JSON shows a generic error. The parsed response must carry both the
     * pending-payment and gateway details. Navigation happens only for a non-empty tour id other
     * than "-1", so "-1" leaves the passenger on this screen with no message.
     */
    private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(
                        R.string.something_went_wrong));
            } else {
                PendingPaymentResponseModel pendingPaymentDetailsModel = responseParser
                        .getPendingPaymentResponseModel(json);

                if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel
                        .getPendingPaymentDetails() != null && pendingPaymentDetailsModel
                        .getCcAvenueDetails() != null) {

                    if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails()
                            .getTourId()) && !pendingPaymentDetailsModel.getPendingPaymentDetails()
                            .getTourId().trim().equals("-1")) {
                        goToPendingPayment(json);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Sends the booking and starts the socket helper at the same moment, without waiting for the
     * response.
     */
    private void callBookACarApi() {
        bookACarApiCallAsyncTask = AsyncTaskForRequest
                .getBookACarApiTask(bookACarModel, activity,
                        new BookACarApiResult(), false);
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
        SocketHelper.getInstance(activity).initSocketHelper();
    }

    /**
     * Handles the booking response in this order. A non-empty location-service message is shown as
     * a toast and stops processing. Otherwise the booking type is read: SUCCESS records the trip
     * and closes the screen, and ERROR-BUSSINESS shows the server messages. Any other type does
     * nothing.
     */
    private class BookACarApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (json != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(
                            R.string.something_went_wrong));
                } else {
                    LocationServiceModel locationServiceModel = responseParser
                            .getLocationServiceResponseModel(json);
                    responseParser.setToShowErrorDialog(true);

                    if (locationServiceModel != null
                            && locationServiceModel.getMessage() != null
                            && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                    } else {
                        BookingResponseModel messageModel = responseParser.getBookingResponseModel(json);

                        // On success both broadcasts tell other screens a request is in progress,
                        // the job flags are reset, the tour id is stored in memory and in
                        // preferences, and the screen finishes.
                        if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                            SocketHelper.getInstance(activity).initSocketHelper();
                            sendPassengerBookingBroadcast();
                            sendPassengerRequestInProgressBroadcast();
                            ApplicationController.IS_JOB_ACCEPTED = false;
                            ApplicationController.IS_JOB_STARTED = false;
                            ApplicationController.CURRENT_TOUR_ID = messageModel.getTourId();
                            appPreferenceManager.setTourId(messageModel.getTourId());
                            finish();
                        } else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
                            // A business error disconnects the socket that callBookACarApi opened
                            // before showing the messages.
                            SocketHelper.getInstance(activity).dissconnectSocket();
                            // status 202 means an earlier trip is still unpaid
                            if (messageModel.getStatusCode() == 202) {
                                // This dialog cannot be cancelled and carries the "pending
                                // payment" action, so DialogDelegate then calls the
                                // pending-payment API.
                                showDialog(messageModel.getMessages(), "pending payment", false);
                            } else {
                                showDialog(messageModel.getMessages(), "", true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Yes button of the surge and confirm dialogs. It closes the dialog and sends the already
     * built bookACarModel.
     */
    private class okListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dismissDialog();
            callBookACarApi();
        }
    }


    /**
     * No button of the surge dialog. It closes the screen, but only while the stored dialog is
     * still showing.
     */
    private class ConfirmCancelDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (twoButtonActionDialog != null && twoButtonActionDialog
                    .isShowing()) {
                twoButtonActionDialog.dismiss();
                finish();
            }
        }
    }

    /**
     * Closes the stored two-button dialog and leaves the screen open.
     */
    private class CancelDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (twoButtonActionDialog != null && twoButtonActionDialog
                    .isShowing()) {
                twoButtonActionDialog.dismiss();
            }
        }
    }

    /**
     * Replaces the promo input with the applied-promo row and then shows the discounted fare.
     * Called only when the estimate response says a promo is applied, so promoCodeModel and
     * estimateFareResponseModel are set.
     */
    private void applyPromocode() {
        rltApplyPromoCode.setVisibility(View.GONE);
        rltPromoCodeApplied.setVisibility(View.VISIBLE);

        txtPromoCodeValue.setText("" + promoCodeValue);

        DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(Locale.US);
        otherSymbolsPromo.setDecimalSeparator('.');
        // Pattern "0" rounds to a whole number with the default half-even rounding, so 12.6 shows
        // as "13" and 12.5 as "12".
        DecimalFormat decimalFormatPromo = new DecimalFormat("0", otherSymbolsPromo);
        String amountPromo = decimalFormatPromo.format(discountAmount);


        // Mode "2" shows a currency amount, such as "<currency> 50 discount". Any other mode reads
        // the figure as a percent, so 15.0 becomes "15% discount".
        if (promoCodeModel.getMode().equalsIgnoreCase("2")) {
            txtPromoCodeDiscount.setText(estimateFareResponseModel
                    .getCurrency() + " "
                    + amountPromo + " "
                    + activity.getResources()
                    .getString(R.string.discount));

        } else {

            txtPromoCodeDiscount.setText(Integer.parseInt(amountPromo)
                    + "% "
                    + activity.getResources()
                    .getString(R.string.discount));
        }

        setChargesToTextView();
    }

    /**
     * Announces the new booking to listeners. Driver coordinates of -1.0 mark that no driver is
     * assigned yet, and the pickup coordinates and status "new" go as JSON in the extra.
     */
    private void sendPassengerBookingBroadcast() {

        Intent intent = new Intent();
        intent.setAction("com.mitatra.passenger.PassengerCurrentBookingBrodcast");

        DriverLocationModel driverLocationModel = new DriverLocationModel();
        driverLocationModel.setLatitude(-1.0);
        driverLocationModel.setLongitude(-1.0);
        driverLocationModel.setSlatitude(pickUpLatitude);
        driverLocationModel.setSlongitude(pickUpLongitude);
        driverLocationModel.setStatus("new");

        Gson gson = new Gson();
        intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON",
                gson.toJson(driverLocationModel));

        // The same intent is sent twice, once as a normal broadcast and once through
        // DeviceUtils.sendOreoBroadcast.
        activity.sendBroadcast(intent);
        DeviceUtils.sendOreoBroadcast(activity, intent);

    }

    /**
     * Action-only broadcast with no extras, sent after a successful booking.
     */
    private void sendPassengerRequestInProgressBroadcast() {

        Intent intent = new Intent();
        intent.setAction("com.mitatra.passenger.RequestProcessBroadcastReceiver");
        activity.sendBroadcast(intent);

    }

    /**
     * Information dialog with its own DialogDelegate. Passing "pending payment" as the action lets
     * the delegate call the pending-payment API.
     */
    private void showDialog(String message, String action, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok), message, action,
                new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * Keeps the new dialog in twoButtonActionDialog, replacing any earlier reference, so the
     * cancel and add-card listeners can dismiss it.
     */
    private void showActionDialog(String message, boolean cancelable, String okMsg,
                                  String cancelMsg, View.OnClickListener okListener,
                                  View.OnClickListener cancelListener) {

        twoButtonActionDialog = new TwoButtonActionDialog(activity, okMsg, cancelMsg, message,
                okListener, cancelListener);

        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(cancelable);
    }

    /**
     * Handles results from the card, destination, credit and contact screens. Only RESULT_OK
     * results are processed, apart from a cancelled contact pick, which switches back to riding
     * self.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case AppConstants.ADD_CARD_RESULT:

                    // Card details are kept in fields and sent with callAddCardApi. Mode 2 is set,
                    // but the radio buttons are not changed here.
                    if (data != null && data.hasExtra("CARD_NUMBER")) {
                        cardDetailsModel = new CardDetailsModel();
                        cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
                        cardDetailsModel.setCardType("");

                        cardNumber = data.getStringExtra("CARD_NUMBER");
                        validTillMonth = data.getStringExtra("MONTH");
                        validTillYear = data.getStringExtra("YEAR");
                        cardCVV = data.getStringExtra("CVV");
                        stripeToken = data.getStringExtra("TOKEN");
                        callAddCardApi();
                        paymentModeSelected = 2;
                    }

                    break;
                case AppConstants.RESULT_GET_DESTINATION:
                    // Missing coordinates default to 0, which setDestination still treats as a new
                    // destination and sends for an estimate.
                    setDestination(data.getDoubleExtra("latitude", 0),
                            data.getDoubleExtra("longitude", 0), data.getStringExtra("ADDRESS"));
                    setDisplayName(data);
                    break;
                case AppConstants.LOW_CREDIT_UPDATE:
                    creditApiCall();
                    break;
                case AppConstants.PICK_CONTACT:
                    // Reads the picked contact. Name and phone must both be present, and the phone
                    // must be longer than six characters, so "12345" gets the invalid-phone toast.
                    // The email may be empty.
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        OthersContactModel othersContactModel = new OthersContactModel();
                        String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        String othersName = c.getString(c
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String hasPhoneNumber = c.getString(c
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        String othersPhoneNumber = getPhoneNumber(contactId, hasPhoneNumber);
                        String othersEmailId = getEmailId(contactId);

                        if (!TextUtils.isEmpty(othersName) && !TextUtils.isEmpty(othersPhoneNumber)) {
                            othersContactModel.setContactName(othersName);
                            othersContactModel.setContactNumber(othersPhoneNumber);
                            othersContactModel.setEmailId(othersEmailId);

                            if (!TextUtils.isEmpty(othersContactModel.getContactNumber()) && othersContactModel.getContactNumber().length() > 6) {
                                showConfirmDialog(othersContactModel);
                            } else {
                                displayToastMessage(activity.getResources().getString(R.string.invalid_phone_no));
                            }

                        } else {
                            displayToastMessage(activity.getResources().getString(R.string.valid_contact));
                        }

                    }
                    // Closed whether or not a row was read.
                    c.close();
                    break;
            }
        } else {
            switch (requestCode) {
                case AppConstants.PICK_CONTACT:
                    manageViewForSelectedPerson(true);
                    break;
            }
        }

    }

    /**
     * Sends only the card number and token. The model built in onActivityResult is replaced, and
     * AddCardDetailsApiResult reads the number from this new one.
     */
    public void callAddCardApi() {
        cardDetailsModel = new CardDetailsModel();
        cardDetailsModel.setCardNumber(cardNumber);
        cardDetailsModel.setToken(stripeToken);

        ApiCallAsyncTask addCardApiCallAsyncTask = AsyncTaskForRequest
                .addCardDetailsToServerApiTask(cardDetailsModel, activity,
                        new AddCardDetailsApiResult());

        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
    }

    /**
     * Refreshes the wallet credit from the server. PassengerRatingApiResult stores and shows the
     * result.
     */
    private void creditApiCall() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .getCreditBalanceApiTask(activity,
                        new PassengerRatingApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Yes/no booking confirmation. Yes books through okListener, and No only dismisses the dialog.
     */
    private void showDialog(boolean cancelable) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity,
                activity.getResources().getString(R.string.yes),
                getString(R.string.no),
                getString(R.string.confirm_booking_msg), new okListener(),
                new CancelDialogListener());
        twoButtonActionDialog.setCancelable(cancelable);
        twoButtonActionDialog.show();
    }

    private void dismissDialog() {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }

    /**
     * Only a non-null parse updates anything. The label and stored balance change here, but the
     * walletBalance field used by the wallet check is set only in setData.
     */
    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {
        public void apiCallResult(String json) {

            CreditModel creditModel = new Gson().fromJson(json, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(json);
                // The credit is stored to two places, as the other screens store it: 12.9 is saved
                // as "12.90". setData later reads that string back with Double.parseDouble.
                double balTemp = CommonUtils.getInstance().getRoundOffValue(creditModel.getCredit());
                appPreferenceManager.setCreditBalance(CommonUtils.formatFigureToTwoPlaces(balTemp));
                txtWalletBalance.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
                        .trim() + " " + CommonUtils.getInstance()
                        .getRoundOffValue(balTemp));


                //to update credit
                Intent intent = new Intent();
                // Tells other screens the credit changed, sent both as a normal broadcast and
                // through DeviceUtils.sendOreoBroadcast.
                intent.setAction("com.mitatra.passenger.CreditUpdateBrodcast");
                sendBroadcast(intent);
                DeviceUtils.sendOreoBroadcast(activity, intent);
            }
        }
    }

    /**
     * Handles the add-card response. Only a "Success" type (any case) shows the card, stores it in
     * preferences with an empty card type, and swaps the add and edit links. Any other response
     * changes nothing.
     */
    private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            Logger.debug("Response: " + json);
            MessageModel messageModel = responseParser.getSuccessModel(json);

            if (messageModel != null) {

                if (messageModel.getType().equalsIgnoreCase("Success")) {
                    txtCardNumber.setText(getFormattedCardNo(cardDetailsModel
                            .getCardNumber()));

                    appPreferenceManager.setCardType("");
                    appPreferenceManager.setIsCardAvailable(true);
                    appPreferenceManager.setCreditCardNo(cardNumber);
                    appPreferenceManager.setFormattedCardNumber(cardNumber);

                    txtEditCard.setVisibility(View.VISIBLE);
                    txtCardNumber.setVisibility(View.VISIBLE);

                    txtAddCard.setVisibility(View.GONE);

                    String message = "";
                    // Messages are joined with commas, so ["Saved","Default"] becomes
                    // "Saved,Default" once the trailing comma is removed.
                    for (String msg : messageModel.getMessages()) {
                        message += msg + ",";
                    }

                    // drop the trailing separator
                    if (message.lastIndexOf(',') != -1) {
                        message = message.substring(0, message.lastIndexOf(','));

                    }

                    showDialog(message, "",true);
                }
            }

        }

    }

    /**
     * Starts the add-card request that takes a card type and nonce. AddCardDelegate handles its
     * result.
     */
    private void addCard(String cardNumber, String cardType, String nonce) {
        addCardApiCallAsyncTask = AsyncTaskForRequest.addCardApiTask(cardNumber, cardType, nonce, activity, new AddCardDelegate());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
    }

    /**
     * Limits the screen to card payment by hiding cash and wallet, selecting mode 2, and showing
     * the saved card or the add-card link.
     */
    private void setDefaultModeToCard() {
        rbtnCash.setVisibility(View.GONE);
        rbtnWallet.setVisibility(View.GONE);
        rbtnCard.setVisibility(View.VISIBLE);

        paymentModeSelected = 2;
        rbtnCash.setChecked(false);
        rbtnCard.setChecked(true);
        rbtnWallet.setChecked(false);

        txtAddCard.setClickable(true);
        txtEditCard.setClickable(true);
        txtWalletBalance.setVisibility(View.GONE);

        if (appPreferenceManager.getCreditCardNo() != null && appPreferenceManager
                .getCreditCardNo().length() > 0) {
            txtCardNumber.setText(getFormattedCardNo(appPreferenceManager
                    .getCreditCardNo()));
            txtCardNumber.setVisibility(View.VISIBLE);
            txtEditCard.setVisibility(View.VISIBLE);
            viewEditCard.setVisibility(View.VISIBLE);
        } else {
            txtAddCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ids "1" to "5", after trimming, set an image and label. Id "4" also changes the heading
     * to the service-type text, and any other id leaves the layout defaults.
     */
    private void setCarTypes(String carId) {
        if (carId.trim().equals("1")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_1);
            txtCarTypeValue
                    .setText(getString(R.string.cartype_1));
        } else if (carId.trim().equals("2")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_2);
            txtCarTypeValue
                    .setText(getString(R.string.cartype_2));

        } else if (carId.trim().equals("3")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_3);
            txtCarTypeValue
                    .setText(getString(R.string.cartype_3));

        } else if (carId.trim().equals("4")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_4);
            txtCarTypeValue
                    .setText(getString(R.string.cartype_4));

            txtCarType.setText(getString(R.string.service_type));

        } else if (carId.trim().equals("5")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_5);
            txtCarTypeValue
                    .setText(getString(R.string.cartype_5));
        }
    }

    /**
     * Shows the discounted fare from the last estimate. A fare of zero or less, judged on the
     * undiscounted figure, hides the fare views. The surge label is hidden first so a later
     * estimate without surge clears it, and is shown only for a rate above 1.
     */
    private void setChargesToTextView() {
        if (estimateFareWithOutDiscount <= 0.0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
            viewEstimateCharges.setVisibility(View.GONE);
        } else {
            txtSurgePrice.setVisibility(View.GONE);
            if (estimateFareResponseModel.isSurgePriceApplied() &&
                    estimateFareResponseModel.getSurgeRate() != null && estimateFareResponseModel.getSurgeRate() > 1) {
                txtSurgePrice.setVisibility(View.VISIBLE);
                txtSurgePrice.setText(String.format(activity.getString(R.string.x_surge_applied), "" + estimateFareResponseModel.getSurgeRate()));
            }

            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            viewEstimateCharges.setVisibility(View.VISIBLE);


            txtEstimatedCharges.setText(activity.getResources()
                    .getString(R.string.estimated_charges)
                    + ": "
                    + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
                    + CommonUtils.formatFigureToTwoPlaces(
                    estimateFareWithDiscount)
                    + "("
                    + getString(R.string.fare_calculator_approx)
                    + ")");
        }
    }

    /**
     * Mirrors the card reported by the estimate into preferences. genericBookCarAction checks the
     * stored number to decide whether card mode needs a card.
     */
    public void setCardDetailsInPreference(String cardNumber, String cardType) {
        appPreferenceManager.setCardType(cardType);
        appPreferenceManager.setIsCardAvailable(true);
        appPreferenceManager.setCreditCardNo(cardNumber);
        appPreferenceManager.setFormattedCardNumber(cardNumber);
    }

    /**
     * Clears the stored card when the estimate reports none, so card mode on the gateway used by
     * StripeBookCarAction then asks the passenger to add one.
     */
    public void resetCardDetailsFromprefernce() {
        appPreferenceManager.setCardType("");
        appPreferenceManager.setIsCardAvailable(false);
        appPreferenceManager.setCreditCardNo("");
        appPreferenceManager.setFormattedCardNumber("");
    }

    /**
     * Selects card mode (2). For the gateway tested first it shows the stored card or the add-card
     * link. INVISIBLE is used instead of GONE, so the hidden views keep their space.
     */
    void setUIForCardSelected() {
        paymentModeSelected = 2;
        rbtnCash.setChecked(false);
        rbtnCard.setChecked(true);
        rbtnWallet.setChecked(false);

        txtAddCard.setClickable(true);
        txtEditCard.setClickable(true);
        txtWalletBalance.setVisibility(View.GONE);

        if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
            if (appPreferenceManager.getCreditCardNo() != null && appPreferenceManager
                    .getCreditCardNo().length() > 0) {
                txtCardNumber.setText(getFormattedCardNo(appPreferenceManager
                        .getCreditCardNo()));
                txtCardNumber.setVisibility(View.VISIBLE);
                txtEditCard.setVisibility(View.VISIBLE);
                viewEditCard.setVisibility(View.VISIBLE);
                txtAddCard.setVisibility(View.INVISIBLE);
            } else {
                txtAddCard.setVisibility(View.VISIBLE);
                txtCardNumber.setVisibility(View.INVISIBLE);
                txtEditCard.setVisibility(View.INVISIBLE);
                viewEditCard.setVisibility(View.INVISIBLE);
                Logger.debug("Scrolling view ");
            }
        } else if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)
                || PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)) {
            txtCardNumber.setVisibility(View.INVISIBLE);
            txtEditCard.setVisibility(View.INVISIBLE);
            viewEditCard.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requires a non-empty address that is neither of the two placeholder strings, and both
     * coordinates non-zero. This is stricter than callEstimateFareApi: latitude 0.0 with longitude
     * 30.0 fails here but is still sent for an estimate.
     */
    private boolean isValidDestination() {
        return destinationAddress != null && !destinationAddress.equalsIgnoreCase("")
                && !destinationAddress.equalsIgnoreCase(getString(R.string.not_defined))
                && !destinationAddress.equalsIgnoreCase(getString(R.string.unknown_location))
                && destinationLat != 0.0 && destinationLong != 0.0;
    }

    /**
     * Saves a favourite. AddLocationApiCallResult shows it using the addLocationModel and isSource
     * fields set by the listener that opened the add dialog.
     */
    public void addLocation(AddLocationModel addLocationModel) {
        AddLocationApiTask(addLocationModel);
    }

    /**
     * The progress bar shows the wait text while the location is saved.
     */
    private void AddLocationApiTask(AddLocationModel addLocationModel) {
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.addLocationApiTask(activity,
                new AddLocationApiCallResult(), addLocationModel);
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    /**
     * The action string comes back through deleteLocationsApiResult. "source" updates the pickup
     * row, and any other value updates the destination row.
     */
    private void deleteLocationsApiCall(String locationId, String action) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.removeLocationsApiTask(activity, locationId,
                new deleteLocationsApiResult(action));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Handles the estimate response. A location-service message clears the destination. An unpaid
     * earlier trip on either of the two gateways starts the pending-payment flow and leaves the
     * fare fields unchanged. Otherwise the fare, promo and card fields are refreshed and shown.
     */
    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            Logger.debug("Estimate fare response Json" + json);

            if (json != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {

                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(
                                R.string.something_went_wrong));
                    }

                } else {

                    LocationServiceModel locationServiceModel = responseParser
                            .getLocationServiceResponseModel(json);
                    responseParser.setToShowErrorDialog(true);

                    if (locationServiceModel != null
                            && locationServiceModel.getMessage() != null
                            && !locationServiceModel.getMessage().equalsIgnoreCase("")) {

                        // Clearing the coordinates and display name means the next estimate is
                        // sent without a destination, and booking is blocked until a new
                        // destination is picked.
                        displayToastMessage(locationServiceModel.getMessage());
                        txtDestinationValue.setText("");
                        txtEstimatedCharges.setVisibility(View.GONE);
                        txtEstimatedChargesText.setVisibility(View.GONE);
                        viewEstimateCharges.setVisibility(View.GONE);
                        destinationLat = 0.0;
                        destinationLong = 0.0;
                        destinationAddress = "";
                        displayDestinationName = "";
                    } else {

                        estimateFareResponseModel = responseParser
                                .getEstimateFareResponseModel(json);

                        if (estimateFareResponseModel != null) {

                            if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)
                                    && !estimateFareResponseModel.isPaymentPaid()) {
                                callPendingPaymentApiTask();
                            } else if (PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)
                                    && !estimateFareResponseModel.isPaymentPaid()) {
                                callDirectPayOnlinePendingPaymentApiTask();
                            } else {
                                // These fields are what genericBookCarAction reads, so each
                                // successful estimate replaces the values from the previous one.
                                isPromoCodeApplied = estimateFareResponseModel.isPromoCodeApplied();
                                promoCodeId = estimateFareResponseModel.getPromoCodeId();
                                currencyValue = estimateFareResponseModel.getCurrency();
                                distanceInMeters = estimateFareResponseModel.getDistanceInMeters();

                                estimateFareWithDiscount = estimateFareResponseModel
                                        .getEstimateFareWithDiscount();
                                estimateFareWithOutDiscount = estimateFareResponseModel
                                        .getEstimateFareWithoutDiscount();

                                promoCodeModel = estimateFareResponseModel.getPromoCodeModel();
                                // Without a promo model the old discountAmount and promoCodeValue
                                // are kept.
                                if (promoCodeModel != null) {
                                    discountAmount = promoCodeModel.getDiscount();
                                    promoCodeValue = promoCodeModel.getPromoCode();
                                }

                                // Card state in preferences follows the server on every estimate,
                                // either stored or reset.
                                if (estimateFareResponseModel.isCardAvailable()) {
                                    String cardNumber = estimateFareResponseModel.getCardNumber();
                                    String cardType = estimateFareResponseModel.getCardType();
                                    txtCardNumber.setText(estimateFareResponseModel.getCardNumber());

                                    setCardDetailsInPreference(cardNumber, cardType);
                                } else {
                                    resetCardDetailsFromprefernce();
                                }

                                // The server decides whether a promo applies. Text that was typed
                                // but rejected shows the invalid-promo toast and is cleared, so
                                // the next estimate is sent without it.
                                if (isPromoCodeApplied) {
                                    applyPromocode();
                                } else if (!isPromoCodeApplied && !TextUtils
                                        .isEmpty(etPromoCode.getText().toString())) {
                                    displayLongToastMessage(activity.getString(R.string.invalid_promo_code));
                                    etPromoCode.setText("");
                                    setChargesToTextView();
                                } else {
                                    setChargesToTextView();
                                }
                            }

                        }
                    }
                }
            }
        }

    }

    /**
     * Treats the card as added when the message equals that exact text or the response says a card
     * is available. The number and type then go to the screen, to preferences and to mode 2.
     */
    private class AddCardDelegate implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            AddCardResponseModel addCardResponseModel = gson.fromJson(json,
                    AddCardResponseModel.class);

            if (addCardResponseModel != null) {

                if (addCardResponseModel.getMessage().equalsIgnoreCase(
                        "Card added successfully.") || addCardResponseModel.isCardAvailable()) {

                    cardDetailsModel = new CardDetailsModel();
                    cardDetailsModel.setCardNumber(addCardResponseModel
                            .getCardNumber());
                    cardDetailsModel.setCardType(addCardResponseModel.getCardType());

                    txtCardNumber.setText(getFormattedCardNo(cardDetailsModel
                            .getCardNumber()));

                    txtEditCard.setVisibility(View.VISIBLE);
                    txtCardNumber.setVisibility(View.VISIBLE);
                    txtAddCard.setVisibility(View.GONE);

                    paymentModeSelected = 2;

                    appPreferenceManager.setCardType(addCardResponseModel.getCardType());
                    appPreferenceManager.setIsCardAvailable(true);
                    appPreferenceManager.setCreditCardNo(addCardResponseModel.getCardNumber());
                    appPreferenceManager.setFormattedCardNumber(addCardResponseModel.getCardNumber());
                }
            }

        }
    }

    /**
     * Opens the card entry screen for result ADD_CARD_RESULT. Nothing happens until an estimate
     * has arrived, because the publishable key and current card number come from that response.
     * Any open two-button dialog is closed first.
     */
    private class AddCardListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (estimateFareResponseModel != null) {
                if (twoButtonActionDialog != null && twoButtonActionDialog
                        .isShowing()) {
                    twoButtonActionDialog.dismiss();
                }

                // When the response has no key, a fixed literal is written into the response
                // model, so later taps reuse it.
                if(TextUtils.isEmpty(estimateFareResponseModel.getPkKey())){

                    estimateFareResponseModel.setPkKey("pk_test_YOUR_PUBLISHABLE_KEY");

                }

                Intent intent = new Intent(activity, AddStripeCardActivity.class);
                intent.putExtra("ISCARD",true);
                intent.putExtra("cardNumber", estimateFareResponseModel.getCardNumber());
                intent.putExtra("STRIPE_PUBLISHABLE_KEY", estimateFareResponseModel.getPkKey());

                startActivityForResult(intent, AppConstants.ADD_CARD_RESULT);
            }
        }
    }

    /**
     * Parses the distance response. Top-level status ZERO_RESULTS or INVALID_REQUEST shows an
     * error, and so does a first element with no status or ZERO_RESULTS. Any exception, such as
     * empty rows, is swallowed, leaving the figures as they were.
     */
    private class RouteCalculateApiCallResult implements
            ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {

            Gson gson = new Gson();

            try {

                DistanceResponseModel responseModel = gson.fromJson(json,
                        DistanceResponseModel.class);

                if (responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS")
                        || responseModel.getStatus().equalsIgnoreCase(
                        "INVALID_REQUEST")) {

                    displayToastMessage(activity.getResources().getString(
                            R.string.error_occured));


                } else {

                    if (responseModel.getRows().get(0).getElements().get(0)
                            .getStatus() == null
                            || responseModel.getRows().get(0).getElements()
                            .get(0).getStatus()
                            .equalsIgnoreCase("ZERO_RESULTS")) {

                        displayToastMessage(activity.getResources().getString(
                                R.string.error_occured));

                    } else {

                        // Each pass adds element i's duration in minutes, so 600 and 300 seconds
                        // add 15. distanceInMts is read from element 0 on every pass.
                        for (int i = 0; i < responseModel.getRows().get(0)
                                .getElements().size(); i++) {

                            distanceInMts = responseModel.getRows().get(0)
                                    .getElements().get(0).getDistance()
                                    .getValue();
                            double durationInSeconds = responseModel.getRows()
                                    .get(0).getElements().get(i).getDuration()
                                    .getValue();

                            durationInMinute = durationInMinute
                                    + (durationInSeconds / 60);

                        }

                    }

                }

            } catch (Exception ex) {
            }
        }

    }

    /**
     * Drops the promo on this screen only, with no server call, and shows the undiscounted fare.
     * The cleared input means the next estimate goes without a promo.
     */
    private class RemovePromoCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPromoCode.setText("");
            txtPromoCodeValue.setText("");
            rltPromoCodeApplied.setVisibility(View.GONE);
            rltApplyPromoCode.setVisibility(View.VISIBLE);
            promoCodeValue = null;
            promoCodeId = null;

            isPromoCodeApplied = false;
            discountAmount = 0.0;

            setChargesToTextViewWithoutDiscount();
        }

    }

    /**
     * Starts the gateway-specific booking path.
     */
    private class BookingConfirmOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            bookCar();

        }

    }

    private class rbtnCashOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onCashFlowSelected();
        }

    }

    private class rbtnCardOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setUIForCardSelected();
        }
    }


    /**
     * A non-blank code triggers a new estimate, and the response decides whether it applies. Blank
     * input only shows a toast.
     */
    private class ApplyPromoCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (etPromoCode.getText() != null
                    && !etPromoCode.getText().toString().trim().equals("")) {
                callEstimateFareApi();
                hideKeyboard(rltApplyPromoCode);
            } else {
                displayToastMessage(getString(R.string.please_enter_promo_code));
            }
        }
    }

    /**
     * Opens the destination picker with the passenger's last known position and the pickup
     * details. The answer comes back in onActivityResult as RESULT_GET_DESTINATION.
     */
    private class DestinationSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity,
                    SelectLocationActivity.class);

            currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
            currentLong = ApplicationController.PASSENGER_CURRENT_LNG;
            // Only latitude is checked; when it is null both values become 0.0 before being put in
            // the intent.
            if (currentLat == null) {
                currentLong = 0.0;
                currentLat = 0.0;
            }

            i.putExtra("IS_DESTINATION", true);
            i.putExtra("IS_FROM_FARE_CALCULATOR", false);
            i.putExtra("latitude", currentLat);
            i.putExtra("longitude", currentLong);
            i.putExtra("pickup_latitude", pickUpLatitude);
            i.putExtra("pickup_longitude", pickUpLongitude);
            i.putExtra("pickup_place", pickUpPlace);
            activity.startActivityForResult(i,
                    AppConstants.RESULT_GET_DESTINATION);
        }
    }

    private class rbtnWalletOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Wallet mode is 3. genericBookCarAction refuses it while the balance is below the
            // fare to be charged.
            paymentModeSelected = 3;
            rbtnCash.setChecked(false);
            rbtnCard.setChecked(false);
            rbtnWallet.setChecked(true);

            txtAddCard.setClickable(true);
            txtEditCard.setClickable(true);
            txtAddCard.setVisibility(View.GONE);
            txtEditCard.setVisibility(View.GONE);
            viewEditCard.setVisibility(View.GONE);
            txtCardNumber.setVisibility(View.GONE);
            // The balance label is the only payment detail shown in wallet mode.
            txtWalletBalance.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reacts only to the "pending payment" message, starting the pending-payment request. Every
     * other message is ignored.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {

            if (message.equals("pending payment")) {
                callPendingPaymentApiTask();
            }
        }
    }

    /**
     * Opens the card list in selection mode, with SELECT_CARD_RESULT as the request code.
     */
    private class SelectCardsListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity, ManageOrSelectionCardsActivity.class);
            i.putExtra("IS_SELECT_CARDS", true);
            startActivityForResult(i, AppConstants.SELECT_CARD_RESULT);
        }
    }

    /**
     * Undoes a favourite after the delete call returns. The first server message is shown, the
     * row's icon goes back to the plain marker, and its id is cleared so the next tap adds instead
     * of deletes.
     */
    private class deleteLocationsApiResult implements
            ApiCallAsyncTaskDelegate {

        String action;

        deleteLocationsApiResult(String action) {
            this.action = action;
        }

        public void apiCallResult(String json) {

            MessageModel messageModel = responseParser.getSuccessModel(json);

            if (messageModel != null) {
                Toast.makeText(activity, messageModel.getMessages()[0], Toast.LENGTH_LONG).show();

                if (action.equalsIgnoreCase("source")) {
                    pickupLocationId = "";
                    txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav_top, 0, 0, 0);
                    txtPickupValue.setText(pickUpPlace);
                } else {
                    destinationLocationId = "";
                    txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav_top, 0, 0, 0);
                    // The destination text is restored from destinationPlace, which nothing in
                    // this class assigns.
                    txtDestinationValue.setText(destinationPlace);
                }
            }
        }
    }

    /**
     * Shows the saved favourite location once the add-location call returns.
     */
    private class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {
        public void apiCallResult(String json) {

            AddLocationResponseModel addLocationResponseModel = responseParser.getAddLocationResponseModel(json);
            if (addLocationResponseModel != null) {
                // isSource was set by the listener that opened the add dialog, and decides which
                // row shows the saved nickname and stores the new id.
                if (isSource) {
                    txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
                    txtPickupValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                    pickupLocationId = addLocationResponseModel.getFavouriteLocationsId();
                } else {
                    txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
                    txtDestinationValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                    destinationLocationId = addLocationResponseModel.getFavouriteLocationsId();
                }

            }

        }
    }

    /**
     * Toggles the pickup favourite. A stored id means delete, otherwise the add dialog opens with
     * the pickup address and coordinates.
     */
    private class addSourceLocationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (pickupLocationId != null && pickupLocationId.length() > 0) {
                deleteLocationsApiCall(pickupLocationId, "source");
            } else {
                addLocationModel = new AddLocationModel();
                addLocationModel.setFavouriteAddress(pickUpPlace);
                addLocationModel.setFavouriteLatitude(pickUpLatitude);
                addLocationModel.setFavouriteLongitude(pickUpLongitude);
                addLocationModel.setFavouritePlaceId("");
                isSource = true;
                addUpdateLocationDialog = new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
                addUpdateLocationDialog.show();
            }
        }
    }

    /**
     * Toggles the destination favourite once isValidDestination passes. A stored id means delete,
     * otherwise the add dialog opens with the destination data.
     */
    private class addDestinationLocationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (!isValidDestination()) {
                CommonUtils.showToast(activity, getString(R.string.please_select_destination_location));
            } else if (destinationLocationId != null && destinationLocationId.length() > 0) {
                deleteLocationsApiCall(destinationLocationId, "destination");
            } else {
                addLocationModel = new AddLocationModel();
                addLocationModel.setFavouriteAddress(destinationAddress);
                addLocationModel.setFavouriteLatitude(destinationLat);
                addLocationModel.setFavouriteLongitude(destinationLong);
                addLocationModel.setFavouritePlaceId("");
                isSource = false;
                addUpdateLocationDialog = new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
                addUpdateLocationDialog.show();

            }
        }
    }

    private class rbtnSelfOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            manageViewForSelectedPerson(true);
        }
    }

    /**
     * A missing DISPLAY_NAME extra gives null, which TextUtils.isEmpty treats as empty, so booking
     * stays blocked.
     */
    private void setDisplayName(Intent data) {
        displayDestinationName = data
                .getStringExtra("DISPLAY_NAME");
    }

    /**
     * Choosing self hides and clears the contact fields. Choosing someone else shows them, and
     * genericBookCarAction then validates and sends them.
     */
    private void manageViewForSelectedPerson(boolean isSelfSelected) {

        if (isSelfSelected) {
            isOtherPersonRide = false;
            rbtnSelf.setChecked(true);
            rbtnOther.setChecked(false);
            rltLayoutOtherContactDetails.setVisibility(View.GONE);
            resetOthersContactDetails();
        } else {
            isOtherPersonRide = true;
            rbtnSelf.setChecked(false);
            rbtnOther.setChecked(true);
            rltLayoutOtherContactDetails.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The contact provider reports HAS_PHONE_NUMBER as "1" when the contact has a number.
     */
    private boolean isPhoneNumberExists(String hasPhoneNumber) {
        return hasPhoneNumber.equalsIgnoreCase("1");
    }

    /**
     * Reads every phone row of the contact and keeps the last, so a contact with two numbers
     * returns the second. Returns "" when the contact has no number.
     */
    private String getPhoneNumber(String contactId, String hasPhoneNumber) {
        String phoneNumber = "";
        if (isPhoneNumberExists(hasPhoneNumber)) {
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null);

            while (phones.moveToNext()) {

                phoneNumber = phones.getString(
                        phones.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
            }

            phones.close();
        }
        return phoneNumber;
    }

    /**
     * Same rule as getPhoneNumber: the last email row wins, and "" is returned when there is none
     * or the id is empty.
     */
    private String getEmailId(String contactId) {
        String emailAddress = "";

        if (!TextUtils.isEmpty(contactId)) {
            Cursor emails = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null);

            while (emails.moveToNext()) {

                emailAddress = emails.getString(
                        emails.getColumnIndex(
                                ContactsContract.CommonDataKinds.Email.DATA));
            }

            emails.close();
        }

        return emailAddress;
    }

    /**
     * Copies the confirmed contact into the form and closes the confirm dialog, so it needs
     * othersTripContactDialog set by showConfirmDialog.
     */
    private void setOthersContactDetails(OthersContactModel othersContactDetails) {
        manageViewForSelectedPerson(false);
        etOthersNameValue.setText(othersContactDetails.getContactName());
        etOthersPhoneNumberValue.setText(othersContactDetails.getContactNumber());
        etOthersEmailIdValue.setText(othersContactDetails.getEmailId());
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(
                othersContactDetails
                        .getCountryCode(), activity));
        othersTripContactDialog.dismiss();
    }

    /**
     * Default code from the app settings, or "+255" when it is empty. An Arabic device locale
     * converts the country list before the adapter is built.
     */
    private void setCountryCodeToSpinner() {

        String defaultCountryCode = CommonUtils.getSettingsApiModel(
                new AppPreferenceManager(activity).getAppSettingsData())
                .getCountryCode();

        String[] countryList = activity.getResources().getStringArray(
                R.array.array_country_code);

        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            countryList = CommonUtils.getInstance().getCountryListInArabic(countryList);
        }

        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(
                activity, countryList);
        spnCountryCode.setAdapter(countryCodeAdapter);
        if (!TextUtils.isEmpty(defaultCountryCode)) {
            spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(defaultCountryCode, activity));

        } else {
            spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition("+255", activity));
        }
    }

    /**
     * The dialog cannot be cancelled, so the passenger must answer through
     * ContactConfirmationDelegate.
     */
    private void showConfirmDialog(OthersContactModel othersContactModel) {
        othersTripContactDialog = new ConfirmOthersTripContactDialog(activity,
                othersContactModel,
                new ContactConfirmationDelegate(othersContactModel));
        othersTripContactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        othersTripContactDialog.setCancelable(false);
        othersTripContactDialog.show();
    }


    /**
     * Switches the form to another person first. On API 23 and later, without permission 123 the
     * request goes to permissionUtil and no picker opens on this tap.
     */
    private class rbtnOtherOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            manageViewForSelectedPerson(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(activity,
                        permissionUtil.getPermissionName(123))
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionUtil.checkSelfPermission(activity,
                            permissionUtil.getPermissionName(123),
                            123);

                } else {

                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, AppConstants.PICK_CONTACT);
                }

            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, AppConstants.PICK_CONTACT);
            }
        }
    }

    /**
     * Handles the contact-confirm answer. Null returns the form to riding self. Otherwise all
     * whitespace is stripped from the number, so "98 76 54" becomes "987654", before the form is
     * filled.
     */
    public class ContactConfirmationDelegate implements
            OthersContactConfirmationInterface {

        OthersContactModel othersContactModel;

        public ContactConfirmationDelegate(
                OthersContactModel othersContactModel) {
            this.othersContactModel = othersContactModel;
        }

        @Override
        public void setContactDetails(OthersContactModel othersContactModel) {

            if (othersContactModel == null) {
                manageViewForSelectedPerson(true);
            } else {
                String contactNo = othersContactModel.getContactNumber();
                contactNo = contactNo.replaceAll("\\s+", "");
                othersContactModel.setContactNumber(contactNo);
                if (othersContactModel != null) {
                    setOthersContactDetails(othersContactModel);
                }
            }
        }
    }

    /**
     * Empties the contact fields and puts the country code back to "+255".
     */
    private void resetOthersContactDetails() {
        etOthersNameValue.setText("");
        etOthersPhoneNumberValue.setText("");
        etOthersEmailIdValue.setText("");
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition("+255", activity));
    }

    /**
     * The country code sent is the spinner item's toString value.
     */
    private void sendOthersContactDetails() {

        if (isOtherPersonRide) {
            String name = etOthersNameValue.getText().toString().trim();
            String countryCode = spnCountryCode.getSelectedItem().toString();
            String phoneNumber = etOthersPhoneNumberValue.getText().toString().trim();
            String emailId = etOthersEmailIdValue.getText().toString().trim();

            bookACarModel.setOtherPersonName(name);
            bookACarModel.setOtherPersonPhoneNumberCode(countryCode);
            bookACarModel.setOtherPersonPhoneNumber(phoneNumber);
            bookACarModel.setOtherPersonEmail(emailId);
        }
    }

    /**
     * Checks run in order and the first failure shows a dialog. The name is required, the phone is
     * required with at least 7 characters ("123456" fails), and the email is optional but must
     * pass ValidationRule and hold no spaces.
     */
    private boolean verifyingOthersContactDetails() {
        boolean isValid = false;
        String name = etOthersNameValue.getText().toString().trim();
        spnCountryCode.getSelectedItem().toString();
        String phoneNumber = etOthersPhoneNumberValue.getText().toString().trim();
        String emailId = etOthersEmailIdValue.getText().toString().trim();

        ValidationRule rule = new ValidationRule();

        if (name.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_name), "", true);
        } else if (phoneNumber.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_mobile), "", true);
        } else if (phoneNumber.length() < 7) {
            showDialog(activity.getResources().getString(R.string.invalid_mobile), "", true);
        } else if (!emailId.equalsIgnoreCase("") && !TextUtils.isEmpty(emailId) && !rule.isValidEmail(emailId)) {
            showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
        } else if (!emailId.equalsIgnoreCase("") && !TextUtils.isEmpty(emailId) && emailId.contains(" ")) {
            showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Pending-payment request for the other gateway, with a progress bar.
     * DirectPayOnlinePendingPaymentApiCallResult handles the result.
     */
    public void callDirectPayOnlinePendingPaymentApiTask() {

        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest
                    .getDirectPayOnlinePendingPaymentApiTask(activity,
                            new DirectPayOnlinePendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }

    }

    /**
     * Unlike PendingPaymentApiCallResult, this needs only the pending-payment details. A tour id
     * of "-1" or an empty one leaves the screen open with no message.
     */
    private class DirectPayOnlinePendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(
                        R.string.something_went_wrong));
            } else {
                DirectPayOnlinePendingPaymentResponseModel pendingPaymentDetailsModel = responseParser
                        .getDirectPayOnlinePendingPaymentResponseModel(json);

                if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel
                        .getPendingPaymentDetails() != null) {

                    if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails()
                            .getTourId()) && !pendingPaymentDetailsModel.getPendingPaymentDetails()
                            .getTourId().trim().equals("-1")) {
                        goToDirectPayOnlinePendingPayment(json);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }

            }
        }

    }

    /**
     * Same stack handling as goToPendingPayment, but opens this gateway's pending-payment screen.
     */
    private void goToDirectPayOnlinePendingPayment(String json) {
        if (activity != null) {
            ApplicationController.getActivityStack().remove(activity);
            clearActivityStack();
        }

        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", json);
        switchToActivity(activity, DirectPayOnlinePendingPaymentActivity.class, bundle);

    }


}
