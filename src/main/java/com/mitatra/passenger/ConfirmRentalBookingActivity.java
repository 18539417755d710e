/*
 * Confirmation screen for a rental ride booking. It reads pickup, destination, car type and rental
 * package from the launching intent, asks the server for a fare estimate, and lets the passenger
 * pick cash, card or wallet payment, a promo code, and whether the ride is for themselves or for a
 * contact. Server replies arrive asynchronously in inner delegate classes, which write shared
 * fields: the fares, promo state, card data and favourite ids. The booking step later reads those
 * fields, so the estimate reply should arrive before the passenger confirms. On a successful
 * booking reply, the screen broadcasts the new booking and finishes.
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
 * Several members used here but not declared here come through the superclass chain:
 * appPreferenceManager, responseParser, gson, txtHeader, txtNotificationCount, typefaceSemiBold,
 * displayToastMessage, hideKeyboard, switchToActivity and clearActivityStack.
 */
public class ConfirmRentalBookingActivity extends AbstractFragmentActivity {

    private TextView txtCarType;
    private TextView txtCarTypeValue;
    private TextView txtPickup;
    private TextView txtPickupValue;
    private TextView txtDestination;
    private TextView txtDestinationValue;
    private TextView txtEstimatedCharges;
    private TextView txtSurgePrice;
    private TextView txtPromoCode;
    private ImageView imgCarType;
    private TextView txtDummyView;
    private TextView txtWalletBalance;
    private LinearLayout lnLayoutDestination;
    private RelativeLayout rltApplyPromoCode;
    private EditText etPromoCode;
    private Button btnApplyPromoCode;
    private TextView txtPromoCodeValue;
    private RelativeLayout rltPromoCodeApplied;
    private TextView txtPromoCodeDiscount;
    private ImageView imgRemovePromoCode;
    private Bundle bundle;
    private PreBookingResponseModel prebookingResponseModel;
    private String carId;
    private TwoButtonActionDialog twoButtonActionDialog;
    private ApiCallAsyncTask bookACarApiCallAsyncTask;
    private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute;
    private ApiCallAsyncTask apiCallAsyncTaskEstimateFare;
    private RadioButton rbtnOther, rbtnSelf;
    private RelativeLayout rltLayoutOtherContactDetails;

    private Activity activity;
    private String pickUpPlace;
    private String destinationPlace;

    /**
     * Boxed coordinates parsed from string extras in getIntentData. They are sent as text in both
     * the estimate request and the booking request.
     */
    private Double pickUpLatitude;
    private Double pickUpLongitude;
    /**
     * Driver and current positions default to 0.0 when the intent omits them.
     * DestinationSelectListener overwrites currentLat and currentLong with the application-wide
     * passenger position.
     */
    private Double driverLat = 0.0;
    private Double driverLng = 0.0;
    private Double currentLat = 0.0;
    private Double currentLong = 0.0;
    private Button btnConfirm;
    private TextView txtAddCard;
    private TextView txtCardNumber;
    private TextView txtEditCard;
    private RadioButton rbtnCard;
    private RadioButton rbtnCash;
    private RadioButton rbtnWallet;

    /**
     * A destination of 0.0, 0.0 is treated as "no destination". callEstimateFareApi then sends
     * "0.0" strings and clears isDestination, and isValidDestination rejects it.
     */
    private Double destinationLat = 0.0;
    private Double destinationLong = 0.0;
    private AppSettingsModel appSettingsModel;
    /**
     * Both fares come only from the estimate reply. A value of zero or less hides the charges row.
     * The wallet check in genericBookCarAction compares the balance with one of the two, depending
     * on isPromoCodeApplied.
     */
    private double estimateFareWithOutDiscount;
    private double estimateFareWithDiscount;
    private ApiCallAsyncTask tokenApiCallAsyncTask;

    private BookACarModel bookACarModel;

