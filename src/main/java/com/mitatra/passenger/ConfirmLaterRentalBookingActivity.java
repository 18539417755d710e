/*
 * Confirms a scheduled rental ride before it is booked. onCreate reads the pickup, destination,
 * car type and rental package from the launching intent and shows them, then requests a fare
 * estimate at once. That estimate's response sets the shown charges, the promo state and the
 * saved-card preferences. For two gateways it may instead open a pending-payment screen when the
 * passenger has an unpaid ride. Pressing confirm checks the payment mode, pickup time, wallet
 * balance and contact details, then fills a BookACarModel and posts it only after a yes/no dialog,
 * plus a second dialog under surge pricing. Results from the destination picker, contact picker,
 * card screen and credit refresh come back through onActivityResult and update the same shared
 * fields.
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
import com.mitatra.dialogs.RentalDateTimeDialog;
import com.mitatra.dialogs.TwoButtonActionDialog;
import com.mitatra.model.AddLocationModel;
import com.mitatra.model.AddLocationResponseModel;
import com.mitatra.model.AppSettingsModel;
import com.mitatra.model.BookACarModel;
import com.mitatra.model.BookingResponseModel;
import com.mitatra.model.CardDetailsModel;
import com.mitatra.model.ClientTokenModelResponse;
import com.mitatra.model.CreditModel;
import com.mitatra.model.DirectPayOnlinePendingPaymentResponseModel;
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
import com.mitatra.model.RentalFareDetailsModel;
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
import com.mitatra.utils.DateUtils;
import com.mitatra.utils.DeviceUtils;
import com.mitatra.utils.Logger;
import com.mitatra.utils.PaymentGatewayUtils;
import com.mitatra.utils.ValidationRule;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Screen state lives in fields shared by click listeners and asynchronous API callbacks. The
 * callbacks run later than the code that starts them, so estimateFareResponseModel is null until
 * the first estimate arrives. Until then the date-time field and the add-card links do nothing
 * when tapped.
 */
public class ConfirmLaterRentalBookingActivity extends AbstractFragmentActivity implements AppConstants {

    private Activity activity;

    private Bundle bundle;
    private Double receiverLat, receiverLng;
    private EditText etDateTime, etOthersPhoneNumberValue, etOthersNameValue, etOthersEmailIdValue, etPromoCode;
    private ApiCallAsyncTask tokenApiCallAsyncTask, apiCallAsyncTaskEstimateFare, bookACarApiCallAsyncTask,
            apiCallAsyncTaskCalculateRoute;
    private View view, viewEditCard, viewEstimateCharges;
    private RelativeLayout rltApplyPromoCode, rltPromoCodeApplied, rltLayoutOtherContactDetails;
    private LinearLayout lnLayoutDestination;
    private Button btnApplyPromoCode, btnConfirm;
    private ImageView imgRemovePromoCode, imgCarType;
    private Spinner spnCountryCode;
    private RadioButton rbtnCard, rbtnCash, rbtnWallet, rbtnSelf, rbtnOther;

    private PermissionUtil permissionUtil;

    private CardDetailsModel cardDetailsModel, preBookingCardDetailsModel;
    private ClientTokenModelResponse clientTokenModelResponse;
    private EstimateFareResponseModel estimateFareResponseModel;
    private AppSettingsModel appSettingsModel;
    private BookACarModel bookACarModel;
    private DecimalFormat decimalFormat;
    private NumberFormat formatter;
    private TextView txtDestinationValue, txtDestination, txtPickup, txtEstimatedCharges,
            txtPromoCode, txtPromoCodeValue, txtPromoCodeDiscount, txtWalletBalance, txtEstimatedChargesText,
            txtCardNumber, txtAddCard, txtEditCard, txtCarType, txtCarTypeValue, txtPickupValue, txtSurgePrice, txtPkgDes, txtPkgDesVal,
            txtAddTimeVal, txtAddChargeVal;


    /**
     * The route callback fills distanceInMts and adds to durationInMinute, and calculateRoute
     * resets the totals before each request. distanceInMeters comes from the estimate response
     * instead, and only that value is sent with a rental booking.
     */
    private double distanceInMts, durationInMinute, distanceInMeters, distanceInKM,
            totalFare, totalFareWithDiscount, walletBalance;


    private String carId, pickUpPlace, pickupLocationId, destinationLocationId, destinationPlace, cardNumber,
            destinationAddress, validTillMonth, validTillYear, cardCVV, stripeToken, currencyValue,
            pickLocationJson, destLocationJson, promoCodeId, promoCodeValue, dateTimeVal, rentalFareId, userCreditCardDetailsId;

    /**
     * Payment mode sent as the booking payment type: 1 for cash (onCashFlowSelected), 2 for card
     * (setUIForCardSelected or a returned card), 3 for wallet (the wallet radio listener).
     */
    private int paymentModeSelected;

    /**
     * isPromoCodeApplied mirrors the last estimate response or is cleared by the remove-promo
     * listener. isOtherPersonRide is set only by manageViewForSelectedPerson.
     */
    private boolean isPromoCodeApplied, isOtherPersonRide, isPaymentPaid;

    /**
     * Both values come from the estimate response. The booking wallet check uses the discounted
     * value when a promo is applied, but the rental booking sends the undiscounted value as its
     * charges.
     */
    private double estimateFareWithOutDiscount, estimateFareWithDiscount;

    private double estimateChargesWithoutPromo;

    private Double currentLat, currentLong, pickUpLatitude, pickUpLongitude;

    private Double driverLat = 0.0;

    private RentalFareDetailsModel rentalFareDetailModel;

    private Double driverLng = 0.0;

    /**
     * A destination with both coordinates at 0.0 counts as "no destination" in
     * callEstimateFareApi. The estimate callback resets both to 0.0 when the server rejects the
     * location.
     */
    private Double destinationLat = 0.0;

    private Double destinationLong = 0.0;

    private PromoCodeModel promoCodeModel;

    private PromoCodeResponseModel promoCodeResponseModel;

    /**
     * The promo's discount as returned by the estimate. applyPromocode shows it as an amount or a
     * percentage, and genericBookCarAction sends it with the promo id.
     */
    private double discountAmount = 0.0;

    private boolean isFixedFare = false;

    private AddLocationModel addLocationModel;

    private OthersContactModel othersContactModel;

    private AddUpdateLocationDialog addUpdateLocationDialog;

    private PreBookingResponseModel prebookingResponseModel;

    private TwoButtonActionDialog twoButtonActionDialog;

    private ConfirmOthersTripContactDialog othersTripContactDialog;

    private String nonce = "";
    private boolean isOldCard = true;

    /**
     * Tells AddLocationApiCallResult which label to update after a favourite is saved: true for
     * the pickup, false for the destination. The two add-favourite listeners set it just before
     * they open the dialog.
     */
    private boolean isSource = true;
    private boolean isDestination = false;

    /**
     * Display names come from the intent, and the destination name is replaced by the destination
     * picker's result. A booking is refused while the source name is empty.
     */
    private String displaySourceName = "";

    private String displayDestinationName = "";


