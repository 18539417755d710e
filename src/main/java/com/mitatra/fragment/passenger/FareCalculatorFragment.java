/*
 * Shows a fare-estimate screen where the passenger picks a pickup point, a destination and a car
 * type, then asks the server for an estimated fare. Pickup and destination come back from
 * SelectLocationActivity through setLatLngDataToFareDialog, which stores coordinates and addresses
 * in fields shared by the click listeners and the request builder. callEstimateFareApi sends those
 * fields with the chosen car id, and EstimateFareApiCallResult fills the per-km, per-minute,
 * free-distance and cancellation labels and the estimated-charges text. Changing the car type
 * re-runs the estimate once a destination exists, and any new location selection hides the fare
 * panel until a fresh estimate arrives.
 */
package com.mitatra.fragment.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.adapter.CarTypeAdapter;
import com.mitatra.model.AppSettingsModel;
import com.mitatra.model.EstimateFareRequestModel;
import com.mitatra.model.EstimateFareResponseModel;
import com.mitatra.model.FareDetailModel;
import com.mitatra.model.LocationServiceModel;
import com.mitatra.models.DistanceResponseModel;
import com.mitatra.models.ElementModel;
import com.mitatra.models.RowsModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.SelectLocationActivity;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.GPSTracker;
import com.mitatra.utils.Logger;
import com.mitatra.utils.NetworkUtils;

/**
 * The fare fields are only written by setFareDetailInfo, calculateRoute,
 * RouteCalculateApiCallResult and the calculate button, and the location fields are shared between
 * the picker listeners, setLatLngDataToFareDialog and callEstimateFareApi.
 */
public class FareCalculatorFragment extends AbstractFragment {

