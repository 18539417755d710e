/*
 * Lets a passenger confirm a ride booked for later. It reads the pickup, destination, vehicle type
 * and display names from the launching intent, fetches a fare estimate (optionally with a promo
 * code) and shows it. The user then picks cash, card or wallet payment and whether the rider is
 * themselves or another contact, and the screen builds a BookACarModel and sends it. Every server
 * call runs through an ApiCallAsyncTask made by AsyncTaskForRequest and reports to an inner
 * delegate class, which updates the shared fields (estimateFareResponseModel, the fare doubles,
 * promo and card state) and the views. Booking goes from the confirm click through validation, a
 * yes/no dialog and an optional surge dialog to the booking call; success finishes the screen with
 * RESULT_OK.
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
import android.view.View.OnClickListener;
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
import com.mitatra.dialogs.DateTimeDialog;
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
 * Confirms a ride-later booking. The pickup location coordinates and promo
 * code will be sent to the server and the estimated charges will be displayed
 * on the screen.
 * 
 */
public class ConfirmLaterBookingActivity extends AbstractFragmentActivity
		implements AppConstants {

	/**
	 * Self reference so the inner listener and delegate classes can pass this screen as the
	 * Context for dialogs, tasks, toasts and intents.
	 */
	private Activity activity;
	private TextView txtCarType, txtCarTypeValue, txtPickup, txtPickupValue,
			txtDestination, txtDestinationValue, txtEstimatedCharges,
			txtEstimatedChargesText, txtPromoCode, txtCardNumber,
			txtPromoCodeDiscount, txtPromoCodeValue, txtAddCard, txtEditCard,
			txtSurgePrice;
	private View view;
	private View viewEstimateCharges;
	private EditText etDateTime, etPromoCode, etOthersPhoneNumberValue,
			etOthersNameValue, etOthersEmailIdValue;
	private RelativeLayout rltApplyPromoCode, rltPromoCodeApplied,
			rltLayoutOtherContactDetails;
	private ImageView imgRemovePromoCode, imgCarType;
	private LinearLayout lnLayoutDestination;
	private Button btnConfirm, btnApplyPromoCode;
	private ApiCallAsyncTask apiCallAsyncTaskEstimateFare, bookACarApiCallAsyncTask,
			apiCallAsyncTaskCalculateRoute, tokenApiCallAsyncTask;
	private AddUpdateLocationDialog addUpdateLocationDialog;
	private AddLocationModel addLocationModel;
	private AppSettingsModel appSettingsModel;
	/**
	 * Display labels for pickup and destination; genericBookCarAction refuses to book while either
	 * is empty. getIntentData overwrites the "" defaults with the extras, which may be null, and
	 * TextUtils.isEmpty treats null and "" alike.
	 */
	private String displaySourceName = "", displayDestinationName = "";

	private Bundle bundle;
	/**
	 * promoCodeId, promoCodeValue and currencyValue come from the latest estimate response,
	 * dateTimeVal holds the server-format pickup time from setDateTime, the two JSON strings carry
	 * favourite locations from the intent, and the two location ids are favourite ids sent with
	 * the booking.
	 */
	private String pickUpPlace, promoCodeValue, promoCodeId, dateTimeVal,
			currencyValue, validTillMonth, validTillYear, cardCVV, nonce = "",
			pickLocationJson, destLocationJson, pickupLocationId,
			destinationLocationId, destinationPlace, carId, cardNumber,
			destinationAddress, userCreditCardDetailsId;
	/**
	 * Token returned by the add-card screen in the "TOKEN" extra; callAddCardApi sends it together
	 * with the card number.
	 */
	private String stripeToken;

	/**
	 * Pickup coordinates are parsed from string extras and are needed by every estimate and
	 * booking request. A destination of exactly 0.0/0.0 means "no destination":
	 * callEstimateFareApi treats that pair as unset, and the estimate callback writes zeros back
	 * when the server rejects a location.
	 */
	private Double pickUpLatitude, pickUpLongitude, driverLat = 0.0,
			driverLng = 0.0, destinationLat = 0.0, destinationLong = 0.0,
			receiverLat, receiverLng, currentLat, currentLong;
	/**
	 * The two estimate doubles come straight from the estimate response. discountAmount holds
	 * either a fixed amount or a percentage depending on the promo mode. walletBalance is read
	 * from preferences in setData and compared against the fare when wallet payment is chosen.
	 */
	private double distanceInKM, durationInMinute, totalFareWithDiscount,
			totalFare, distanceInMeters, discountAmount = 0.0,
			estimateFareWithDiscount, estimateFareWithOutDiscount,
			walletBalance, distanceInMts, estimateChargesWithoutPromo;
	/**
	 * isPromoCodeApplied mirrors the server's answer rather than the user's input. isSource tells
	 * AddLocationApiCallResult which row to update. isDestination is passed to the estimate task.
	 * isOtherPersonRide is driven only by manageViewForSelectedPerson.
	 */
	private boolean isFixedFare = false, isPromoCodeApplied,
			isOldCard = true, isSource = true,
			isDestination = false, isPaymentPaid, isOtherPersonRide,
			isOutStation;
	/**
	 * Latest parsed estimate; null until the first successful estimate response. The booking,
	 * date-time and add-card paths read it for surge, promo, card and key data.
	 */
	private EstimateFareResponseModel estimateFareResponseModel;
	private ClientTokenModelResponse clientTokenModelResponse;
	private PermissionUtil permissionUtil;
	/**
	 * Pattern "0.00" with US symbols, so the decimal separator is '.' whatever the device locale
	 * is.
	 */
	private DecimalFormat decimalFormat;
	private NumberFormat formatter;

	private CardDetailsModel cardDetailsModel, preBookingCardDetailsModel;
	
	/**
	 * Built by genericBookCarAction and held while the yes/no and surge dialogs are open;
	 * callBookACarApi later sends this same instance.
	 */
	private BookACarModel bookACarModel;
	private PromoCodeResponseModel promoCodeResponseModel;
	private PromoCodeModel promoCodeModel;

	/**
	 * One slot shared by the booking confirmation, the surge confirmation and the add-card prompt.
	 * Each new dialog replaces the reference, and dismissDialog and the cancel listeners act on
	 * whichever one is current.
	 */
	private TwoButtonActionDialog twoButtonActionDialog;
	private RadioButton rbtnCard, rbtnCash, rbtnWallet, rbtnSelf, rbtnOther;
	private TextView txtWalletBalance;
	private View viewEditCard;

	private PreBookingResponseModel prebookingResponseModel;
	/**
	 * Payment type sent with the booking: 1 is set by the cash path, 2 by the card path and by a
	 * returned card, 3 by the wallet listener.
	 */
	private int paymentModeSelected;

	/**
	 * Kept so setOthersContactDetails can dismiss the confirmation dialog once a contact is
	 * accepted.
	 */
	private ConfirmOthersTripContactDialog othersTripContactDialog;
	private OthersContactModel othersContactModel;
	private Spinner spnCountryCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_later_booking);
		activity = this;
		// The formatters are built before initUI and the data setup, so later price formatting can
		// use them.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		decimalFormat = new DecimalFormat("0.00", otherSymbols);
		formatter = ApplicationController.getNumberFormatter();
		permissionUtil = new PermissionUtil();
		// Views must be bound first; the payment, rider and country-code helpers below all touch
		// them.
		initUI();
		onCashFlowSelected();
		// Starts in "self" mode, which also clears the other-person fields and selects the fixed
		// fallback country code.
		manageViewForSelectedPerson(true);
		setCountryCodeToSpinner();
		setListeners();

		// Must run before setData and the estimate call, because both read carId, the coordinates
		// and the favourite JSON taken from the intent.
		getIntentData();
		setData();
		setStatusBar();
		// Sent last so the request carries the intent data; the promo field is still empty here,
		// so the first estimate carries an empty promo code.
		callEstimateFareApi();

	}

	/*
	 * Set listeners for UI elements
	 */

	private void setListeners() {
		// The destination row, label and value all open the same location picker, each through its
		// own listener instance.
		lnLayoutDestination.setOnClickListener(new DestinationSelectListener());
		txtDestination.setOnClickListener(new DestinationSelectListener());
		txtDestinationValue.setOnClickListener(new DestinationSelectListener());
		btnApplyPromoCode.setOnClickListener(new ApplyPromoCodeClickListener());
		imgRemovePromoCode
				.setOnClickListener(new RemovePromoCodeClickListener());
		btnConfirm.setOnClickListener(new BookingConfirmOnClickListener());
		// The payment and rider radio buttons are driven manually: each listener checks its own
		// button and unchecks the others.
		rbtnCard.setOnClickListener(new rbtnCardOnClickListener());
		rbtnCash.setOnClickListener(new rbtnCashOnClickListener());
		rbtnWallet.setOnClickListener(new rbtnWalletOnClickListener());
		txtEditCard.setOnClickListener(new AddCardListener());
		txtAddCard.setOnClickListener(new AddCardListener());
		etDateTime.setOnClickListener(new dateTimeInputListener());
		rbtnSelf.setOnClickListener(new rbtnSelfOnClickListener());
		rbtnOther.setOnClickListener(new rbtnOtherOnClickListener());
	}

	/*
	 * Set data to the UI
	 */

	private void setData() {
		// A missing carId leaves the layout's default vehicle image and label in place.
		if (!TextUtils.isEmpty(carId)) {
			setCarTypes(carId);
		}
		txtPickupValue.setText(pickUpPlace);
		if (!TextUtils.isEmpty(destinationAddress)) {
			txtDestinationValue.setText(destinationAddress);
		}
		// For payment gateways 2 and 3 (as numbered by genericBookCarAction) the add and edit card
		// links are hidden and disabled, since those gateways take no card on this screen.
		if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)
				|| PaymentGatewayUtils
						.isDirectPayOnlineAsPaymentProvider(activity)) {
			txtAddCard.setClickable(false);

			txtEditCard.setClickable(false);

			txtAddCard.setVisibility(View.GONE);
			txtEditCard.setVisibility(View.GONE);

		} else {

			txtAddCard.setClickable(true);
			txtEditCard.setClickable(true);
		}
		// The balance is stored in preferences as a string; a missing or empty value counts as
		// zero balance rather than failing.
		if (appPreferenceManager.getCreditBalance() != null
				&& !appPreferenceManager.getCreditBalance().equalsIgnoreCase(
						"")) {
			walletBalance = CommonUtils.getInstance().getRoundOffValue(
					Double.parseDouble(appPreferenceManager.getCreditBalance()));
		} else {
			walletBalance = 0;
		}
		// A favourite pickup overrides the plain address text with a bold nickname above the
		// address, swaps in the favourite icon and keeps the id so the booking links the
		// favourite.
		if (pickLocationJson != null && pickLocationJson.length() > 0) {
			FavouriteLocationModel addLocationModel = new Gson().fromJson(
					pickLocationJson, FavouriteLocationModel.class);
			txtPickupValue.setText(Html.fromHtml("<B>"
					+ addLocationModel.getFavouriteNickname() + "</B><br>"
					+ addLocationModel.getFavouriteAddress()));
			txtPickup.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_fav, 0, 0, 0);
			this.pickupLocationId = addLocationModel.getFavouriteLocationsId();
		}

		// Same treatment for a favourite destination; destinationLocationId ends up in the booking
		// as the destination favourite id.
		if (destLocationJson != null && destLocationJson.length() > 0) {
			FavouriteLocationModel addLocationModel = new Gson().fromJson(
					destLocationJson, FavouriteLocationModel.class);
			txtDestinationValue.setText(Html.fromHtml("<B>"
					+ addLocationModel.getFavouriteNickname() + "</B><br>"
					+ addLocationModel.getFavouriteAddress()));
			txtDestination.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_fav, 0, 0, 0);
			this.destinationLocationId = addLocationModel
					.getFavouriteLocationsId();
		}

		// Shows the trimmed currency symbol, a space, then the rounded balance. The view stays
		// hidden until wallet payment is picked.
		txtWalletBalance
				.setText(CommonUtils
						.getSettingsApiModel(
								appPreferenceManager.getAppSettingsData())
						.getCurrencySymbol()
						.trim()
						+ " "
						+ CommonUtils.getInstance().getRoundOffValue(
								walletBalance));
		txtWalletBalance.setTypeface(null, Typeface.BOLD);

	}

	/**
	 * This method will be called to get the estimated charges
	 */

	private void callEstimateFareApi() {
		EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
		// A blank or whitespace-only promo field is sent as "", so the server estimates without a
		// promo.
		if (etPromoCode.getText() != null
				&& !etPromoCode.getText().toString().trim().equals("")) {
			estimateFareRequestModel.setPromoCode(etPromoCode.getText()
					.toString().trim());
		} else {
			estimateFareRequestModel.setPromoCode("");
		}
		estimateFareRequestModel.setCarTypeId(carId);
		estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLatitude));
		estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLongitude));
		// Only an exact 0.0/0.0 pair counts as "no destination"; for example lat 0.0 with long
		// 32.5 is still sent as a real destination. In the unset case both values go out as the
		// string "0.0" and isDestination is false.
		if (destinationLat == 0 && destinationLong == 0) {
			isDestination = false;
			estimateFareRequestModel.setdLatitude(String.valueOf("0.0"));
			estimateFareRequestModel.setdLongitude(String.valueOf("0.0"));
		} else {
			estimateFareRequestModel.setdLatitude(String
					.valueOf(destinationLat));
			estimateFareRequestModel.setdLongitude(String
					.valueOf(destinationLong));
			isDestination = true;
		}
		estimateFareRequestModel.setOutstation(isOutStation);
		// The task runs asynchronously; EstimateFareApiCallResult handles the response and
		// refreshes all fare, promo and card state.
		apiCallAsyncTaskEstimateFare = AsyncTaskForRequest
				.getEstimateFareApiTask(estimateFareRequestModel, activity,
						new EstimateFareApiCallResult(), isDestination);
		apiCallAsyncTaskEstimateFare
				.execute(apiCallAsyncTaskEstimateFare);

	}

	/**
	 * Default payment state: mode 1, cash checked, and every card and wallet view hidden and
	 * disabled. onCreate calls it once and the cash radio calls it again later.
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
	 * This method will get the intent data from the previous screen
	 */

	private void getIntentData() {
		// Precondition: the launching screen must supply extras, and the four coordinate extras
		// must be numeric strings. Double.valueOf throws on a null or non-numeric string, which
		// would crash onCreate.
		bundle = getIntent().getExtras();
		pickUpPlace = bundle.getString("pickUpPlace");
		pickUpLatitude = Double
				.valueOf(bundle.getString("pickUpLatitude"));
		pickUpLongitude = Double.valueOf(bundle
				.getString("pickUpLongitude"));
		// Driver and current-location values are stored as doubles, so missing keys fall back to
		// 0.0 instead of failing.
		driverLat = bundle.getDouble("driverLocationLat", 0.0);
		driverLng = bundle.getDouble("driverLocationLng", 0.0);
		currentLat = bundle.getDouble("currentLatForDestScreen", 0.0);
		currentLong = bundle.getDouble("currentLngForDestScreen", 0.0);

		carId = bundle.getString("carId");

		pickLocationJson = bundle.getString("PickupLocationJson");
		destLocationJson = bundle.getString("DestLocationJson");

		destinationAddress = bundle.getString("destinationPlace");
		destinationLat = Double.valueOf(bundle
				.getString("destinationLatitude"));
		destinationLong = Double.valueOf(bundle
				.getString("destinationLongitude"));
		destinationLong = Double.valueOf(bundle
				.getString("destinationLongitude"));
		displaySourceName = bundle.getString("DISPLAY_SOURCE_NAME");
		displayDestinationName = bundle.getString("DISPLAY_DESTINATION_NAME");
		// A missing outstation flag reads as false; the flag is sent with both the estimate and
		// the booking.
		isOutStation = bundle.getBoolean("IS_OUTSTATION");

	}

	/*
	 * Initializing activity UI elements
	 */

	@Override
	public void initUI() {
		// The base class sets up shared header views (txtHeader, txtNotificationCount) that are
		// used further down.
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
		viewEditCard = (View) findViewById(R.id.view_line_below_edit);
		viewEstimateCharges = (View) findViewById(R.id.view_line_below_estimated_charges);
		viewEditCard.setVisibility(View.GONE);
		// The estimate views and separators start hidden; they become visible only once an
		// estimate with a positive fare arrives.
		viewEstimateCharges.setVisibility(View.GONE);

		lnLayoutDestination = (LinearLayout) findViewById(R.id.ln_layout_destination);
		rltApplyPromoCode = (RelativeLayout) findViewById(R.id.rlt_apply_promo_code);
		etPromoCode = (EditText) findViewById(R.id.et_promo_code);
		btnApplyPromoCode = (Button) findViewById(R.id.btn_apply);
		rltPromoCodeApplied = (RelativeLayout) findViewById(R.id.rlt_promo_code);
		// The applied-promo row starts hidden, and applyPromocode swaps it with the entry row.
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

		txtHeader
				.setText(activity.getResources().getString(
						R.string.confirm_booking));
		txtNotificationCount.setVisibility(View.GONE);
		txtEstimatedCharges.setVisibility(View.GONE);
		txtEstimatedChargesText.setVisibility(View.GONE);
		txtSurgePrice = (TextView) findViewById(R.id.txt_surge_price);
		// Setting semi-bold typeface to buttons
		btnConfirm.setTypeface(typefaceSemiBold);
		btnApplyPromoCode.setTypeface(typefaceSemiBold);

	}

	/**
	 * Sets the destination.
	 * 
	 * @param destinationLatitude
	 *            the new destination
	 */

	public void setDestination(Double destinationLatitude,
			Double destinationLongitude, String destinationAddress) {
		// The coordinates and address are stored before the comparison, so a rejected
		// same-as-pickup destination still leaves those coordinates in the fields even though the
		// text is cleared.
		this.destinationLat = destinationLatitude;
		this.destinationLong = destinationLongitude;
		this.destinationAddress = destinationAddress;
		// Exact string match against the pickup address. On a match, a dialog is shown and no new
		// estimate is requested; otherwise the estimate is refreshed for the new destination.
		if (pickUpPlace != null && pickUpPlace.equals(this.destinationAddress)) {
			showDialog(activity.getResources().getString(
					R.string.same_source_destination), "", true);
			txtDestinationValue.setText("");
		} else {
			txtDestinationValue.setText(this.destinationAddress);
			callEstimateFareApi();
		}

	}

	/**
	 * Used to calculate the estimated charges
	 */
	private void calculateEstimatedCharges() {
		// Clears the totals before asking for the route; RouteCalculateApiCallResult then fills
		// distanceInMts and adds to durationInMinute, which is zeroed here first.
		totalFare = 0.0;
		distanceInKM = 0.0;
		durationInMinute = 0.0;
		distanceInKM = 0.0;
		totalFare = 0.0;
		calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat,
				destinationLong);

	}

	/**
	 * Updates the route, when target's place updates
	 * 
	 * @param calcRouteSrcLat
	 * @param calcRouteSrcLng
	 * @param calcRouteDestLat
	 * @param calcRouteDestLng
	 */

	private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng,
			Double calcRouteDestLat, Double calcRouteDestLng) {
		// Resets distance and fare totals and starts the distance request between the given
		// points. The result arrives asynchronously in RouteCalculateApiCallResult.
		this.distanceInKM = 0.0;
		this.totalFare = 0.0;
		this.totalFareWithDiscount = 0;
		apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat,
				calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng,
				activity, new RouteCalculateApiCallResult());
		apiCallAsyncTaskCalculateRoute
				.execute(apiCallAsyncTaskCalculateRoute);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the shared number formatter each time the screen returns to the foreground, so
		// it matches what ApplicationController currently supplies.
		formatter = ApplicationController.getNumberFormatter();
	}

	/**
	 * Setting the charges text to Textview with no discount
	 */
	private void setChargesToTextViewWithoutDiscount() {
		// A zero or negative estimate hides the charge line completely. Otherwise the line reads
		// label, ": ", the trimmed currency symbol, the two-place fare and an "(approx)" suffix.
		// It uses the undiscounted fare and is shown after a promo is removed.
		if (estimateFareWithOutDiscount <= 0) {
			txtEstimatedCharges.setVisibility(View.GONE);
			txtEstimatedChargesText.setVisibility(View.GONE);
			viewEstimateCharges.setVisibility(View.GONE);
		} else {
			txtEstimatedCharges.setVisibility(View.VISIBLE);
			txtEstimatedChargesText.setVisibility(View.VISIBLE);
			viewEstimateCharges.setVisibility(View.VISIBLE);
			txtEstimatedCharges.setText(activity.getResources().getString(
					R.string.estimated_charges)
					+ ": "
					+ CommonUtils
							.getSettingsApiModel(
									appPreferenceManager.getAppSettingsData())
							.getCurrencySymbol()
							.trim()
					+ CommonUtils.formatter(CommonUtils
							.formatFigureToTwoPlaces(estimateFareWithOutDiscount))+"("+getString(R.string.fare_calculator_approx)+")");

		}
	}

	/*
	 * Book car action based on the selected payment provider.
	 */

	private void bookCar() {
		// Picks the booking rules from the configured payment provider; if none of the three
		// checks matches, the confirm button does nothing.
		if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
			StripeBookCarAction();
		} else if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
			CCAvenueBookCarAction();
		} else if (PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)) {
			DirectPayOnlineBookCarAction();
		}
	}

	private void StripeBookCarAction() {
		// Gateway id 1 is the only path where a saved card is mandatory for card payment.
		genericBookCarAction(true, 1);
	}

	private void CCAvenueBookCarAction() {
		genericBookCarAction(false, 2);
	}

	private void DirectPayOnlineBookCarAction() {
		genericBookCarAction(false, 3);
	}

	/*
	 * Generic book car action perfoms for all the paymentGateway modes
	 */
	private void genericBookCarAction(Boolean isCardMandatory, int paymentGatewayId) {
		// Checks run in a fixed order and stop at the first failure: missing card (only for
		// gateway 1 in card mode), missing pickup time, low wallet balance in wallet mode, then
		// the empty pickup and destination labels. For example, with a balance of 40, a promo
		// applied and a discounted fare of 45, the low-credit toast is shown.
		if (isCardMandatory && paymentModeSelected == 2
				&& TextUtils.isEmpty(appPreferenceManager.getCreditCardNo())) {
			// The dialog's OK opens the add-card screen through AddCardListener, and cancel just
			// closes the dialog.
			showActionDialog(
					getString(R.string.add_card_msg),
					true,
					getString(R.string.ok),
					getString(R.string.cancel),
					new AddCardListener(), new cancelDialogListener());
		} else if (TextUtils.isEmpty(dateTimeVal)) {
			displayToastMessage(getString(R.string.enter_time));
		} else if (paymentModeSelected == 3
				&& walletBalance < (isPromoCodeApplied ? estimateFareWithDiscount
						: estimateFareWithOutDiscount)) {
			displayToastMessage(getString(R.string.low_credit_wallet_msg));
		}else if (TextUtils.isEmpty(displaySourceName)) {
			displayToastMessage(getString(R.string.please_select_pickup_location));
		}else if (TextUtils.isEmpty(displayDestinationName)) {
			displayToastMessage(getString(R.string.please_select_destination_location));
		} else {
			// Validation passed, so a fresh model is built on each confirm; nothing is sent until
			// the user answers the yes/no dialog.
			bookACarModel = new BookACarModel();
			bookACarModel.setRideLater(true);
			bookACarModel.setRideLaterPickupTimeLogs(dateTimeVal);
			bookACarModel.setPaymentGatewayId(paymentGatewayId);
			Logger.debug("source lat and long" + pickUpLatitude+" "+pickUpLongitude +" " + destinationLat+" "+destinationLong);
			bookACarModel.setCarTypeId(carId);
			bookACarModel.setSourceAddress(pickUpPlace);
			bookACarModel.setsLatitude("" + pickUpLatitude);
			bookACarModel.setsLongitude("" + pickUpLongitude);
			bookACarModel.setDestinationAddress(destinationAddress);
			bookACarModel.setdLatitude("" + destinationLat);
			bookACarModel.setdLongitude("" + destinationLong);
    		bookACarModel.setPaymentType(paymentModeSelected);
			// Promo fields are attached only when the last estimate returned a promo id. The id
			// comes from the promoCodeId field, which the remove-promo action sets to null.
			if (estimateFareResponseModel != null
					&& estimateFareResponseModel.getPromoCodeId() != null) {
				bookACarModel.setPromoCodeApplied(isPromoCodeApplied);
				bookACarModel.setPromoCodeId(promoCodeId);
				bookACarModel.setPromoDiscount(discountAmount);
			}
			// Surge data is copied from the last estimate so the server books at the surge rate
			// shown to the user; an empty surge type id is left unset.
			if (estimateFareResponseModel != null
					&& estimateFareResponseModel.isSurgePriceApplied()) {
				bookACarModel.setSurgePriceApplied(estimateFareResponseModel
						.isSurgePriceApplied());
				bookACarModel.setSurgePriceId(estimateFareResponseModel
						.getSurgePriceId());
				bookACarModel.setSurgeRate(estimateFareResponseModel
						.getSurgeRate());
				if (!TextUtils
						.isEmpty(estimateFareResponseModel.getSurgeTypeId())) {
					bookACarModel.setSurgeTypeId(estimateFareResponseModel
							.getSurgeTypeId());
				}
			}
			bookACarModel.setDestinationFavouriteLocationsId(destinationLocationId);
			bookACarModel.setPickupFavouriteLocationsId(pickupLocationId);
			bookACarModel.setDisplaySourceName(displaySourceName);
			bookACarModel.setDisplayDestinationName(displayDestinationName);
			bookACarModel.setOtherPersonRide(isOtherPersonRide);
			// For another rider the entered contact is validated first. On failure a dialog
			// explains the problem and the method returns with the model built but no confirmation
			// shown.
			if (isOtherPersonRide) {
				if (!verifyingOthersContactDetails()) {
					return;
				} else {
					sendOthersContactDetails();
				}
			}
			bookACarModel.setOutstation(isOutStation);
			String distance = "";
			// The charge sent is always the undiscounted estimate, as a two-place string. If
			// formatting throws, the exception is swallowed, distance stays "" and that empty
			// value is still saved as the trip distance.
			try {
				bookACarModel.setCharges(""
						+ CommonUtils
								.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
				distance = CommonUtils
						.formatFigureToTwoPlaces(distanceInMeters);
				bookACarModel.setDistance("" + distance);
			} catch (Exception e) {
			}
			appPreferenceManager.setTripDistance("" + distance);
			// Non-cancelable yes/no confirmation; okListener performs the actual booking.
			showDialog(false);
		}
	}

	/*
	 * Book car API call
	 */

	private void callBookACarApi() {
		// Sends the model built in genericBookCarAction; BookACarApiResult handles the reply. The
		// socket helper is started right after, while the request is still running.
		bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarApiTask(
				bookACarModel, activity, new BookACarApiResult(), true);
		bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
		SocketHelper.getInstance(activity).initSocketHelper();
	}

	/*
	 * Apply Promo code
	 */
	private void applyPromocode() {
		// Swaps the promo entry row for the applied row and shows the code returned by the server.
		rltApplyPromoCode.setVisibility(View.GONE);
		rltPromoCodeApplied.setVisibility(View.VISIBLE);
		txtPromoCodeValue.setText("" + promoCodeValue);
		DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(
				Locale.US);
		otherSymbolsPromo.setDecimalSeparator('.');
		// Pattern "0" rounds the discount to a whole number with US symbols, so Integer.parseInt
		// below can read the result; for example a discount of 12.5 formats as "12" under
		// DecimalFormat's default half-even rounding.
		DecimalFormat decimalFormatPromo = new DecimalFormat("0",
				otherSymbolsPromo);
		String amountPromo = decimalFormatPromo.format(discountAmount);
		// Mode "2" is a fixed amount, for example currency plus "10" plus the discount label. Any
		// other mode is a percentage, for example "10% " plus the discount label.
		if (promoCodeModel.getMode().equalsIgnoreCase("2")) {
			txtPromoCodeDiscount.setText(estimateFareResponseModel
					.getCurrency()
					+ " "
					+ amountPromo
					+ " "
					+ activity.getResources().getString(R.string.discount));
		} else {
			txtPromoCodeDiscount.setText(Integer.parseInt(amountPromo) + "% "
					+ activity.getResources().getString(R.string.discount));
		}

		setChargesToTextView();

	}

	/**
	 * Shows the discounted estimate. When no promo applies, the server's with-discount figure is
	 * shown, so it must match the plain fare in that case.
	 */
	private void setChargesToTextView() {
		if (estimateFareWithOutDiscount <= 0) {
			txtEstimatedCharges.setVisibility(View.GONE);
			txtEstimatedChargesText.setVisibility(View.GONE);
			viewEstimateCharges.setVisibility(View.GONE);
		} else {
			txtSurgePrice.setVisibility(View.GONE);
			// The surge note appears only when surge is applied and the rate is above 1; a rate of
			// 1.5 shows "1.5" in the formatted label. The note is hidden first so a stale one
			// disappears.
			if (estimateFareResponseModel.isSurgePriceApplied()
					&& estimateFareResponseModel.getSurgeRate() != null
					&& estimateFareResponseModel.getSurgeRate() > 1) {
				txtSurgePrice.setVisibility(View.VISIBLE);
				txtSurgePrice.setText(String.format(
						activity.getString(R.string.x_surge_applied),
						"" + estimateFareResponseModel.getSurgeRate()));
			}
			txtEstimatedCharges.setVisibility(View.VISIBLE);
			txtEstimatedChargesText.setVisibility(View.VISIBLE);
			viewEstimateCharges.setVisibility(View.VISIBLE);
			txtEstimatedCharges.setText(activity.getResources().getString(
					R.string.estimated_charges)
					+ ": "
					+ CommonUtils
							.getSettingsApiModel(
									appPreferenceManager.getAppSettingsData())
							.getCurrencySymbol()
							.trim()
					+ CommonUtils.formatter(CommonUtils
							.formatFigureToTwoPlaces(estimateFareWithDiscount))+"("+getString(R.string.fare_calculator_approx)+")");
		}
	}

	/**
	 * The action string goes through CommonInfoDialog to DialogDelegate, where "pending payment"
	 * starts the pending payment lookup.
	 */
	private void showDialog(String message, String action, boolean cancelable) {
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(cancelable);
	}

	private void showActionDialog(String message, boolean cancelable,
			String okMsg, String cancelMsg, View.OnClickListener oklistener,
			View.OnClickListener cancelListener) {

		// Replaces the shared dialog slot, so any earlier dialog in it can no longer be dismissed
		// through that field.
		twoButtonActionDialog = new TwoButtonActionDialog(activity, okMsg,
				cancelMsg, message, oklistener, cancelListener);
		twoButtonActionDialog.show();
		twoButtonActionDialog.setCancelable(cancelable);

	}

	/**
	 * Looks up the unpaid trip for gateway 2; PendingPaymentApiCallResult decides whether to move
	 * to the payment screen.
	 */
	public void callPendingPaymentApiTask() {
		if (activity != null) {
			ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest
					.getPendingPaymentApiTask(activity,
							new PendingPaymentApiCallResult());
			pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
			pendingPaymentApiCallAsyncTask
					.execute(pendingPaymentApiCallAsyncTask);
		}
	}

	/**
	 * Removes this screen from the app's activity stack and clears the stack before switching, so
	 * the pending payment screen takes over the flow. The raw JSON response is passed on for that
	 * screen to parse.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored, except a cancelled contact pick, which reverts
		// the rider choice to "self".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Missing coordinates default to 0, which the estimate logic reads as "no
			// destination"; the display name is taken from the same result.
			case RESULT_GET_DESTINATION:
				setDestination(
						data.getDoubleExtra("latitude", 0),
						data.getDoubleExtra("longitude", 0),
						data.getStringExtra("ADDRESS"));
				setDisplayName(data);
				break;

			// Stores the new card's details, registers it with the server and switches to card
			// payment mode (2). callAddCardApi builds its own model from cardNumber and
			// stripeToken.
			case ADD_CARD_RESULT:
				if (data != null && data.hasExtra("CARD_NUMBER")) {
					cardDetailsModel = new CardDetailsModel();
					cardDetailsModel.setCardNumber(data
							.getStringExtra("CARD_NUMBER"));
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

			// Refreshes the wallet balance from the server after a top-up screen returns.
			case LOW_CREDIT_UPDATE:
				creditApiCall();
				break;

			// Reads the first row of the picked contact, then looks up its phone and email in
			// separate queries.
			case PICK_CONTACT:
				Uri contactData = data.getData();
				Cursor c = getContentResolver().query(contactData, null, null,
						null, null);
				if (c.moveToFirst()) {
					OthersContactModel othersContactModel = new OthersContactModel();
					String contactId = c.getString(c
							.getColumnIndex(ContactsContract.Contacts._ID));
					String othersName = c.getString(c
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String hasPhoneNumber = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String othersPhoneNumber = getPhoneNumber(contactId,
							hasPhoneNumber);
					String othersEmailId = getEmailId(contactId);
					if (!TextUtils.isEmpty(othersName)
							&& !TextUtils.isEmpty(othersPhoneNumber)) {

						othersContactModel.setContactName(othersName);
						othersContactModel.setContactNumber(othersPhoneNumber);
						othersContactModel.setEmailId(othersEmailId);

						// Numbers of 6 characters or fewer, spaces included, are rejected here;
						// for example "123 456" has 7 characters and passes. Spaces are stripped
						// later in ContactConfirmationDelegate.
						if (TextUtils.isEmpty(othersContactModel
								.getContactNumber())
								|| othersContactModel.getContactNumber()
										.length() <= 6) {
							displayToastMessage(activity
									.getResources()
									.getString(R.string.invalid_phone_no));
						} else {
							showConfirmDialog(othersContactModel);
						}

					} else {
						displayToastMessage(activity.getResources().getString(
								R.string.valid_contact));
					}
				}
				// The cursor is closed whether or not a row was found.
				c.close();
				break;
			}

		} else {
			switch (requestCode) {
			case PICK_CONTACT:
				manageViewForSelectedPerson(true);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Api-call to add card details to server
	 */
	public void callAddCardApi() {
		// add card to the server
		cardDetailsModel = new CardDetailsModel();
		// Only the number and token are sent; month, year and CVV stay in fields on this screen.
		// AddCardDetailsApiResult reads this model to show the formatted number.
		cardDetailsModel.setCardNumber(cardNumber);
		cardDetailsModel.setToken(stripeToken);
		ApiCallAsyncTask addCardApiCallAsyncTask = AsyncTaskForRequest
				.addCardDetailsToServerApiTask(cardDetailsModel, activity,
						new AddCardDetailsApiResult());
		addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);

	}

	private void creditApiCall() {
		// CreditApiResult stores the new balance in preferences and broadcasts an update.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.getCreditBalanceApiTask(activity, new CreditApiResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * Sets the date time.
	 * 
	 * @param dateTime
	 *            the dateTime
	 * @param dateTimeServer
	 *            the dateTimeServer
	 */
	public void setDateTime(String dateTime, String dateTimeServer) {
		// Keeps two forms of the time: the readable text in the field and the server format in
		// dateTimeVal, which booking validation requires to be non-empty.
		etDateTime.setText(dateTime);
		dateTimeVal = dateTimeServer;
	}

	private void showDialog(boolean cancelable) {
		// Confirmation shown after validation; yes goes to okListener (surge check, then booking)
		// and no only closes the dialog.
		twoButtonActionDialog = new TwoButtonActionDialog(
				activity,
				activity.getResources().getString(R.string.yes),
				getString(R.string.no),
				getString(R.string.confirm_booking_msg), new okListener(),
				new cancelDialogListener());
		twoButtonActionDialog.setCancelable(cancelable);
		twoButtonActionDialog.show();
	}

	/**
	 * Safe to call when no dialog exists or it is already closed.
	 */
	private void dismissDialog() {
		if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
			twoButtonActionDialog.dismiss();
		}
	}

	/*
	 * This method will set the CarType according to carID
	 */

	private void setCarTypes(String carid) {
		// Ids are compared after trimming; only "1" to "5" change the image and label, and only
		// "4" also relabels the heading as a service type.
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

	/**
	 * Api-call to get prebooking details
	 */
	public void callPrebookingApi() {
		// PrebookingApiCallResult either redirects to pending payment or syncs the saved card
		// state.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.callPrebookingApiTask(activity, new PrebookingApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);

	}

	/**
	 * To set card detail in the preference
	 * 
	 */
	public void setCardDetailsInPreference(String cardNumber, String cardType) {
		// The same string is stored as both the raw and the formatted card number.
		appPreferenceManager.setCardType(cardType);
		appPreferenceManager.setIsCardAvailable(true);
		appPreferenceManager.setCreditCardNo(cardNumber);
		appPreferenceManager.setFormattedCardNumber(cardNumber);
	}

	/**
	 * To reset card detail in the preference
	 * 
	 */
	public void resetCardDetailsFromprefernce() {
		// Clears every card preference, so gateway 1 card payment will ask for a new card at
		// booking time.
		appPreferenceManager.setCardType("");
		appPreferenceManager.setIsCardAvailable(false);
		appPreferenceManager.setCreditCardNo("");
		appPreferenceManager.setFormattedCardNumber("");
	}

	/**
	 * 
	 * UI customisation for radio button click
	 * 
	 * */
	void setUIForCardSelected() {
		// Sets mode 2. With gateway 1, a stored card shows its formatted number and an edit link,
		// while no stored card shows only the add link; with gateways 2 and 3 every card view
		// stays hidden.
		paymentModeSelected = 2;
		rbtnCash.setChecked(false);
		rbtnCard.setChecked(true);
		rbtnWallet.setChecked(false);
		txtAddCard.setClickable(true);
		txtEditCard.setClickable(true);
		txtWalletBalance.setVisibility(View.GONE);
		if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {

			if (appPreferenceManager.getCreditCardNo() != null
					&& appPreferenceManager.getCreditCardNo().length() > 0) {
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
				|| PaymentGatewayUtils
						.isDirectPayOnlineAsPaymentProvider(activity)) {
			txtCardNumber.setVisibility(View.INVISIBLE);
			txtEditCard.setVisibility(View.INVISIBLE);
			viewEditCard.setVisibility(View.INVISIBLE);
		}
	}

	/*
	 * To check the destination is valid or invalid
	 */
	private boolean isValidDestination() {
		// Stricter than the estimate check: both coordinates must be non-zero, and the address
		// must not be empty or either of the placeholder strings.
		return destinationAddress != null
				&& !destinationAddress.equalsIgnoreCase("")
				&& !destinationAddress.equalsIgnoreCase(getString(R.string.not_defined))
				&& !destinationAddress.equalsIgnoreCase(getString(R.string.unknown_location))
				&& destinationLat != 0.0&& destinationLong != 0.0;
	}

	/**
	 * To add/update location favourite details
	 * 
	 * @param addLocationModel
	 */

	public void addLocation(AddLocationModel addLocationModel) {
		// Public entry point for saving a favourite location; the result is handled by
		// AddLocationApiCallResult.
		AddLocationApiTask(addLocationModel);
	}

	/**
	 * Api-call to add favourite locations
	 * 
	 * @param addLocationModel
	 */
	private void AddLocationApiTask(AddLocationModel addLocationModel) {
		// The progress bar shows the "wait" message while the save runs.
		ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest
				.addLocationApiTask(activity,
						new AddLocationApiCallResult(), addLocationModel);
		carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));
		carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
	}

	/**
	 * Api-call to delete locations
	 * 
	 * @param locationId
	 * @param action
	 */
	private void deleteLocationsApiCall(String locationId, String action) {
		// The action string ("source" or anything else) tells the callback which row to reset
		// after deletion.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.removeLocationsApiTask(activity, locationId,
						new deleteLocationsApiResult(action));
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/*
	 * Get the display name for the clicked location
	 * 
	 * @param data
	 */
	private void setDisplayName(Intent data) {

		// Only the destination label is updated; the pickup label keeps its value from the intent.
		displayDestinationName = data.getStringExtra("DISPLAY_NAME");
	}

	/**
	 * UI handling for selected contact type
	 * 
	 * @param isSelfSelected
	 */

	private void manageViewForSelectedPerson(boolean isSelfSelected) {
		// Self mode clears the other-person fields and hides them; other mode shows them but keeps
		// any text already typed.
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
	 * 
	 * @param hasPhoneNumber
	 * @return boolean
	 */
	private boolean isPhoneNumberExists(String hasPhoneNumber) {
		// The contacts HAS_PHONE_NUMBER column is compared as text with "1"; a null value would
		// throw here.
		return hasPhoneNumber.equalsIgnoreCase("1");
	}

	/**
	 * To get phone number of a contact
	 * 
	 * @param contactId
	 * @param hasPhoneNumber
	 * @return contact number
	 */
	private String getPhoneNumber(String contactId, String hasPhoneNumber) {
		// When a contact has several numbers, the loop keeps the last row's number; it returns ""
		// when there are none.
		String phoneNumber = "";
		if (isPhoneNumberExists(hasPhoneNumber)) {
			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);

			while (phones.moveToNext()) {
				phoneNumber = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

			}
			phones.close();
		}
		return phoneNumber;
	}

	/*
	 * To get email id of contact
	 * 
	 * @param id
	 * 
	 * @return email address
	 */

	private String getEmailId(String id) {
		// Like getPhoneNumber, the last matching email row wins and "" is returned when there is
		// none.
		String emailAddress = "";
		if (!TextUtils.isEmpty(id)) {
			Cursor emails = getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
					new String[] { id }, null);

			while (emails.moveToNext()) {
				emailAddress = emails
						.getString(emails
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

			}
			emails.close();
		}
		return emailAddress;

	}

	/**
	 * Set necessity data to others contact UI
	 * 
	 * @param othersContactDetails
	 */
	private void setOthersContactDetails(OthersContactModel othersContactDetails) {
		// Switches to other-person mode before filling the fields, then closes the confirmation
		// dialog, so showConfirmDialog must have run first.
		manageViewForSelectedPerson(false);
		etOthersNameValue.setText(othersContactDetails.getContactName());
		etOthersPhoneNumberValue.setText(othersContactDetails
				.getContactNumber());
		etOthersEmailIdValue.setText(othersContactDetails.getEmailId());
		spnCountryCode.setSelection(CommonUtils.getInstance()
				.getCountryCodePosition(othersContactDetails.getCountryCode(),
						activity));
		othersTripContactDialog.dismiss();
	}

	/**
	 * Fills the country code spinner and selects the default country code
	 */
	private void setCountryCodeToSpinner() {
		// The default code comes from the app settings; an empty setting falls back to the fixed
		// code "+255". For an Arabic device locale the list is converted before it is shown.
		String defaultCountryCode = CommonUtils
				.getSettingsApiModel(
						new AppPreferenceManager(activity).getAppSettingsData())
				.getCountryCode();
		String[] countryList = activity.getResources().getStringArray(
				R.array.array_country_code);
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
			countryList = CommonUtils.getInstance().getCountryListInArabic(
					countryList);
		}
		CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(
				activity, countryList);
		spnCountryCode.setAdapter(countryCodeAdapter);
		if (!TextUtils.isEmpty(defaultCountryCode)) {
			spnCountryCode.setSelection(CommonUtils.getInstance()
					.getCountryCodePosition(defaultCountryCode, activity));
		} else {
			spnCountryCode.setSelection(CommonUtils.getInstance()
					.getCountryCodePosition("+255", activity));
		}

	}

	/**
	 * Show Others's confirmation dialog
	 * 
	 * @param othersContactModel
	 */
	private void showConfirmDialog(OthersContactModel othersContactModel) {
		// Non-cancelable, so the user must confirm or reject the contact through the dialog.
		// requestWindowFeature is called before show, as the platform requires.
		othersTripContactDialog = new ConfirmOthersTripContactDialog(activity,
				othersContactModel, new ContactConfirmationDelegate(
						othersContactModel));
		othersTripContactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		othersTripContactDialog.setCancelable(false);
		othersTripContactDialog.show();
	}

	/**
	 * Contact confirmation delegate
	 * 
	 * 
	 */
	public class ContactConfirmationDelegate implements
			OthersContactConfirmationInterface {

		OthersContactModel othersContactModel;

		public ContactConfirmationDelegate(OthersContactModel othersContactModel) {
			this.othersContactModel = othersContactModel;
		}

		@Override
		public void setContactDetails(OthersContactModel othersContactModel) {
			// A null contact means the user rejected it, so the screen reverts to self mode.
			if (othersContactModel == null) {
				manageViewForSelectedPerson(true);
			} else {
				/*
				 * Remove all whitespace from the other person's contact
				 * number.
				 */
				String contactNo = othersContactModel.getContactNumber()
						.replaceAll("\\s+", "");
				othersContactModel.setContactNumber(contactNo);
				if (othersContactModel != null) {
					setOthersContactDetails(othersContactModel);
				}
			}
		}
	}

	/**
	 * resets othersContactDetails
	 */
	private void resetOthersContactDetails() {
		// Returns the country spinner to the fixed fallback code rather than the one from app
		// settings.
		etOthersNameValue.setText("");
		etOthersPhoneNumberValue.setText("");
		etOthersEmailIdValue.setText("");
		spnCountryCode.setSelection(CommonUtils.getInstance()
				.getCountryCodePosition("+255", activity));
	}

	/*
	 * To return the other person contact details
	 */
	private void sendOthersContactDetails() {
		// Called only after verifyingOthersContactDetails passed; the country code is the spinner
		// item's text.
		if (isOtherPersonRide) {
			String name = etOthersNameValue.getText().toString().trim();
			String countryCode = spnCountryCode.getSelectedItem().toString();
			String phoneNumber = etOthersPhoneNumberValue.getText().toString()
					.trim();
			String emailId = etOthersEmailIdValue.getText().toString().trim();
			bookACarModel.setOtherPersonName(name);
			bookACarModel.setOtherPersonPhoneNumberCode(countryCode);
			bookACarModel.setOtherPersonPhoneNumber(phoneNumber);
			bookACarModel.setOtherPersonEmail(emailId);
		}
	}

	/**
	 * To verify contact details of other person
	 * 
	 * @return whether the details are valid
	 */
	private boolean verifyingOthersContactDetails() {
		// Checks run in order (name, empty phone, phone shorter than 7, for example 6 digits fails
		// and 7 passes, then email). Email is optional and is checked only when non-empty. Each
		// failure shows a dialog and returns false.
		boolean isValid = false;
		String name = etOthersNameValue.getText().toString().trim();
		spnCountryCode.getSelectedItem().toString();
		String phoneNumber = etOthersPhoneNumberValue.getText().toString()
				.trim();
		String emailId = etOthersEmailIdValue.getText().toString().trim();
		ValidationRule validationRule = new ValidationRule();
		if (name.equalsIgnoreCase("")) {
			showDialog(
					activity.getResources().getString(R.string.msg_name), "",
					true);

		} else if (phoneNumber.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_mobile),
					"", true);

		} else if (phoneNumber.length() < 7) {
			showDialog(
					activity.getResources().getString(R.string.invalid_mobile),
					"", true);

		} else if (!emailId.equalsIgnoreCase("")
				&& !TextUtils.isEmpty(emailId)
				&& !validationRule.isValidEmail(emailId)) {
			showDialog(
					activity.getResources().getString(R.string.invalid_email),
					"", true);

		} else if (!emailId.equalsIgnoreCase("")
				&& !TextUtils.isEmpty(emailId) && emailId.contains(" ")) {
			showDialog(
					activity.getResources().getString(R.string.invalid_email),
					"", true);

		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Gateway 3 counterpart of callPendingPaymentApiTask, with its own response model and
	 * callback.
	 */
	public void callDirectPayOnlinePendingPaymentApiTask() {
		if (activity != null) {
			ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest
					.getDirectPayOnlinePendingPaymentApiTask(activity,
							new DirectPayOnlinePendingPaymentApiCallResult());
			pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
			pendingPaymentApiCallAsyncTask
					.execute(pendingPaymentApiCallAsyncTask);
		}
	}

	/**
	 * Same stack handling as goToPendingPayment but opens the gateway 3 payment screen.
	 */
	private void goToDirectPayOnlinePendingPayment(String json) {
		if (activity != null) {
			ApplicationController.getActivityStack().remove(activity);
			clearActivityStack();
		}
		Bundle bundle = new Bundle();
		bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", json);
		switchToActivity(activity, DirectPayOnlinePendingPaymentActivity.class,
				bundle);

	}

	/*-----------------------API RESPONSE ---------------------------------------------------*/

	/**
	 * EstimateFare API CallBack
	 * 
	 * 
	 */
	private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			Logger.debug("Estimate fare response Json" + json);
			// A null response is ignored silently; an HTML error page only shows a generic toast.
			if (json != null) {
				if (json.contains("<!DOCTYPE html><html><head>")) {

					if (activity != null)
						displayToastMessage(activity.getResources().getString(
								R.string.something_went_wrong));

				} else {
					// The server error dialog is switched back on after the location-service
					// parse. A non-empty message there rejects the location: the destination text
					// and coordinates are cleared and the charges are hidden.
					LocationServiceModel locationServiceModel = responseParser
							.getLocationServiceResponseModel(json);
					responseParser.setToShowErrorDialog(true);

					if (locationServiceModel != null
							&& locationServiceModel.getMessage() != null
							&& !locationServiceModel.getMessage()
									.equalsIgnoreCase("")) {
						displayToastMessage(locationServiceModel.getMessage());
						txtDestinationValue.setText("");
						txtEstimatedCharges.setVisibility(View.GONE);
						txtEstimatedChargesText.setVisibility(View.GONE);
						destinationLat = 0.0;
						destinationLong = 0.0;
					} else {
						estimateFareResponseModel = responseParser
								.getEstimateFareResponseModel(json);
						if (estimateFareResponseModel != null) {
							// For gateways 2 and 3, an unpaid earlier trip redirects to its
							// pending payment flow before any fare state is updated.
							if (PaymentGatewayUtils
									.isCCAvenueAsPaymentProvider(activity)
									&& !estimateFareResponseModel.isPaymentPaid()) {
								callPendingPaymentApiTask();
							} else if (PaymentGatewayUtils
									.isDirectPayOnlineAsPaymentProvider(activity)
									&& !estimateFareResponseModel.isPaymentPaid()) {
								callDirectPayOnlinePendingPaymentApiTask();
							} else {
								isPromoCodeApplied = estimateFareResponseModel
										.isPromoCodeApplied();
								promoCodeId = estimateFareResponseModel
										.getPromoCodeId();
								currencyValue = estimateFareResponseModel
										.getCurrency();
								distanceInMeters = estimateFareResponseModel
										.getDistanceInMeters();
								estimateFareWithDiscount = estimateFareResponseModel
										.getEstimateFareWithDiscount();
								estimateFareWithOutDiscount = estimateFareResponseModel
										.getEstimateFareWithoutDiscount();

								promoCodeModel = estimateFareResponseModel
										.getPromoCodeModel();
								if (promoCodeModel != null) {
									discountAmount = promoCodeModel
											.getDiscount();
									promoCodeValue = promoCodeModel
											.getPromoCode();
								}
								// The server's card state overwrites the local preferences each
								// time, so a card removed elsewhere is reset here.
								if (estimateFareResponseModel
										.isCardAvailable()) {
									String cardNumber = estimateFareResponseModel
											.getCardNumber();
									String cardType = estimateFareResponseModel
											.getCardType();

									txtCardNumber
											.setText(estimateFareResponseModel
													.getCardNumber());
									setCardDetailsInPreference(cardNumber,
											cardType);
								} else {
									resetCardDetailsFromprefernce();
								}
								// Applied promo: show the discount. A code typed but not applied:
								// tell the user and clear the field. No code: show the plain
								// charges.
								if (isPromoCodeApplied) {
									applyPromocode();
								}

								else if (!isPromoCodeApplied
										&& !TextUtils.isEmpty(etPromoCode
												.getText().toString())) {
									displayLongToastMessage(activity
											.getString(R.string.invalid_promo_code));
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
	 * Add Card details API Callback
	 * 
	 * 
	 */
	private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			String message = "";
			Logger.debug("Response: " + json);
			// Success is a case-insensitive "Success" type; any other result changes nothing and
			// shows nothing.
			MessageModel messageModel = responseParser.getSuccessModel(json);
			if (messageModel != null
					&& messageModel.getType().equalsIgnoreCase(
							"Success")) {
				txtCardNumber
						.setText(getFormattedCardNo(cardDetailsModel
								.getCardNumber()));
				appPreferenceManager.setCardType("");
				appPreferenceManager.setIsCardAvailable(true);
				appPreferenceManager.setCreditCardNo(cardNumber);
				appPreferenceManager.setFormattedCardNumber(cardNumber);
				txtEditCard.setVisibility(View.VISIBLE);
				txtCardNumber.setVisibility(View.VISIBLE);
				txtAddCard.setVisibility(View.GONE);

				// Joins the messages with commas and drops the last one, for example ["Card
				// added", "Default set"] becomes "Card added,Default set".
				for (String msg : messageModel.getMessages()) {
					message += msg + ",";

				}
				// Drop the trailing comma
				if (message.lastIndexOf(',') != -1) {
					message = message
							.substring(0, message.lastIndexOf(','));
				}
				showDialog(message, "", true);

			}
		}

	}

	/**
	 * get credit Api call and callback
	 */
	private class CreditApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {

			// The raw JSON is stored alongside the two-place balance, then a broadcast with the
			// credit-update action is sent by both sendBroadcast and
			// DeviceUtils.sendOreoBroadcast.
			CreditModel creditModel = new Gson().fromJson(json,
					CreditModel.class);
			if (creditModel != null) {

				appPreferenceManager.setCreditDetailsData(json);
				appPreferenceManager
						.setCreditBalance(""
								+ CommonUtils
										.formatFigureToTwoPlaces(creditModel
												.getCredit()));
				Intent intent = new Intent();
				intent.setAction("com.mitatra.passenger.CreditUpdateBrodcast");
				sendBroadcast(intent);
				DeviceUtils.sendOreoBroadcast(activity, intent);
			}

		}

	}

	/**
	 * Info dialog callback
	 */
	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String message) {
			// Only the "pending payment" action does anything; other dialog actions are ignored.
			if (message.equals("pending payment")) {
				callPendingPaymentApiTask();
			}
		}
	}

	/**
	 * BookAcar API Callback
	 * 
	 * 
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
							&& !locationServiceModel.getMessage()
									.equalsIgnoreCase("")) {
						displayToastMessage(locationServiceModel.getMessage());
					} else {
						BookingResponseModel messageModel = responseParser
								.getBookingResponseModel(json);
						// SUCCESS sets the global ride-later flag and returns RESULT_OK to the
						// caller before finishing.
						if (messageModel.getType().equalsIgnoreCase(
								"SUCCESS")) {
							ApplicationController.IS_RIDE_LATER_BOOKING = true;
							setResult(Activity.RESULT_OK);
							finish();
						} else if (messageModel
								.getType()
								.equalsIgnoreCase(
										"ERROR-BUSSINESS")) {
							// Business errors disconnect the socket started in callBookACarApi.
							// Status 202 shows a non-cancelable dialog whose OK starts the pending
							// payment lookup; other codes show a normal dialog.
							SocketHelper.getInstance(activity)
									.dissconnectSocket();
							if (messageModel.getStatusCode() == 202) {
								showDialog(messageModel.getMessages(),
										"pending payment", false);
							} else {
								showDialog(messageModel.getMessages(), "",
										true);
							}

						}

					}
				}
			}
		}
	}

	/**
	 * Direct pay online pending payment APi callBack
	 * 
	 * 
	 */

	private class DirectPayOnlinePendingPaymentApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {

			// The response is used without a null check, unlike the estimate and booking
			// callbacks.
			if (json.contains("<!DOCTYPE html><html><head>")) {

				displayToastMessage(activity.getResources().getString(
						R.string.something_went_wrong));

			} else {

				DirectPayOnlinePendingPaymentResponseModel pendingPaymentDetailsModel = responseParser
						.getDirectPayOnlinePendingPaymentResponseModel(json);
				if (pendingPaymentDetailsModel != null
						&& pendingPaymentDetailsModel.getPendingPaymentDetails() != null) {
					// Moves on only for a real tour id; an empty id or "-1" means nothing is
					// pending, so the screen stays without any message.
					if (!TextUtils.isEmpty(pendingPaymentDetailsModel
							.getPendingPaymentDetails().getTourId())
							&& !pendingPaymentDetailsModel
									.getPendingPaymentDetails().getTourId()
									.trim().equals("-1")) {
						goToDirectPayOnlinePendingPayment(json);
					}
				} else {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.something_went_wrong),
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	/**
	 * Pendding payment APi callBack
	 * 
	 * 
	 */

	private class PendingPaymentApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {

			if (json.contains("<!DOCTYPE html><html><head>")) {

				displayToastMessage(activity.getResources().getString(
						R.string.something_went_wrong));

			} else {

				PendingPaymentResponseModel pendingPaymentDetailsModel = responseParser
						.getPendingPaymentResponseModel(json);
				// Unlike the gateway 3 callback, this one also requires the gateway details object
				// before it can navigate.
				if (pendingPaymentDetailsModel != null
						&& pendingPaymentDetailsModel.getPendingPaymentDetails() != null
						&& pendingPaymentDetailsModel.getCcAvenueDetails() != null) {
					if (!TextUtils.isEmpty(pendingPaymentDetailsModel
							.getPendingPaymentDetails().getTourId())
							&& !pendingPaymentDetailsModel
									.getPendingPaymentDetails().getTourId()
									.trim().equals("-1")) {
						goToPendingPayment(json);
					}
				} else {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.something_went_wrong),
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	/**
	 * Pre-booking API callback.
	 *
	 */
	private class PrebookingApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			Logger.debug("Prebooking response :" + json);
			if (json.contains("<!DOCTYPE html><html><head>")) {

				Toast.makeText(
						activity,
						getString(R.string.something_went_wrong),
						Toast.LENGTH_LONG).show();

			} else {

				prebookingResponseModel = responseParser
						.getPreBookingResponseModel(json);
				// A null model is only logged. Otherwise an unpaid trip for gateways 2 or 3
				// redirects to pending payment, and any other case syncs the saved card.
				if (prebookingResponseModel == null) {
					Logger.debug("Returning back as prebooking not called");
				} else if (PaymentGatewayUtils
						.isCCAvenueAsPaymentProvider(activity)
						&& !prebookingResponseModel.isPaymentPaid()) {
					callPendingPaymentApiTask();
				} else if (PaymentGatewayUtils
						.isDirectPayOnlineAsPaymentProvider(activity)
						&& !prebookingResponseModel.isPaymentPaid()) {
					callDirectPayOnlinePendingPaymentApiTask();
				} else {
					if (prebookingResponseModel.isCardAvailable()) {
						String cardNumber = prebookingResponseModel
								.getCardNumber();
						String cardType = prebookingResponseModel.getCardType();
						txtCardNumber.setText(prebookingResponseModel
								.getCardNumber());
						setCardDetailsInPreference(cardNumber, cardType);
					} else {

						resetCardDetailsFromprefernce();
					}
				}

			}

		}

	}

	/**
	 * Delete Locations API Callback
	 * 
	 * 
	 */

	private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {
		String action;

		deleteLocationsApiResult(String action) {
			this.action = action;
		}

		@Override
		public void apiCallResult(String json) {
			// Shows the first server message, then resets the affected row to the plain address
			// with the non-favourite icon and clears its favourite id.
			MessageModel messageModel = responseParser.getSuccessModel(json);
			if (messageModel != null) {
				Toast.makeText(activity, messageModel.getMessages()[0],
						Toast.LENGTH_LONG).show();
				if (action.equalsIgnoreCase("source")) {
					pickupLocationId = "";
					txtPickup.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_fav_top, 0, 0, 0);
					txtPickupValue.setText(pickUpPlace);
				} else {
					destinationLocationId = "";
					txtDestination.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_fav_top, 0, 0, 0);
					txtDestinationValue.setText(destinationPlace);
				}
			}
		}
	}

	/**
	 * 
	 * add location details Save API CallBacks
	 * 
	 * 
	 */
	private class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String json) {
			// Uses the shared addLocationModel and isSource set by the add listeners, so only one
			// save should be in flight at a time.
			AddLocationResponseModel addLocationResponseModel = responseParser
					.getAddLocationResponseModel(json);
			if (addLocationResponseModel != null) {
				if (isSource) {
					txtPickup.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_fav, 0, 0, 0);
					txtPickupValue.setText(Html
							.fromHtml("<B>"
									+ addLocationModel.getFavouriteNickname()
									+ "</B><br>"
									+ addLocationModel.getFavouriteAddress()));
					Toast.makeText(activity,
							addLocationResponseModel.getMessage(),
							Toast.LENGTH_LONG).show();
					pickupLocationId = addLocationResponseModel
							.getFavouriteLocationsId();
				} else {
					txtDestination.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_fav, 0, 0, 0);
					txtDestinationValue.setText(Html
							.fromHtml("<B>"
									+ addLocationModel.getFavouriteNickname()
									+ "</B><br>"
									+ addLocationModel.getFavouriteAddress()));
					Toast.makeText(activity,
							addLocationResponseModel.getMessage(),
							Toast.LENGTH_LONG).show();
					destinationLocationId = addLocationResponseModel
							.getFavouriteLocationsId();
				}

			}
		}
	}

	/*----------------------BUTTONS LISTENERS--------------------------------------------------*/

	/**
	 * Other person option selection: picks a contact, asking for the
	 * permission first where needed
	 */
	private class rbtnOtherOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Switches the form to other-person mode first. On Android M and above without
			// permission it requests it and does not open the picker in that click; otherwise the
			// contact picker opens with result code PICK_CONTACT.
			manageViewForSelectedPerson(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(activity,
						permissionUtil.getPermissionName(123)) != PackageManager.PERMISSION_GRANTED) {
					permissionUtil.checkSelfPermission(activity,
							permissionUtil.getPermissionName(123), 123);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, PICK_CONTACT);
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_CONTACT);
			}
		}
	}

	/**
	 * Self option selection handling
	 */
	private class rbtnSelfOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			manageViewForSelectedPerson(true);
		}
	}

	/**
	 * Opens the card selection screen
	 */
	private class SelectCardsListner implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The selection result comes back under SELECT_CARD_RESULT.
			Intent i = new Intent(activity, ManageOrSelectionCardsActivity.class);
			i.putExtra("IS_SELECT_CARDS", true);
			startActivityForResult(i, SELECT_CARD_RESULT);
		}
	}

	/**
	 * set adds source onClickListeners
	 * 
	 * 
	 */
	private class addSourceLocationListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Acts as a toggle: an existing favourite id is deleted, otherwise the add dialog
			// opens for the current pickup.
			if (pickupLocationId != null && pickupLocationId.length() > 0) {
				deleteLocationsApiCall(pickupLocationId, "source");
			} else {
				addLocationModel = new AddLocationModel();
				addLocationModel.setFavouriteAddress(pickUpPlace);
				addLocationModel.setFavouriteLatitude(pickUpLatitude);
				addLocationModel.setFavouriteLongitude(pickUpLongitude);
				addLocationModel.setFavouritePlaceId("");
				isSource = true;
				addUpdateLocationDialog = new AddUpdateLocationDialog(activity,
						"ADD", addLocationModel);
				addUpdateLocationDialog.show();
			}

		}

	}

	/**
	 * set Destinations Listeners
	 * 
	 * 
	 */
	private class addDestinationLocationListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Requires a valid destination first; then it deletes or adds the favourite in the
			// same way as the pickup listener.
			if (!isValidDestination()) {
				CommonUtils
						.showToast(
								activity,
								getString(R.string.please_select_destination_location));
			} else if (destinationLocationId != null
					&& destinationLocationId.length() > 0) {
				deleteLocationsApiCall(destinationLocationId, "destination");
			} else {
				addLocationModel = new AddLocationModel();
				addLocationModel.setFavouriteAddress(destinationAddress);
				addLocationModel.setFavouriteLatitude(destinationLat);
				addLocationModel.setFavouriteLongitude(destinationLong);
				addLocationModel.setFavouritePlaceId("");
				isSource = false;
				addUpdateLocationDialog = new AddUpdateLocationDialog(activity,
						"ADD", addLocationModel);
				addUpdateLocationDialog.show();
			}
		}

	}

	/**
	 * set Confirmatiobutton after surge
	 * 
	 * 
	 */
	private class ConfirmAfterSurgeClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// The user accepted the surge rate, so the booking is sent with the model already
			// built.
			dismissDialog();
			callBookACarApi();

		}

	}

	/** set Ok Listener of booking */
	private class okListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The estimate must have arrived, since its surge data is read here. A rate above 1
			// asks for a second confirmation; a rate of exactly 1 books straight away.
			dismissDialog();
			if (estimateFareResponseModel.isSurgePriceApplied()
					&& estimateFareResponseModel.getSurgeRate() > 1) {
				showActionDialog(
						String.format(
								activity.getString(R.string.msg_x_surge_applied),
								"" + estimateFareResponseModel.getSurgeRate()),
						false, activity.getString(R.string.yes),
						activity.getString(R.string.no),
						new ConfirmAfterSurgeClickListener(),
						new ConfirmAfterSurgeCancelDialogListener());
			} else {
				callBookACarApi();
			}
		}
	}

	/** listener for cancel on surge price dialog */
	private class ConfirmAfterSurgeCancelDialogListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Declining the surge closes the dialog and leaves the screen, but only if the dialog
			// is still showing.
			if (twoButtonActionDialog != null
					&& twoButtonActionDialog.isShowing()) {

				twoButtonActionDialog.dismiss();
				finish();
			}

		}

	}

	/** listener for cancel on two button dialog */
	private class cancelDialogListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (twoButtonActionDialog != null
					&& twoButtonActionDialog.isShowing()) {

				twoButtonActionDialog.dismiss();
			}

		}
	}

	/**
	 * Booking confirmation listener
	 * 
	 * @param v
	 */

	private class BookingConfirmOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			bookCar();
		}
	}

	/** 
	 * Remove Promocode Click Listener
	 */
	private class RemovePromoCodeClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// Clears the promo locally and shows the undiscounted fare without a new estimate
			// request.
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
	 * Route distance and duration API callback
	 */

	private class RouteCalculateApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {

			Gson gson = new Gson();

			try {

				DistanceResponseModel responseModel = gson.fromJson(json,
						DistanceResponseModel.class);

				// Both the top-level status and the first element's status must be usable;
				// otherwise an error toast is shown.
				if (!responseModel.getStatus().equalsIgnoreCase(
						"ZERO_RESULTS")
						&& !responseModel.getStatus().equalsIgnoreCase(
								"INVALID_REQUEST")) {
					if (responseModel.getRows().get(0).getElements().get(0)
							.getStatus() != null
							&& !responseModel.getRows().get(0)
									.getElements().get(0).getStatus()
									.equalsIgnoreCase("ZERO_RESULTS")) {
						// Each pass takes the distance from element 0 but the duration from
						// element i, adding seconds divided by 60. For example, elements of 600 s
						// and 300 s add 10 + 5 = 15 minutes to durationInMinute.
						for (int i = 0; i < responseModel.getRows().get(0)
								.getElements().size(); i++) {

							distanceInMts = responseModel.getRows().get(0)
									.getElements().get(0).getDistance()
									.getValue();
							double durationInSeconds = responseModel
									.getRows().get(0).getElements().get(i)
									.getDuration().getValue();
							durationInMinute = durationInMinute
									+ (durationInSeconds / 60);
						}
					} else {
						displayToastMessage(getString(R.string.error_occured));
					}
				} else {
					displayToastMessage(getString(R.string.error_occured));
				}

			} catch (Exception e) {

			}

		}
	}

	/**
	 * 
	 * Apply Promocode action of atApplyPromoCodeClickListener
	 * 
	 * 
	 */
	private class ApplyPromoCodeClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Re-runs the estimate with the typed code; EstimateFareApiCallResult then either
			// applies it or reports it as invalid.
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
	 * Destination listener handles destination selection
	 * 
	 * 
	 */
	private class DestinationSelectListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// Passes the passenger's last known location (0,0 when it is unknown) plus the pickup,
			// so the picker can centre itself and reject a duplicate. The result returns to
			// onActivityResult under RESULT_GET_DESTINATION.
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

	/**
	 * 
	 * Date-time input click shows the date-time dialog
	 * 
	 * 
	 */
	private class dateTimeInputListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Does nothing until an estimate exists, because the dialog is built from the estimate
			// response.
			if (estimateFareResponseModel != null) {
				DateTimeDialog dateTimeDialog = new DateTimeDialog(activity,
						estimateFareResponseModel);
				dateTimeDialog.show();
			}
		}
	}

	/**
	 * Payment wallet option selection handling
	 * 
	 * 
	 */
	private class rbtnWalletOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// Mode 3 hides every card view and shows the wallet balance; the balance check happens
			// only at booking time.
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

	/**
	 * Payment Card option selection handling
	 * 
	 * 
	 */
	private class rbtnCardOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			setUIForCardSelected();
		}
	}

	/**
	 * Payment Cash option selection handling
	 * 
	 * 
	 */
	private class rbtnCashOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			onCashFlowSelected();
		}
	}

	/**
	 * Opens the add card screen.
	 *
	 */

	private class AddCardListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Needs an estimate for the card number and key. Any open two-button prompt, such as
			// the add-card message, is closed before the add-card screen opens.
			if (estimateFareResponseModel != null) {
				if (twoButtonActionDialog != null
						&& twoButtonActionDialog.isShowing()) {
					twoButtonActionDialog.dismiss();
				}

				if (TextUtils.isEmpty(estimateFareResponseModel.getPkKey())) {
					estimateFareResponseModel
							.setPkKey("pk_test_YOUR_PUBLISHABLE_KEY");
				}
				// The card screen result returns under ADD_CARD_RESULT, where the new card is
				// registered and card payment selected.
				Intent intent = new Intent(
						activity,
						AddStripeCardActivity.class);
				intent.putExtra("ISCARD", true);
				intent.putExtra("cardNumber",
						estimateFareResponseModel.getCardNumber());

				intent.putExtra("STRIPE_PUBLISHABLE_KEY",
						estimateFareResponseModel.getPkKey());
				startActivityForResult(intent, ADD_CARD_RESULT);
			}
		}
	}

}
