/*
 * Shows the invoice of one past trip and lets the passenger act on it: rate the trip, mark or
 * unmark the driver as a favourite, and save or remove the pickup and destination as favourite
 * places. onCreate binds the views, reads the trip ids from the intent and starts the invoice
 * request. That request's callback stores the parsed model, status and date, then setDataInFields
 * fills every block, choosing rows by booking kind, payment provider and whether the trip was
 * cancelled. Each action starts an async API task whose delegate updates shared fields such as
 * isDriverFav, isSource and the two location ids, and the matching views. A successful return from
 * the rating screen reloads the whole invoice.
 */
package com.mitatra.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.mitatra.application.ApplicationController;
import com.mitatra.dialogs.AddUpdateLocationDialog;
import com.mitatra.dialogs.RentalPackageInfoDialog;
import com.mitatra.dialogs.TwoButtonActionDialog;
import com.mitatra.model.AddLocationModel;
import com.mitatra.model.AddLocationResponseModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.RentalFareDetailsModel;
import com.mitatra.model.TripInvoiceModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DateUtils;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;
import com.mitatra.utils.NetworkUtils;
import com.mitatra.utils.PaymentGatewayUtils;
import com.mitatra.utils.UiUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Screen state lives in fields shared by the listeners and API delegates below. Those callbacks
 * all run on this activity, so a field written by one, such as isSource or the location ids, is
 * read by another later.
 */
public class BookingHistoryInvoiceActivity extends AbstractFragmentActivity {

    /**
     * This activity, kept as the Context for dialogs, toasts, resources and API tasks. onCreate
     * sets it before initUI runs, because initUI already uses it to load a typeface.
     */
    private Activity activity;
    private TextView txtTripId; // Trip Details Fields
    private TextView txtDriverName;
    private TextView txtTripDate;
    private TextView txtTripSource;
    private TextView txtTripDestination;
    private TextView txtTripDistanceValue;
    private TextView txtTripDurationValue;
    private TextView txtWaitingTimeValue;
    private TextView txtCarTypeValue;
    private TextView txtTripTotalFareValue;
    private TextView txtBillToCardValue;
    private TextView txtPaymentStatus;

    private TextView txtBaseFareValue;  // Trip Fare Breakdown block
    private TextView txtdistanceFareValue;
    private TextView txttimeFareValue;
    private TextView txtMinusSymbol;
    private TextView minimumFareText;

    private TextView txtSurgeFare;
    private TextView txtSurgeFareValue;

    private TextView txtBookingTypeValue;
    private TextView txtRentalPackageValue;

    private TextView txtPromoCodeValue;

    private TextView txtCancellationAmountCollectedValue;
    private TextView txtCancellationTaxValue;
    private TextView txtCancellationUsedCreditsValue;

    private double discount;

    private ImageView imgFavIcon;
    private SimpleDraweeView imgStaticMap;
    private SimpleDraweeView imgDriver;
    private ImageView imgMapOverlay;

    private TextView txtDefaultMap;
    private LinearLayout lnLayoutBookingType;
    private LinearLayout lnLayoutRentalPackage;
    private LinearLayout lnLayoutCancellationCharges;
    private LinearLayout lnLayoutTripFareStats;
    private LinearLayout lnLayoutCancellationUsedCredits;
    private LinearLayout lnLayoutCancellationTax;
    private LinearLayout lnLayoutCancellationAmountCollected;
    private LinearLayout lnLayoutSurgePrice;
    private LinearLayout lnLayoutFreeDistance;

    private Button btnMakeDriverFavourite;
    /**
     * Decides whether a favourite tap sends the mark or the unmark request. It is set from the
     * invoice and changed afterwards only by a "SUCCESS" response to one of those two requests.
     */
    private boolean isDriverFav = false;

    private TextView txtCancellationUsedCreditsMinusSymbol;
    private TextView txtTotalTax;
    private TextView txtTotalTaxValue;
    private TextView txtSurgePriceValue;

    private TextView txtCarType;
    private double totalFare;
    private TextView txtTripStats;
    private TextView txtFareFareBreakdown;
    private TextView txtTotalFare;
    private TextView txtTotalFareValue;
    private TextView txtAmountCollected;
    private TextView txtAmountCollectedValue;
    private RelativeLayout rltLayoutBilledToCard;
    private RelativeLayout rltLayoutCompleteFareBreakdown;
    private TextView txtCredits;
    private TextView txtCreditsValue;
    private TextView txtWaitingTime;
    private TextView txtDistanceFare;
    private TextView txtTimeFare;
    private TextView txtWaitingTimeFare;
    private TextView txtWaitingTimeFareValue;
    private double minimumFare;
    /**
     * Trip status text from the invoice. setDataInFields compares it, ignoring case, with the two
     * cancellation statuses, and the rate button passes it on to the rating screen.
     */
    private String tripStatus;
    private TextView txtPromoCode;
    private TextView txtTotalValue;
    private TextView txtPay;
    private TextView txtCancellationFine;
    private TextView txtCancellationFineValue;
    private TextView txtFreeDistanceValue;

    /**
     * Null until an invoice response parses. The favourite, location, rental and rating listeners
     * check it first, so taps made before loading do nothing.
     */
    TripInvoiceModel tripInvoiceModel;
    private TextView txtFavDriver;
    private TextView txtTotal;
    private ScrollView scrInvoiceScreen;
    /**
     * Epoch value of the trip date, set by the invoice response handler before setDataInFields
     * formats it.
     */
    private Long tripDateTime;
    ApiCallAsyncTask apiCallAsyncTask;

    private ImageButton ibtnDestination;
    private ImageButton ibtnPickup;

    /**
     * Id of the saved favourite for the pickup. A non-empty value makes the pickup star remove
     * that favourite; a null or empty value makes it open the add dialog.
     */
    private String pickupLocationId;
    /**
     * Same rule as pickupLocationId, for the destination star; the delete handler resets it to an
     * empty string.
     */
    private String destinationLocationId;
    private AddUpdateLocationDialog addUpdateLocationDialog;
    /**
     * Remembers which star was tapped last, true for the pickup. The add and delete response
     * handlers read it to decide which star and address to update, so it must be set before either
     * request is sent.
     */
    private boolean isSource;
    private TwoButtonActionDialog twoButtonActionDialog;
    /**
     * Built by a star listener and handed to the add dialog. The add response later reads its
     * nickname and address from this field to redraw the address text.
     */
    private AddLocationModel addLocationModel;

    /**
     * Last package details built from a rental invoice. It is kept so the package dialog can still
     * open after a reload that is not a rental.
     */
    private RentalFareDetailsModel rentalFarePackageDetailModel;
    private ImageView imgDestinationAddressIcon;

    private double sLat;
    private double sLng;
    private double dLat;
    private double dLng;