    private Activity activity;
    private View view;
    private double mInitialFare;
    private double totalFare;
    private double mPerKm;
    private double mPerMinute;
    private double mCancellationCharges;
    private double distanceInMts;
    private double distanceInKM;
    private double mFreeDistance;
    private double totalFareWithDiscount;
    private double mDiscount;
    private double durationInMinute;
    private Button btnCalculateFare;
    private Spinner spnCarTypes;
    private TextView txtSourceAddress, txtDestinationAddress, txtInitialFareValue, txtPerKmFare, txtPerKmValue, txtPerMinuteValue, txtCancellationChargesValue, txtInitialKMValue, txtMinimumFareValue, txtBookingFeeValue, txtEstimatedCharges;
    /**
     * Destination coordinates start at 0.0, and the spinner listener treats a zero latitude or
     * longitude as "no destination yet" and skips the estimate call.
     */
    private Double destinationLat = 0.0;
    private Double destinationLng = 0.0;
    /**
     * Stay 0.0 when setCurrentLocation gets no fix, in which case the pickup picker is opened with
     * those zero coordinates.
     */
    private Double currentLatitude = 0.0;
    private Double currentLongitude = 0.0;
    /**
     * Both addresses start empty rather than null so the same-address checks in
     * setLatLngDataToFareDialog can call equalsIgnoreCase without a null guard.
     */
    private String pickUpLocation = "";
    private String destination = "";
    private String carId;
    /**
     * Null until a pickup has been chosen; GetDestinationOnClickListener refuses to open the
     * destination picker while either is null.
     */
    private Double pickUpLat, pickUpLng;
    private ApiCallAsyncTask apiCallAsyncTaskEstimateFare;
    private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute;
    private ImageView ivCarType;
    private TextView txtNoServiceAvailable;
    private RelativeLayout rltLayoutFareParametersMain;
    private TextView txtSurgePrice;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before setListeners and setCarTypesToSpinner because both use the
        // views it looks up, and setCurrentLocation runs early so the pickup picker has a starting
        // position.
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_fare_calculator, null);
        activity = getActivity();
        initView(view);
        setCurrentLocation();
        setListeners();
        setCarTypesToSpinner();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Initialize view components of fragment
     *
     * @param view fragment's view object
     */
    public void initView(View view) {
        super.initUI(view);
        btnCalculateFare = (Button) view.findViewById(R.id.btn_calculate_fare);
        spnCarTypes = (Spinner) view.findViewById(R.id.spn_car_types);
        txtHeader.setText(getResources().getString(R.string.menu_fare_estimate));
        txtSourceAddress = (TextView) view.findViewById(R.id.txt_source_address);
        txtDestinationAddress = (TextView) view.findViewById(R.id.txt_destination_address);
        txtInitialFareValue = (TextView) view.findViewById(R.id.txt_initial_fare_value);
        txtInitialKMValue = (TextView) view.findViewById(R.id.txt_initial_km_value);
        txtPerKmFare = (TextView) view.findViewById(R.id.txt_per_km_fare);
        txtPerKmValue = (TextView) view.findViewById(R.id.txt_per_km_fare_value);
        txtPerMinuteValue = (TextView) view.findViewById(R.id.txt_per_min_fare_value);
        txtCancellationChargesValue = (TextView) view.findViewById(R.id.txt_cancellation_charges_value);
        txtEstimatedCharges = (TextView) view.findViewById(R.id.txt_estimated_charges);
        txtEstimatedCharges.setTypeface(txtEstimatedCharges.getTypeface(), Typeface.BOLD);
        ivCarType = (ImageView) view.findViewById(R.id.iv_car_type);
        txtNoServiceAvailable = (TextView) view.findViewById(R.id.txt_no_service_available);
        rltLayoutFareParametersMain = (RelativeLayout) view.findViewById(R.id.rlt_layout_fare_parameters_main);
        txtSurgePrice = (TextView) view.findViewById(R.id.txt_surge_price);
        btnCalculateFare.setTypeface(null, Typeface.BOLD);
        txtEstimatedCharges.setTypeface(typefaceBold);
        // Defaults to car type "1", matching spinner position 0 under the position + 1 mapping in
        // CarTypeItemOnClickListener.
        carId = "1";
    }

    /**
     * Set car type spinner
     */
    private void setCarTypesToSpinner() {
        String[] carTypesList = getResources().getStringArray(R.array.array_car_types);
        CarTypeAdapter carTypeAdapter = new CarTypeAdapter(activity, carTypesList);
        spnCarTypes.setAdapter(carTypeAdapter);
    }

    /**
     * Set required listeners
     */
    private void setListeners() {
        // The destination listener only works after a pickup is set, while the pickup listener is
        // always available.
        txtDestinationAddress.setOnClickListener(new GetDestinationOnClickListener());
        txtSourceAddress.setOnClickListener(new GetPickUpLocationOnClickListener());
        btnCalculateFare.setOnClickListener(new CalculateFareButtonOnClickListener());
        spnCarTypes.setOnItemSelectedListener(new CarTypeItemOnClickListener());
    }

    /**
     * Set latitude, longitude and address in fare estimate dialog
     *
     * @param lat            latitude of selected location
     * @param lng            longitude of selected location
     * @param address        address of selected location
     * @param isDestination: whether the location is the destination or the pickup location.
     */
    public void setLatLngDataToFareDialog(Double lat, Double lng, String address, boolean isDestination) {
        // A destination equal to the current pickup address (case-insensitive) is rejected: the
        // toast is shown, the destination text is cleared and the stored destination fields keep
        // their previous values.
        if (isDestination) {
            if (address.equalsIgnoreCase(pickUpLocation)) {
                displayToastMessage(activity.getResources().getString(R.string.same_source_destination));
                txtDestinationAddress.setText("");
                return;
            } else {
                destination = address;
                destinationLat = lat;
                destinationLng = lng;
                txtDestinationAddress.setText(destination);
            }
        } else {
            // Same rule for the pickup: an address matching the destination is rejected and leaves
            // the stored pickup untouched.
            if (address.equalsIgnoreCase(destination)) {
                displayToastMessage(activity.getResources().getString(R.string.same_source_destination));
                txtSourceAddress.setText("");
                return;
            }

            // Values saved in the preference manager take priority over the arguments, so the
            // pickup text and coordinates can come from storage even when lat, lng and address
            // were passed; the arguments are only used when the stored strings are empty.
            if (!TextUtils.isEmpty(appPreferenceManager.getPickUpAddress())) {
                pickUpLocation = appPreferenceManager.getPickUpAddress();
            } else {
                pickUpLocation = address;
            }
            txtSourceAddress.setText(pickUpLocation);
            // Stored coordinates are strings and are parsed with Double.parseDouble, so a
            // non-numeric stored value throws NumberFormatException here.
            if (!TextUtils.isEmpty(appPreferenceManager.getPickUpLatitudeFareCalculator()))
                pickUpLat = Double.parseDouble(appPreferenceManager.getPickUpLatitudeFareCalculator());
            else pickUpLat = lat;
            if (!TextUtils.isEmpty(appPreferenceManager.getPickUpLongitudeFareCalculator()))
                pickUpLng = Double.parseDouble(appPreferenceManager.getPickUpLongitudeFareCalculator());
            else pickUpLng = lng;
        }
        // Any accepted location change hides the fare panel and blanks the estimate, so old
        // figures are never shown next to a new route.
        displayFareParameters(false);
    }

    /**
     * Api call to estimate fare
     */
    private void callEstimateFareApi() {
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        // carId is the string form of the spinner position plus one, for example "3" for the third
        // item.
        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLat));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLng));
        estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
        estimateFareRequestModel.setdLongitude(String.valueOf(destinationLng));
        // The request always carries an empty promo code.
        estimateFareRequestModel.setPromoCode("");
        apiCallAsyncTaskEstimateFare = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel,
                activity, new EstimateFareApiCallResult(), true);
        // The task is passed to its own execute call, and the last constructor argument enables
        // the task's built-in behaviour for this call; the result is delivered to
        // EstimateFareApiCallResult.
        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);
    }

    /**
     * Set estimated charges and surge price
     *
     * @param estimateFareResponseModel response model received as a result of estimate fare api
     */
    private void setChargesToTextView(EstimateFareResponseModel estimateFareResponseModel) {
        // Shows the server's estimate before discount, formatted to two places with the trimmed
        // currency prefix, for example "USD" and 12.5 give "USD 12.50".
        txtEstimatedCharges.setText(estimateFareResponseModel.getCurrency().trim() + " " + CommonUtils.formatFigureToTwoPlaces(estimateFareResponseModel.getEstimateFareWithoutDiscount()));
        // Hidden first so a surge notice from an earlier estimate does not linger when the new one
        // has none.
        txtSurgePrice.setVisibility(View.GONE);
        // The notice needs both the surge flag and a rate above 1; a rate of exactly 1.0 keeps it
        // hidden even if the flag is set, while 1.5 is formatted into the x_surge_applied string.
        if (estimateFareResponseModel.isSurgePriceApplied() && estimateFareResponseModel.getSurgeRate() > 1) {
            txtSurgePrice.setVisibility(View.VISIBLE);
            txtSurgePrice.setText(String.format(activity.getString(R.string.x_surge_applied), estimateFareResponseModel.getSurgeRate()));
        }
    }

    /**
     * OnItemSelectedListener for car type spinner
     */
    public class CarTypeItemOnClickListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Spinner positions are zero-based, so position 0 becomes car id "1" and position 4
            // becomes "5".
            carId = "" + (position + 1);

            // The old estimate is blanked at once so it is not shown against the newly selected
            // car type while the new request runs.
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.blank_space));
            setCarTypes();
            // Requires both destination coordinates to be non-zero; before any destination is
            // chosen, changing the car only updates the image.
            if (destinationLat != 0 && destinationLng != 0) {
                callEstimateFareApi();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Listener for click event for select pickup location button
     */
    private class GetPickUpLocationOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Fare-calculator preferences are cleared before picking a new pickup, because
            // setLatLngDataToFareDialog prefers the stored pickup values over the ones it is
            // given.
            appPreferenceManager.clearPreferencesFareCalculator();
            Intent i = new Intent(activity, SelectLocationActivity.class);
            i.putExtra("IS_DESTINATION", false);
            i.putExtra("latitude", currentLatitude);
            i.putExtra("longitude", currentLongitude);
            i.putExtra("IS_FROM_FARE_CALCULATOR", true);
            // Started from the host activity, so the result arrives in the activity's
            // onActivityResult, not in this fragment; pickup and destination share this request
            // code and are told apart by the IS_DESTINATION extra.
            activity.startActivityForResult(i, AppConstants.RESULT_GET_DESTINATION_FARE_CALCULATOR);
        }
    }

    /**
     * Listener for click event for calculate fare button
     */
    private class CalculateFareButtonOnClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {

            // The network check comes before input validation, so with no connection the user sees
            // only the connection toast.
            if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                displayToastMessage(activity.getResources().getString(R.string.internet_connection_slow));
                return;
            } else if (validateInputs()) {
                // Totals are reset before a new request so values from an earlier calculation are
                // not mixed into the new one.
                totalFare = 0;
                distanceInKM = 0.0;
                durationInMinute = 0.0;
                callEstimateFareApi();
            }
        }

    }

    /**
     * OnClickListener to get destination
     */
    private class GetDestinationOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The destination picker needs a pickup with coordinates and a non-empty address; the
            // pickup is sent both as the initial map position and as the separate pickup extras.
            if (pickUpLat != null && pickUpLng != null && !TextUtils.isEmpty(pickUpLocation)) {
                Intent i = new Intent(activity, SelectLocationActivity.class);
                i.putExtra("IS_DESTINATION", true);
                i.putExtra("latitude", pickUpLat);
                i.putExtra("longitude", pickUpLng);
                i.putExtra("pickup_latitude", pickUpLat);
                i.putExtra("pickup_longitude", pickUpLng);
                i.putExtra("IS_FROM_FARE_CALCULATOR", true);
                i.putExtra("pickup_place", pickUpLocation);
                activity.startActivityForResult(i, AppConstants.RESULT_GET_DESTINATION_FARE_CALCULATOR);
            } else {
                displayToastMessage(activity.getString(R.string.please_select_pickup_location));
            }
        }
    }


    /**
     * Api call result for estimate fare api
     */
    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * Get result after getting response from api call and set fare details given in response.
         *
         * @param json contains response got from api call
         */
        @Override
        public void apiCallResult(String json) {
            // A null response is ignored silently, leaving the screen as it was.
            if (json != null) {
                // A response containing an HTML page header is treated as a server error page
                // rather than JSON and only produces a generic toast.
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null)
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    Logger.debug("response Json" + json);
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(json);
                    responseParser.setToShowErrorDialog(true);
                    // A non-empty message in the location-service model is treated as a refusal,
                    // for example no service in the area: it is shown as a toast and the fare
                    // panel is hidden.
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                        displayFareParameters(false);
                    } else {
                        EstimateFareResponseModel estimateFareResponseModel = responseParser.getEstimateFareResponseModel(json);
                        if (estimateFareResponseModel != null) {

                            if (estimateFareResponseModel.getCarFare() != null) {
                                setFareDetailInfo(estimateFareResponseModel.getCarFare());
                                // The panel is shown only when the response includes a car-fare
                                // block; otherwise it stays hidden.
                                displayFareParameters(true);
                            } else {
                                displayFareParameters(false);
                            }
                            // Runs after displayFareParameters, which blanks the estimate when
                            // hiding the panel, so the server's estimate is still shown even when
                            // no car-fare block came back.
                            setChargesToTextView(estimateFareResponseModel);
                        }
                    }
                }
            }
        }
    }

    /**
     * Calculate Route
     *
     * @param calcRouteSrcLat  source latitude
     * @param calcRouteSrcLng  source longitude
     * @param calcRouteDestLat destination latitude
     * @param calcRouteDestLng destination longitude
     */
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
        // Fare totals are cleared before the distance request; distance and duration are filled in
        // by RouteCalculateApiCallResult when the response arrives.
        distanceInKM = 0;
        totalFare = 0;
        totalFareWithDiscount = 0;
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng,
                activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.setProgressBarVisible(true);
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    /**
     * Get calculated route detail
     */
    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // Any exception while parsing or reading the distance response is caught and dropped,
            // so a malformed response leaves the distance and duration fields as they were.
            Gson gson = new Gson();
            try {
                DistanceResponseModel responseModel = gson.fromJson(json, DistanceResponseModel.class);
                // The overall status is checked first: ZERO_RESULTS or INVALID_REQUEST produce a
                // long toast and no values are read.
                if (!responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS") && !responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    // Only the first element of the first row is checked; a null or ZERO_RESULTS
                    // status there means no route was found between the two points.
                    if (responseModel.getRows().get(0).getElements().get(0).getStatus() == null || responseModel.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        displayToastMessage(activity.getResources().getString(R.string.error_occured));
                    } else {
                        for (int i = 0; i < responseModel.getRows().get(0).getElements().size(); i++) {
                            distanceInMts = responseModel.getRows().get(0).getElements().get(0).getDistance().getValue();

                            // Each element's duration is converted from seconds to minutes and
                            // added to durationInMinute, for example 90 seconds adds 1.5; the
                            // running total is only reset by the calculate button.
                            double durationInSec = responseModel.getRows().get(0).getElements().get(i).getDuration().getValue();
                            double min = durationInSec / 60;
                            durationInMinute = durationInMinute + min;

                        }
                    }
                } else
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Set fare details
     *
     * @param fareDetailModel contains fare details model received as a result of estimate api
     */
    private void setFareDetailInfo(FareDetailModel fareDetailModel) {
        mInitialFare = fareDetailModel.getInitialFare();
        mPerKm = fareDetailModel.getPerKmFare();
        mPerMinute = fareDetailModel.getPerMinuteFare();
        mDiscount = fareDetailModel.getDiscount();
        mCancellationCharges = fareDetailModel.getCancellationCharges();
        mFreeDistance = fareDetailModel.getFreeDistance();
        // The currency symbol and distance units come from the app settings JSON saved in
        // preferences, not from the fare response.
        AppSettingsModel appSettingsModel = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData());

        txtInitialFareValue.setText(appSettingsModel.getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(mInitialFare));
        txtPerKmValue.setText(appSettingsModel.getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(mPerKm));
        txtPerMinuteValue.setText(appSettingsModel.getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(mPerMinute));
        // The free distance is converted with the configured distance units before formatting, and
        // its label uses the trimmed distance type text instead of a currency prefix.
        txtInitialKMValue.setText(CommonUtils.formatFigureToTwoPlaces(CommonUtils.convertDistance(mFreeDistance, appSettingsModel.getDistanceUnits())) + " " + appSettingsModel.getDistanceType().trim());
        txtCancellationChargesValue.setText(appSettingsModel.getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(mCancellationCharges));
    }

    /**
     * Set the image for the selected car type
     */
    private void setCarTypes() {
        // The ids are trimmed before comparing, and each branch stores the trimmed id back; an id
        // outside "1" to "5" leaves both the image and carId unchanged.
        if (carId.trim().equals("1")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_1);
            carId = "1";
        } else if (carId.trim().equals("2")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_2);
            carId = "2";
        } else if (carId.trim().equals("3")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_3);
            carId = "3";
        } else if (carId.trim().equals("4")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_4);
            carId = "4";
        } else if (carId.trim().equals("5")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_5);
            carId = "5";
        }
    }

    /**
     * Get current location from the GPS tracker
     */
    private void setCurrentLocation() {
        // A one-time read: if the tracker has no location, the current coordinates keep their
        // previous values, which start at 0.0.
        GPSTracker gpsTracker = new GPSTracker(activity);
        Location location = gpsTracker.getLocation();
        if (location != null) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
        }
    }

    /**
     * Method to validate all inputs
     */
    private boolean validateInputs() {
        boolean result = false;
        // Validation reads the visible text rather than the stored address fields, so a label
        // cleared by a rejected selection fails here.
        String sourceAddress = txtSourceAddress.getText().toString().trim();
        String destinationAddress = txtDestinationAddress.getText().toString().trim();
        if (TextUtils.isEmpty(sourceAddress)) {
            displayToastMessage(activity.getResources().getString(R.string.select_source_address));
        } else if (TextUtils.isEmpty(destinationAddress)) {
            displayToastMessage(activity.getResources().getString(R.string.select_destination_address));
        } else if (sourceAddress.equalsIgnoreCase(destinationAddress)) {
            displayToastMessage(activity.getResources().getString(R.string.same_source_destination));
            txtSourceAddress.setText("");
            txtDestinationAddress.setText("");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * To hide or display fare parameters
     *
     * @param toDisplayParameter (boolean value) to decide to display or hide parameters.
     */
    private void displayFareParameters(boolean toDisplayParameter) {
        // Showing the panel also refreshes the per-distance label from the current settings;
        // hiding it also blanks the estimated-charges text.
        if (toDisplayParameter) {
            setDistanceType();
            rltLayoutFareParametersMain.setVisibility(View.VISIBLE);
        } else {
            rltLayoutFareParametersMain.setVisibility(View.GONE);
            txtEstimatedCharges.setText(activity.getString(R.string.blank_space));
        }
    }

    /**
     * Method to set Distance Type
     */
    private void setDistanceType() {
        String appSettingsJson = appPreferenceManager.getAppSettingsData();
        // The label is only updated when settings JSON exists, parses, and has a distance type;
        // otherwise the layout's default text stays.
        if (!TextUtils.isEmpty(appSettingsJson) && CommonUtils.getSettingsApiModel(appSettingsJson) != null && null != CommonUtils.getSettingsApiModel(appSettingsJson).getDistanceType()) {
            String str = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getDistanceType();
            str = str.toLowerCase().trim();
            // Lower-cases and trims the type, then capitalises the first letter, for example " KM
            // " becomes "km" and then "Km" before it is formatted into msg_distance_type.
            str = str.substring(0, 1).toUpperCase() + str.substring(1, str.length());
            txtPerKmFare.setText(String.format(activity.getResources().getString(R.string.msg_distance_type), str));
        }
    }
}