    private EstimateFareResponseModel estimateFareResponseModel;
    /**
     * Working values of the route request. calculateRoute clears distance and fare, and
     * RouteCalculateApiCallResult fills distanceInMts and adds to durationInMinute.
     */
    private double distanceInKM;
    private double durationInMinute;
    private double distanceInMts;
    private double totalFare;
    private double totalFareWithDiscount;
    private String promoCodeValue;
    private String promoCodeId;
    private String currencyValue;
    /**
     * Promo discount copied from the server's promo model. It is a currency amount when the promo
     * mode is "2" and a percentage otherwise; RemovePromoCodeClickListener sets it back to 0.0.
     */
    private double discountAmount = 0.0;
    /**
     * Distance reported by the estimate reply. genericBookCarAction formats it to two places and
     * sends it as the booking distance.
     */
    private double distanceInMeters;
    private PermissionUtil permissionUtil;
    private String stripeToken;
    private String cardNumber;
    /**
     * Payment mode sent as the booking payment type: 1 is cash (onCashFlowSelected), 2 is card
     * (the card handlers and card results), 3 is wallet (rbtnWalletOnClickListener).
     */
    private int paymentModeSelected;
    private String validTillMonth;
    private String validTillYear;
    private String cardCVV;
    private CardDetailsModel cardDetailsModel;
    private ApiCallAsyncTask addCardApiCallAsyncTask;
    /**
     * Recomputed on every estimate call from the destination coordinates and handed to the
     * estimate task.
     */
    private boolean isDestination = false;
    /**
     * JSON for favourite locations passed in by the caller. setData turns them into a bold
     * nickname plus address and keeps their ids for the booking.
     */
    private String destLocationJson;
    private String pickLocationJson;
    private String destinationLocationId;
    private String pickupLocationId;
    /**
     * True while the "other" radio is active. It decides whether the contact fields are checked
     * and copied into the booking.
     */
    private boolean isOtherPersonRide;
    private EditText etOthersNameValue;
    private EditText etOthersPhoneNumberValue;
    private EditText etOthersEmailIdValue;
    private Spinner spnCountryCode;
    private AddLocationModel addLocationModel;
    private ScrollView mainScrollView;
    /**
     * Built with US symbols, so the decimal separator is always a dot, whatever the device locale.
     */
    private DecimalFormat decimalFormat;
    private NumberFormat formatter;
    private DialogDelegate dialogDelegate;
    /**
     * Tells AddLocationApiCallResult which row, pickup or destination, gets the favourite icon and
     * id. The add-location listeners set it before opening the dialog.
     */
    private boolean isSource = true;
    /**
     * Set from the server's estimate reply, not by the local Apply button. The remove listener
     * clears it.
     */
    private boolean isPromoCodeApplied;
    private AddUpdateLocationDialog addUpdateLocationDialog;
    private RelativeLayout rootView;
    private ConfirmOthersTripContactDialog othersTripContactDialog;
    private OthersContactModel othersContactModel;
    private String destinationAddress;
    private PromoCodeResponseModel promoCodeResponseModel;
    private PromoCodeModel promoCodeModel;
    private double walletBalance;
    /**
     * Display names sent with the booking. An empty source name blocks booking with a toast.
     */
    private String displaySourceName = "";
    private String displayDestinationName = "";
    private RentalFareDetailsModel rentalFareDetailModel;
    private TextView txtPkgDes;
    /**
     * A non-empty id marks the request as a rental in the estimate call, and genericBookCarAction
     * needs it before it sends any booking.
     */
    private String rentalFareId;
    private TextView txtAddTimeVal;
    private TextView txtAddChargeVal;
    private TextView txtPkgDesVal;
    private View view;
    private View viewEstimateCharges;
    private View viewEditCard;
    private TextView txtEstimatedChargesText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The layout must be inflated before initUI looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_rental_booking);

        // Kept as a field so inner listeners and delegates can reach this Activity as a Context.
        activity = this;
        // Pinning US symbols means a fare formats as "12.50" and not "12,50" on locales that use a
        // comma.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormat = new DecimalFormat("0.00", otherSymbols);
        formatter = ApplicationController.getNumberFormatter();
        dialogDelegate = new DialogDelegate();
        permissionUtil = new PermissionUtil();
        // Every later step touches views, so the lookups must run first.
        initUI();
        // Cash is the starting payment mode, which hides the card and wallet details.
        onCashFlowSelected();
        manageViewForSelectedPerson(true);
        setCountryCodeToSpinner();
        setListeners();
        // Intent data must be read before setData and the estimate call, which use carId, the
        // coordinates and the favourite JSON.
        getIntentData();

        // Fills the labels from intent data. The wallet balance comes from preferences.
        setData();
        setStatusBar();
        // The first fare estimate starts as soon as the screen is built. Its reply fills the
        // fares, promo state and saved card.
        callEstimateFareApi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on resume, so a formatter changed while the screen was in the background
        // is picked up.
        formatter = ApplicationController.getNumberFormatter();
    }

    private void setListeners() {
        // All three destination views open the same location picker through separate listener
        // instances.
        lnLayoutDestination.setOnClickListener(new DestinationSelectListener());
        txtDestination.setOnClickListener(new DestinationSelectListener());
        txtDestinationValue.setOnClickListener(new DestinationSelectListener());
        btnApplyPromoCode.setOnClickListener(new ApplyPromoCodeClickListener());
        imgRemovePromoCode.setOnClickListener(new RemovePromoCodeClickListener());
        btnConfirm.setOnClickListener(new BookingConfirmOnClickListener());
        // Each payment radio has its own listener. Each one sets paymentModeSelected and the
        // checked state of all three, keeping only one selected.
        rbtnCard.setOnClickListener(new rbtnCardOnClickListener());
        rbtnCash.setOnClickListener(new rbtnCashOnClickListener());
        rbtnWallet.setOnClickListener(new rbtnWalletOnClickListener());
        // Both card links open the same card entry screen. AddCardListener only acts once an
        // estimate reply exists.
        txtEditCard.setOnClickListener(new AddCardListener());
        txtAddCard.setOnClickListener(new AddCardListener());
        rbtnSelf.setOnClickListener(new rbtnSelfOnClickListener());
        rbtnOther.setOnClickListener(new rbtnOtherOnClickListener());

    }

    private void setData() {
        // An empty car id leaves the car image and label as the layout defines them.
        if (!TextUtils.isEmpty(carId)) {
            setCarTypes(carId);
        }
        txtPickupValue.setText(pickUpPlace);

        if (!TextUtils.isEmpty(destinationAddress)) {
            txtDestinationValue.setText(destinationAddress);
        }
        // With either of these two gateways, card entry is not offered on this screen, so both
        // card links are hidden and made unclickable.
        if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity) || PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)) {
            txtAddCard.setClickable(false);
            txtEditCard.setClickable(false);
            txtAddCard.setVisibility(View.GONE);
            txtEditCard.setVisibility(View.GONE);


        } else {
            txtAddCard.setClickable(true);
            txtEditCard.setClickable(true);

        }
        // The stored balance is parsed as a double, so it must be numeric text; a null or empty
        // preference counts as a zero balance.
        if (appPreferenceManager.getCreditBalance() != null && !appPreferenceManager.getCreditBalance().equalsIgnoreCase("")) {
            walletBalance = CommonUtils.getInstance().getRoundOffValue(Double.parseDouble(appPreferenceManager.getCreditBalance()));
        } else {
            walletBalance = 0;
        }
        // A favourite pickup replaces the plain address with a bold nickname over the address,
        // swaps in the favourite icon and records the id sent with the booking.
        if (pickLocationJson != null && pickLocationJson.length() > 0) {
            Gson gsonRequest = new Gson();
            FavouriteLocationModel addLocationModel = gsonRequest.fromJson(pickLocationJson, FavouriteLocationModel.class);
            txtPickupValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B><br>" + addLocationModel.getFavouriteAddress()));
            txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
            pickupLocationId = addLocationModel.getFavouriteLocationsId();
        }

        // Same handling for a favourite destination. Its id goes into
        // setDestinationFavouriteLocationsId.
        if (destLocationJson != null && destLocationJson.length() > 0) {
            Gson gsonRequest = new Gson();
            FavouriteLocationModel addLocationModel = gsonRequest.fromJson(destLocationJson, FavouriteLocationModel.class);
            txtDestinationValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B><br>" + addLocationModel.getFavouriteAddress()));
            txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
            destinationLocationId = addLocationModel.getFavouriteLocationsId();
        }
        // Setting a data on UI of Wallet Balance
        txtWalletBalance.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.getInstance().getRoundOffValue(walletBalance));
        txtWalletBalance.setTypeface(null, Typeface.BOLD);
    }

    private void onCashFlowSelected() {
        // Mode 1 is cash. Card links, card number and wallet balance are all hidden, because cash
        // needs none of them.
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

    private void getIntentData() {
        bundle = getIntent().getExtras();
        // The extras bundle must exist, and the pickup and destination coordinates must be present
        // as numeric strings, or Double.valueOf throws.
        pickUpPlace = bundle.getString("pickUpPlace");
        pickUpLatitude = Double.valueOf(bundle.getString("pickUpLatitude"));
        Logger.debug("pickuplatitude" + pickUpLatitude);
        pickUpLongitude = Double.valueOf(bundle.getString("pickUpLongitude"));
        // Driver and current positions are read as doubles, with 0 as the default when absent.
        driverLat = bundle.getDouble("driverLocationLat", 0);
        driverLng = bundle.getDouble("driverLocationLng", 0);
        currentLat = bundle.getDouble("currentLatForDestScreen", 0);
        currentLong = bundle.getDouble("currentLngForDestScreen", 0);
        carId = bundle.getString("carId");
        pickLocationJson = bundle.getString("PickupLocationJson");
        destLocationJson = bundle.getString("DestLocationJson");

        destinationAddress = bundle.getString("destinationPlace");
        // Destination coordinates also come as strings; "0.0" leaves the screen in its "no
        // destination" state.
        destinationLat = Double.valueOf(bundle.getString("destinationLatitude"));
        destinationLong = Double.valueOf(bundle.getString("destinationLongitude"));
        displaySourceName = bundle.getString("DISPLAY_SOURCE_NAME");
        displayDestinationName = bundle.getString("DISPLAY_DESTINATION_NAME");
        rentalFareId = bundle.getString("RENTAL_FARE_ID");

        // The rental package comes as JSON. When Gson yields null, the package labels stay as the
        // layout defines them.
        String packageJson = bundle.getString("RENTAL_FARE_DETAIL_MODEL");
        rentalFareDetailModel = new Gson().fromJson(packageJson, RentalFareDetailsModel.class);
        if (rentalFareDetailModel != null) {
            setRentalPackageDetails();
        }
    }

    @Override
    public void initUI() {
        // The superclass sets up shared header views, such as txtHeader, before this screen's own
        // views are found.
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
        // Wallet balance and the line under the card row start hidden; the payment listeners show
        // them when needed.
        txtWalletBalance.setVisibility(View.GONE);
        viewEditCard = findViewById(R.id.view_line_below_edit);
        viewEstimateCharges =  findViewById(R.id.view_line_below_estimated_charges);
        viewEditCard.setVisibility(View.GONE);
        lnLayoutDestination = (LinearLayout) findViewById(R.id.ln_layout_destination);
        rltApplyPromoCode = (RelativeLayout) findViewById(R.id.rlt_apply_promo_code);
        etPromoCode = (EditText) findViewById(R.id.et_promo_code);
        btnApplyPromoCode = (Button) findViewById(R.id.btn_apply);
        rltPromoCodeApplied = (RelativeLayout) findViewById(R.id.rlt_promo_code);
        // The applied-promo row starts hidden and appears only after the server confirms a promo
        // in applyPromocode.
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

        // The charges row stays hidden until an estimate reply carries a fare above zero.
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
        txtPkgDes = findViewById(R.id.txt_pkg_desc);
        txtAddTimeVal = findViewById(R.id.txt_add_time_value);
        txtAddChargeVal = findViewById(R.id.txt_add_dis_value);
        txtPkgDesVal = findViewById(R.id.txt_pkg_desc_value);
        btnConfirm.setTypeface(typefaceSemiBold);
        txtEstimatedCharges.setTypeface(typefaceSemiBold);
        btnApplyPromoCode.setTypeface(typefaceSemiBold);


    }

    /**
     * Called with the picker result. It stores the new destination, rejects an address equal to
     * the pickup text, and otherwise asks for a new estimate.
     */
    public void setDestination(Double lat, Double lng, String address) {
        destinationLat = lat;
        destinationLong = lng;
        destinationAddress = address;
        // The check compares address strings exactly. When they match, the label is cleared, but
        // the new coordinates and address stay in the fields.
        if (pickUpPlace.equals(destinationAddress)) {
            showDialog(activity.getResources().getString(R.string.same_source_destination));
            txtDestinationValue.setText("");
        } else {
            txtDestinationValue.setText(destinationAddress);
            callEstimateFareApi();
        }


    }


    private void callEstimateFareApi() {
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        // A non-blank promo code entry is sent trimmed; otherwise an empty string is sent, so the
        // server estimates without a promo.
        if(etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")){
            estimateFareRequestModel.setPromoCode(etPromoCode.getText().toString().trim());
        }else{
            estimateFareRequestModel.setPromoCode("");
        }
        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLatitude));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLongitude));
        // Both coordinates at 0.0 mean no destination. The request then carries "0.0" strings and
        // isDestination becomes false.
        if (destinationLat == 0.0 && destinationLong == 0.0) {
            estimateFareRequestModel.setdLatitude("0.0");
            estimateFareRequestModel.setdLongitude("0.0");
            isDestination = false;
        } else {
            estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
            estimateFareRequestModel.setdLongitude(String.valueOf(destinationLong));
            isDestination = true;

        }
        // Only a non-empty rental id marks the request as a rental.
        if(!TextUtils.isEmpty(rentalFareId)){
            estimateFareRequestModel.setRental(true);
            estimateFareRequestModel.setRentalFareId(rentalFareId);
        }


        // The task runs asynchronously. EstimateFareApiCallResult gets the JSON reply and updates
        // the shared fare and promo fields.
        apiCallAsyncTaskEstimateFare = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel, activity, new EstimateFareApiCallResult(), isDestination);
        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);
    }

    /**
     * Clears the route totals, including durationInMinute, which calculateRoute leaves as it is,
     * and then starts the pickup-to-destination route request.
     */
    private void calculateEstimatedCharges() {

        totalFare = 0.0d;
        distanceInKM = 0.0d;
        durationInMinute = 0.0d;
        distanceInKM = 0.0d;
        totalFare = 0.0d;

        // Calculating route between pickup to destination
        calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat, destinationLong);
    }

    /**
     * Distance and both totals are zeroed before the request. RouteCalculateApiCallResult fills
     * the distance and adds to the duration when the reply arrives.
     */
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
        distanceInKM = 0.0;
        totalFare = 0.0;
        totalFareWithDiscount = 0.0;
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng, activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    private void setChargesToTextViewWithoutDiscount () {
        // A fare of 0 or less hides the whole charges row. Otherwise it shows the undiscounted
        // fare after the currency symbol, followed by the approximate tag.
        if (estimateFareWithOutDiscount <= 0.0d) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
            viewEstimateCharges.setVisibility(View.GONE);
        } else {
            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            viewEstimateCharges.setVisibility(View.VISIBLE);
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + ": " + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
                    .trim() + CommonUtils.formatter(CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount)) + "(" +getString(R.string.fare_calculator_approx) +")");
        }
    }

    // Choose payment method and do booking
    private void bookCar() {
        // Exactly one gateway check decides the booking path. If none of the three matches, the
        // confirm tap does nothing.
        if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
            StripeBookCarAction();
        } else if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
            CCAvenueBookCarAction();
        } else if (PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)) {
            DirectPayOnlineBookCarAction();
        }
    }
    
    /**
     * Stripe requires a saved card for card payments and sends gateway id 1.
     */
    private void StripeBookCarAction() {
        genericBookCarAction(true, 1);
    }

    /**
     * CCAvenue does not require a saved card and sends gateway id 2.
     */
    private void CCAvenueBookCarAction() {
        genericBookCarAction(false, 2);
    }
    /**
     * DirectPayOnline does not require a saved card and sends gateway id 3.
     */
    private void DirectPayOnlineBookCarAction() {
        genericBookCarAction(false, 3);
    }

    /**
     * The checks run in order and stop at the first failure. A missing saved card matters only
     * when the gateway demands one (Stripe) and card mode (2) is chosen. Wallet mode (3) is
     * compared against the fare to be charged. A pickup display name is always required.
     */
    private void genericBookCarAction(Boolean isCardMandatory, int paymentGatewayId) {

        // Example: with Stripe, card mode and no stored card number, the passenger is offered the
        // add-card screen and no booking is sent.
        if (isCardMandatory && paymentModeSelected == 2 && TextUtils.isEmpty(appPreferenceManager.getCreditCardNo())) {
            showActionDialog(getString(R.string.add_card_msg), true, getString(R.string.ok), getString(R.string.cancel), new AddCardListener(), new CancelDialogListener());
        } else if (paymentModeSelected == 3 && walletBalance < (isPromoCodeApplied ? estimateFareWithDiscount : estimateFareWithOutDiscount)) {
            displayToastMessage(getString(R.string.low_credit_wallet_msg));
        } else if (TextUtils.isEmpty(displaySourceName)) {
            displayToastMessage(getString(R.string.please_select_pickup_location));
        } else {
            // Every booking built here is immediate, not scheduled, and carries the gateway id of
            // the chosen path.
            bookACarModel = new BookACarModel();
            bookACarModel.setRideLater(false);
            bookACarModel.setPaymentGatewayId(paymentGatewayId);

            Logger.debug("source lat and long" + pickUpLatitude + " " + pickUpLongitude + " " + destinationLat + " " + destinationLong);


            bookACarModel.setCarTypeId(carId);
            bookACarModel.setSourceAddress(pickUpPlace);
            bookACarModel.setsLatitude(pickUpLatitude + "");
            bookACarModel.setsLongitude(pickUpLongitude + "");
            bookACarModel.setDestinationAddress(destinationAddress);
            bookACarModel.setdLatitude(destinationLat + "");
            bookACarModel.setdLongitude(destinationLong + "");

            bookACarModel.setPaymentType(paymentModeSelected);
            // Promo fields are set only when the estimate reply carried a promo id. Otherwise the
            // model keeps its defaults.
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

            // If Other Person Ride
            if (isOtherPersonRide) {
                // Verify Others Contact Details
                if (!verifyingOthersContactDetails()) {
                    // verifyingOthersContactDetails has already shown the reason in a dialog, so
                    // the booking is dropped and the passenger can correct the fields.
                    return;
                }
                // Set Others Contact Details
                sendOthersContactDetails();
            }
            // The booking request goes out only for rentals. Without a rental id, all checks pass
            // but nothing is sent.
            if(!TextUtils.isEmpty(rentalFareId)) {
                bookACarModel.setRental(true);
                bookACarModel.setRentalFareId(rentalFareId);
                String distance = "";
                // Charge and distance are formatted to two places. If formatting throws, the
                // exception is swallowed and distance stays empty, which is what gets stored as
                // the trip distance.
                try {
                    bookACarModel.setCharges("" + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
                    distance = CommonUtils.formatFigureToTwoPlaces(distanceInMeters);
                    bookACarModel.setDistance("" + distance);
                } catch (Exception e) {
                }
                // The distance is stored in preferences before the request goes out, so it is
                // there for other screens whatever the reply.
                appPreferenceManager.setTripDistance("" + distance);
                callBookACarApi();
            }
        }
    }

    /**
     * Passes an empty action, so DialogDelegate never starts the pending-payment flow from this
     * dialog.
     */
    private void showDialog(String message) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, "", dialogDelegate);
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(true);
    }

    /**
     * Requests the outstanding payment for CCAvenue with a progress bar shown.
     * PendingPaymentApiCallResult decides whether to leave this screen.
     */
    public void callPendingPaymentApiTask() {
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask;
                pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getPendingPaymentApiTask(activity, new PendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    private void goToPendingPayment(String json) {
        if (activity != null) {
            // This Activity is removed from the app's activity stack before the stack is cleared,
            // and then the pending-payment screen opens with the raw JSON.
            ApplicationController.getActivityStack().remove(activity);
            clearActivityStack();
        }
         Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", json);
        switchToActivity(activity, PendingPaymentActivity.class, bundle);

    }

    private void callBookACarApi() {
        // The booking is sent asynchronously, and the socket helper is initialised right away, so
        // it is ready when the server answers.
        bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarApiTask(bookACarModel, activity, new BookACarApiResult(), false);
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
        SocketHelper.getInstance(activity).initSocketHelper();
    }

    private class BookingConfirmOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            bookCar();

        }
    }

    private class ApplyPromoCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Applying a promo only triggers a new estimate with the typed code. Whether the promo
            // holds is decided by the reply, through isPromoCodeApplied.
            if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {
                callEstimateFareApi();
                hideKeyboard(rltApplyPromoCode);
            } else {
                displayToastMessage(getString(R.string.please_enter_promo_code));
            }
        }
    }

    /**
     * Swaps the entry row for the applied row, shows the code and its discount, and then shows the
     * discounted fare.
     */
    private void applyPromocode() {
        rltApplyPromoCode.setVisibility(View.GONE);
        rltPromoCodeApplied.setVisibility(View.VISIBLE);

        txtPromoCodeValue.setText("" + promoCodeValue);

        DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(Locale.US);
        otherSymbolsPromo.setDecimalSeparator('.');
        // The pattern "0" drops decimals using DecimalFormat's default half-even rounding: a
        // discount of 12.6 shows as "13" and 12.5 as "12".
        DecimalFormat decimalFormatPromo = new DecimalFormat("0", otherSymbolsPromo);

        String amountPromo = decimalFormatPromo.format(discountAmount);
        // Mode "2" shows the discount as an amount in the reply's currency. Any other mode shows
        // it as a percentage, so the rounded text must parse as an integer.
        if (promoCodeModel.getMode().equalsIgnoreCase("2")) {
            txtPromoCodeDiscount.setText(estimateFareResponseModel.getCurrency() + " " + amountPromo + " " + activity.getResources().getString(R.string.discount));
        } else {
            txtPromoCodeDiscount.setText(Integer.parseInt(amountPromo) + "% " + activity.getResources().getString(R.string.discount));
        }
        setChargesToTextView();
    }

    private void setChargesToTextView() {
        // Same layout as the undiscounted version, but this shows estimateFareWithDiscount and
        // skips the extra CommonUtils.formatter step. The row is hidden when the undiscounted fare
        // is 0 or less.
        if (estimateFareWithOutDiscount <= 0.0d) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
            viewEstimateCharges.setVisibility(View.GONE);
        } else {
            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            viewEstimateCharges.setVisibility(View.VISIBLE);
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + ": " + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
                    .trim() + CommonUtils.formatFigureToTwoPlaces(estimateFareWithDiscount)+ "(" +getString(R.string.fare_calculator_approx) +")");
        }
    }

    private class RemovePromoCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Removal is local. Code, id, flag and discount are cleared and the undiscounted fare
            // shown again. No new estimate is requested, so estimateFareWithDiscount keeps its
            // last value.
            etPromoCode.setText("");
            txtPromoCodeValue.setText("");
            rltPromoCodeApplied.setVisibility(View.GONE);
            rltApplyPromoCode.setVisibility(View.VISIBLE);
            promoCodeValue = null;
            promoCodeId = null;
            isPromoCodeApplied =false;
            discountAmount = 0.0;
            setChargesToTextViewWithoutDiscount();
        }
    }

    /**
     * Tells other screens a new booking exists. The driver position is -1.0 on both axes, the
     * pickup is the source, and the status is "new".
     */
    private void sendPassengerBookingBroadcast() {

        Intent intent = new Intent();
        intent.setAction("com.mitatra.passenger.PassengerCurrentBookingBrodcast");
        DriverLocationModel driverLocationModel = new DriverLocationModel();
        // The -1.0 pair goes out in the driver slots while no driver is set for the new booking.
        driverLocationModel.setLatitude(-1.0d);
        driverLocationModel.setLongitude(-1.0d);
        driverLocationModel.setSlatitude(pickUpLatitude);
        driverLocationModel.setSlongitude(pickUpLongitude);
        driverLocationModel.setStatus("new");
        intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", new Gson().toJson(driverLocationModel));
        activity.sendBroadcast(intent);
        // The same intent also goes through DeviceUtils.sendOreoBroadcast after the plain
        // sendBroadcast.
        DeviceUtils.sendOreoBroadcast(activity, intent);
    }

    private void sendPassengerRequestInProgressBroadcast() {
        Intent intent = new Intent();
        // A bare action with no extras, sent only through sendBroadcast.
        intent.setAction("com.mitatra.passenger.RequestProcessBroadcastReceiver");
        activity.sendBroadcast(intent);

    }

    private class AddCardDelegate implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            AddCardResponseModel addCardResponseModel = gson.fromJson(json, AddCardResponseModel.class);
            // Success means the message text equals the fixed phrase, ignoring case, or the reply
            // reports a card. The message must not be null when the reply is not null.
            if (addCardResponseModel != null
                    && (addCardResponseModel.getMessage().equalsIgnoreCase("Card added successfully.") || addCardResponseModel.isCardAvailable())) {
                cardDetailsModel = new CardDetailsModel();
                cardDetailsModel.setCardNumber(addCardResponseModel.getCardNumber());
                cardDetailsModel.setCardType(addCardResponseModel.getCardType());
                txtCardNumber.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
                txtEditCard.setVisibility(View.VISIBLE);
                txtCardNumber.setVisibility(View.VISIBLE);
                txtAddCard.setVisibility(View.GONE);
                // A stored card switches the payment mode to card and saves the card number and
                // type in preferences for later bookings.
                paymentModeSelected = 2;
                appPreferenceManager.setCardType(addCardResponseModel.getCardType());
                appPreferenceManager.setIsCardAvailable(true);
                appPreferenceManager.setCreditCardNo(addCardResponseModel.getCardNumber());
                appPreferenceManager.setFormattedCardNumber(addCardResponseModel.getCardNumber());
            }
        }
    }

    /**
     * The action string reaches DialogDelegate. "pending payment" starts the pending-payment
     * request; any other value does nothing there.
     */
    private void showDialog(String message, String action, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * Kept in twoButtonActionDialog so CancelDialogListener, AddCardListener and dismissDialog can
     * close it later.
     */
    private void showActionDialog(String message, boolean cancelable, String okMsg, String cancelMsg, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, okMsg, cancelMsg
                , message, okListener, cancelListener);
        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(cancelable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handled request needs RESULT_OK. The only other case handled is a cancelled
        // contact pick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // After a top-up, the balance is fetched again and redisplayed by
                // PassengerRatingApiResult.
                case AppConstants.LOW_CREDIT_UPDATE:
                    creditApiCall();
                    break;
                // The picker returns coordinates and an address. Missing coordinates default to
                // 0.0, which setDestination passes straight to a new estimate.
                case AppConstants.RESULT_GET_DESTINATION:
                    setDestination(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0),
                            data.getStringExtra("ADDRESS"));
                    // The display name is read after setDestination, so the new estimate request
                    // starts before the name is stored.
                    setDisplayName(data);
                    break;
                case AppConstants.PICK_CONTACT:
                    // The picked contact URI is queried for its id, name and has-phone flag. Phone
                    // and email come from separate queries keyed by that id.
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        OthersContactModel othersContactModel = new OthersContactModel();
                        String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        String othersName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String hasPhoneNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        String othersPhoneNumber = getPhoneNumber(contactId, hasPhoneNumber);
                        String othersEmailId = getEmailId(contactId);
                        if (!TextUtils.isEmpty(othersName) && !TextUtils.isEmpty(othersPhoneNumber)) {
                            othersContactModel.setContactName(othersName);
                            othersContactModel.setContactNumber(othersPhoneNumber);
                            othersContactModel.setEmailId(othersEmailId);
                            // Seven or more characters are needed: "5550100" passes to the confirm
                            // dialog, while "55501" only gets a toast.
                            if (!TextUtils.isEmpty(othersContactModel.getContactNumber()) && othersContactModel.getContactNumber().length() > 6) {
                                showConfirmDialog(othersContactModel);
                            } else {
                                displayToastMessage(activity.getResources().getString(R.string.invalid_phone_no));
                            }
                        } else {
                            displayToastMessage(activity.getResources().getString(R.string.valid_contact));
                        }
                    }
                    // The cursor is closed on every path where the query returned one.
                    if (c != null) {
                        c.close();
                    }

                    break;
                case AppConstants.ADD_CARD_RESULT:
                    // A result without a card number is ignored. Otherwise the number, expiry, CVV
                    // and token are kept, and the number and token go to the server.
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
                        // Card mode is set right after the add request starts, before the server
                        // confirms the card.
                        paymentModeSelected = 2;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Backing out of the contact picker switches back to self and clears the contact
            // fields.
            switch (requestCode) {
                case AppConstants.PICK_CONTACT:
                    manageViewForSelectedPerson(true);
                    break;
            }
        }
    }

    public void callAddCardApi() {
        // A new card model is built from the number and token kept by onActivityResult.
        // AddCardDetailsApiResult then updates preferences and labels.
        cardDetailsModel = new CardDetailsModel();
        cardDetailsModel.setCardNumber(cardNumber);
        cardDetailsModel.setToken(stripeToken);
        ApiCallAsyncTask addCardApiCallAsyncTask = AsyncTaskForRequest.addCardDetailsToServerApiTask(cardDetailsModel, activity, new AddCardDetailsApiResult());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
    }

    private void creditApiCall() {
        // The fresh balance goes to PassengerRatingApiResult, which stores it and updates the
        // wallet label.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new PassengerRatingApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Yes runs okListener, which books right away; No only closes the dialog.
     */
    private void showDialog(boolean cancelable) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, activity.getResources().getString(R.string.yes),
                getString(R.string.no), getString(R.string.confirm_booking_msg), new okListener(), new CancelDialogListener());
        twoButtonActionDialog.setCancelable(cancelable);
        twoButtonActionDialog.show();
    }

    private class okListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The dialog is closed before the booking request starts, so it can't be tapped twice
            // while the request is pending.
            dismissDialog();
            callBookACarApi();
        }
    }

    private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            Logger.debug("Response: " + json);
            MessageModel messageModel = responseParser.getSuccessModel(json);
            // Only a reply typed "Success", ignoring case, stores the card and shows the server's
            // messages.
            if (messageModel != null && messageModel.getType().equalsIgnoreCase("Success")) {
                txtCardNumber.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
                appPreferenceManager.setCardType("");
                appPreferenceManager.setIsCardAvailable(true);
                appPreferenceManager.setCreditCardNo(cardNumber);
                appPreferenceManager.setFormattedCardNumber(cardNumber);
                txtEditCard.setVisibility(View.VISIBLE);
                txtCardNumber.setVisibility(View.VISIBLE);
                txtAddCard.setVisibility(View.GONE);
                String message = "";
                // Messages are joined with commas and the trailing comma is cut: ["Saved",
                // "Thanks"] gives "Saved,Thanks". An empty list leaves an empty message.
                for (String msg : messageModel.getMessages()) {
                    message += msg + ",";
                }
                if (message.lastIndexOf(',') != -1) {
                    message = message.substring(0, message.lastIndexOf(','));

                }

                showDialog(message, "", true);

            }
        }
    }

    private class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            AddLocationResponseModel addLocationResponseModel = responseParser.getAddLocationResponseModel(json);
            if (addLocationResponseModel != null) {
                // The label is built from the addLocationModel field set by the add-location
                // listener, while the id comes from the server reply.
                if (isSource) {
                    txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
                    txtPickupValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B><br>" + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                    pickupLocationId = addLocationResponseModel.getFavouriteLocationsId();
                } else {
                    txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
                    txtDestinationValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B><br>" + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                    destinationLocationId = addLocationResponseModel.getFavouriteLocationsId();
                }


            }
        }
    }

    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {
            // Only the exact text "pending payment" does anything; it starts the pending-payment
            // request.
            if (message.equals("pending payment")) {
                callPendingPaymentApiTask();
            }

        }

    }

    private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // A reply with an HTML page header is treated as a server error page.
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                PendingPaymentResponseModel pendingPaymentDetailsModel = null;
                    pendingPaymentDetailsModel = responseParser.getPendingPaymentResponseModel(json);
                // The reply must carry both the pending-payment details and the CCAvenue details;
                // if either is missing, a generic error toast shows.
                if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null
                        && pendingPaymentDetailsModel.getCcAvenueDetails() != null) {
                    // A tour id that is empty or "-1" means nothing is pending, so the screen
                    // stays as it is.
                    if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId())
                            && !pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                        goToPendingPayment(json);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), 1).show();
                }
            }
        }

    }

    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // The whole JSON is stored before the credit figure is extracted.
            CreditModel creditModel = new Gson().fromJson(json, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(json);
                // Credit is stored to two places, as the other screens store it, e.g. 12.01 is
                // stored as "12.01".
                double balTemp = CommonUtils.getInstance().getRoundOffValue(creditModel.getCredit());
                appPreferenceManager.setCreditBalance(CommonUtils.formatFigureToTwoPlaces(balTemp));
                txtWalletBalance.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.getInstance().getRoundOffValue(balTemp));
                // Other screens get the credit update through both broadcast paths.
                Intent intent = new Intent();
                intent.setAction("com.mitatra.passenger.CreditUpdateBrodcast");
                sendBroadcast(intent);
                DeviceUtils.sendOreoBroadcast(activity, intent);

            }
        }
    }

    private class CancelDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes only a dialog that is still showing; calling it twice is harmless.
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }

        }
    }

    private class BookACarApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {

            // A null reply is ignored. HTML error pages give a generic toast.
            if (json != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));

                } else {
                    // A non-empty location-service message takes priority and is shown as a toast.
                    // The booking reply is parsed only when that message is absent.
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(json);
                    responseParser.setToShowErrorDialog(true);
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                    } else {
                        BookingResponseModel messageModel = responseParser.getBookingResponseModel(json);

                        // The reply type must not be null here. Types other than "SUCCESS" and
                        // "ERROR-BUSSINESS" fall through with no feedback.
                        if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                            SocketHelper.getInstance(activity).initSocketHelper();
                            sendPassengerBookingBroadcast();
                            sendPassengerRequestInProgressBroadcast();

                            // Job flags are reset and the new tour id is stored in both the
                            // application fields and preferences before the screen finishes.
                            ApplicationController.IS_JOB_ACCEPTED = false;
                            ApplicationController.IS_JOB_STARTED = false;
                            ApplicationController.CURRENT_TOUR_ID = messageModel.getTourId();
                            appPreferenceManager.setTourId(messageModel.getTourId());
                            finish();


                        } else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
                            // On a business error the socket is closed. Status 202 shows a
                            // non-cancelable dialog that leads to the pending-payment flow.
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
     * Null-safe close of the last two-button dialog.
     */
    private void dismissDialog() {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }

    /**
     * Sends the card number, type and nonce to the server. AddCardDelegate handles the reply.
     */
    private void addCard(String cardNumber, String cardType, String nonce) {
        addCardApiCallAsyncTask = AsyncTaskForRequest.addCardApiTask(cardNumber, cardType, nonce, activity, new AddCardDelegate());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);

    }

    private class ConfirmCancelDialogListener implements View.OnClickListener {

        public ConfirmCancelDialogListener() {

        }

        @Override
        public void onClick(View v) {
            // Finish is tied to closing the dialog, so a tap when no dialog is showing leaves the
            // screen open.
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
                finish();
            }
        }
    }

    /**
     * Card-only mode hides cash and wallet, checks card, and shows either the stored card or the
     * add link.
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
        if (null != appPreferenceManager.getCreditCardNo() && appPreferenceManager.getCreditCardNo().length() > 0) {
            txtCardNumber.setText(getFormattedCardNo(appPreferenceManager.getCreditCardNo()));
            txtCardNumber.setVisibility(View.VISIBLE);
            txtEditCard.setVisibility(View.VISIBLE);
            viewEditCard.setVisibility(View.VISIBLE);
        } else {
            txtAddCard.setVisibility(View.VISIBLE);
        }
    }

    private class rbtnCardOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setUIForCardSelected();
        }
    }

    private class rbtnWalletOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Wallet is mode 3. Card links are hidden and the balance is shown for comparison with
            // the fare.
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
        public void onClick(View v) {
            onCashFlowSelected();
        }
    }

    /**
     * Only the trimmed ids "1" to "5" change the image and label. Id "4" also renames the header
     * label. Any other id leaves the layout defaults.
     */
    private void setCarTypes(String carId) {
        if (carId.trim().equals("1")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_1);
            txtCarTypeValue.setText(getString(R.string.cartype_1));
        } else if (carId.trim().equals("2")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_2);
            txtCarTypeValue.setText(getString(R.string.cartype_2));
        } else if (carId.trim().equals("3")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_3);
            txtCarTypeValue.setText(getString(R.string.cartype_3));
        } else if (carId.trim().equals("4")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_4);
            txtCarTypeValue.setText(getString(R.string.cartype_4));
            txtCarType.setText(getString(R.string.service_type));
        } else if (carId.trim().equals("5")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_5);
            txtCarTypeValue.setText(getString(R.string.cartype_5));
        }
    }

    private class AddCardListener implements View.OnClickListener {
        @Override
        public void onClick(View clickedView) {
            // Nothing happens until an estimate reply exists, because the card number and
            // publishable key come from it.
            if (estimateFareResponseModel != null) {
                if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                    twoButtonActionDialog.dismiss();
                }
                // When the reply has no key, a fixed string is stored in the model before it goes
                // to the card screen.
                if (TextUtils.isEmpty(estimateFareResponseModel.getPkKey())) {
                    estimateFareResponseModel.setPkKey("YOUR_STRIPE_PUBLISHABLE_KEY");
                }
                Intent intent = new Intent(activity, AddStripeCardActivity.class);
                intent.putExtra("ISCARD", true);
                intent.putExtra("cardNumber", estimateFareResponseModel.getCardNumber());
                intent.putExtra("STRIPE_PUBLISHABLE_KEY", estimateFareResponseModel.getPkKey());
                // The entered card comes back through onActivityResult with ADD_CARD_RESULT.
                startActivityForResult(intent, AppConstants.ADD_CARD_RESULT);
            }
        }
    }

    /**
     * Saves the card and marks it available. The formatted number is stored as the raw number.
     */
    public void setCardDetailsInPreference(String cardNumber, String cardType) {
        appPreferenceManager.setCardType(cardType);
        appPreferenceManager.setIsCardAvailable(true);
        appPreferenceManager.setCreditCardNo(cardNumber);
        appPreferenceManager.setFormattedCardNumber(cardNumber);
    }

    //Control Card details if Card Removed
    public void resetCardDetailsFromprefernce() {
        // Clears every stored card field. The estimate reply calls this whenever it reports no
        // card.
        appPreferenceManager.setCardType("");
        appPreferenceManager.setIsCardAvailable(false);
        appPreferenceManager.setCreditCardNo("");
        appPreferenceManager.setFormattedCardNumber("");

    }

    /**
     * Card mode. Stripe shows the stored card or the add link; the other two gateways hide the
     * card row, since this screen takes no card for them.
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
            if (null != appPreferenceManager.getCreditCardNo() && appPreferenceManager.getCreditCardNo().length() > 0) {
                txtCardNumber.setText(getFormattedCardNo(appPreferenceManager.getCreditCardNo()));
                txtCardNumber.setVisibility(View.VISIBLE);
                txtEditCard.setVisibility(View.VISIBLE);
                viewEditCard.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the add link's space in the layout, unlike GONE.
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
            // For these gateways the add link is left as it was; only the number, edit link and
            // line are hidden.
            txtCardNumber.setVisibility(View.INVISIBLE);
            txtEditCard.setVisibility(View.INVISIBLE);
            viewEditCard.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A destination is valid only with a non-empty address, not the "not defined" or "unknown"
     * text, and both coordinates nonzero.
     */
    private boolean isValidDestination() {
        return destinationAddress != null && !destinationAddress.equalsIgnoreCase("") &&
                !destinationAddress.equalsIgnoreCase(getString(R.string.not_defined)) &&
                !destinationAddress.equalsIgnoreCase(getString(R.string.unknown_location)) &&
                (destinationLat != 0.0) && (destinationLong != 0.0);
    }

    private class rbtnOtherOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The contact fields are shown before the picker opens. A cancelled pick switches back
            // through onActivityResult.
            manageViewForSelectedPerson(false);

            // From API 23 the contacts permission is checked at run time. Without it, only the
            // permission request is made and the picker does not open on this tap.
            if (Build.VERSION.SDK_INT >= 23) {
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

    private class rbtnSelfOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            manageViewForSelectedPerson(true);
        }
    }


    /**
     * Entry point for the add-location dialog. It forwards the model to the add-location request.
     */
    public void addLocation(AddLocationModel addLocationModel) {
        AddLocationApiTask(addLocationModel);
    }

    private void AddLocationApiTask(AddLocationModel addLocationModel) {

        // The progress message is set before the task runs. The reply goes to
        // AddLocationApiCallResult.
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.addLocationApiTask(activity, new AddLocationApiCallResult(), addLocationModel);
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));

        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }


    private class addSourceLocationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Acts as a toggle: a pickup already saved as a favourite is deleted; otherwise the
            // add dialog opens with the pickup's address and coordinates.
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

    private class addDestinationLocationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The destination must pass isValidDestination before it can be saved or deleted as a
            // favourite.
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
     * The action string, "source" or "destination", tells the result which row to reset.
     */
    private void deleteLocationsApiCall(String locationId, String action) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.removeLocationsApiTask(activity, locationId
                , new deleteLocationsApiResult(action));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {
        String action;

        public deleteLocationsApiResult(String action) {
            this.action = action;
        }

        @Override
        public void apiCallResult(String json) {
            MessageModel messageModel = responseParser.getSuccessModel(json);
            if (messageModel != null) {
                // Only the first server message is shown, so the reply's message array must not be
                // empty.
                Toast.makeText(activity, messageModel.getMessages()[0], Toast.LENGTH_LONG).show();

                // Any action other than "source" resets the destination row.
                if (action.equalsIgnoreCase("source")) {
                    pickupLocationId = "";
                    txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav_top, 0, 0, 0);
                    txtPickupValue.setText(pickUpPlace);
                } else {
                    destinationLocationId = "";
                    txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav_top, 0, 0, 0);
                    txtDestinationValue.setText(destinationPlace);
                }
            }
        }
    }

    private void setDisplayName(Intent data) {
        // A missing extra sets the display name to null.
        displayDestinationName = data.getStringExtra("DISPLAY_NAME");
    }

    private class SelectCardsListner implements View.OnClickListener {

        public SelectCardsListner() {
        }

        @Override
        public void onClick(View v) {
            // The chosen card comes back with SELECT_CARD_RESULT.
            Intent i = new Intent(activity, ManageOrSelectionCardsActivity.class);
            i.putExtra("IS_SELECT_CARDS", true);
            startActivityForResult(i, AppConstants.SELECT_CARD_RESULT);

        }
    }

    private void manageViewForSelectedPerson(boolean isSelfSelected) {

        // Self clears the contact fields; other only shows them and keeps what was typed.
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


    private boolean isPhoneNumberExists(final String hasPhoneNumber) {
        // The contacts provider gives the has-phone flag as the text "1" when a number exists.
        return hasPhoneNumber.equalsIgnoreCase("1");
    }

    private String getPhoneNumber(final String contactId, final String hasPhoneNumber) {
        String phoneNumber = "";
        if (isPhoneNumberExists(hasPhoneNumber)) {
            // Query and loop for every phone number of the contact
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

            // Every phone row is read and each overwrites the last, so the contact's last listed
            // number is used.
            while (phones.moveToNext()) {
                phoneNumber = phones.getString(
                        phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            phones.close();
        }

        return phoneNumber;

    }

    private String getEmailId(String contactId) {
        String emailAddress = "";
        if (!TextUtils.isEmpty(contactId)) {
            // Query and loop for every email of the contact
            Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);
            // Same last-row-wins loop as for phone numbers. A contact with no email yields an
            // empty string.
            while (emails.moveToNext()) {
                emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            }
            emails.close();
        }
        return emailAddress;
    }

    private void setOthersContactDetails(OthersContactModel othersContactDetails) {
        // Switching to "other" first keeps the field values shown, since choosing self would clear
        // them.
        manageViewForSelectedPerson(false);
        etOthersNameValue.setText(othersContactDetails.getContactName());
        etOthersPhoneNumberValue.setText(othersContactDetails.getContactNumber());
        etOthersEmailIdValue.setText(othersContactDetails.getEmailId());
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(othersContactDetails.getCountryCode(), activity));

        // The confirm dialog is closed only after the fields are filled, so
        // othersTripContactDialog must have been shown already.
        othersTripContactDialog.dismiss();


    }

    private void setCountryCodeToSpinner() {
        String defaultCountryCode = CommonUtils.getSettingsApiModel(new AppPreferenceManager(activity).getAppSettingsData()).getCountryCode();
        String[] countryList = activity.getResources().getStringArray(R.array.array_country_code);
        // For Arabic locales the country list is converted by CommonUtils before it reaches the
        // adapter.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            countryList = CommonUtils.getInstance().getCountryListInArabic(countryList);
        }
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(activity, countryList);
        spnCountryCode.setAdapter(countryCodeAdapter);

        // The server's default country code is preferred; an empty one falls back to the fixed
        // code also used when the contact fields are reset.
        if(!TextUtils.isEmpty(defaultCountryCode)){
            spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(defaultCountryCode, activity));
        }else{
            spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition("+255", activity));
        }
    }

    private void showConfirmDialog(OthersContactModel othersContactModel) {
        othersTripContactDialog = new ConfirmOthersTripContactDialog(activity, othersContactModel, new ContactConfirmationDelegate(othersContactModel));
        othersTripContactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the passenger must answer through the dialog, which reports back
        // through ContactConfirmationDelegate.
        othersTripContactDialog.setCancelable(false);
        othersTripContactDialog.show();
    }

    public class ContactConfirmationDelegate implements OthersContactConfirmationInterface {

        OthersContactModel othersContactModel;

        public ContactConfirmationDelegate(OthersContactModel othersContactModel) {
            this.othersContactModel = othersContactModel;
        }

        @Override
        public void setContactDetails(OthersContactModel othersContactModel) {
            // A null contact means the dialog was declined, so the ride goes back to self.
            if (othersContactModel == null) {
                manageViewForSelectedPerson(true);
            } else {
                // All whitespace is stripped from the number, so "98 76 54 32" becomes "98765432".
                String contactNo = othersContactModel.getContactNumber().replaceAll("\\s+", "");
                othersContactModel.setContactNumber(contactNo);
                if (othersContactModel != null) {
                    setOthersContactDetails(othersContactModel);
                }
            }

        }
    }

    private void resetOthersContactDetails() {
        etOthersNameValue.setText("");
        etOthersPhoneNumberValue.setText("");
        etOthersEmailIdValue.setText("");
        // The same fixed fallback code as in setCountryCodeToSpinner, not the server default.
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition("+255", activity));

    }

    private void sendOthersContactDetails() {
        if (isOtherPersonRide) {
            String name = etOthersNameValue.getText().toString().trim();
            // The spinner must have a selected item, or toString fails.
            String countryCode = spnCountryCode.getSelectedItem().toString();
            String phoneNumber = etOthersPhoneNumberValue.getText().toString().trim();
            String emailId = etOthersEmailIdValue.getText().toString().trim();

            bookACarModel.setOtherPersonName(name);
            bookACarModel.setOtherPersonPhoneNumberCode(countryCode);
            bookACarModel.setOtherPersonPhoneNumber(phoneNumber);
            bookACarModel.setOtherPersonEmail(emailId);
        }
    }

    private boolean verifyingOthersContactDetails() {
        boolean isVerified = false;
        String name = etOthersNameValue.getText().toString().trim();
        String countryCode = spnCountryCode.getSelectedItem().toString();
        String phoneNumber = etOthersPhoneNumberValue.getText().toString().trim();
        String emailId = etOthersEmailIdValue.getText().toString().trim();

        ValidationRule validationRule = new ValidationRule();

        // Checks run in order and stop at the first failure, each showing its own dialog: name,
        // then phone, then at least seven phone characters. Email is optional, but if given it
        // must pass isValidEmail and contain no space.
        if (name.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_name), "", true);
        } else if (phoneNumber.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_mobile), "", true);
        } else if (phoneNumber.length() < 7) {
            showDialog(activity.getResources().getString(R.string.invalid_mobile), "", true);
        } else if (!(emailId.equalsIgnoreCase("")) && !TextUtils.isEmpty(emailId)
                && (!validationRule.isValidEmail(emailId))) {
            showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
        } else if (!(emailId.equalsIgnoreCase("")) && !TextUtils.isEmpty(emailId) && emailId.contains(" ")) {
            showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
        } else {
            isVerified = true;
        }
        return isVerified;
    }

    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            int i;
            Gson gson = new Gson();
            // Any parse or lookup failure is caught and ignored, leaving the route fields as they
            // were.
            try {
                DistanceResponseModel responseModel = gson.fromJson(json, DistanceResponseModel.class);
                // "ZERO_RESULTS" and "INVALID_REQUEST" at the top level give a generic error
                // toast.
                if (responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS")
                        || responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    displayToastMessage(activity.getResources().getString(R.string.error_occured));
                } else {
                    // The first element must report a status other than "ZERO_RESULTS". Its
                    // distance is stored and the duration of each element is added up.
                    if (responseModel.getRows().get(0).getElements().get(0).getStatus() != null && !responseModel.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        for (i = 0; i < responseModel.getRows().get(0).getElements().size(); i++) {
                            distanceInMts = responseModel.getRows().get(0).getElements().get(0).getDistance().getValue();
                            double durationInSeconds = responseModel.getRows().get(0).getElements().get(i).getDuration().getValue();
                            // Durations arrive in seconds: 600 seconds adds 10 minutes. Because
                            // this adds, a repeated reply without a reset keeps growing the total.
                            durationInMinute += durationInSeconds / 60;

                        }
                    } else {
                        displayToastMessage(activity.getResources().getString(R.string.error_occured));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            Logger.debug("Estimate fare response Json" + json);

            // A null reply is ignored, and HTML error pages give a generic toast.
            if (json != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(json);
                    responseParser.setToShowErrorDialog(true);
                    // A location-service message means the destination is unusable. The label and
                    // charges row are cleared and the coordinates reset to the no-destination 0.0
                    // pair.
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                        txtDestinationValue.setText("");
                        txtEstimatedCharges.setVisibility(View.GONE);
                        txtEstimatedChargesText.setVisibility(View.GONE);
                        viewEstimateCharges.setVisibility(View.GONE);
                        destinationLat = 0.0d;
                        destinationLong = 0.0d;
                    } else {

                        // A reply that parses to null leaves every field untouched.
                        estimateFareResponseModel = responseParser.getEstimateFareResponseModel(json);

                        if (estimateFareResponseModel != null) {

                            // With CCAvenue or DirectPayOnline, an unpaid earlier ride leads to
                            // that gateway's pending-payment flow instead, and no fare is shown.
                            if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)
                                    && !estimateFareResponseModel.isPaymentPaid()) {
                                callPendingPaymentApiTask();
                            } else if (PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)
                                    && !estimateFareResponseModel.isPaymentPaid()) {
                                callDirectPayOnlinePendingPaymentApiTask();
                            } else {

                                // The fares, promo and currency fields are read from each reply,
                                // replacing the last one's values.
                                isPromoCodeApplied = estimateFareResponseModel.isPromoCodeApplied();
                                promoCodeId = estimateFareResponseModel.getPromoCodeId();

                                currencyValue = estimateFareResponseModel.getCurrency();
                                distanceInMeters = estimateFareResponseModel.getDistanceInMeters();
                                estimateFareWithDiscount = estimateFareResponseModel.getEstimateFareWithDiscount();
                                estimateFareWithOutDiscount = estimateFareResponseModel.getEstimateFareWithoutDiscount();
                                promoCodeModel = estimateFareResponseModel.getPromoCodeModel();

                                // Discount and code change only when the reply carries a promo
                                // model; otherwise they keep earlier values.
                                if (promoCodeModel != null) {
                                    discountAmount = promoCodeModel.getDiscount();
                                    promoCodeValue = promoCodeModel.getPromoCode();
                                }
                                // The reply's card status is copied to preferences, so a card
                                // removed elsewhere is cleared here as well.
                                if (estimateFareResponseModel.isCardAvailable()) {
                                    String cardNumber = estimateFareResponseModel.getCardNumber();
                                    String cardType = estimateFareResponseModel.getCardType();
                                    txtCardNumber.setText(estimateFareResponseModel.getCardNumber());

                                    setCardDetailsInPreference(cardNumber, cardType);
                                } else {
                                    resetCardDetailsFromprefernce();
                                }

                                // Three outcomes: the server applied the promo, the typed code was
                                // rejected (toast and cleared entry), or no code was typed and the
                                // fare is shown plainly.
                                if (isPromoCodeApplied) {
                                    applyPromocode();
                                } else if (!isPromoCodeApplied && !TextUtils.isEmpty(etPromoCode.getText().toString())) {
                                    // The rejected code is cleared, so the next estimate goes out
                                    // without it.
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

    private class DestinationSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent i = new Intent(activity, SelectLocationActivity.class);
            // The picker is centred on the application-wide passenger position. If the latitude is
            // null, both axes become 0.
            currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
            currentLong = ApplicationController.PASSENGER_CURRENT_LNG;
            if (currentLat == null) {
                currentLong = 0d;
                currentLat = 0d;
            }
            i.putExtra("IS_DESTINATION", true);
            i.putExtra("IS_FROM_FARE_CALCULATOR", false);
            i.putExtra("latitude", currentLat);
            i.putExtra("longitude", currentLong);
            i.putExtra("pickup_latitude", pickUpLatitude);
            i.putExtra("pickup_longitude", pickUpLongitude);
            i.putExtra("pickup_place", pickUpPlace);

            // The chosen place returns through onActivityResult with RESULT_GET_DESTINATION.
            activity.startActivityForResult(i, AppConstants.RESULT_GET_DESTINATION);
        }
    }


    public void setRentalPackageDetails() {
        // The package text is set only when both hours and kilometres are positive, e.g. 4 hours
        // and 40 km gives the duration text, "40" and the km label.
        final long rentalHours = rentalFareDetailModel.getRentalHours();
        final long rentalKM = rentalFareDetailModel.getRentalKilometer();
        if (rentalHours > 0 && rentalKM > 0) {
            txtPkgDes.setText(DateUtils.calculateRentalDuration(rentalHours,activity) + " " + String.valueOf(rentalKM) + " " + activity.getResources().getString(R.string.rental_km));
        }
        // Each price is shown after the trimmed currency symbol and three spaces.
        txtPkgDesVal.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + "   " + rentalFareDetailModel.getRentalCharges());
        txtAddChargeVal.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + "   " + rentalFareDetailModel.getRentalAdditionalKilometerCharges());
        txtAddTimeVal.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + "   " + rentalFareDetailModel.getRentalAdditionalMinuteCharges());
    }

    /**
     * DirectPayOnline counterpart of callPendingPaymentApiTask, with its own result handler.
     */
    public void callDirectPayOnlinePendingPaymentApiTask() {
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask;
                pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getDirectPayOnlinePendingPaymentApiTask(activity, new DirectPayOnlinePendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    private class DirectPayOnlinePendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                DirectPayOnlinePendingPaymentResponseModel  pendingPaymentDetailsModel = null;
                    pendingPaymentDetailsModel = responseParser.getDirectPayOnlinePendingPaymentResponseModel(json);
                // Only the pending-payment details are required here; there is no second
                // gateway-specific block as in the CCAvenue check.
                if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null) {
                    if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId())
                            && !pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                        goToDirectPayOnlinePendingPayment(json);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), 1).show();
                }
            }
        }

    }

    /**
     * Same stack clearing as goToPendingPayment, but it opens the DirectPayOnline pending-payment
     * screen.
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