    private HashMap<Marker, String> markerHasMap;
    private Bitmap bitmap;
    private int defaultImageWidth;

    private RelativeLayout rltFareBreakdown;

    private RelativeLayout rltFav;
    /**
     * Display number of the trip. It comes from the intent when present, otherwise from the
     * invoice, and it must parse as an int for the trip id line.
     */
    private String userTourId;

    /**
     * Server id of the trip read from the intent. The invoice, rental package and rating requests
     * all send it, and the raw invoice JSON is stored under it.
     */
    private String tourId;
    /**
     * Car type id copied from the invoice for ids "1" to "5". Any other id leaves it at "0".
     */
    private String carId = "0";
    /**
     * Shared number formatter used for the trip number and the distance. onResume fetches it
     * again.
     */
    private NumberFormat formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking_invoice);

        // Initialization
        activity = BookingHistoryInvoiceActivity.this;
        formatter = ApplicationController.getNumberFormatter();
        // initUI must run before the API call so the views exist when the response arrives.
        // getValueFromBundle must run before callTripInvoiceApi because the request sends tourId.
        initUI();
        setStatusBar();
        getValueFromBundle();
        setHeaderTypeface();
        callTripInvoiceApi();
        // Tapping the favourite driver label toggles the favourite directly, without the network
        // check that the favourite button makes.
        txtFavDriver.setOnClickListener(new onFavDriverClick());
    }

    @Override
    public void initUI() {
        // The parent binds the shared header views used next, such as the title, share button and
        // notification count.
        super.initUI();

        // Hide unused header controls and set the screen title
        txtNotificationCount.setVisibility(View.GONE);
        ibtnRight.setVisibility(View.GONE);
        ibtnShare.setVisibility(View.GONE);
        txtHeader.setText(getResources().getString(R.string.header_booking_invoice));

        txtFavDriver = (TextView) findViewById(R.id.txt_fav_driver);
        imgFavIcon = (ImageView) findViewById(R.id.img_fav_icon);
        rltFav = (RelativeLayout) findViewById(R.id.rlt_fav);
        // Trip Details block
        txtTripId = (TextView) findViewById(R.id.txt_trip_id);
        txtDriverName = (TextView) findViewById(R.id.txt_driver_name);
        txtTripDate = (TextView) findViewById(R.id.txt_trip_date);
        txtTripSource = (TextView) findViewById(R.id.txt_pickup_address);
        txtTripDestination = (TextView) findViewById(R.id.txt_destination_address);
        txtTripDistanceValue = (TextView) findViewById(R.id.txt_distance_value);
        txtTripDurationValue = (TextView) findViewById(R.id.txt_duration_value);
        txtWaitingTimeValue = (TextView) findViewById(R.id.txt_waitingTime_value);
        txtCarTypeValue = (TextView) findViewById(R.id.txt_car_type_value);
        txtCarType = (TextView) findViewById(R.id.txt_car_type);
        txtTripTotalFareValue = (TextView) findViewById(R.id.txt_total_fare_value);
        // txtTripTotalFareValue and txtTotalFareValue look up the same view id. The semi-bold
        // typeface set on txtTotalFareValue further down therefore replaces this bold one.
        txtTripTotalFareValue.setTypeface(typefaceRegularRound, Typeface.BOLD);
        txtBillToCardValue = (TextView) findViewById(R.id.txt_billed_to_card_value);
        txtTripStats = (TextView) findViewById(R.id.txt_trip_stats);
        txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
        txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
        txtCredits = (TextView) findViewById(R.id.txt_credits);
        txtCreditsValue = (TextView) findViewById(R.id.txt_credits_value);
        // txtTotal and txtPay look up the same view id, so both names refer to one label.
        txtTotal = (TextView) findViewById(R.id.txt_pay);
        txtTotalValue = (TextView) findViewById(R.id.txt_pay_value);

        txtFareFareBreakdown = (TextView) findViewById(R.id.txt_fare_fare_breakdown);
        txtTotalFare = (TextView) findViewById(R.id.txt_total_fare);
        txtTotalFareValue = (TextView) findViewById(R.id.txt_total_fare_value);
        txtPay = (TextView) findViewById(R.id.txt_pay);
        txtAmountCollected = (TextView) findViewById(R.id.txt_amount_collected);
        txtAmountCollectedValue = (TextView) findViewById(R.id.txt_amount_collected_value);
        lnLayoutTripFareStats = (LinearLayout) findViewById(R.id.ln_trip_details_basic);
        rltLayoutCompleteFareBreakdown = (RelativeLayout) findViewById(R.id.rl_complete_fare_breakdown);
        imgDriver = (SimpleDraweeView) findViewById(R.id.img_driver_image);
        TextView txtTripStatsTitle= (TextView) findViewById(R.id.txt_trip_stats);
        txtTripStatsTitle.setTypeface(typefaceRegularRound, Typeface.BOLD);

        lnLayoutCancellationCharges = (LinearLayout) findViewById(R.id.ln_layout_cancellation_fine);
        txtCancellationFine = (TextView) findViewById(R.id.txt_cancellation_fine);
        txtCancellationFineValue = (TextView) findViewById(R.id.txt_cancellation_fine_value);

        rltLayoutBilledToCard = (RelativeLayout) findViewById(R.id.rlt_layout_invoice_billed_to_card);
        // The billed-to-card row starts hidden, and nothing in this class shows it again.
        rltLayoutBilledToCard.setVisibility(View.GONE);

        scrInvoiceScreen = (ScrollView) findViewById(R.id.scr_booking_invoice);
        ibtnShare.setVisibility(View.GONE);
        txtPaymentStatus = (TextView) findViewById(R.id.txt_payment_status);

        // Trip Fare Breakdown block
        txtBaseFareValue = (TextView) findViewById(R.id.txt_base_fare_value);
        txtdistanceFareValue = (TextView) findViewById(R.id.txt_distance_fare_value);
        txttimeFareValue = (TextView) findViewById(R.id.txt_time_fare_value);
        // Same id as the earlier lookup of txtAmountCollectedValue, so the same view is assigned
        // again.
        txtAmountCollectedValue = (TextView) findViewById(R.id.txt_amount_collected_value);
        txtMinusSymbol = (TextView) findViewById(R.id.txt_minus_synbol_view);
        minimumFareText = (TextView) findViewById(R.id.txt_minimumfare_text);

        rltFareBreakdown = (RelativeLayout) findViewById(R.id.rlt_fare_breakdown);
        imgStaticMap = (SimpleDraweeView) findViewById(R.id.img_static_map);
        txtDefaultMap = (TextView) findViewById(R.id.txt_default_map);
        lnLayoutCancellationUsedCredits = (LinearLayout) findViewById(R.id.ln_layout_cancellation_used_credits);
        lnLayoutCancellationTax = (LinearLayout) findViewById(R.id.ln_layout_cancellation_tax);
        lnLayoutCancellationAmountCollected = (LinearLayout) findViewById(R.id.ln_layout_cancellation_amount_collected);

        txtCancellationUsedCreditsValue = (TextView) findViewById(R.id.txt_cancellation_used_credits_value);
        txtCancellationUsedCreditsMinusSymbol = (TextView) findViewById(R.id.txt_cancellation_used_credits_minus_symbol);
        txtCancellationTaxValue = (TextView) findViewById(R.id.txt_cancellation_tax_value);
        txtCancellationAmountCollectedValue = (TextView) findViewById(R.id.txt_cancellation_amount_collected_value);

        txtTotalTax = (TextView) findViewById(R.id.txt_total_tax);
        txtTotalTaxValue = (TextView) findViewById(R.id.txt_total_tax_value);
        lnLayoutFreeDistance = (LinearLayout) findViewById(R.id.ln_layout_free_distance);
        txtFreeDistanceValue = (TextView) findViewById(R.id.txt_free_distance_value);

        txtWaitingTimeFareValue = (TextView) findViewById(R.id.txt_waiting_time_fare_value);

        ibtnPickup = (ImageButton) findViewById(R.id.ibtn_pickup_fav);
        ibtnDestination = (ImageButton) findViewById(R.id.ibtn_destination_fav);

        btnMakeDriverFavourite = (Button) findViewById(R.id.btn_make_driver_favourite);
        // The destination star starts hidden. Its click listener is still attached in
        // setListeners.
        ibtnDestination.setVisibility(View.GONE);

        // Rental
        lnLayoutRentalPackage = (LinearLayout) findViewById(R.id.ln_layout_rental_package);
        lnLayoutBookingType = (LinearLayout) findViewById(R.id.ln_layout_booking_type);
        txtBookingTypeValue = (TextView) findViewById(R.id.txt_booking_type_value);
        txtRentalPackageValue = (TextView) findViewById(R.id.txt_rental_package_value);
        txtWaitingTimeFare = (TextView) findViewById(R.id.txt_waiting_time_fare);
        txtWaitingTime = (TextView) findViewById(R.id.txt_waitingTime);

        txtTimeFare = (TextView) findViewById(R.id.txt_time_fare);
        txtDistanceFare = (TextView) findViewById(R.id.txt_distance_fare);
        imgDestinationAddressIcon = (ImageView) findViewById(R.id.img_destination_address_icon);

        //Surge pricing
        lnLayoutSurgePrice = (LinearLayout) findViewById(R.id.ln_layout_surge_price);
        txtSurgePriceValue = (TextView) findViewById(R.id.txt_surge_price_value);
        txtSurgeFare= (TextView) findViewById(R.id.txt_surge_fare);
        txtSurgeFareValue= (TextView) findViewById(R.id.txt_surge_fare_value);

        // Semi-bold font for the totals and section headings, loaded from the bundled font file
        // named here.
        Typeface typefaceSemiBold = UiUtils.getInstance().createTypeFace(activity,
                "Roboto-Medium.ttf");

        txtTotalFareValue.setTypeface(typefaceSemiBold);
        txtAmountCollected.setTypeface(typefaceSemiBold);
        txtTotalValue.setTypeface(typefaceSemiBold);
        txtAmountCollectedValue.setTypeface(typefaceSemiBold);
        txtFareFareBreakdown.setTypeface(typefaceSemiBold);
        txtTotalFare.setTypeface(typefaceSemiBold);
        txtPay.setTypeface(typefaceSemiBold);

        // Listeners are attached while the views are bound, before any data loads. Each one then
        // checks tripInvoiceModel or its own state before acting.
        setListeners();
    }


    /**
     * Both extras may be absent. tourId then stays null, and userTourId is later filled from the
     * invoice.
     */
    private void getValueFromBundle() {
        tourId = getIntent().getStringExtra("tourId");
        userTourId = getIntent().getStringExtra("userTourId");
    }

    /**
     * Starts the invoice request; its delegate parses the response and fills the screen. It is
     * also called after a rating returns, which replaces tripInvoiceModel and redraws every field.
     */
    private void callTripInvoiceApi() {
        TripInvoiceApiCallResult callResult = new TripInvoiceApiCallResult();
        apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(
                tourId, activity, callResult);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }


    /**
     * Fills the screen from one invoice in a fixed order: favourite driver label, car type, map,
     * trip details, favourite places, distances, fare breakdown, surge, totals, payment status,
     * booking kind and cancellation. tripStatus and tripDateTime must already be set, because both
     * are read here.
     */
    private void setDataInFields(TripInvoiceModel tripInvoiceModel) {
        // Fixed US symbols with '.' as the separator keep the "0.00" output readable by
        // Double.parseDouble whatever the device locale. For example, 12.3456 formats to "12.35".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("0.00", otherSymbols);

        // Fav driver
        isDriverFav = tripInvoiceModel.isFavouriteDriver();

        if (tripInvoiceModel.isFavouriteDriver()) {
            btnMakeDriverFavourite.setText(getString(R.string.make_this_driver_unfavourite));
        } else {
            btnMakeDriverFavourite.setText(getString(R.string.make_this_driver_favourite));
        }
        // Maps car type ids "1" to "5" to their labels. Id "4" also renames the row heading to
        // service type. Any other id leaves the label and carId untouched.
        if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase(
                "1")) {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_1));
            carId = "1";
        } else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase(
                "2")) {

            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_2));
            carId = "2";
        } else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase(
                "3")) {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_3));
            carId = "3";
        } else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase(
                "4")) {
            txtCarTypeValue
                    .setText(activity.getResources().getString(R.string.cartype_4));
            txtCarType.setText(activity.getResources().getString(R.string.service_type));
            carId = "4";
        } else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase(
                "5")) {
            txtCarTypeValue
                    .setText(activity.getResources().getString(R.string.cartype_5));
            carId = "5";

        }

        loadSaticMap(tripInvoiceModel.getStaticMapImgUrl());

        // Trip details block
        txtTripDate.setText(DateUtils.getInstance().getDateFromLong(tripDateTime, "MM/dd/yyyy,\nhh:mm aa"));
        // The intent value wins. The invoice value is used only when the screen was opened without
        // one, and it then stays for later reloads and the rating screen.
        if (userTourId == null) {
            userTourId = tripInvoiceModel.getUserTourId();
        }
        // The trip number goes through the shared formatter, so digit grouping follows that
        // formatter, and a full stop is added after it.
        txtTripId.setText(getResources().getString(R.string.trip_id_msg) + " "
                + formatter.format(Integer.parseInt(userTourId)) + ".");

        txtDriverName.setText(tripInvoiceModel.getFirstName());
        txtTripSource.setText(tripInvoiceModel.getSourceAddress());
        // An empty or null destination shows the "not defined" text instead of a blank line.
        if (TextUtils.isEmpty(tripInvoiceModel.getDestinationAddress())) {
            txtTripDestination.setText(activity.getResources().getString(R.string.not_defined));
        } else {
            txtTripDestination.setText(tripInvoiceModel.getDestinationAddress());
        }

        //Fav destination & pickup
        if (tripInvoiceModel.getDestinationFavouriteLocationsModel() != null) {
            ibtnDestination.setImageResource(R.drawable.icon_fav);
            destinationLocationId = tripInvoiceModel.getDestinationFavouriteLocationsModel()
                    .getFavouriteLocationsId();
            txtTripDestination.setText(Html.fromHtml("<B>"
                    + tripInvoiceModel.getDestinationFavouriteLocationsModel()
                    .getFavouriteNickname() + "</B><br>"
                    + tripInvoiceModel.getDestinationFavouriteLocationsModel().getFavouriteAddress()));
        }

        if (tripInvoiceModel.getPickupFavouriteLocationsModel() != null) {
            ibtnPickup.setImageResource(R.drawable.icon_fav);
            pickupLocationId = tripInvoiceModel.getPickupFavouriteLocationsModel()
                    .getFavouriteLocationsId();
            txtTripSource.setText(Html.fromHtml("<B>"
                    + tripInvoiceModel.getPickupFavouriteLocationsModel()
                    .getFavouriteNickname() + "</B><br>"
                    + tripInvoiceModel.getPickupFavouriteLocationsModel()
                    .getFavouriteAddress()));
        }

        // Any exception here, such as a non-numeric distance, is swallowed. The distance and free
        // distance rows then keep their layout text, and the fare block below still runs.
        try {
            double distance = Double.parseDouble(tripInvoiceModel.getDistance());

            // The raw distance is converted with the unit factor from stored settings, then
            // rounded to two places through the US-format string. For example, 12.3456 becomes
            // 12.35 and is shown with the trimmed unit name.
            double distanceUnits = CommonUtils.getSettingsApiModel(appPreferenceManager
                    .getAppSettingsData()).getDistanceUnits();
            distance = CommonUtils.convertDistance(distance, distanceUnits);

            distance = Double.parseDouble(decimalFormat.format(distance));

            txtTripDistanceValue.setText(formatter.format(distance)
                    + " "
                    + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getDistanceType().trim());

            //Add free distance field in invoice
            double freeDistance = tripInvoiceModel.getFreeDistance();

            double freeDistanceUnits = CommonUtils.getSettingsApiModel(appPreferenceManager
                    .getAppSettingsData()).getDistanceUnits();

            // Free distance goes through the same unit conversion as the trip distance, using the
            // same settings factor.
            freeDistance = CommonUtils.convertDistance(freeDistance, freeDistanceUnits);

            // The free distance row appears only for a positive converted value. Zero or a
            // negative value hides it.
            if (freeDistance > 0) {
                txtFreeDistanceValue.setText(CommonUtils.formatter(decimalFormat
                        .format(freeDistance))
                        + " "
                        + CommonUtils.getSettingsApiModel(
                        appPreferenceManager.getAppSettingsData())
                        .getDistanceType().trim());
            } else {
                lnLayoutFreeDistance.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        // Fare Breakdown block
        double baseFare = tripInvoiceModel.getInitialFare() +
                tripInvoiceModel.getBookingFees();
        double distanceFare = tripInvoiceModel.getDistanceFare();
        double timeFare = tripInvoiceModel.getTimeFare();
        double fare = tripInvoiceModel.getTotal();
        double promocode = tripInvoiceModel.getPromoDiscount();
        double credits = tripInvoiceModel.getUsedCredits();
        // discountedFare is only logged; no displayed value uses it. For a total of 200, promo 20
        // and credits 30, it is 150.
        double discountedFare = fare - (promocode + credits);

        Log.d("FareBreakdown", "Initial fare: " + tripInvoiceModel.getInitialFare());
        Log.d("FareBreakdown", "Booking fees: " + tripInvoiceModel.getBookingFees());
        Log.d("FareBreakdown", "Base fare: " + baseFare);
        Log.d("FareBreakdown", "Distance fare: " + distanceFare);
        Log.d("FareBreakdown", "Time fare: " + timeFare);
        Log.d("FareBreakdown", "Fare: " + fare);
        Log.d("FareBreakdown", "Promocode: " + promocode);
        Log.d("FareBreakdown", "Credits: " + credits);
        Log.d("FareBreakdown", "Discounted fare: " + discountedFare);

        // Each amount shows as the trimmed currency symbol from settings, a space, and the value
        // with two decimals.
        txtBaseFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager
                        .getAppSettingsData()).getCurrencySymbol().trim() + " "
                        + decimalFormat.format(baseFare)
        );

        txtdistanceFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager
                .getAppSettingsData()).getCurrencySymbol().trim() + " "
                + decimalFormat.format(tripInvoiceModel.getDistanceFare()));

        txttimeFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager
                .getAppSettingsData()).getCurrencySymbol().trim() + " "
                + decimalFormat.format(tripInvoiceModel.getTimeFare()));

        // Rounded to two places through the US-format string. It replaces the unrounded value the
        // response handler stored.
        minimumFare = Double.parseDouble(decimalFormat.format(tripInvoiceModel.getMinimumFare()));


        txtWaitingTimeFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager
                .getAppSettingsData()).getCurrencySymbol().trim() + " "
                + decimalFormat.format(tripInvoiceModel.getArrivedWaitingTimeFare()));

        txtTotalValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager
                .getAppSettingsData()).getCurrencySymbol().trim() + " "
                + decimalFormat.format(tripInvoiceModel.getTotal()));

        txtPromoCodeValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager
                .getAppSettingsData()).getCurrencySymbol().trim() + " "
                + decimalFormat.format(tripInvoiceModel.getPromoDiscount()));

        txtCreditsValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager
                .getAppSettingsData()).getCurrencySymbol().trim() + " "
                + decimalFormat.format(credits));

        // Positive credits were deducted and show with "-". Negative credits show "+" with their
        // absolute value, so -15 appears as "+" and 15.00. Zero hides the sign and shows 0.00.
        if (credits > 0) {
            txtMinusSymbol.setText("-");
        } else {
            txtMinusSymbol.setText("+");
            if (credits != 0) {
                txtCreditsValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager
                        .getAppSettingsData()).getCurrencySymbol().trim() + " "
                        + decimalFormat.format(-1 * credits));
            } else {
                txtMinusSymbol.setVisibility(View.INVISIBLE);
            }
        }

        // The tax label and value are hidden for zero or negative tax.
        if (tripInvoiceModel.getTotalTaxAmount() > 0) {
            txtTotalTaxValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager
                    .getAppSettingsData()).getCurrencySymbol().trim() + " "
                    + decimalFormat.format(tripInvoiceModel.getTotalTaxAmount()));
        } else {
            txtTotalTax.setVisibility(View.GONE);
            txtTotalTaxValue.setVisibility(View.GONE);
        }

        //Surge Price
        if(tripInvoiceModel.isSurgePriceApplied()) {
            txtSurgeFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager
                            .getAppSettingsData()).getCurrencySymbol().trim() + " "
                            + decimalFormat.format(tripInvoiceModel.getSurgeFare())
            );
            if (tripInvoiceModel.getSurgeRate() != null) {
                txtSurgePriceValue.setText(String.format(activity.getString(R.string
                        .x_surge), "" + tripInvoiceModel.getSurgeRate()));
            }
        } else {
            // Hide surge price in invoice
            lnLayoutSurgePrice.setVisibility(View.GONE);
            txtSurgeFare.setVisibility(View.GONE);
            txtSurgeFareValue.setVisibility(View.GONE);
        }

        //Amount
        txtAmountCollectedValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(tripInvoiceModel.getFinalAmountCollected()));
        // Duration and waiting time are cast to long before formatting, which drops any fractional
        // part.
        txtTripDurationValue.setText(DateUtils.calculateTripDurationForInvoice((long) tripInvoiceModel.getDuration()));
        txtWaitingTimeValue.setText(DateUtils.calculateTripDurationForInvoice((long) tripInvoiceModel.getWaitingTime()));
        txtTripTotalFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(tripInvoiceModel.getSubTotal()));

        // How the payment status is shown depends on the configured provider. CCAvenue and
        // DirectPayOnline are checked first, and any other provider uses the Stripe display.
        if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
            showCCAvenuePaymentStatus();
        } else if (PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)) {
            showDirectPayOnlinePaymentStatus();
        } else {
            showStripePaymentStatus();
        }

        // Rental trips hide the destination, the waiting time rows and the free distance, and they
        // label the time and distance fares as additional charges. Outstation trips show the
        // booking type row, and all other trips hide both the booking type and package rows.
        if (tripInvoiceModel.isRental()) {
            this.txtTripDestination.setVisibility(View.GONE);
            this.imgDestinationAddressIcon.setVisibility(View.GONE);
            lnLayoutFreeDistance.setVisibility(View.GONE);
            lnLayoutRentalPackage.setVisibility(View.VISIBLE);

            txtTimeFare.setText(activity.getString(R.string.additional_time_fare));
            txtDistanceFare.setText(activity.getString(R.string.additional_km_fare));

            this.txtWaitingTimeFareValue.setVisibility(View.GONE);
            this.txtWaitingTimeValue.setVisibility(View.GONE);
            this.txtWaitingTime.setVisibility(View.GONE);
            this.txtWaitingTimeFare.setVisibility(View.GONE);

            long rentalHr = tripInvoiceModel.getRentalHours();
            long rentalKm = tripInvoiceModel.getRentalKilometer();
            // The package text, duration and then kilometres on a second line, is set only when
            // both values are positive. Otherwise the visible row shows its layout text.
            if (rentalHr > 0 && rentalKm > 0) {
                lnLayoutRentalPackage.setVisibility(View.VISIBLE);
                txtRentalPackageValue.setText(
                        DateUtils.calculateRentalDuration(rentalHr, activity)
                                + "\n" + rentalKm + " " + activity.getResources().getString(R.string.rental_km));
            }
        } else if (tripInvoiceModel.isOutstation()) {
            lnLayoutBookingType.setVisibility(View.VISIBLE);
            lnLayoutRentalPackage.setVisibility(View.GONE);
            this.txtBookingTypeValue.setText(activity.getResources().getString(R.string.outstation));
        } else {
            lnLayoutBookingType.setVisibility(View.GONE);
            lnLayoutRentalPackage.setVisibility(View.GONE);
        }

        // A trip cancelled by the passenger, or marked passenger unavailable, gets the
        // cancellation view. The fine and the amount collected are shown, the credits value is
        // made visible and tax appears when positive. The favourite driver button and both fare
        // blocks are hidden, and the heading explains the charge. Every other status just shows
        // the favourite button.
        if (tripStatus.equalsIgnoreCase("cancelled by passenger") ||
                tripStatus.equalsIgnoreCase("passenger unavailable")) {
            lnLayoutCancellationCharges.setVisibility(View.VISIBLE);
            txtCancellationFine.setVisibility(View.VISIBLE);
            txtCancellationFineValue.setVisibility(View.VISIBLE);

            btnMakeDriverFavourite.setVisibility(View.GONE);
            txtCancellationFineValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(tripInvoiceModel.getFine()));

            // The heading text tells the two cancellation statuses apart: one message for a
            // cancellation by the passenger, and another for charges caused by the passenger's
            // absence.
            if (tripStatus.equalsIgnoreCase("cancelled by passenger")) {
                txtTripStats.setText(activity.getResources().getString(
                        R.string.you_cancelled_trip_msg));
            } else {
                txtTripStats.setText(activity.getResources().getString(
                        R.string.charges_dueto_absence));
            }

            lnLayoutCancellationAmountCollected.setVisibility(View.VISIBLE);
            txtCancellationAmountCollectedValue.setText(CommonUtils.getSettingsApiModel
                    (appPreferenceManager.getAppSettingsData())
                    .getCurrencySymbol().trim() + " "
                    + decimalFormat.format(tripInvoiceModel.getFinalAmountCollected()));

            txtCancellationUsedCreditsValue.setVisibility(View.VISIBLE);

            // The cancellation tax row is shown only for a positive tax; otherwise its layout
            // visibility stays.
            if (tripInvoiceModel.getTotalTaxAmount() > 0) {
                lnLayoutCancellationTax.setVisibility(View.VISIBLE);
                txtCancellationTaxValue.setText(CommonUtils.getSettingsApiModel
                        (appPreferenceManager.getAppSettingsData())
                        .getCurrencySymbol().trim() + " "
                        + decimalFormat.format(tripInvoiceModel.getTotalTaxAmount()));
            }

            // Used credits: zero hides the sign and leaves the row's visibility as it is. A
            // negative value shows plus and a positive value shows minus, each with the absolute
            // value. For example, -25 shows "+" and 25.00.
            if (tripInvoiceModel.getUsedCredits() == 0) {
                txtCancellationUsedCreditsMinusSymbol.setVisibility(View.INVISIBLE);
                txtCancellationUsedCreditsValue.setText(CommonUtils.getSettingsApiModel
                        (appPreferenceManager.getAppSettingsData())
                        .getCurrencySymbol().trim() + " "
                        + decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
            } else if (tripInvoiceModel.getUsedCredits() < 0) {
                lnLayoutCancellationUsedCredits.setVisibility(View.VISIBLE);
                txtCancellationUsedCreditsMinusSymbol.setVisibility(View.VISIBLE);
                txtCancellationUsedCreditsMinusSymbol.setText(activity.getString(R.string.symbol_plus));

                txtCancellationUsedCreditsValue.setText(CommonUtils.getSettingsApiModel
                        (appPreferenceManager.getAppSettingsData())
                        .getCurrencySymbol().trim() + " "
                        + decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
            } else {
                lnLayoutCancellationUsedCredits.setVisibility(View.VISIBLE);
                txtCancellationUsedCreditsMinusSymbol.setVisibility(View.VISIBLE);
                txtCancellationUsedCreditsMinusSymbol.setText(activity.getString(R.string.symbol_minus));

                txtCancellationUsedCreditsValue.setText(CommonUtils.getSettingsApiModel
                        (appPreferenceManager.getAppSettingsData())
                        .getCurrencySymbol().trim() + " "
                        + decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
            }

            txtTripStats.setTextColor(Color.BLACK);
            // Hiding the trip stats block and the full fare breakdown leaves only the cancellation
            // rows filled above.
            lnLayoutTripFareStats.setVisibility(View.GONE);
            rltLayoutCompleteFareBreakdown.setVisibility(View.GONE);
        } else {
            btnMakeDriverFavourite.setVisibility(View.VISIBLE);
        }

        // The driver photo loads last, after all text fields are set.
        loadDriverImage(tripInvoiceModel.getdPhotoUrl());
    }

    /**
     * Turns the status red for a card trip that is not paid, then shows the status text only when
     * it is non-empty.
     */
    private void showCCAvenuePaymentStatus() {
        if (tripInvoiceModel.isCard() && !tripInvoiceModel.isPaymentPaid()) {
            txtPaymentStatus.setTextColor(Color.RED);
        }
        if (!TextUtils.isEmpty(tripInvoiceModel.getPaymentStatus())) {
            txtPaymentStatus.setVisibility(View.VISIBLE);
            txtPaymentStatus.setText(tripInvoiceModel.getPaymentStatus());
        } else {
            txtPaymentStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other two providers, this never changes the text colour. It only shows or hides
     * the status text.
     */
    private void showStripePaymentStatus() {
        if (!TextUtils.isEmpty(tripInvoiceModel.getPaymentStatus())) {
            txtPaymentStatus.setVisibility(View.VISIBLE);
            txtPaymentStatus.setText(tripInvoiceModel.getPaymentStatus());
        } else {
            txtPaymentStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the CCAvenue display: red for an unpaid card trip, and the text shown only when
     * non-empty.
     */
    private void showDirectPayOnlinePaymentStatus() {
        if (tripInvoiceModel.isCard() && !tripInvoiceModel.isPaymentPaid()) {
            txtPaymentStatus.setTextColor(Color.RED);
        }
        if (!TextUtils.isEmpty(tripInvoiceModel.getPaymentStatus())) {
            txtPaymentStatus.setVisibility(View.VISIBLE);
            txtPaymentStatus.setText(tripInvoiceModel.getPaymentStatus());
        } else {
            txtPaymentStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the full image URL by appending the relative photo path to the server base address
     * and project name. An empty or null path shows the bundled profile picture instead.
     */
    private void loadDriverImage(String dPhotoUrl) {
        String url = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME;
        if (!TextUtils.isEmpty(dPhotoUrl)) {
            url = url + dPhotoUrl;

            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(url));
        } else {
            imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
        }
    }

    /**
     * Converts 35 density-independent pixels to pixels for this display and only logs the results.
     * At density 2.0, width and height both come to 70.
     */
    private void setMapHeight() {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final float densityMultiplier = dm.density;
        float scaledWidth = 35f * densityMultiplier;
        float scaledHeight = 35f * densityMultiplier;

        Logger.debug("Density Scale---> " + densityMultiplier);
        Logger.debug("Scaled Width---> " + scaledWidth);
        Logger.debug("Scaled Height---> " + scaledHeight);
    }

    private void setListeners() {
        btnRate.setOnClickListener(new RatingButtonOnClickListener());
        // The rate button from the parent header is made visible for every trip; its listener
        // waits until the invoice has loaded.
        btnRate.setVisibility(View.VISIBLE);
        ibtnDestination.setOnClickListener(new addDestinationLocationListener());
        ibtnPickup.setOnClickListener(new addSourceLocationListener());
        btnMakeDriverFavourite.setOnClickListener(new FavouriteDriverButtonOnclickListner());
        txtRentalPackageValue.setOnClickListener(new RentalPackageInfoOnClickListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the rating screen, matched by the request code the rate
        // button uses, reloads the invoice.
        if (resultCode == RESULT_OK && requestCode == AppConstants.RATE_TRIP_PROCESS) {
            callTripInvoiceApi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the shared number formatter again. Text already on screen is not reformatted
        // until the next reload.
        formatter = ApplicationController.getNumberFormatter();
    }


    /**
     * Does nothing until the invoice has loaded, because the driver id comes from it. Otherwise it
     * sends the mark request for that driver with a wait message.
     */
    private void markFavCall() {
        if (tripInvoiceModel == null) {
            return;
        }
        MarkFavApiResult apiResult = new MarkFavApiResult();
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.
                markDriverFavApiTask(this.activity, this.tripInvoiceModel.getDriverId(), apiResult);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources()
                .getString(R.string.wait));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Same guard as markFavCall, sending the unmark request for the invoice's driver.
     */
    private void unmarkFavCall() {
        if (tripInvoiceModel == null) {
            return;
        }
        UnMarkFavApiResult apiResult = new UnMarkFavApiResult();
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .unmarkDriverFavApiTask(this.activity, this.tripInvoiceModel.getDriverId(), apiResult);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources()
                .getString(R.string.wait));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }


    private void loadSaticMap(String staticMapImgUrl) {
        String url = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME;

        if (!TextUtils.isEmpty(staticMapImgUrl)) {
            txtDefaultMap.setVisibility(View.GONE);
            url = url + staticMapImgUrl;
            ImageUtils.setPlaceHolderFresco(imgStaticMap);
            imgStaticMap.setImageURI(ImageUtils.setImageUriNetworkUrl(url));
        } else {
            txtDefaultMap.setVisibility(View.VISIBLE);
            imgStaticMap.setImageResource(R.drawable.img_default_map);
        }
    }


    /******Favourite Driver Click Listener*******/

    private class onFavDriverClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The current isDriverFav value picks the request; the view only changes once the
            // response arrives.
            if (isDriverFav) {
                unmarkFavCall();
            } else {
                markFavCall();
            }
        }
    }

    private class FavouriteDriverButtonOnclickListner implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Without a network, a toast is shown and no request is sent.
            if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                displayToastMessage(activity.getResources().getString(R.string.internet_connection_slow));
            } else {
                if (isDriverFav) {
                    unmarkFavCall();
                } else {
                    markFavCall();
                }
            }
        }
    }

    /**
     * Handles the unmark response. On "SUCCESS" it clears isDriverFav and restores the favourite
     * label. On "ERROR-BUSSINESS" it shows the first server message. Other types and null parses
     * change nothing.
     */
    private class UnMarkFavApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            Gson gson = new Gson();
            MessageModel success = gson.fromJson(json, MessageModel.class);
            if (success != null) {
                if (success.getType().equalsIgnoreCase(
                        "SUCCESS")) {
                    isDriverFav = false;
                    btnMakeDriverFavourite.setText(getString(R.string.make_this_driver_favourite));
                    Toast.makeText(activity,
                            "" + activity.getString(R.string.driver_successfully_unfavourite), Toast.LENGTH_SHORT).show();
                } else if (success.getType().equalsIgnoreCase(
                        "ERROR-BUSSINESS")) {
                    Toast.makeText(activity,
                            "" + success.getMessages()[0], Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Mirror of the unmark handler. On "SUCCESS" it sets isDriverFav and switches the label to the
     * unfavourite action; on "ERROR-BUSSINESS" it shows the first server message.
     */
    private class MarkFavApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            Gson gson = new Gson();
            MessageModel success = gson.fromJson(json, MessageModel.class);
            if (success != null) {
                if (success.getType().equalsIgnoreCase(
                        "SUCCESS")) {
                    isDriverFav = true;
                    btnMakeDriverFavourite.setText(getString(R.string.make_this_driver_unfavourite));
                    Toast.makeText(activity,
                            "" + activity.getString(R.string.driver_successfully_favourite), Toast.LENGTH_SHORT).show();
                } else if (success.getType().equalsIgnoreCase(
                        "ERROR-BUSSINESS")) {
                    Toast.makeText(activity,
                            "" + success.getMessages()[0], Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /******Show Hide dialog*******/

    private void dismissDialog() {
        // Dismisses the last confirmation dialog only if one was created and is still showing, so
        // calling it twice is harmless.
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }

    /**
     * Replaces the stored dialog reference with a new dialog, so dismissDialog always acts on the
     * last one shown. Cancelability is set right after show.
     */
    private void showActionDialog(String msg, boolean isCancelable, String okBtnText, String canBtnText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, okBtnText, canBtnText, msg, okListener, cancelListener);
        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(isCancelable);
    }

    /******Called From location dialog ******/

    public void addLocation(AddLocationModel addLocations) {
        // Entry point for the add location dialog once the user confirms; sends the given model to
        // the add location API.
        AddLocationApiTask(addLocations);
    }

    private void AddLocationApiTask(AddLocationModel addLocationModel) {
        AddLocationApiCallResult apiCallResult = new AddLocationApiCallResult();
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.addLocationApiTask(
                activity, apiCallResult, addLocationModel);
        // A wait message shows while the request runs.
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    /**
     * Updates the side chosen by isSource. It fills that star, redraws the address with the
     * nickname and address from the addLocationModel field, shows the server message and stores
     * the new location id, so the next tap removes it. A null parse leaves the screen unchanged.
     */
    private class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            AddLocationResponseModel addLocationResponseModel = responseParser
                    .getAddLocationResponseModel(json);
            if (addLocationResponseModel != null) {
                if (isSource) {
                    ibtnPickup.setImageResource(R.drawable.icon_fav);
                    txtTripSource.setText(Html.fromHtml("<B>"
                            + addLocationModel.getFavouriteNickname() + "</B><br>"
                            + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(),
                            Toast.LENGTH_LONG).show();
                    pickupLocationId = addLocationResponseModel
                            .getFavouriteLocationsId();
                } else {
                    ibtnDestination.setImageResource(R.drawable.icon_fav);
                    txtTripDestination.setText(Html.fromHtml("<B>"
                            + addLocationModel.getFavouriteNickname() + "</B><br>"
                            + addLocationModel.getFavouriteAddress()));

                    Toast.makeText(activity, addLocationResponseModel.getMessage(),
                            Toast.LENGTH_LONG).show();
                    destinationLocationId = addLocationResponseModel
                            .getFavouriteLocationsId();
                }
            }
        }
    }

    /******Add Destination listner******/

    private class addDestinationLocationListener implements
            View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (tripInvoiceModel != null) {
                isSource = false;
                // A stored destination id means the place is already a favourite, so the tap asks
                // for confirmation before removing it. Otherwise an add dialog opens with the
                // trip's destination address and coordinates, an empty place id and the tour id.
                if (destinationLocationId != null && destinationLocationId.length() > 0) {
                    showActionDialog(getResources().getString(R.string.unfavourite_msg), false, getString(R.string.ok), getString(R.string.cancel), new UnfavouriteClickListener(), new OnCancelListener());
                } else {
                    addLocationModel = new AddLocationModel();
                    addLocationModel.setFavouriteAddress(tripInvoiceModel.getDestinationAddress());
                    addLocationModel.setFavouriteLatitude(tripInvoiceModel.getDestinationLatitude());
                    addLocationModel.setFavouriteLongitude(tripInvoiceModel.getDestinationLongitude());
                    addLocationModel.setFavouritePlaceId("");
                    addLocationModel.setSource(false);
                    addLocationModel.setTourId(tripInvoiceModel.getTourId());

                    addUpdateLocationDialog = new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
                    addUpdateLocationDialog.show();
                }
            }
        }
    }

    public class OnCancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissDialog();
        }
    }

    private class addSourceLocationListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (tripInvoiceModel != null) {
                isSource = true;
                // Unlike the destination star, a favourite pickup is removed at once, with no
                // confirmation dialog.
                if (pickupLocationId != null && pickupLocationId.length() > 0) {
                    deleteLocationsApiCall(pickupLocationId);
                } else {
                    addLocationModel = new AddLocationModel();
                    addLocationModel.setFavouriteAddress(tripInvoiceModel.getSourceAddress());
                    addLocationModel.setFavouriteLatitude(tripInvoiceModel.getSourceLatitude());
                    addLocationModel.setFavouriteLongitude(tripInvoiceModel.getSourceLongitude());
                    addLocationModel.setFavouritePlaceId("");
                    addLocationModel.setSource(true);
                    addLocationModel.setTourId(tripInvoiceModel.getTourId());

                    addUpdateLocationDialog = new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
                    addUpdateLocationDialog.show();
                }
            }
        }
    }

    private class UnfavouriteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Removes only the destination favourite, since only the destination star opens this
            // confirmation. An empty id leaves the dialog open.
            if (!TextUtils.isEmpty(destinationLocationId)) {
                dismissDialog();
                deleteLocationsApiCall(destinationLocationId);
            }
        }
    }

    private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // On any parsed response it shows the first message and clears the id of the side in
            // isSource, so that star adds again. It also resets the star icon and restores the
            // plain address from the invoice.
            MessageModel response = responseParser.getSuccessModel(json);

            if (response != null) {
                Toast.makeText(activity, response.getMessages()[0],
                        Toast.LENGTH_LONG).show();
                if (isSource) {
                    pickupLocationId = "";
                    ibtnPickup.setImageResource(R.drawable.icon_fav_top);
                    // The favourite may have been added on this screen, so the model may not hold it
                    String pickupAddress = tripInvoiceModel.getPickupFavouriteLocationsModel() != null
                            ? tripInvoiceModel.getPickupFavouriteLocationsModel().getFavouriteAddress()
                            : tripInvoiceModel.getSourceAddress();
                    txtTripSource.setText(Html.fromHtml(pickupAddress));
                } else {
                    destinationLocationId = "";
                    ibtnDestination.setImageResource(R.drawable.icon_fav_top);
                    String destinationAddress = tripInvoiceModel.getDestinationFavouriteLocationsModel() != null
                            ? tripInvoiceModel.getDestinationFavouriteLocationsModel().getFavouriteAddress()
                            : tripInvoiceModel.getDestinationAddress();
                    txtTripDestination.setText(Html.fromHtml(destinationAddress));
                }
            }
        }
    }

    /* Delete Location Api Calling */
    private void deleteLocationsApiCall(String locationId) {
        // Sends the removal request without a progress message. The result handler relies on
        // isSource having been set by the caller.
        deleteLocationsApiResult apilocationResult = new deleteLocationsApiResult();
        ApiCallAsyncTask apilocationAsyncTask = AsyncTaskForRequest
                .removeLocationsApiTask(activity, locationId, apilocationResult);
        apilocationAsyncTask.execute(apilocationAsyncTask);
    }

    // --Rental car--
    private class RentalPackageInfoOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Builds fresh package details from a rental invoice. For other trips, the last built
            // details are reused if there are any; with none, the tap does nothing.
            if (tripInvoiceModel != null && tripInvoiceModel.isRental()) {
                rentalFarePackageDetailModel = new RentalFareDetailsModel();
                rentalFarePackageDetailModel.setRentalHours(tripInvoiceModel.getRentalHours());
                rentalFarePackageDetailModel.setRentalKilometer(tripInvoiceModel.getRentalKilometer());
                rentalFarePackageDetailModel.setRentalCharges(tripInvoiceModel.getRentalCharges());
                rentalFarePackageDetailModel.setRentalAdditionalKilometerCharges(tripInvoiceModel.getRentalAdditionalKilometerCharges());
                rentalFarePackageDetailModel.setRentalAdditionalMinuteCharges(tripInvoiceModel.getRentalAdditionalMinuteCharges());
            }
            if (rentalFarePackageDetailModel != null) {
                showRentalPackageInfoDialog(rentalFarePackageDetailModel);
            }
        }
    }

    /**
     * Asks the server for the package details of tourId when it is set; the response opens the
     * same package dialog.
     */
    private void getRentalFarePackageDetailsApiCall() {
        if (tourId != null) {
            RentalFarePackageDetailsApiResult apiResult = new RentalFarePackageDetailsApiResult();
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                    .getRentalFarePackageDetailsApiTask(activity, tourId, apiResult);
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    private class RentalFarePackageDetailsApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            Logger.debug(json);
            // A response containing an HTML page header is treated as a server error and only
            // shows a toast.
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources()
                        .getString(R.string.something_went_wrong));
            } else {
                // A new parser is created for this response and replaces the shared
                // responseParser.
                responseParser = new ResponseParser(activity);
                RentalFareDetailsModel rentalFarePackageDetailModel = responseParser
                        .getRentalPackageDetailResponseModel(json);
                if (rentalFarePackageDetailModel != null) {
                    showRentalPackageInfoDialog(rentalFarePackageDetailModel);
                }
            }
        }
    }

    /**
     * The package dialog ignores back presses and taps outside it, so only its own controls close
     * it.
     */
    private void showRentalPackageInfoDialog(RentalFareDetailsModel rentalFarePackageDetailModel) {
        RentalPackageInfoDialog rentalPackageInfoDialog = new RentalPackageInfoDialog(activity, rentalFarePackageDetailModel);
        rentalPackageInfoDialog.show();
        rentalPackageInfoDialog.setCancelable(false);
    }

    public class RatingButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Passes the trip ids, status and the whole invoice as JSON to the rating screen. It
            // waits for the result under RATE_TRIP_PROCESS, which onActivityResult uses to reload.
            if (tripInvoiceModel != null) {
                Intent rateTripIntent = new Intent(activity,
                        RateTripActivity.class);
                rateTripIntent.putExtra("tourId", tourId);
                rateTripIntent.putExtra("userTourId", userTourId);
                rateTripIntent.putExtra("IS_FROM_INVOICE", true);
                rateTripIntent.putExtra("trip_status", tripStatus);
                rateTripIntent.putExtra("userTourJson", new Gson().toJson(tripInvoiceModel));
                startActivityForResult(rateTripIntent,
                        AppConstants.RATE_TRIP_PROCESS);

                Logger.debug("TourId Invoice--->> " + tourId);
            }
        }
    }

    // *---- Api Response Listener Class ----*
    private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            Logger.debug("Invoice response : " + json);

            // The error listener is set only for this parse, so an error dialog raised while
            // reading the invoice closes the screen on OK. Clearing it afterwards keeps later
            // parses from finishing the activity.
            responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
            tripInvoiceModel = responseParser.getTripInvoiceModel(json);
            responseParser.setAlertDialogListener(null);
            if (tripInvoiceModel != null) {
                // The raw JSON is stored under tourId. Then the total, minimum fare, status and
                // date are copied into fields before setDataInFields, which reads tripStatus and
                // tripDateTime.
                TripInvoiceModel.updateInvoice(tourId, json);
                totalFare = tripInvoiceModel.getTotal();
                minimumFare = tripInvoiceModel.getMinimumFare();
                // Keeping trip status global
                tripStatus = tripInvoiceModel.getStatus();
                tripDateTime = tripInvoiceModel.getDateTime();
                setDataInFields(tripInvoiceModel);
            }
        }

    }

    /**
     * Closes the invoice screen when the user confirms an API error raised while the invoice
     * response is parsed.
     */
    private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            finish();
        }
    }
}