    /**
     * The order of these calls matters. initUI must bind the views before anything touches them,
     * and getIntentData must fill the location and car fields before setData shows them and
     * callEstimateFareApi sends them. onCashFlowSelected makes cash the default mode, and
     * manageViewForSelectedPerson(true) starts with the other-person section hidden and cleared.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_later_rental_booking);
        activity = this;
        // US symbols keep "." as the decimal separator in decimalFormat whatever the device locale
        // is.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormat = new DecimalFormat("0.00", otherSymbols);
        formatter = ApplicationController.getNumberFormatter();
        permissionUtil = new PermissionUtil();
        initUI();
        onCashFlowSelected();
        manageViewForSelectedPerson(true);
        setCountryCodeToSpinner();
        setListeners();
        getIntentData();
        setData();
        setStatusBar();
        callEstimateFareApi();
    }

    private void setListeners() {
        // The three destination views each get their own listener instance, but all of them open
        // the same location picker.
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
        etDateTime.setOnClickListener(new dateTimeInputListener());
        rbtnSelf.setOnClickListener(new rbtnSelfOnClickListener());
        rbtnOther.setOnClickListener(new rbtnOtherOnClickListener());
    }

    /**
     * Fills the static parts of the screen from fields set by getIntentData. A favourite-location
     * JSON for pickup or destination overrides the plain address text with a bold nickname plus
     * address, and records the favourite id. The add-favourite listeners then delete that
     * favourite instead of adding a new one.
     */
    private void setData() {
        if (!TextUtils.isEmpty(carId)) {
            setCarTypes(carId);
        }
        txtPickupValue.setText(pickUpPlace);

        if (!TextUtils.isEmpty(destinationAddress)) {
            txtDestinationValue.setText(destinationAddress);
        }

        // Under these two gateways the card add and edit links are hidden and disabled for good.
        // Under any other gateway they only become clickable; their visibility stays as
        // onCashFlowSelected left it until card mode is chosen.
        if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity) ||
                PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)) {
            txtAddCard.setClickable(false);
            txtEditCard.setClickable(false);
            txtAddCard.setVisibility(View.GONE);
            txtEditCard.setVisibility(View.GONE);
        } else {
            txtAddCard.setClickable(true);
            txtEditCard.setClickable(true);
        }

        // A null or empty stored credit balance gives a wallet balance of 0. Otherwise the stored
        // string is parsed and rounded with CommonUtils before display and before the booking
        // wallet check.
        if (appPreferenceManager.getCreditBalance() != null && !appPreferenceManager.getCreditBalance().equalsIgnoreCase("")) {
            walletBalance = Double.parseDouble(appPreferenceManager.getCreditBalance());
            walletBalance = CommonUtils.getInstance().getRoundOffValue(walletBalance);
        } else {
            walletBalance = 0;
        }

        if (pickLocationJson != null && pickLocationJson.length() > 0) {
            Gson gson = new Gson();
            FavouriteLocationModel addLocationModel = gson.fromJson(pickLocationJson, FavouriteLocationModel.class);
            txtPickupValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel.getFavouriteAddress()));
            txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
            pickupLocationId = addLocationModel.getFavouriteLocationsId();
        }

        if (destLocationJson != null && destLocationJson.length() > 0) {
            Gson gson = new Gson();
            FavouriteLocationModel addLocationModel = gson.fromJson(destLocationJson, FavouriteLocationModel.class);
            txtDestinationValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel.getFavouriteAddress()));
            txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
            destinationLocationId = addLocationModel.getFavouriteLocationsId();
        }

        // Shows the trimmed currency symbol, a space and the rounded balance. The label stays
        // hidden until wallet mode is chosen.
        txtWalletBalance.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " +
                CommonUtils.getInstance().getRoundOffValue(walletBalance));
        txtWalletBalance.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Builds and sends the fare estimate request. It is called from onCreate, after a new
     * destination is picked, and when a promo code is applied, so every change to these inputs
     * asks the server again. The promo text is sent trimmed, or as an empty string.
     * EstimateFareApiCallResult handles the reply and updates every fare and promo field.
     */
    private void callEstimateFareApi() {
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {
            estimateFareRequestModel.setPromoCode(etPromoCode.getText().toString().trim());
        } else {
            estimateFareRequestModel.setPromoCode("");
        }
        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLatitude));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLongitude));

        // Both coordinates must be zero to count as "no destination". Then the literal "0.0" is
        // sent and isDestination false is passed to the task; any other pair is sent as given and
        // marks isDestination true.
        if (destinationLat == 0.0 && destinationLong == 0.0) {
            isDestination = false;
            estimateFareRequestModel.setdLatitude("0.0");
            estimateFareRequestModel.setdLongitude("0.0");
        } else {
            estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
            estimateFareRequestModel.setdLongitude(String.valueOf(destinationLong));
            isDestination = true;
        }

        // A non-empty rental fare id turns the estimate into a rental estimate. The same id later
        // marks the booking as a rental in genericBookCarAction.
        if (!TextUtils.isEmpty(rentalFareId)) {
            estimateFareRequestModel.setRental(true);
            estimateFareRequestModel.setRentalFareId(rentalFareId);
        }
        apiCallAsyncTaskEstimateFare = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel, activity,
                new EstimateFareApiCallResult(), isDestination);
        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);
    }

    /**
     * Sets cash mode (1), checks only the cash radio, and hides every card and wallet widget. It
     * runs at start-up and from the cash radio listener.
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
     * The caller must put pickup and destination coordinates in the extras as strings, because
     * Double.valueOf parses them and throws on a missing or non-numeric value. Driver and
     * current-location values are read as doubles with a default of 0.0.
     */
    @SuppressWarnings("Deprecation")
    private void getIntentData() {
        bundle = getIntent().getExtras();
        pickUpPlace = bundle.getString("pickUpPlace");
        pickUpLatitude = Double.valueOf(bundle.getString("pickUpLatitude"));
        pickUpLongitude = Double.valueOf(bundle.getString("pickUpLongitude"));
        driverLat = bundle.getDouble("driverLocationLat", 0.0);
        driverLng = bundle.getDouble("driverLocationLng", 0.0);
        currentLat = bundle.getDouble("currentLatForDestScreen", 0.0);
        currentLong = bundle.getDouble("currentLngForDestScreen", 0.0);
        carId = bundle.getString("carId");
        pickLocationJson = bundle.getString("PickupLocationJson");
        destLocationJson = bundle.getString("DestLocationJson");
        destinationAddress = bundle.getString("destinationPlace");
        destinationLat = Double.valueOf(bundle.getString("destinationLatitude"));
        destinationLong = Double.valueOf(bundle.getString("destinationLongitude"));
        destinationLong = Double.valueOf(bundle.getString("destinationLongitude"));
        displaySourceName = bundle.getString("DISPLAY_SOURCE_NAME");
        displayDestinationName = bundle.getString("DISPLAY_DESTINATION_NAME");

        // The package JSON is parsed with Gson. A missing extra gives a null model, and the
        // package labels then keep their layout text.
        rentalFareId = bundle.getString("RENTAL_FARE_ID");
        String packageDetails = bundle.getString("RENTAL_FARE_DETAIL_MODEL");
        Gson gson = new Gson();
        rentalFareDetailModel = gson.fromJson(packageDetails, RentalFareDetailsModel.class);

        if (rentalFareDetailModel != null) {
            setRentalPackageDetails();
        }
    }

    /**
     * super.initUI runs first because txtHeader, txtNotificationCount and typefaceSemiBold come
     * from the base activity. The estimate block, the applied-promo row, the card number and the
     * wallet balance start hidden; later estimate results and payment-mode changes show them.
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
        etDateTime = (EditText) findViewById(R.id.et_date_time_value);
        txtWalletBalance = (TextView) findViewById(R.id.txt_wallet_balance);
        txtWalletBalance.setVisibility(View.GONE);
        viewEditCard = findViewById(R.id.view_line_below_edit);
        viewEstimateCharges = findViewById(R.id.view_line_below_estimated_charges);
        viewEditCard.setVisibility(View.GONE);
        viewEstimateCharges.setVisibility(View.GONE);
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
        txtCardNumber.setVisibility(View.GONE);
        txtEditCard = (TextView) findViewById(R.id.txt_edit_card);
        rbtnCard = (RadioButton) findViewById(R.id.rb_card);
        rbtnCash = (RadioButton) findViewById(R.id.rb_cash);
        rbtnWallet = (RadioButton) findViewById(R.id.rb_wallet);
        rbtnSelf = (RadioButton) findViewById(R.id.rb_self);
        rbtnOther = (RadioButton) findViewById(R.id.rb_other);
        rltLayoutOtherContactDetails = (RelativeLayout) findViewById(R.id.rlt_layout_other_contact_details);
        etOthersPhoneNumberValue = (EditText) findViewById(R.id.et_other_phone_number_value);
        etOthersNameValue = (EditText) findViewById(R.id.et_other_name_value);
        etOthersEmailIdValue = (EditText) findViewById(R.id.et_other_email_value);
        spnCountryCode = (Spinner) findViewById(R.id.spn_country_code);
        txtHeader.setText(activity.getResources().getString(R.string.confirm_booking));
        txtNotificationCount.setVisibility(View.GONE);
        txtEstimatedCharges.setVisibility(View.GONE);
        txtEstimatedChargesText.setVisibility(View.GONE);
        txtSurgePrice = (TextView) findViewById(R.id.txt_surge_price);
        txtPkgDes = (TextView) findViewById(R.id.txt_pkg_desc);
        txtAddTimeVal = (TextView) findViewById(R.id.txt_add_time_value);
        txtAddChargeVal = (TextView) findViewById(R.id.txt_add_dis_value);
        txtPkgDesVal = (TextView) findViewById(R.id.txt_pkg_desc_value);
        btnConfirm.setTypeface(typefaceSemiBold);
        btnApplyPromoCode.setTypeface(typefaceSemiBold);
    }

    /**
     * Receives the destination picker's result. The coordinates and address are stored before the
     * comparison. A new estimate is requested only when the address string differs exactly from
     * the pickup text; an identical address shows a cancelable dialog and blanks the destination
     * label.
     */
    public void setDestination(Double destLat, Double destLong, String destAddress) {
        destinationLat = destLat;
        destinationLong = destLong;
        destinationAddress = destAddress;

        if (pickUpPlace != null && pickUpPlace.equals(destinationAddress)) {
            showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
            txtDestinationValue.setText("");
        } else {
            txtDestinationValue.setText(destinationAddress);
            callEstimateFareApi();
        }
    }

    /**
     * Clears the running totals, then asks for the route between pickup and destination.
     * RouteCalculateApiCallResult adds to durationInMinute rather than replacing it, so the reset
     * keeps repeated requests from summing.
     */
    private void calculateEstimatedCharges() {
        totalFare = 0.0;
        distanceInKM = 0.0;
        durationInMinute = 0.0;
        distanceInKM = 0.0;
        totalFare = 0.0;
        calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat, destinationLong);
    }

    /**
     * Starts the distance request with the given source and destination. The answer arrives
     * asynchronously in RouteCalculateApiCallResult.
     */
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
        distanceInKM = 0.0;
        totalFare = 0.0;
        totalFareWithDiscount = 0.0;
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat,
                calcRouteDestLng, activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    /**
     * Reads the application-wide number formatter again each time the screen comes back to the
     * foreground, so the field matches what ApplicationController currently returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        formatter = ApplicationController.getNumberFormatter();
    }

    /**
     * Used after a promo is removed, so it shows the fare without discount. A value of zero or
     * less hides the estimate text, its caption and its divider. Otherwise it shows the label, the
     * trimmed currency symbol, the figure formatted to two places and the approximate marker.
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
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + ": " +
                    CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                    CommonUtils.formatter(CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount))
                    + "(" + getString(R.string.fare_calculator_approx) + ")");
        }
    }

    /**
     * Call booking Api
     */
    private void bookCar() {
        // Chooses the booking path by the configured payment gateway. When none of the three
        // checks matches, pressing confirm does nothing.
        if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
            StripeBookCarAction();
        } else if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
            CCAvenueBookCarAction();
        } else if (PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)) {
            DirectPayOnlineBookCarAction();
        }
    }

    /**
     * Each gateway passes its own id to the booking model. Only this path requires a saved card
     * when card mode is chosen.
     */
    private void StripeBookCarAction() {
        genericBookCarAction(true, 1);
    }

    private void CCAvenueBookCarAction() {
        genericBookCarAction(false, 2);
    }

    private void DirectPayOnlineBookCarAction() {
        genericBookCarAction(false, 3);
    }

    /**
     * Checks run in a fixed order and the first failure stops the booking: a saved card is
     * required only when the card is mandatory (Stripe) and card mode is chosen; then a pickup
     * time, then enough wallet balance for the fare to be charged (balance 40.00 against a fare of
     * 45.50 is refused), then a pickup display name.
     */
    private void genericBookCarAction(Boolean isCardMandatory, int paymentGatewayId) {
        // When a card is needed and none is saved, the dialog's OK button opens the card screen
        // through AddCardListener, and Cancel only closes the dialog.
        if (isCardMandatory && paymentModeSelected == 2 && TextUtils.isEmpty(appPreferenceManager.getCreditCardNo())) {
            showActionDialog(getString(R.string.add_card_msg), true, getString(R.string.ok), getString(R.string.cancel),
                    new AddCardListener(), new cancelDialogListener());
        } else if (TextUtils.isEmpty(dateTimeVal)) {
            displayToastMessage(getString(R.string.enter_time));
        } else if (paymentModeSelected == 3 && walletBalance < (isPromoCodeApplied ? estimateFareWithDiscount : estimateFareWithOutDiscount)) {
            displayToastMessage(getString(R.string.low_credit_wallet_msg));
        } else if (TextUtils.isEmpty(displaySourceName)) {
            displayToastMessage(getString(R.string.please_select_pickup_location));
        } else {
            // A new model is built on every confirm press, so values from an earlier attempt that
            // failed validation are not carried over.
            bookACarModel = new BookACarModel();
            bookACarModel.setRideLater(true);
            bookACarModel.setRideLaterPickupTimeLogs(dateTimeVal);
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
            // Promo fields are set only when the last estimate carried a promo id. Otherwise the
            // model keeps its defaults and no discount is sent.
            if (estimateFareResponseModel != null && estimateFareResponseModel.getPromoCodeId() != null) {
                bookACarModel.setPromoCodeApplied(isPromoCodeApplied);
                bookACarModel.setPromoCodeId(promoCodeId);
                bookACarModel.setPromoDiscount(discountAmount);
            }
            bookACarModel.setDestinationFavouriteLocationsId(destinationLocationId);
            bookACarModel.setPickupFavouriteLocationsId(pickupLocationId);
            bookACarModel.setDisplaySourceName(displaySourceName);
            bookACarModel.setDisplayDestinationName(displayDestinationName);
            bookACarModel.setOtherPersonRide(isOtherPersonRide);
            // Contact validation runs after the trip fields are filled. On failure,
            // verifyingOthersContactDetails has already shown its own dialog, and the method
            // returns before any confirmation.
            if (isOtherPersonRide) {
                if (verifyingOthersContactDetails()) {
                    sendOthersContactDetails();
                } else {
                    return;
                }
            }

            // The confirmation dialog, and through it the booking call, is reached only inside
            // this rental branch. Charges are sent as the undiscounted estimate formatted to two
            // places, with the estimate's distance in meters.
            if (!TextUtils.isEmpty(rentalFareId)) {
                bookACarModel.setRental(true);
                bookACarModel.setRentalFareId(rentalFareId);
                String distance = "";
                // If formatting throws, the exception is ignored and distance stays an empty
                // string, so an empty trip distance is stored below.
                try {
                    bookACarModel.setCharges("" + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
                    distance = CommonUtils.formatFigureToTwoPlaces(distanceInMeters);
                    bookACarModel.setDistance("" + distance);
                } catch (Exception e) {
                }

                // Saves the same distance string to preferences that the booking model carries.
                appPreferenceManager.setTripDistance(("" + distance));
                showDialog(false);
            }

        }
    }

    /**
     * this function is for ride booking API
     */
    private void callBookACarApi() {
        // Posts the prepared booking; BookACarApiResult handles the reply. The socket helper is
        // started together with the request, and a business-error reply disconnects it again.
        bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarApiTask(bookACarModel, activity, new BookACarApiResult(), true);
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
        SocketHelper.getInstance(activity).initSocketHelper();
    }

    /**
     * To apply promocode
     */
    private void applyPromocode() {
        // Swaps the promo input row for the applied-promo row, then shows the discount.
        // DecimalFormat with pattern "0" rounds the discount to a whole number, for example 12.6
        // becomes "13".
        rltApplyPromoCode.setVisibility(View.GONE);
        rltPromoCodeApplied.setVisibility(View.VISIBLE);
        txtPromoCodeValue.setText("" + promoCodeValue);

        DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(Locale.US);
        otherSymbolsPromo.setDecimalSeparator('.');
        DecimalFormat decimalFormatPromo = new DecimalFormat("0", otherSymbolsPromo);
        String amountPromo = decimalFormatPromo.format(discountAmount);

        // Mode "2" shows the discount as a currency amount, such as "<currency> 13 discount". Any
        // other mode shows it as a percentage, such as "13% discount".
        if (promoCodeModel.getMode().equalsIgnoreCase("2")) {
            txtPromoCodeDiscount.setText(estimateFareResponseModel.getCurrency()
                    + " " + amountPromo + " " + activity.getResources().getString(R.string.discount));
        } else {
            txtPromoCodeDiscount.setText(Integer.parseInt(amountPromo) + "% " + activity.getResources().getString(R.string.discount));
        }
        setChargesToTextView();
    }

    /**
     * set charges to the textview
     */
    private void setChargesToTextView() {
        // The visibility test uses the undiscounted fare, but the text shows the discounted one.
        // So a promo that brings the fare to zero still shows a zero estimate as long as the base
        // fare is positive.
        if (estimateFareWithOutDiscount <= 0.0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
            viewEstimateCharges.setVisibility(View.GONE);
        } else {
            txtSurgePrice.setVisibility(View.GONE);
            // The surge label appears only when the flag is set and the rate is above 1. A rate of
            // 1.5 shows "1.5"; a rate of 1.0 or a null rate keeps the label hidden.
            if (estimateFareResponseModel.isSurgePriceApplied() && (estimateFareResponseModel.getSurgeRate() != null)
                    && estimateFareResponseModel.getSurgeRate() > 1) {
                txtSurgePrice.setVisibility(View.VISIBLE);
                txtSurgePrice.setText(String.format(activity.getString(R.string.x_surge_applied), "" + estimateFareResponseModel.getSurgeRate()));
            }
            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            viewEstimateCharges.setVisibility(View.VISIBLE);
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + ": " +
                    CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                    CommonUtils.formatter(CommonUtils.formatFigureToTwoPlaces(estimateFareWithDiscount))
                    + "(" + getString(R.string.fare_calculator_approx) + ")");
        }
    }

    /**
     * The action string goes to CommonInfoDialog and comes back through DialogDelegate. Only the
     * action "pending payment" starts a follow-up call; every other action just closes the dialog.
     */
    private void showDialog(String message, String action, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok)
                , message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * Stores the dialog in the shared twoButtonActionDialog field, so the cancel listeners,
     * dismissDialog and AddCardListener can close whichever two-button dialog was shown last.
     */
    private void showActionDialog(String message, boolean cancelable,
                                  String okMsg, String cancelMsg,
                                  View.OnClickListener okListener,
                                  View.OnClickListener cancelListener) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, okMsg, cancelMsg, message, okListener, cancelListener);
        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(cancelable);
    }

    /**
     * Handles the pending-payment lookup for the gateway that needs extra gateway details. A reply
     * containing an HTML page header is treated as a server error. It opens the payment screen
     * only when the details, the gateway details and a tour id that is neither empty nor "-1" are
     * all present; an empty or "-1" tour id does nothing at all.
     */
    private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {

            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                PendingPaymentResponseModel pendingPaymentDetailsModel = responseParser.getPendingPaymentResponseModel(json);

                if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null &&
                        pendingPaymentDetailsModel.getCcAvenueDetails() != null) {
                    if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId())
                            && !pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                        goToPendingPayment(json);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Starts the lookup with the progress bar visible. The null check on activity skips the call
     * when no activity reference is set.
     */
    public void callPendingPaymentApiTask() {
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getPendingPaymentApiTask(activity, new PendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    /**
     * Removes this screen from the application's activity stack and clears the stack before
     * switching, so backing out of the payment screen does not return here. The raw JSON is handed
     * on for the next screen to parse.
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
     * Handles the booking reply. A null reply is ignored. A non-empty location-service message
     * takes priority and is shown as a toast; otherwise the reply is parsed as a booking result.
     */
    private class BookACarApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (json != null) {

                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(json);
                    responseParser.setToShowErrorDialog(true);
                    if (locationServiceModel != null && (locationServiceModel.getMessage() != null
                            && !locationServiceModel.getMessage().equalsIgnoreCase(""))) {
                        displayToastMessage(locationServiceModel.getMessage());
                    } else {
                        BookingResponseModel messageModel = responseParser.getBookingResponseModel(json);
                        // On success, a global flag marks a ride-later booking, and RESULT_OK plus
                        // finish return to the caller. On a business error the socket is
                        // disconnected: status 202 shows a non-cancelable dialog whose action
                        // leads to the pending-payment lookup, and any other status shows a plain
                        // cancelable dialog. Other reply types show nothing.
                        if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                            ApplicationController.IS_RIDE_LATER_BOOKING = true;
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
                            SocketHelper.getInstance(activity).dissconnectSocket();
                            if (messageModel.getStatusCode() == 202) {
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
     * Public so a caller holding this activity can hand over the chosen pickup time. The field
     * shows the display form, and dateTimeVal keeps the value that genericBookCarAction requires
     * and sends to the server.
     */
    public void setDateTime(String displayDateTime, String dateTimeValue) {
        etDateTime.setText(displayDateTime);
        dateTimeVal = dateTimeValue;
    }

    /**
     * Receives the action string back from CommonInfoDialog. The match with "pending payment" is
     * exact and case-sensitive.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String msg) {
            if (msg.equals("pending payment")) {
                callPendingPaymentApiTask();
            }
        }
    }

    /**
     * The final yes/no confirmation before booking. Yes goes to okListener, which may ask once
     * more about surge pricing; No only dismisses.
     */
    private void showDialog(boolean cancelable) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, activity.getResources().getString(R.string.yes)
                , getString(R.string.no), getString(R.string.confirm_booking_msg), new okListener(), new cancelDialogListener());
        twoButtonActionDialog.setCancelable(cancelable);
        twoButtonActionDialog.show();
    }

    private void dismissDialog() {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }

    /**
     * Maps the trimmed car type ids "1" to "5" to an image and a name. Id "4" also changes the
     * section label to the service-type text. Any other id leaves the layout defaults.
     */
    private void setCarTypes(String carid) {
        if (carid.trim().equals("1")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_1);
            txtCarTypeValue.setText(getString(R.string.cartype_1));
        } else if (carid.trim().equals("2")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_2);
            txtCarTypeValue.setText(getString(R.string.cartype_2));
        } else if (carid.trim().equals("3")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_3);
            txtCarTypeValue.setText(getString(R.string.cartype_3));
        } else if (carid.trim().equals("4")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_4);
            txtCarTypeValue.setText(getString(R.string.cartype_4));
            txtCarType.setText(getString(R.string.service_type));
        } else if (carid.trim().equals("5")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_5);
            txtCarTypeValue.setText(getString(R.string.cartype_5));
        }
    }

    private class rbtnCardOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            setUIForCardSelected();
        }
    }

    /**
     * Wallet mode (3) shows the balance and hides every card widget. The card links become
     * clickable but stay invisible.
     */
    private class rbtnWalletOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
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
            txtWalletBalance.setVisibility(View.VISIBLE);
        }
    }

    private class rbtnCashOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onCashFlowSelected();
        }
    }


    /**
     * Handles the prebooking reply in the same way as the estimate: a pending-payment redirect for
     * the two gateways when the previous ride is unpaid, otherwise a sync of the saved-card
     * preferences. A null parse result only logs.
     */
    private class PrebookingApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            Logger.debug("Prebooking response :" + json);
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                prebookingResponseModel = responseParser.getPreBookingResponseModel(json);

                if (prebookingResponseModel == null) {
                    Logger.debug("Returning back as prebooking not called");
                } else if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity) &&
                        (!prebookingResponseModel.isPaymentPaid())) {
                    callPendingPaymentApiTask();
                } else if (PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity) &&
                        (!prebookingResponseModel.isPaymentPaid())) {
                    callDirectPayOnlinePendingPaymentApiTask();
                } else if (prebookingResponseModel.isCardAvailable()) {
                    String cardNumber = prebookingResponseModel.getCardNumber();
                    String cardType = prebookingResponseModel.getCardType();
                    txtCardNumber.setText(prebookingResponseModel.getCardNumber());
                    setCardDetailsInPreference(cardNumber, cardType);
                } else {
                    resetCardDetailsFromprefernce();
                }
            }
        }
    }

    /**
     * Public entry that requests prebooking data; PrebookingApiCallResult handles the reply.
     */
    public void callPrebookingApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.callPrebookingApiTask(activity, new PrebookingApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Stores the same number as both the raw and the formatted card number, and marks a card as
     * available.
     */
    public void setCardDetailsInPreference(String cardNumber, String cardType) {
        appPreferenceManager.setCardType(cardType);
        appPreferenceManager.setIsCardAvailable(true);
        appPreferenceManager.setCreditCardNo(cardNumber);
        appPreferenceManager.setFormattedCardNumber(cardNumber);
    }

    /**
     * Clears every saved-card preference. After this, genericBookCarAction treats the card as
     * missing when card payment is mandatory.
     */
    public void resetCardDetailsFromprefernce() {
        appPreferenceManager.setCardType("");
        appPreferenceManager.setIsCardAvailable(false);
        appPreferenceManager.setCreditCardNo("");
        appPreferenceManager.setFormattedCardNumber("");
    }

    /**
     * Card mode (2). Under the gateway checked by isStripeAsPaymentProvider, a saved card number
     * shows the formatted number with an edit link; no saved card shows only the add link. The
     * other two gateways hide the number and the edit link, and setData has already hidden the add
     * link for them.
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
            if (appPreferenceManager.getCreditCardNo() != null && appPreferenceManager.getCreditCardNo().length() > 0) {
                txtCardNumber.setText(getFormattedCardNo(appPreferenceManager.getCreditCardNo()));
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
        } else if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity) ||
                PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)) {
            txtCardNumber.setVisibility(View.INVISIBLE);
            txtEditCard.setVisibility(View.INVISIBLE);
            viewEditCard.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles the fare estimate. It is the only place that sets the fare, promo and currency
     * fields from the server, and it refreshes the saved-card preferences every time a valid reply
     * arrives.
     */
    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            Logger.debug("Estimate fare response Json" + json);

            if (json != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null)
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(json);
                    responseParser.setToShowErrorDialog(true);
                    // A location-service message means the destination was not accepted. The label
                    // is cleared and the coordinates are set back to 0.0, so the next estimate or
                    // booking goes out without a destination.
                    if (locationServiceModel != null && (locationServiceModel.getMessage() != null
                            && !locationServiceModel.getMessage().equalsIgnoreCase(""))) {
                        displayToastMessage(locationServiceModel.getMessage());
                        txtDestinationValue.setText("");
                        txtEstimatedCharges.setVisibility(View.GONE);
                        txtEstimatedChargesText.setVisibility(View.GONE);
                        destinationLat = 0.0;
                        destinationLong = 0.0;
                    } else {
                        estimateFareResponseModel = responseParser.getEstimateFareResponseModel(json);
                        if (estimateFareResponseModel != null) {
                            // With either of these gateways, an unpaid earlier ride sends the user
                            // to the matching pending-payment screen, and the fare fields are not
                            // updated.
                            if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity) &&
                                    (!estimateFareResponseModel.isPaymentPaid())) {
                                callPendingPaymentApiTask();
                            } else if (PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity) &&
                                    (!estimateFareResponseModel.isPaymentPaid())) {
                                callDirectPayOnlinePendingPaymentApiTask();
                            } else {
                                isPromoCodeApplied = estimateFareResponseModel.isPromoCodeApplied();
                                promoCodeId = estimateFareResponseModel.getPromoCodeId();
                                currencyValue = estimateFareResponseModel.getCurrency();
                                distanceInMeters = estimateFareResponseModel.getDistanceInMeters();
                                estimateFareWithDiscount = estimateFareResponseModel.getEstimateFareWithDiscount();
                                estimateFareWithOutDiscount = estimateFareResponseModel.getEstimateFareWithoutDiscount();
                                promoCodeModel = estimateFareResponseModel.getPromoCodeModel();
                                if (promoCodeModel != null) {
                                    discountAmount = promoCodeModel.getDiscount();
                                    promoCodeValue = promoCodeModel.getPromoCode();
                                }
                                // The server's card info overwrites the saved-card preferences
                                // each time: a card stores its number and type, and no card clears
                                // them.
                                if (estimateFareResponseModel.isCardAvailable()) {
                                    String cardNumber = estimateFareResponseModel.getCardNumber();
                                    String cardType = estimateFareResponseModel.getCardType();
                                    txtCardNumber.setText(estimateFareResponseModel.getCardNumber());
                                    setCardDetailsInPreference(cardNumber, cardType);
                                } else {
                                    resetCardDetailsFromprefernce();
                                }
                                // Applied promo: show it with the discounted fare. A code was
                                // typed but not applied: tell the user it is invalid and clear the
                                // field, without refreshing the charges text. No code typed: show
                                // the charges.
                                if (isPromoCodeApplied) {
                                    applyPromocode();
                                } else if (!isPromoCodeApplied && !TextUtils.isEmpty(etPromoCode.getText().toString())) {
                                    displayLongToastMessage(activity.getString(R.string.invalid_promo_code));
                                    etPromoCode.setText("");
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
     * Parses the route-distance reply with Gson. The overall statuses "ZERO_RESULTS" and
     * "INVALID_REQUEST", or a first element whose status is null or "ZERO_RESULTS", show an error
     * toast. Any parse or index exception is ignored, which leaves the totals as calculateRoute
     * reset them.
     */
    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {

        @SuppressWarnings("deprecation")
        @Override
        public void apiCallResult(String json) {
            Gson gson = new Gson();
            try {
                DistanceResponseModel responseModel = gson.fromJson(json, DistanceResponseModel.class);
                if (!responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS") && !responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    if (responseModel.getRows().get(0).getElements().get(0).getStatus() == null ||
                            responseModel.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        displayToastMessage(getString(R.string.error_occured));
                    } else {
                        // distanceInMts is read from the first element. Each element's duration in
                        // seconds is added in minutes, so an element of 900 seconds adds 15
                        // minutes.
                        for (int i = 0; i < responseModel.getRows().get(0).getElements().size(); i++) {
                            distanceInMts = responseModel.getRows().get(0).getElements().get(0).getDistance().getValue();
                            double durationInSeconds = responseModel.getRows().get(0).getElements().get(i).getDuration().getValue();
                            durationInMinute = durationInMinute + durationInSeconds / 60;
                        }
                    }
                } else {
                    displayToastMessage(getString(R.string.error_occured));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Promocode Application task
     */
    private class ApplyPromoCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Applying a code only re-runs the estimate with the trimmed code. The server decides
            // whether it is valid, and EstimateFareApiCallResult shows or rejects it.
            if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {
                callEstimateFareApi();
                hideKeyboard(rltApplyPromoCode);
            } else {
                displayToastMessage(getString(R.string.please_enter_promo_code));
            }
        }
    }

    /**
     * press promocode remove button
     */
    private class RemovePromoCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Removes the promo on this screen only, with no server call. The next estimate or
            // booking sends no code, and the undiscounted fare is shown.
            etPromoCode.setText("");
            txtPromoCodeValue.setText("");
            rltPromoCodeApplied.setVisibility(View.GONE);
            rltApplyPromoCode.setVisibility(View.VISIBLE);
            promoCodeId = null;
            promoCodeValue = null;
            isPromoCodeApplied = false;
            discountAmount = 0.0;
            setChargesToTextViewWithoutDiscount();
        }
    }

    /**
     * Destination selection click listener
     */
    private class DestinationSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {

            // Opens the destination picker centred on the passenger's current global position,
            // falling back to 0,0 when that is unknown. The pickup is passed along, and the result
            // returns under RESULT_GET_DESTINATION.
            Intent i = new Intent(activity, SelectLocationActivity.class);
            currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
            currentLong = ApplicationController.PASSENGER_CURRENT_LNG;
            if (currentLat == null) {
                currentLong = 0.0;
                currentLat = 0.0;
            }

            i.putExtra("IS_DESTINATION", true);
            i.putExtra("latitude", currentLat);
            i.putExtra("longitude", currentLong);
            i.putExtra("pickup_latitude", pickUpLatitude);
            i.putExtra("pickup_longitude", pickUpLongitude);
            i.putExtra("pickup_place", pickUpPlace);
            activity.startActivityForResult(i, RESULT_GET_DESTINATION);
        }
    }

    private class BookingConfirmOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            bookCar();
        }
    }

    /**
     * Handles the add-card reply. Only a "Success" type (matched without case) stores the card and
     * shows the number with an edit link. The server messages are then shown joined by commas, for
     * example ["Card added","Set as default"] becomes "Card added,Set as default".
     */
    private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            Logger.debug("Response: " + json);
            MessageModel messageModel = responseParser.getSuccessModel(json);
            if (messageModel != null) {
                if (messageModel.getType().equalsIgnoreCase("Success")) {
                    txtCardNumber.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
                    appPreferenceManager.setCardType("");
                    appPreferenceManager.setIsCardAvailable(true);
                    appPreferenceManager.setCreditCardNo(cardNumber);
                    appPreferenceManager.setFormattedCardNumber(cardNumber);
                    txtEditCard.setVisibility(View.VISIBLE);
                    txtCardNumber.setVisibility(View.VISIBLE);
                    txtAddCard.setVisibility(View.GONE);
                    String message = "";
                    for (String msg : messageModel.getMessages()) {
                        message = message + msg + ",";
                    }

                    // Removing , from message
                    if (message.lastIndexOf(',') != -1) {
                        message = message.substring(0, message.lastIndexOf(','));
                    }

                    showDialog(message, "", true);
                }
            }
        }
    }

    /**
     * Closes the current two-button dialog if it is showing.
     */
    private class cancelDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }
        }
    }

    /**
     * Used when the user declines surge pricing. It closes the dialog and also finishes the
     * screen, but only when the dialog was still showing.
     */
    private class ConfirmAfterSurgeCancelDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
                finish();
            }
        }
    }

    /**
     * Open Credit card Activity to save the credit card details
     */
    private class AddCardListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Works only after an estimate has arrived, because the publishable key and the
            // current card number come from it. Any open two-button dialog is closed first. The
            // card screen's result returns under ADD_CARD_RESULT.
            if (estimateFareResponseModel != null) {
                if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                    twoButtonActionDialog.dismiss();
                }
                if (TextUtils.isEmpty(estimateFareResponseModel.getPkKey())) {
                    estimateFareResponseModel.setPkKey("YOUR_STRIPE_PUBLISHABLE_KEY");
                }
                Intent intent = new Intent(activity, AddStripeCardActivity.class);
                intent.putExtra("ISCARD", true);
                intent.putExtra("cardNumber", estimateFareResponseModel.getCardNumber());
                intent.putExtra("STRIPE_PUBLISHABLE_KEY", estimateFareResponseModel.getPkKey());
                startActivityForResult(intent, ADD_CARD_RESULT);
            }
        }
    }

    /**
     * This method will check on which activity the response should be come and according to that, respective methods will be called.
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled for most requests. A cancelled contact pick switches
        // the screen back to a self ride.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Stores the picked destination and re-estimates through setDestination, then
                // takes the picker's display name for the booking.
                case RESULT_GET_DESTINATION: {
                    setDestination(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0),
                            data.getStringExtra("ADDRESS"));
                    setDisplayName(data);
                }
                break;

                // After a credit top-up, the balance is fetched again and broadcast to other parts
                // of the app.
                case LOW_CREDIT_UPDATE:
                    creditApiCall();
                    break;

                // Reads the picked contact's id, name and has-phone flag from the returned row,
                // then looks up the phone and email in their own tables. The name and a phone
                // number are both required. A number longer than 6 characters opens the
                // confirmation dialog; a shorter one shows an invalid-number toast.
                case PICK_CONTACT:
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        OthersContactModel othersContactModel = new OthersContactModel();
                        String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        String othersName = c.getString(c.getColumnIndex(
                                ContactsContract.Contacts.DISPLAY_NAME));
                        String hasPhoneNumber = c.getString(c.getColumnIndex(
                                ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        String othersPhoneNumber = getPhoneNumber(contactId, hasPhoneNumber);
                        String othersEmailId = getEmailId(contactId);

                        if (TextUtils.isEmpty(othersName) || TextUtils.isEmpty(othersPhoneNumber)) {
                            displayToastMessage(activity.getResources().getString(R.string.valid_contact));
                            // The cursor is closed before this early return as well as at the end
                            // of the case, so every path that reaches it releases it.
                            c.close();
                            return;
                        }
                        othersContactModel.setContactName(othersName);
                        othersContactModel.setContactNumber(othersPhoneNumber);
                        othersContactModel.setEmailId(othersEmailId);

                        if (!TextUtils.isEmpty(othersContactModel.getContactNumber()) && othersContactModel.getContactNumber().length() > 6) {
                            showConfirmDialog(othersContactModel);
                        } else {
                            displayToastMessage(activity.getResources().getString(R.string.invalid_phone_no));
                        }
                    }
                    c.close();
                    break;

                // Keeps the returned card number, expiry, CVV and token in fields. callAddCardApi
                // then sends only the number and the token. Card mode is set after the request has
                // started.
                case ADD_CARD_RESULT:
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

                default:
                    break;
            }
        } else {
            switch (requestCode) {
                case PICK_CONTACT:
                    manageViewForSelectedPerson(true);
                    break;
            }
        }
    }

    /**
     * This method will call Add card Api
     */
    public void callAddCardApi() {
        // Builds a new model from the card number and token kept by onActivityResult, replacing
        // the one created there, and posts it. AddCardDetailsApiResult handles the reply.
        cardDetailsModel = new CardDetailsModel();
        cardDetailsModel.setCardNumber(cardNumber);
        cardDetailsModel.setToken(stripeToken);
        ApiCallAsyncTask addCardApiCallAsyncTask = AsyncTaskForRequest.addCardDetailsToServerApiTask(cardDetailsModel,
                activity, new AddCardDetailsApiResult());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
    }

    private void creditApiCall() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new CreditApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);

    }

    /**
     * Parses the credit reply with Gson. On a non-null model it saves the raw JSON and the balance
     * formatted to two places, then sends the update broadcast twice: once by the normal call and
     * once through DeviceUtils.
     */
    private class CreditApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            Gson gson = new Gson();
            CreditModel creditModel = gson.fromJson(json, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(json);
                appPreferenceManager.setCreditBalance("" + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
                Intent intent = new Intent();
                intent.setAction("com.mitatra.passenger.CreditUpdateBrodcast");
                sendBroadcast(intent);
                DeviceUtils.sendOreoBroadcast(activity,intent);
            }
        }
    }

    /**
     * Uses the picker's display name as the destination name sent with the booking. A missing
     * extra gives null.
     */
    private void setDisplayName(Intent data) {
        displayDestinationName = data.getStringExtra("DISPLAY_NAME");
    }

    /**
     * Manage view for self and other person according to that true and false is there to check some places.
     *
     * @param isSelfSelected
     */
    private void manageViewForSelectedPerson(boolean isSelfSelected) {
        // Self mode hides and clears the other-person fields. Other mode only shows them and keeps
        // any values already typed. The isOtherPersonRide flag set here decides whether
        // genericBookCarAction validates and sends the contact.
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
     * The contacts HAS_PHONE_NUMBER column holds "1" when the contact has at least one number.
     */
    private boolean isPhoneNumberExists(String hasPhoneNumber) {
        return hasPhoneNumber.equalsIgnoreCase("1");
    }

    /**
     * Queries every phone row of the contact. Each row overwrites the last, so the last number
     * returned is used. An empty string is returned when the contact has no number.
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
                phoneNumber = phones.getString(phones.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            phones.close();
        }

        return phoneNumber;
    }

    /**
     * Queries every email row of the contact, and the last one wins. An empty contact id or a
     * contact without email gives an empty string.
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
     * Applies a confirmed contact: switches to other-person mode, fills the three fields, selects
     * the contact's country code, and closes the confirmation dialog. That dialog must have been
     * created by showConfirmDialog first.
     */
    private void setOthersContactDetails(OthersContactModel othersContactDetails) {
        manageViewForSelectedPerson(false);
        etOthersNameValue.setText(othersContactDetails.getContactName());
        etOthersPhoneNumberValue.setText(othersContactDetails.getContactNumber());
        etOthersEmailIdValue.setText(othersContactDetails.getEmailId());
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition
                (othersContactDetails.getCountryCode(), activity));
        othersTripContactDialog.dismiss();
    }

    /**
     * Fills the country spinner from a string array. The names are converted to Arabic when the
     * device language is "ar". The default country code comes from the app settings, and a fixed
     * code is used when the settings have none.
     */
    private void setCountryCodeToSpinner() {
        String defaultCountryCode = CommonUtils.getSettingsApiModel(new AppPreferenceManager(activity).getAppSettingsData()).getCountryCode();

        String[] countryList = activity.getResources().getStringArray(R.array.array_country_code);
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            countryList = CommonUtils.getInstance().getCountryListInArabic(countryList);
        }
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(activity, countryList);
        spnCountryCode.setAdapter(countryCodeAdapter);

        if (!TextUtils.isEmpty(defaultCountryCode)) {
            spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(defaultCountryCode, activity));
        } else {
            spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition("+255", activity));
        }
    }

    /**
     * A non-cancelable, untitled dialog for confirming the picked contact. The user must confirm
     * or reject it through ContactConfirmationDelegate.
     */
    private void showConfirmDialog(OthersContactModel othersContactModel) {
        othersTripContactDialog = new ConfirmOthersTripContactDialog(activity, othersContactModel,
                new ContactConfirmationDelegate(othersContactModel));
        othersTripContactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        othersTripContactDialog.setCancelable(false);
        othersTripContactDialog.show();
    }

    public class ContactConfirmationDelegate implements OthersContactConfirmationInterface {
        OthersContactModel othersContactModel;

        public ContactConfirmationDelegate(OthersContactModel othersContactModel) {
            this.othersContactModel = othersContactModel;
        }

        /**
         * A null result means the user rejected the contact, so the screen goes back to a self
         * ride. Otherwise all whitespace is removed from the number, for example "712 345 678"
         * becomes "712345678", before the fields are filled.
         */
        @Override
        public void setContactDetails(OthersContactModel othersContactModel) {
            if (othersContactModel == null) {
                manageViewForSelectedPerson(true);
            } else {
                String contactNo = othersContactModel.getContactNumber().replaceAll("\\s+", "");
                othersContactModel.setContactNumber(contactNo);
                if (othersContactModel != null) {
                    setOthersContactDetails(othersContactModel);
                }
            }
        }
    }

    /**
     * Empties the contact fields and puts the spinner back on the same fixed code used as the
     * fallback default.
     */
    private void resetOthersContactDetails() {
        etOthersNameValue.setText("");
        etOthersPhoneNumberValue.setText("");
        etOthersEmailIdValue.setText("");
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition("+255", activity));
    }

    /**
     * Copies the current field values, trimmed, into the booking model. The country code is the
     * text of the selected spinner item.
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
     * Checks the fields in a fixed order, and the first failure shows a cancelable dialog: empty
     * name, empty phone, phone shorter than 7 characters, bad email format, then an email with a
     * space. An empty email passes, because email is optional.
     */
    private boolean verifyingOthersContactDetails() {
        String name = etOthersNameValue.getText().toString().trim();
        spnCountryCode.getSelectedItem().toString();
        String phoneNumber = etOthersPhoneNumberValue.getText().toString().trim();
        String emailId = etOthersEmailIdValue.getText().toString().trim();

        ValidationRule validationRule = new ValidationRule();
        if (name.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_name), "", true);
            return false;

        } else if (phoneNumber.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_mobile), "", true);
            return false;

        } else if (phoneNumber.length() < 7) {
            showDialog(activity.getResources().getString(R.string.invalid_mobile), "", true);
            return false;

        } else if (!(emailId.equalsIgnoreCase("")) && !TextUtils.isEmpty(emailId) && (!validationRule.isValidEmail(emailId))) {
            showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
            return false;

        } else if (!(emailId.equalsIgnoreCase("")) && !TextUtils.isEmpty(emailId) && emailId.contains(" ")) {
            showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
            return false;

        }

        return true;
    }

    /**
     * Runs when the user says yes to the booking. With surge pricing active and a rate above 1, a
     * second non-cancelable dialog asks about the rate; otherwise the booking is posted at once.
     */
    private class okListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dismissDialog();
            if (estimateFareResponseModel.isSurgePriceApplied() && (estimateFareResponseModel.getSurgeRate() > 1)) {
                showActionDialog(String.format(activity.getString(R.string.msg_x_surge_applied), "" + estimateFareResponseModel.getSurgeRate()), false,
                        activity.getString(R.string.yes), activity.getString(R.string.no), new ConfirmAfterSurgeClickListener(), new ConfirmAfterSurgeCancelDialogListener());
            } else {
                callBookACarApi();
            }
        }
    }

    /**
     * Confirms the surge rate and posts the booking.
     */
    private class ConfirmAfterSurgeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissDialog();
            callBookACarApi();
        }
    }

    /**
     * Toggles the pickup favourite. With a saved favourite id it deletes that favourite. Otherwise
     * it builds a model from the pickup, marks the save as a pickup save, and opens the add
     * dialog.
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
     * Same toggle for the destination. It first requires a valid destination, then deletes or adds
     * a favourite depending on whether a destination favourite id is stored.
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

    /**
     * A destination is valid when its address is not null, empty, "not defined" or "unknown
     * location", and neither coordinate is exactly 0.0.
     */
    private boolean isValidDestination() {
        return destinationAddress != null && !destinationAddress.equalsIgnoreCase("") &&
                !destinationAddress.equalsIgnoreCase(getString(R.string.not_defined)) &&
                !destinationAddress.equalsIgnoreCase(getString(R.string.unknown_location)) && destinationLat != 0.0 && destinationLong != 0.0;
    }

    /**
     * Public entry point that hands a location model to the add-location request.
     */
    public void addLocation(AddLocationModel addLocation) {
        AddLocationApiTask(addLocation);
    }

    private void AddLocationApiTask(AddLocationModel addLocation) {
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.addLocationApiTask(activity, new AddLocationApiCallResult(), addLocation);
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    /**
     * Updates the pickup or destination label, as isSource says, using the nickname and address
     * from the model kept in addLocationModel. The new favourite id is stored so that the next
     * toggle deletes it.
     */
    private class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            AddLocationResponseModel addLocationResponseModel = responseParser.getAddLocationResponseModel(json);

            if (addLocationResponseModel != null) {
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

    private void deleteLocationsApiCall(String locationId, String lable) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.removeLocationsApiTask(activity, locationId, new deleteLocationsApiResult(lable));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * The label passed in chooses which side to reset after a delete. "source", matched without
     * case, resets the pickup; anything else resets the destination. The first server message is
     * shown, the plain favourite icon comes back, and the stored id becomes empty.
     */
    private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {
        String action;

        deleteLocationsApiResult(String label) {
            this.action = label;
        }

        @Override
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
                    // The destination label is restored from destinationPlace, not from
                    // destinationAddress.
                    txtDestinationValue.setText(destinationPlace);
                }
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
     * Switches to other-person mode before asking for permission. Without the permission, only the
     * request is made, so the user has to tap again after granting it to open the contact picker.
     */
    private class rbtnOtherOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            manageViewForSelectedPerson(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(123)) != PackageManager.PERMISSION_GRANTED) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(123), 123);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, PICK_CONTACT);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT);
            }
        }
    }

    /**
     * Opens the card list in selection mode, and the result comes back under SELECT_CARD_RESULT.
     */
    private class SelectCardsListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity, ManageOrSelectionCardsActivity.class);
            i.putExtra("IS_SELECT_CARDS", true);
            startActivityForResult(i, SELECT_CARD_RESULT);
        }
    }

    /**
     * Same handling as the other pending-payment reply, except that extra gateway details are not
     * required here. An empty or "-1" tour id does nothing.
     */
    private class DirectPayOnlinePendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {

            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                DirectPayOnlinePendingPaymentResponseModel pendingPaymentDetailsModel = responseParser.getDirectPayOnlinePendingPaymentResponseModel(json);

                if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null) {
                    if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId())
                            && !pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                        goToDirectPayOnlinePendingPayment(json);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Starts the lookup for this gateway with the progress bar visible. It does nothing when no
     * activity reference is set.
     */
    public void callDirectPayOnlinePendingPaymentApiTask() {
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getDirectPayOnlinePendingPaymentApiTask(activity,
                    new DirectPayOnlinePendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    /**
     * Clears this screen and the activity stack, then opens this gateway's pending-payment screen
     * with the raw reply.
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

    /**
     * The package description appears only when both the hours and the kilometres are positive,
     * for example 4 hours and 40 km. The base charge and the extra-kilometre and extra-minute
     * rates are always shown, each after the currency symbol and three spaces.
     */
    public void setRentalPackageDetails() {

        long rentalHours = rentalFareDetailModel.getRentalHours();
        long rentalKM = rentalFareDetailModel.getRentalKilometer();

        if (rentalHours > 0 && rentalKM > 0) {
            txtPkgDes.setText(DateUtils.calculateRentalDuration(rentalHours, activity) + " " + String.valueOf(rentalKM) + " " +
                    activity.getResources().getString(R.string.rental_km));
        }

        txtPkgDesVal.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + "   " +
                rentalFareDetailModel.getRentalCharges());

        txtAddChargeVal.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + "   " +
                rentalFareDetailModel.getRentalAdditionalKilometerCharges());

        txtAddTimeVal.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + "   " +
                rentalFareDetailModel.getRentalAdditionalMinuteCharges());
    }

    /**
     * The rental date-time dialog receives the estimate model, so it opens only after an estimate
     * has arrived. Taps before that are ignored.
     */
    private class dateTimeInputListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (estimateFareResponseModel != null) {
                RentalDateTimeDialog dateTimeDialog = new RentalDateTimeDialog(activity, estimateFareResponseModel);
                dateTimeDialog.show();
            }
        }
    }
}
