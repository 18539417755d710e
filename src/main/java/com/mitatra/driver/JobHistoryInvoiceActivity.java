/*
 * Shows a driver the invoice for one past trip and lets them rate the passenger. onCreate binds
 * the views, reads the trip keys and passenger details from the launching Intent, then requests
 * the invoice by tourId. The response is parsed into a TripInvoiceModel, which is kept in a field
 * and drawn by setDataInFields. Passenger-cancelled or no-show trips switch to a cancellation
 * layout. The rating button passes the loaded model as JSON to RatePassengerActivity, and an
 * RESULT_OK from it fetches the invoice again. The rental package label opens a dialog built from
 * the same model.
 */
package com.mitatra.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.dialogs.RentalPackageInfoDialog;
import com.mitatra.model.RentalFareDetailsModel;
import com.mitatra.model.TripInvoiceModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DateUtils;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;
import com.mitatra.utils.PaymentGatewayUtils;
import com.mitatra.utils.UiUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Because the screen is filled only when the invoice response arrives, every handler that reads
 * tripInvoiceModel must cope with it still being null.
 */
@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class JobHistoryInvoiceActivity extends AbstractFragmentActivity {

	// Server key of the trip; it is used to request the invoice, to store the response and to
	// fetch rental package details.
	private String				tourId;
	// Trip number shown to the driver; setDataInFields parses it with Long.parseLong, so it must
	// be a decimal string.
	private String				userTourId;
	private TextView			txtTripId;
	private TextView			txtDriverName;
	private TextView			txtTripDate;
	private TextView			txtTripSource;
	private TextView			txtTripDestination;
	private TextView			txtTripDistanceValue;
	private TextView			txtTripDurationValue;
	private TextView			txtTripTotalFareValue;
	private TextView			txtCredits;
	private TextView			txtCreditsValue;
	private TextView			txtTotal;
	private TextView			txtTotalValue;
	private TextView			txtTripStats;
	private TextView			txtCarTypeValue;
	private TextView			txtCarType;

	private SimpleDraweeView	imgPassenger;

	private String				passengerFirstName;
	// Trip time in milliseconds, parsed from a String extra, not read as a long extra.
	private Long				tripDateTime;
	private ScrollView			scrInvoiceScreen;
	private Activity			activity;

	// Number formatter for the trip number and distance, fetched again in onResume so a changed
	// setting is used the next time fields are filled.
	private NumberFormat		formatter;
	private ApiCallAsyncTask	apiCallAsyncTask;
	private LinearLayout		lnLayoutCancellationCharges;
	private TextView			txtCancellationFine;
	private TextView			txtCancellationFineValue;
	private TextView			txtPaymentStatus;
	private TripInvoiceModel	tripInvoiceModel;
	private RelativeLayout		rltLayoutBilledToCard;
	private LinearLayout		lnLayoutTripFareStats;
	private RelativeLayout		rltLayoutCompleteFareBreakdown;
	private TextView			txtBaseFareValue;
	private TextView			txtdistanceFareValue;
	private TextView			txttimeFareValue;
	private TextView			txtMinusSymbol;
	private TextView			txtAmountCollectedValue;
	private TextView			txtSurgePriceValue;
	private LinearLayout		lnLayoutSurgePrice;
	private TextView			txtSurgeFare;
	private TextView			txtSurgeFareValue;
	private TextView			txtFareFareBreakdown;
	private TextView			txtTotalFare;
	private TextView			txtPay;
	private TextView			txtAmountCollected;
	private TextView			txtDriverAmount;
	private TextView			txtDriverAmountValue;
	private LinearLayout		lnLayoutRentalPackage;
	private TextView			txtRentalPackageValue;
	private TextView			txtBookingTypeValue;
	private LinearLayout		lnLayoutBookingType;
	private TextView			txtWaitingTimeFare;
	private TextView			txtWaitingTimeValue;
	private TextView			txtWaitingTime;
	private TextView			txtWaitingTimeFareValue;
	private TextView			txtTotalTax;
	private TextView			txtTotalTaxValue;
	private LinearLayout		lnLayoutFreeDistance;
	private TextView			txtFreeDistanceValue;

	private TextView			txtPromoCode;
	private TextView			txtPromoCodeValue;
	private TextView			txtTimeFare;
	private TextView			txtDistanceFare;

	private LinearLayout		lnLayoutCancellationUsedCredits;
	private LinearLayout		lnLayoutCancellationTax;
	private LinearLayout		lnLayoutCancellationAmountCollected;
	private TextView			txtCancellationUsedCreditsValue;
	private TextView			txtCancellationUsedCreditsMinusSymbol;
	private TextView			txtCancellationTaxValue;
	private TextView			txtCancellationAmountCollectedValue;
	private TextView			txtMinimumFareValue;
	private TextView			minimumFareText;
	private RelativeLayout		rltFareBreakdown;
	// Minimum fare rounded to two decimals by formatting with "0.00" and parsing back, e.g. 49.999
	// becomes "50.00" and then 50.0.
	private double				minimumFare;
	private double				sLat;
	private double				sLng;
	private double				dLat;
	private double				dLng;
	private SimpleDraweeView	imgStaticMap;
	private TextView			txtDefaultMap;
	// Kept after the first rental package click, so later clicks can reopen the dialog from the
	// same data.
	private RentalFareDetailsModel	rentalFarePackageDetailModel;

	private LinearLayout		lnLayoutCancellationTripDriverAmount;
	private TextView			txtCancellationTripDriverAmountValue;
	private ImageButton			ibtnPickup;

	private ImageButton			ibtnDestination;
	private HashMap<Marker, String>	markerHasMap;
	private ImageView			imgDestinationAddressIcon;
	// Normalised to an empty string when the extra is absent, so the equalsIgnoreCase checks in
	// setDataInFields never run on null.
	private String				tripStatus;
	private String passengerLastName;
	private double totalFare;
	private ImageView imgMapOverlay;
	private double discount;

	private String carId = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking_invoice);
		// Must be assigned before initUI, which reads resources and creates a typeface through
		// this field.
		activity = JobHistoryInvoiceActivity.this;
		formatter = ApplicationController.getNumberFormatter();
		// Views have to exist before setDataInFields runs; the bundle must be read before the API
		// call, because the request uses tourId.
		initUI();
		getValueFromBundle();
		setHeaderTypeface();
		setStatusBar();
		callTripInvoiceApi();
	}

	// Reads the launch extras into fields; "tripDateTime" must hold a decimal string, since
	// Long.parseLong throws NumberFormatException on null or other text.
	private void getValueFromBundle() {
		tourId = getIntent().getStringExtra("tourId");
		userTourId = getIntent().getStringExtra("userTourId");
		tripDateTime = Long.parseLong(getIntent().getStringExtra("tripDateTime"));
		tripStatus = getIntent().getStringExtra("trip_status");
		if (tripStatus == null) {
			tripStatus = "";
		}
		passengerFirstName = getIntent().getStringExtra("PASSENGER_FIRST_NAME");
		passengerLastName = getIntent().getStringExtra("PASSENGER_LAST_NAME");
		// Coordinates default to 0.0 when the caller leaves them out.
		sLat = getIntent().getDoubleExtra("S_LAT", 0.0);
		sLng = getIntent().getDoubleExtra("S_LNG", 0.0);
		dLat = getIntent().getDoubleExtra("D_LAT", 0.0);
		dLng = getIntent().getDoubleExtra("D_LNG", 0.0);
	}

	// Binds every invoice view, hides the header's notification count and right button, and forces
	// the promo, credits, total and driver amount rows visible before any data arrives.
	@Override
	public void initUI() {
		super.initUI();

		txtHeader.setText(getResources().getString(R.string.txt_driver_jobs_invoice_header));
		txtNotificationCount.setVisibility(View.GONE);
		ibtnRight.setImageResource(R.drawable.icon_star);
		ibtnRight.setVisibility(View.INVISIBLE);

		txtTripId = (TextView) findViewById(R.id.txt_trip_id);
		txtDriverName = (TextView) findViewById(R.id.txt_driver_name);
		txtTripDate = (TextView) findViewById(R.id.txt_trip_date);
		txtTripSource = (TextView) findViewById(R.id.txt_pickup_address);
		txtTripDestination = (TextView) findViewById(R.id.txt_destination_address);
		txtTripDistanceValue = (TextView) findViewById(R.id.txt_distance_value);
		txtTripDurationValue = (TextView) findViewById(R.id.txt_duration_value);
		txtWaitingTimeValue = (TextView) findViewById(R.id.txt_waitingTime_value);
		txtTripTotalFareValue = (TextView) findViewById(R.id.txt_total_fare_value);

		txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
		txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
		txtCredits = (TextView) findViewById(R.id.txt_credits);
		txtCreditsValue = (TextView) findViewById(R.id.txt_credits_value);
		// R.id.txt_pay is looked up again further down as txtPay, so txtTotal and txtPay refer to
		// the same view.
		txtTotal = (TextView) findViewById(R.id.txt_pay);
		txtTotalValue = (TextView) findViewById(R.id.txt_pay_value);
		txtPromoCode.setVisibility(View.VISIBLE);
		txtPromoCodeValue.setVisibility(View.VISIBLE);
		txtCredits.setVisibility(View.VISIBLE);
		txtCreditsValue.setVisibility(View.VISIBLE);
		txtTotal.setVisibility(View.VISIBLE);
		txtTotalValue.setVisibility(View.VISIBLE);

		// Driver amount with currency
		txtDriverAmount = (TextView) findViewById(R.id.txt_driver_amount);
		txtDriverAmountValue = (TextView) findViewById(R.id.txt_driver_amount_value);
		txtDriverAmount.setVisibility(View.VISIBLE);
		txtDriverAmountValue.setVisibility(View.VISIBLE);

		lnLayoutCancellationCharges = (LinearLayout) findViewById(R.id.ln_layout_cancellation_fine);
		txtCancellationFineValue = (TextView) findViewById(R.id.txt_cancellation_fine_value);
		txtCancellationFine = (TextView) findViewById(R.id.txt_cancellation_fine);

		txtTripStats = (TextView) findViewById(R.id.txt_trip_stats);
		
		txtCarTypeValue = (TextView)findViewById(R.id.txt_car_type_value);
		txtCarType = (TextView)findViewById(R.id.txt_car_type);
		
		imgPassenger = (SimpleDraweeView) findViewById(R.id.img_driver_image);
		scrInvoiceScreen = (ScrollView) findViewById(R.id.scr_booking_invoice);

		((TextView) findViewById(R.id.txt_driver)).setText(activity.getResources().getString(
				R.string.passenger));
		txtPaymentStatus = (TextView) findViewById(R.id.txt_payment_status);

		// Trip Details View
		rltLayoutBilledToCard = (RelativeLayout) findViewById(R.id.rlt_layout_invoice_billed_to_card);
		// Hidden from the start; nothing in this class shows it again.
		rltLayoutBilledToCard.setVisibility(View.GONE);
		lnLayoutTripFareStats = (LinearLayout) findViewById(R.id.ln_trip_details_basic);
		rltLayoutCompleteFareBreakdown = (RelativeLayout) findViewById(R.id.rl_complete_fare_breakdown);
		txtBaseFareValue = (TextView) findViewById(R.id.txt_base_fare_value);
		txtdistanceFareValue = (TextView) findViewById(R.id.txt_distance_fare_value);
		txttimeFareValue = (TextView) findViewById(R.id.txt_time_fare_value);
		txtAmountCollectedValue = (TextView) findViewById(R.id.txt_amount_collected_value);
		txtMinusSymbol = (TextView) findViewById(R.id.txt_minus_synbol_view);

		minimumFareText = (TextView) findViewById(R.id.txt_minimumfare_text);
		rltFareBreakdown = (RelativeLayout)findViewById(R.id.rlt_fare_breakdown);

		imgStaticMap = (SimpleDraweeView) findViewById(R.id.img_static_map);
		txtDefaultMap = (TextView)findViewById(R.id.txt_default_map);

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

		// Default passenger image
		imgPassenger.setImageResource(R.drawable.img_profile_pic);

		lnLayoutCancellationTripDriverAmount = (LinearLayout) findViewById(R.id.ln_layout_cancellation_trip_driver_amount);
		txtCancellationTripDriverAmountValue = (TextView) findViewById(R.id.txt_cancellation_trip_driver_amount_value);

		ibtnPickup = (ImageButton) findViewById(R.id.ibtn_pickup_fav);
		ibtnDestination = (ImageButton) findViewById(R.id.ibtn_destination_fav);

		lnLayoutSurgePrice = (LinearLayout) findViewById(R.id.ln_layout_surge_price);
		txtSurgePriceValue = (TextView) findViewById(R.id.txt_surge_price_value);
		txtSurgeFare = (TextView) findViewById(R.id.txt_surge_fare);
		txtSurgeFareValue = (TextView) findViewById(R.id.txt_surge_fare_value);

		txtFareFareBreakdown = (TextView) findViewById(R.id.txt_fare_fare_breakdown);
		txtTotalFare = (TextView) findViewById(R.id.txt_total_fare);
		txtPay = (TextView) findViewById(R.id.txt_pay);
		txtAmountCollected = (TextView) findViewById(R.id.txt_amount_collected);
		// Looks up the same id as the earlier assignment, so the field keeps referring to the same
		// view.
		txtAmountCollectedValue = (TextView) findViewById(R.id.txt_amount_collected_value);

		lnLayoutRentalPackage = (LinearLayout) findViewById(R.id.ln_layout_rental_package);
		lnLayoutBookingType = (LinearLayout) findViewById(R.id.ln_layout_booking_type);
		txtBookingTypeValue = (TextView) findViewById(R.id.txt_booking_type_value);
		txtRentalPackageValue = (TextView) findViewById(R.id.txt_rental_package_value);
		txtWaitingTimeFare = (TextView) findViewById(R.id.txt_waiting_time_fare);
		txtWaitingTime = (TextView) findViewById(R.id.txt_waitingTime);
		txtTimeFare = (TextView) findViewById(R.id.txt_time_fare);
		txtDistanceFare = (TextView) findViewById(R.id.txt_distance_fare);

		imgDestinationAddressIcon = (ImageView)findViewById(R.id.img_destination_address_icon);

		// Pickup and destination favourite buttons are never shown on this screen.
		ibtnPickup.setVisibility(View.GONE);
		ibtnDestination.setVisibility(View.GONE);

		// The medium typeface is applied to the total, paid and amount-collected labels so they
		// stand out from the other breakdown rows.
		Typeface tfRobotoMedium = UiUtils.getInstance().createTypeFace(activity,
				"Roboto-Medium.ttf");
		txtAmountCollected.setTypeface(tfRobotoMedium);
		txtTotalValue.setTypeface(tfRobotoMedium);
		txtAmountCollectedValue.setTypeface(tfRobotoMedium);
		txtFareFareBreakdown.setTypeface(tfRobotoMedium);
		txtTotalFare.setTypeface(tfRobotoMedium);
		txtPay.setTypeface(tfRobotoMedium);

		setListeners();
	}

	// The rating button is made visible whether or not the invoice has loaded; its listener
	// ignores clicks until tripInvoiceModel is set.
	private void setListeners() {
		btnRate.setOnClickListener(new RatingButtonOnClickListener());
		btnRate.setVisibility(View.VISIBLE);
		txtRentalPackageValue.setOnClickListener(new RentalPackageInfoOnClickListener());
	}

	// Runs at creation and after a successful rating; each call builds a new task and replaces
	// apiCallAsyncTask.
	private void callTripInvoiceApi() {
		apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tourId, activity,
				new TripInvoiceApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	// Handles the invoice response: a null parse result leaves the screen as initUI left it, with
	// no message to the user.
	private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			Logger.debug("Invoice response :" + json);
			tripInvoiceModel = responseParser.getTripInvoiceModel(json);
			if (tripInvoiceModel != null) {
				// The raw JSON is passed on under tourId before the views are filled.
				TripInvoiceModel.updateInvoice(tourId, json);
				setDataInFields(tripInvoiceModel);
			}
		}

	}

	// Draws every invoice field from the model in a fixed order; later blocks overwrite earlier
	// ones, for example the cancellation block replaces the total fare text and the other-person
	// name replaces the passenger name.
	private void setDataInFields(TripInvoiceModel tripInvoiceModel) {

		// Money uses "0.00" with US symbols so the decimal separator is always a dot whatever the
		// device locale, e.g. 12.5 is shown as "12.50".
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setDecimalSeparator('.');
		DecimalFormat decimalFormat = new DecimalFormat("0.00", symbols);

		decimalFormat.setMaximumFractionDigits(2);
		// Car type ids "1" to "5" choose the label and carId; any other id leaves both as they
		// were.
		if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("1")) {
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_1));
			carId = "1";
		} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("2")) {
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_2));
			carId = "2";
		} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("3")) {
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_3));
			carId = "3";
		}else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("4")){
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_4));
			carId = "4";
			// For type "4" the row heading is also changed, to the service-type label.
			txtCarType.setText(activity.getResources().getString(R.string.service_type));
		} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("5")) {
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_5));
			carId = "5";
		}
		// The static map is loaded first, independent of trip status.
		loadSaticMap(tripInvoiceModel.getStaticMapImgUrl());
		txtDriverAmountValue.setText(CommonUtils
				.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
				.trim()
				+ " "
				+ decimalFormat.format(tripInvoiceModel.getDriverAmount()));

		// The pattern puts the date and time on two lines, e.g. "03/07/2021,\n08:15 PM".
		txtTripDate.setText(DateUtils.getInstance().getDateFromLong(tripDateTime, "MM/dd/yyyy,\nhh:mm aa"));
		txtTripId.setText(getResources().getString(R.string.trip_id_msg_driver) + " "
				+ formatter.format(Long.parseLong(userTourId)) + ".");
		// For passenger cancellation or no-show, the name is blanked and the driver amount row
		// appears only when the amount is above zero.
		if (tripStatus.equalsIgnoreCase("cancelled by passenger")
				|| tripStatus.equalsIgnoreCase("passenger unavailable")) {
			if (tripInvoiceModel.getDriverAmount() > 0) {
				lnLayoutCancellationTripDriverAmount.setVisibility(View.VISIBLE);
				txtCancellationTripDriverAmountValue.setText(CommonUtils
						.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
						.getCurrencySymbol().trim()
						+ " "
						+ decimalFormat.format(tripInvoiceModel.getDriverAmount()));
			}
			txtDriverName.setText(getString(R.string.blank_space));
		} else {

			// With no passenger first name, the default profile picture stays and the photo URL is
			// ignored.
			if (!TextUtils.isEmpty(passengerFirstName)) {
				txtDriverName.setText(passengerFirstName);
				loadPassengerImage(tripInvoiceModel.getpPhotoUrl());
			} else {
				txtDriverName.setText(getString(R.string.blank_space));
				imgPassenger.setImageResource(R.drawable.img_profile_pic);
			}
		}

		txtTripSource.setText(tripInvoiceModel.getSourceAddress());
		// An empty destination shows the "not defined" text.
		if (TextUtils.isEmpty(tripInvoiceModel.getDestinationAddress())) {
			txtTripDestination
					.setText(activity.getResources().getString(R.string.not_defined));
		} else {
			txtTripDestination.setText(tripInvoiceModel.getDestinationAddress());
		}

		// Any exception in this block, such as a distance that is not a number, skips the rest of
		// it, leaving the distance text unset and the free distance row visible.
		try {
			double tripDistance = Double.parseDouble(tripInvoiceModel.getDistance());

			double distanceUnit = CommonUtils.getSettingsApiModel(
					appPreferenceManager.getAppSettingsData()).getDistanceUnits();
			// The distance is converted with the configured unit factor and then cut to two
			// decimals by formatting and parsing back, e.g. 12.346 becomes 12.35 before the number
			// formatter prints it.
			tripDistance = CommonUtils.convertDistance(tripDistance, distanceUnit);
			tripDistance = Double.parseDouble(decimalFormat.format(tripDistance));
			txtTripDistanceValue
					.setText(formatter.format(tripDistance)
							+ " "
							+ CommonUtils.getSettingsApiModel(
									appPreferenceManager.getAppSettingsData()).getDistanceType()
									.trim());
			// Free Distance
			double freeDistance = tripInvoiceModel.getFreeDistance();
			distanceUnit = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
					.getDistanceUnits();
			freeDistance = CommonUtils.convertDistance(freeDistance, distanceUnit);
			// The free distance row is hidden when the converted value is zero or negative.
			if (freeDistance > 0) {
				txtFreeDistanceValue.setText(CommonUtils.formatter(decimalFormat
						.format(freeDistance))
						+ " "
						+ CommonUtils.getSettingsApiModel(
								appPreferenceManager.getAppSettingsData()).getDistanceType().trim());
			} else {
				lnLayoutFreeDistance.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

		// Base fare is the initial fare plus booking fees, e.g. 40 + 10 is shown as "50.00".
		double initial_fare = tripInvoiceModel.getInitialFare();
		double booking_fare = tripInvoiceModel.getBookingFees();
		double base_fare = initial_fare + booking_fare;
		double distance_fare = tripInvoiceModel.getDistanceFare();
		double time_fare = tripInvoiceModel.getTimeFare();
		double promocode = tripInvoiceModel.getPromoDiscount();
		double credits = tripInvoiceModel.getUsedCredits();
		double fare = tripInvoiceModel.getTotal();
		// Only logged: total minus promo and credits, e.g. 100 − (10 + 5) = 85; no view shows it.
		double discounted_fare = fare - (promocode + credits);
		Log.d("FareBreakdown", "Initial fare: " + initial_fare);
		Log.d("FareBreakdown", "Booking fees: " + booking_fare);
		Log.d("FareBreakdown", "Base fare: " + base_fare);
		Log.d("FareBreakdown", "Distance fare: " + distance_fare);
		Log.d("FareBreakdown", "Time fare: " + time_fare);
		Log.d("FareBreakdown", "Fare: " + fare);
		Log.d("FareBreakdown", "Promocode: " + promocode);
		Log.d("FareBreakdown", "Credits: " + credits);
		Log.d("FareBreakdown", "Discounted fare: " + discounted_fare);

		txtBaseFareValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
				+ " "
				+ decimalFormat.format(base_fare));
		txtdistanceFareValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
				+ " "
				+ decimalFormat.format(tripInvoiceModel.getDistanceFare()));
		txttimeFareValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
				+ " "
				+ decimalFormat.format(tripInvoiceModel.getTimeFare()));
		txtPromoCodeValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
				+ " "
				+ decimalFormat.format(tripInvoiceModel.getPromoDiscount()));
		txtCreditsValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
				+ " "
				+ decimalFormat.format(credits));
		// Positive credits get a minus sign; negative credits get a plus sign and are printed as
		// the positive amount, e.g. −3 becomes "+" and "3.00"; zero hides the sign but keeps the
		// amount "0.00".
		if (credits > 0) {
			txtMinusSymbol.setText("-");
		} else {
			txtMinusSymbol.setText("+");
			if (credits != 0) {
				txtCreditsValue.setText(CommonUtils.getSettingsApiModel(
						appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
						+ " " + decimalFormat.format(-1 * credits));
			} else {
				txtMinusSymbol.setVisibility(View.INVISIBLE);
			}
		}

		// Surge rows are filled only when surge applies; in that case the fare is printed with the
		// number before the currency symbol, unlike most rows here.
		if (tripInvoiceModel.isSurgePriceApplied()) {
			txtSurgeFareValue.setText(decimalFormat.format(tripInvoiceModel.getSurgeFare())
					+ " "
					+ CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
							.getCurrencySymbol().trim());
			// Without a surge rate the multiplier text stays as set in the layout.
			if(tripInvoiceModel.getSurgeRate() != null){
				txtSurgePriceValue.setText(String.format(activity.getString(R.string.x_surge), ""+tripInvoiceModel.getSurgeRate()));
			}
		} else {
			lnLayoutSurgePrice.setVisibility(View.GONE);
			txtSurgeFare.setVisibility(View.GONE);
			txtSurgeFareValue.setVisibility(View.GONE);
		}

		txtAmountCollectedValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
				+ " "
				+ decimalFormat.format(tripInvoiceModel.getFinalAmountCollected()));

		// Duration and waiting time are cast to long before being formatted.
		txtTripDurationValue.setText(DateUtils.calculateTripDurationForInvoice((long) tripInvoiceModel
				.getDuration()));
		txtWaitingTimeValue.setText(DateUtils
				.calculateTripDurationForInvoice((long) tripInvoiceModel.getWaitingTime()));

		// The total fare row also puts the number before the currency symbol, after
		// CommonUtils.formatter.
		txtTripTotalFareValue.setText(CommonUtils.formatter(decimalFormat.format(tripInvoiceModel
				.getSubTotal()))
				+ " "
				+ CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
						.getCurrencySymbol().trim());

		minimumFare = Double
				.parseDouble(decimalFormat.format(tripInvoiceModel.getMinimumFare()));

		txtTotalValue.setText(CommonUtils
				.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
				.trim()
				+ " "
				+ decimalFormat.format(tripInvoiceModel.getTotal()));
		txtWaitingTimeFareValue.setText(CommonUtils
				.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
				.trim()
				+ " "
				+ decimalFormat.format(tripInvoiceModel.getArrivedWaitingTimeFare()));

		// The tax row is hidden when the tax is zero or less.
		if (tripInvoiceModel.getTotalTaxAmount() > 0) {
			txtTotalTaxValue.setText(CommonUtils.getSettingsApiModel(
					appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
					+ " "
					+ decimalFormat.format(tripInvoiceModel.getTotalTaxAmount()));
		} else {
			txtTotalTax.setVisibility(View.GONE);
			txtTotalTaxValue.setVisibility(View.GONE);
		}

		// The configured payment provider chooses the status display; Stripe is the fallback when
		// neither CCAvenue nor DirectPayOnline is set.
		if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
			showCCAvenuePaymentStatus();
		}else if(PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)){
			showDirectPayOnlinePaymentStatus();
		} else {
			showStripePaymentStatus();
		}

		// Rental trips hide the destination, free distance and waiting rows and relabel the time
		// and distance fares as additional charges; outstation trips show only the booking type
		// row.
		if (tripInvoiceModel.isRental()) {
			txtTripDestination.setVisibility(View.GONE);
			imgDestinationAddressIcon.setVisibility(View.GONE);
			lnLayoutFreeDistance.setVisibility(View.GONE);
			lnLayoutRentalPackage.setVisibility(View.VISIBLE);
			txtTimeFare.setText(activity.getString(R.string.additional_time_fare));
			txtDistanceFare.setText(activity.getString(R.string.additional_km_fare));
			txtWaitingTimeFareValue.setVisibility(View.GONE);
			txtWaitingTimeValue.setVisibility(View.GONE);
			txtWaitingTime.setVisibility(View.GONE);
			txtWaitingTimeFare.setVisibility(View.GONE);
			long rentalHours = tripInvoiceModel.getRentalHours();
			long rentalKM = tripInvoiceModel.getRentalKilometer();
			// The package text is written only when both hours and kilometres are positive, e.g.
			// 80 km gives the duration text, a line break, then "80" and the km label.
			if (rentalHours > 0 && rentalKM > 0) {
				lnLayoutRentalPackage.setVisibility(View.VISIBLE);
				txtRentalPackageValue.setText(DateUtils.calculateRentalDuration(rentalHours, activity)
						+ "\n" + rentalKM +" "+ activity.getResources().getString(R.string.rental_km));
			}
		} else if (tripInvoiceModel.isOutstation()) {
			lnLayoutBookingType.setVisibility(View.VISIBLE);
			lnLayoutRentalPackage.setVisibility(View.GONE);
			txtBookingTypeValue.setText(activity.getResources().getString(R.string.outstation));
		} else {
			lnLayoutBookingType.setVisibility(View.GONE);
			lnLayoutRentalPackage.setVisibility(View.GONE);
		}

		/* Display Fine */
		if (tripStatus.equalsIgnoreCase("cancelled by passenger")
				|| tripStatus.equalsIgnoreCase("passenger unavailable")) {
			// Passenger cancellation or no-show replaces the fare display: the fine appears, the
			// total fare row shows the minimum fare, and the normal stats and full breakdown are
			// hidden at the end of this block.
			lnLayoutCancellationCharges.setVisibility(View.VISIBLE);
			txtCancellationFine.setVisibility(View.VISIBLE);
			txtCancellationFineValue.setVisibility(View.VISIBLE);
			txtCancellationFineValue.setText(CommonUtils.getSettingsApiModel(
					appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
					+ " "
					+ decimalFormat.format(tripInvoiceModel.getFine()));
			
			txtTripTotalFareValue.setText(CommonUtils.getSettingsApiModel(
					appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
					+ " "
					+ decimalFormat.format(tripInvoiceModel.getMinimumFare()));

			// Here the status is known to be one of the two cancellation values, so anything other
			// than "cancelled by passenger" is the no-show message.
			if (tripStatus.equalsIgnoreCase("cancelled by passenger")) {
				txtTripStats.setText(activity.getResources().getString(
						R.string.passenger_cancelled_trip_msg));
			} else {
				txtTripStats.setText(activity.getResources().getString(
						R.string.charges_dueto_rider_absence));
			}

			lnLayoutCancellationAmountCollected.setVisibility(View.VISIBLE);

			txtCancellationAmountCollectedValue.setText(CommonUtils
					.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
					.getCurrencySymbol().trim()
					+ " "
					+ decimalFormat.format(tripInvoiceModel.getFinalAmountCollected()));

			// The cancellation tax row is made visible only when tax is above zero; otherwise it
			// keeps its layout visibility.
			txtCancellationUsedCreditsValue.setVisibility(View.VISIBLE);
			if (tripInvoiceModel.getTotalTaxAmount() > 0) {
				lnLayoutCancellationTax.setVisibility(View.VISIBLE);
				txtCancellationTaxValue.setText(CommonUtils.getSettingsApiModel(
						appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
						.trim()
						+ " "
						+ decimalFormat.format(tripInvoiceModel.getTotalTaxAmount()));
			}
			// Zero credits keep the credits row at its layout visibility with the sign hidden;
			// negative credits show "+" and positive credits show "−", each with the absolute
			// amount, e.g. −2 gives "+" and "2.00".
			if (tripInvoiceModel.getUsedCredits() == 0) {
				txtCancellationUsedCreditsMinusSymbol.setVisibility(View.INVISIBLE);
				txtCancellationUsedCreditsValue
						.setText(CommonUtils.getSettingsApiModel(
								appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
								.trim()
								+ " "
								+ decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
			} else if (tripInvoiceModel.getUsedCredits() < 0) {
				lnLayoutCancellationUsedCredits.setVisibility(View.VISIBLE);
				txtCancellationUsedCreditsMinusSymbol.setVisibility(View.VISIBLE);
				txtCancellationUsedCreditsMinusSymbol.setText(activity.getString(R.string.symbol_plus));
				txtCancellationUsedCreditsValue
						.setText(CommonUtils.getSettingsApiModel(
								appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
								.trim()
								+ " "
								+ decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
			} else {
				lnLayoutCancellationUsedCredits.setVisibility(View.VISIBLE);
				txtCancellationUsedCreditsMinusSymbol.setVisibility(View.VISIBLE);
				txtCancellationUsedCreditsMinusSymbol.setText(activity.getString(R.string.symbol_minus));
				txtCancellationUsedCreditsValue
						.setText(CommonUtils.getSettingsApiModel(
								appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
								.trim()
								+ " "
								+ decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
			}
			
			// The status text turns black here; the basic stats and the full breakdown are hidden
			// after all the cancellation rows are filled.
			txtTripStats.setTextColor(Color.BLACK);
			lnLayoutTripFareStats.setVisibility(View.GONE);
			rltLayoutCompleteFareBreakdown.setVisibility(View.GONE);

		}
		// Runs last so that, for a ride booked for someone else, that person's name overrides
		// anything set above.
		if (tripInvoiceModel.isOtherPersonRide()) {
			txtDriverName.setText(tripInvoiceModel.getOtherPersonName());
		}
	}

	// Builds the photo URL by joining the server base address, the project path and the relative
	// path from the invoice; an empty path shows the default picture.
	private void loadPassengerImage(String imageUrl) {

		if (!TextUtils.isEmpty(imageUrl)) {
			String imageName = AbstractApiModel.SERVER_BASE_IP
					+ AbstractApiModel.SERVER_BASE_PROJECT_NAME;
			imageName += imageUrl;
			ImageUtils.setPlaceHolderFresco(imgPassenger);
			imgPassenger.setImageURI(ImageUtils.setImageUriNetworkUrl(imageName));

		} else {
			imgPassenger.setImageResource(R.drawable.img_profile_pic);
		}
	}

	// The static map URL is built the same way; with no path, the default map image and its
	// placeholder text are shown.
	private void loadSaticMap(String imageUrl) {

		String imageName = AbstractApiModel.SERVER_BASE_IP
				+ AbstractApiModel.SERVER_BASE_PROJECT_NAME;
		if (!TextUtils.isEmpty(imageUrl)) {
			txtDefaultMap.setVisibility(View.GONE);
			imageName += imageUrl;
			ImageUtils.setPlaceHolderFresco(imgStaticMap);
			imgStaticMap.setImageURI(ImageUtils.setImageUriNetworkUrl(imageName));

		} else {
			txtDefaultMap.setVisibility(View.VISIBLE);
			imgStaticMap.setImageResource(R.drawable.img_default_map);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the formatter is refreshed; text already on screen keeps its old formatting until
		// the invoice is drawn again.
		formatter = ApplicationController.getNumberFormatter();

	}

	// A RESULT_OK from the rating screen fetches the invoice again, so any change the rating made
	// is shown.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == AppConstants.RATE_TRIP_PROCESS) {
				callTripInvoiceApi();
			}
		}
	}

	// Opens the rating screen with tourId, userTourId and the whole invoice model as Gson JSON,
	// waiting for a result under RATE_TRIP_PROCESS.
	private class RatingButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(tripInvoiceModel != null){
				// Passenger names from the Intent are copied into the model before serialising, so
				// they reach the rating screen inside the JSON.
				tripInvoiceModel.setpFirstName(passengerFirstName);
				tripInvoiceModel.setpLastName(passengerLastName);
				Intent intent = new Intent(activity, RatePassengerActivity.class);
				intent.putExtra("tourId", tourId);
				intent.putExtra("userTourId", userTourId);
				intent.putExtra("userTourJson", new Gson().toJson(tripInvoiceModel));
				startActivityForResult(intent, AppConstants.RATE_TRIP_PROCESS);
			}
		}
	}

	// Turns the status red when a card payment is unpaid; nothing here sets the colour back, so it
	// stays red through a reload in the same activity.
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

	// Shows the status text without any colour change, and hides the row when the status is empty.
	private void showStripePaymentStatus() {
		if (!TextUtils.isEmpty(tripInvoiceModel.getPaymentStatus())) {
			txtPaymentStatus.setVisibility(View.VISIBLE);
			txtPaymentStatus.setText(tripInvoiceModel.getPaymentStatus());
		} else {
			txtPaymentStatus.setVisibility(View.GONE);
		}

	}

	// Requests rental package details only when tourId is known; the result goes to
	// RentalFarePackageDetailsApiResult.
	private void getRentalFarePackageDetailsApiCall() {
		if (tourId != null) {
			ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
					.getRentalFarePackageDetailsApiTask(activity, tourId,
							new RentalFarePackageDetailsApiResult());
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}
	}

	private class RentalFarePackageDetailsApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String response) {
			Logger.debug(response);
			// A response that begins like an HTML page shows a generic error toast instead of
			// being parsed.
			if (response.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(
						R.string.something_went_wrong));
			} else {
				// Replaces the shared responseParser with a new one before parsing; a null model
				// shows nothing.
				responseParser = new ResponseParser(activity);
				RentalFareDetailsModel model = responseParser
						.getRentalPackageDetailResponseModel(response);
				if (model != null) {
					showRentalPackageInfoDialog(model);
				}
			}
		}
	}

	// For a loaded rental invoice, a fresh package model is built from the invoice's rental fields
	// on every click; otherwise any model built on an earlier click is shown again, and with none
	// nothing happens.
	private class RentalPackageInfoOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (tripInvoiceModel != null && tripInvoiceModel.isRental()) {
				rentalFarePackageDetailModel = new RentalFareDetailsModel();
				rentalFarePackageDetailModel.setRentalHours(tripInvoiceModel.getRentalHours());
				rentalFarePackageDetailModel.setRentalKilometer(tripInvoiceModel
						.getRentalKilometer());
				rentalFarePackageDetailModel.setRentalCharges(tripInvoiceModel.getRentalCharges());
				rentalFarePackageDetailModel.setRentalAdditionalKilometerCharges(tripInvoiceModel
						.getRentalAdditionalKilometerCharges());
				rentalFarePackageDetailModel.setRentalAdditionalMinuteCharges(tripInvoiceModel
						.getRentalAdditionalMinuteCharges());
			}
			if (rentalFarePackageDetailModel != null) {
				showRentalPackageInfoDialog(rentalFarePackageDetailModel);
			}
		}
	}

	// Uses the same rule as the CCAvenue status: red for an unpaid card payment, hidden when the
	// status is empty.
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

	private void showRentalPackageInfoDialog(RentalFareDetailsModel rentalFareDetailsModel) {
		RentalPackageInfoDialog rentalPackageInfoDialog = new RentalPackageInfoDialog(activity,
				rentalFareDetailsModel);
		rentalPackageInfoDialog.show();
		// Set after show, so back presses and outside touches do not close the dialog.
		rentalPackageInfoDialog.setCancelable(false);
	}
}
