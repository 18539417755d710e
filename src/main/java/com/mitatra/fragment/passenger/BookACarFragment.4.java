package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.dialogs.FareCalculatorDialog;
import com.mitatra.model.ChargesModel;
import com.mitatra.model.MessageModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.GPSTracker;
import com.mitatra.utils.Logger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements
        AppConstants, OnMapReadyCallback {

    public  class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String data) {

        }
    }

    public class TwoButtonDialog implements CommunicationInterface {
        @Override
        public void setCommunication(String data) {
            // Only the "call_cancel_trip" action cancels a trip; any other callback value is
            // ignored.
            if (data.equalsIgnoreCase("call_cancel_trip")) {
                TripCancelApi(tourId);
            }
        }
    }

    private PassengerMenuActivity activity;
    private Handler mSeacrhNearByCarsHandler;
    private Double pickupLatitude;
    private Double pickupLongitude;
    public ImageButton ibtnVehicle1;
    public ImageButton ibtnVehicle2;
    public ImageButton ibtnVehicle3;
    public ImageButton ibtnVehicle4;
    public ImageButton ibtnVehicle5;
    public ImageButton ibtnVehicle6;
    public ProgressDialog requestingProgressDialog;
    private TextView txtPickupHighlight;
    private TextView txtDestinationHighlight;
    private boolean isSearching = true;
    private boolean canContinueSearching = false;
    private boolean isAddressLoaded = false;
    private GoogleMap mapBookCar;
    private Marker passengerMarker;
    private ArrayList<Marker> carMarkerList;
    private ImageButton ibtnVehicle7;
    private AutoCompleteTextView txtAddPickup;
    private AutoCompleteTextView txtAddDestination;
    private TextView txtInfoWindow;
    private CommonInfoDialog commonInfoDialog;
    private CommonMessageDialog commonMessageDialog;
    private RequestProgressCountDownTimer requestProgressCountDownTimer;
    private String destinationPlace;
    private String pickupPlace;
    private Double destinationLatitude;
    private Double destinationLongitude;
    private PassengerCurrentBookingStatusBroadcastReceiver
            passengerCurrentBookingStatusBroadcastReceiver;
    private IntentFilter passengerCurrentBookingStatusIntentFilter;
    private ApiCallAsyncTask apiCallAsyncTaskGetNearbyCars;
    private ApiCallAsyncTask requestStatusApiCallAsyncTask;
    private FareCalculatorDialog dialogFareCalculator;
    private LocationBroadcastReceiver broadCastReciver;
    private String carId;
    private Double currentLatitude;
    private Double currentLongitude;
    private CardView cvLayoutPickup;
    private DriverLocationApiCountDownTimer driverLocationApiCountDownTimer;
    private NumberFormat formatter;
    private boolean isCurrentBooking;
    private Handler mLocationUpdateHandler;
    private Double newLatitude;
    private Double newLongitude;
    private Toast singleToast;
    boolean isFromFavorite = false;
    boolean isFromLocationSelection = false;
    boolean isDestination = false;
    private float zoomLevel = 16.0F;
    private String place_id = "";
    private Runnable locationUpdatesRunnable = new Runnable() {
        @Override
        public void run() {
            // An exception from updateLocation is caught here so it does not propagate out of the
            // handler callback.
            try {
                updateLocation();
            } catch (Exception e) {
            }
        }
    };

    private void showNearbyCars(Double latitude, Double longitude,
                                Double destinationLatitude, Double destinationLongitude,
                                String carType) {
        if (isCurrentBooking) {
            txtInfoWindow.setVisibility(View.GONE);
            return;
        }
        // canContinueSearching is a one-shot gate. It is reset to false at the end even when no
        // request is sent, so it must be set to true again before each search.
        if (!canContinueSearching || isDestination) {
            return;
        }
        // Cancelling the earlier nearby-cars request keeps an older response from drawing pins
        // after a newer search has started.
        if (apiCallAsyncTaskGetNearbyCars != null) {
            apiCallAsyncTaskGetNearbyCars.cancel(true);
        }
        pickupLatitude = latitude;
        pickupLongitude = longitude;

        // This clears every marker on the map, including the passenger marker, before new pins are
        // added.
        clearMapPins(pickupLatitude, pickupLongitude);
        // An empty car type falls back to carId, which setPassengerMarker sets to "1".
        if (carType == null || carType.length() == 0) {
            carType = carId;
        }
        if (pickupLatitude != null && pickupLongitude != null) {
            // A 0.0 coordinate is treated as no location, so no marker or camera move happens. The
            // nearby-cars request is still sent with those values.
            if (pickupLatitude != 0.0 && pickupLongitude != 0.0) {
                setCurrentLocationMarker(pickupLatitude, pickupLongitude);
            }
            // This suppresses error toasts from the response parser for the request that follows.
            responseParser.setToNoShowErrorToast(true);
            apiCallAsyncTaskGetNearbyCars = AsyncTaskForRequest
                    .getNearByCarsApiCallAsyncTask(pickupLatitude,
                            pickupLongitude, activity,
                            new GetNearbyCarsApiResultDelegate(carType), carType);
            apiCallAsyncTaskGetNearbyCars
                    .execute(apiCallAsyncTaskGetNearbyCars);
        }
        canContinueSearching = false;
    }

    private void clearCarPins() {
        for (Marker carPin : carMarkerList) {
            carPin.remove();
        }
        // newLatitude is preferred over currentLatitude. Only the latitude is null-checked, and
        // clearMapPins returns early if the paired longitude is null.
        if (newLatitude != null) {
            clearMapPins(newLatitude, newLongitude);
        } else {
            clearMapPins(currentLatitude, currentLongitude);
        }
        carMarkerList.clear();
    }

    // Types "1" to "4" get their own pin; any other value, including "5" to "7", uses
    // pin_vehicle_type_5. Returns null when either coordinate is null.
    private Marker addNearbyCabMapPins(Double latitude, Double longitude, String carimagType) {
        LatLng currentLatLng = new LatLng(latitude, longitude);
        Marker mapMaker = null;
        if (latitude != null && longitude != null) {
            mapMaker = mapBookCar.addMarker(new MarkerOptions()
                    .position(currentLatLng)
                    .icon(BitmapDescriptorFactory
                            .fromResource(carimagType
                                    .equalsIgnoreCase("1") ? R.drawable.pin_vehicle_type_1
                                    : carimagType
                                    .equalsIgnoreCase("2") ? R.drawable.pin_vehicle_type_2
                                    : carimagType
                                    .equalsIgnoreCase("3") ? R.drawable.pin_vehicle_type_3
                                    : carimagType
                                    .equalsIgnoreCase("4") ? R.drawable.pin_vehicle_type_4
                                    : R.drawable.pin_vehicle_type_5)));
        }
        return mapMaker;
    }

    // The distFrom result is divided by a fixed speed of 4.91744 per second, then split into whole
    // minutes and leftover seconds. For example, 600 / 4.91744 ≈ 122.01, which gives 2 minutes and
    // 2 seconds, so the label is rounded up to "3" with the plural unit.
    private String calculateReachingTime(Double clatitude, Double clongitude,
                                         Double latitude, Double longitude) {
        double time = CommonUtils.distFrom(clatitude, clongitude, latitude,
                longitude);
        double speed = 4.91744;
        double rechingTime = time / speed;
        int minute = (int) (rechingTime / 60);
        int seconds = (int) (rechingTime % 60);
        String min = "";
        String label = "";
        if (minute == 1) {
            min = getResources().getString(R.string.min_caps);
        } else {
            min = getResources().getString(R.string.mins_caps);
        }
        // With an Arabic default locale the number goes through formatter. Other locales
        // concatenate plain Java digits.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            label = formatter.format(minute) + "\n" + min;
        } else {
            label = minute + "\n" + min;
        }
        // Only a whole leftover second rounds up. A fraction below one second truncates to 0, so
        // 120.5 stays at 2 minutes.
        if (seconds != 0) {
            minute = minute + 1;
            if (minute == 1) {
                min = getResources().getString(R.string.min_caps);
            } else {
                min = getResources().getString(R.string.mins_caps);
            }

            if (Locale.getDefault().getLanguage().equals("ar")) {
                label = formatter.format(minute) + "\n" + min;
            } else {
                label = minute + "\n" + min;
            }
        }
        // This is reached only when the distance is under one second's travel, because any
        // leftover second already lifted minute to 1 or more. The label is then forced to 1 with
        // the singular unit, built without formatter.
        if (minute == 0) {
            minute = 1;
            label = minute + "\n"
                    + getResources().getString(R.string.min_caps);
        }
        return label;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from location selection or favorites keeps the map and addresses. Any other
        // resume clears the map, reselects vehicle 1 and resets the address fields. The rental
        // fare list is always reset.
        if (!isFromLocationSelection && !isFromFavorite) {
            if (mapBookCar != null) {
                mapBookCar.clear();
            }
            ibtnVehicle1.performClick();
            resetAddressText();
        }
        resetRentalFareList();
    }

    public void resetAddressText() {
        if (txtAddPickup != null && pickupPlace != null) {
            txtAddPickup.setText(pickupPlace);
            txtPickupHighlight.setText(pickupPlace);
            cvLayoutPickup.bringToFront();
        }
        if (txtAddDestination != null && txtDestinationHighlight != null) {
            txtAddDestination.setText("");
            txtDestinationHighlight.setText("");
            destinationPlace = "";
            // The destination is reset to 0.0 rather than null; elsewhere in this class 0.0 is
            // treated as no location.
            destinationLatitude = 0.0;
            destinationLongitude = 0.0;
        }
    }

    private void registerLocationBroadCastReceiver() {
        Logger.debug("");
    }

    private void setCarButtons() {
        ibtnVehicle1.setSelected(false);
        ibtnVehicle2.setSelected(false);
        ibtnVehicle3.setSelected(false);
        ibtnVehicle4.setSelected(false);
        ibtnVehicle5.setSelected(false);
        ibtnVehicle6.setSelected(false);
        ibtnVehicle7.setSelected(false);
    }

    private void getCancellationChargesApi() {
        ApiCallAsyncTask cancelTripApi = AsyncTaskForRequest
                .getCancellationChargesApiTask(getActivity(),
                        new CancellationChargesApiCallResult());
        cancelTripApi.execute(cancelTripApi);
    }

    private void callGeoLocationApi() {
        ApiCallAsyncTask geoCodeAddApiAsycnTask = AsyncTaskForRequest
                .getGeoCodeFromMapApi(activity, place_id,
                        new GeoCodeApiCallResult());
        geoCodeAddApiAsycnTask.execute(geoCodeAddApiAsycnTask);
    }

    private void callReverseGeoLocationApi(Double latitude, Double longitude) {
        // Nothing happens until a location has been loaded. A null or 0.0 coordinate counts as
        // missing.
        if (isAddressLoaded) {
            if (latitude == null || latitude == 0.0 || longitude == null
                    || longitude == 0.0) {
                return;
            }
            pickupPlace = getGeoAddress(latitude, longitude);
            // The device geocoder is tried first. An empty result or the unknown_location text
            // falls back to the remote reverse-geocode API, which runs without a progress bar.
            if (!TextUtils.isEmpty(pickupPlace)
                    && !pickupPlace.trim().equalsIgnoreCase(
                    activity.getString(R.string.unknown_location))) {
                setAutoTextAndClearFocus(pickupPlace);
            } else {
                ApiCallAsyncTask revGetAddApiAsycnTask = AsyncTaskForRequest
                        .getReverseGeoCodeFromMapApi(activity, latitude,
                                longitude, new ReverseGeoCodeApiCallResult());
                revGetAddApiAsycnTask.setProgressBarVisible(false);
                revGetAddApiAsycnTask.execute(revGetAddApiAsycnTask);
            }
        }
    }

    @Override
    public void onPause() {
        // Pending search and location callbacks are removed so they cannot run while the fragment
        // is paused.
        mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
        if (mLocationUpdateHandler != null && locationUpdatesRunnable != null) {
            mLocationUpdateHandler.removeCallbacks(locationUpdatesRunnable);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled first, then the map fragment is removed and the receivers are
        // unregistered, before the superclass tears down the view.
        if (driverLocationApiCountDownTimer != null) {
            driverLocationApiCountDownTimer.cancel();
        }
        removeMapFragment();
        unregisterLocationBroadcastReceiver();
        unregisterBroadcastReceiver();
        unregisterBroadcastReceiversTripStatus();
        super.onDestroyView();
    }

    private void unregisterLocationBroadcastReceiver() {
        if (broadCastReciver != null) {
            getActivity().getApplicationContext().unregisterReceiver(
                    broadCastReciver);
        }

    }

    public void removeMapFragment() {
        SupportMapFragment mFragment = (SupportMapFragment) getActivity()
                .getSupportFragmentManager().findFragmentById(R.id.map);
        if (mFragment != null) {
            // commit() after the state has been saved throws IllegalStateException. The catch lets
            // teardown continue.
            try {
                getFragmentManager().beginTransaction().remove(mFragment)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clearMapPins(Double currentLatitude, Double currentLongitude) {
        LatLng currentLatLng = null;
        if (currentLatitude != null && currentLongitude != null) {
            currentLatLng = new LatLng(currentLatitude, currentLongitude);
        } else {
            return;
        }
        // The coordinates only gate the clear. With either one null nothing is removed; otherwise
        // GoogleMap.clear() drops all markers and shapes.
        if (currentLatitude != null && currentLongitude != null) {
            mapBookCar.clear();
        }

    }

    private void setCurrentLocationMarker(Double currentLatitude, Double currentLongitude) {
        LatLng currentLatLng = null;
        if (currentLatitude != null && currentLongitude != null) {
            currentLatLng = new LatLng(currentLatitude, currentLongitude);
        } else {
            return;
        }
        ibtnLocation.setVisibility(View.GONE);

        // The passenger marker is added only during a current booking. It is kept invisible, and
        // only its info window is shown.
        if(isCurrentBooking) {
            ibtnLocation.setVisibility(View.GONE);

            passengerMarker = mapBookCar.addMarker(new MarkerOptions()
                            .position(currentLatLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin))
                            .draggable(true)
            );
            passengerMarker.setVisible(false);
            passengerMarker.showInfoWindow();
        }


        // The camera moves without animation at zoomLevel (16 by default), with bearing 0 so north
        // stays up.
        CameraPosition position = new CameraPosition.Builder().target(currentLatLng).zoom(zoomLevel).bearing(0.0f).build();
        mapBookCar.moveCamera(CameraUpdateFactory.newCameraPosition(position));

        isSearching = true;
    }

    public void setLatLngDataToFareDialog(Double latitude, Double longitude,
                                          String address, boolean isDestinationTrue) {

        dialogFareCalculator.setLatLngDataToFareDialog(latitude, longitude,
                address, isDestinationTrue);
    }

    public void showAToast(String message) {
        try {
            // On the first call singleToast is null, so the dereference throws and the catch
            // creates the toast. Later calls reuse one Toast, so messages replace each other
            // instead of queuing.
            singleToast.getView().isShown();
            singleToast.setText(message);
        } catch (Exception e) {
            singleToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        }
        singleToast.show();
    }

    public void callRequestStatusApi(boolean isFromPublishMessage) {
        // The previous status request is cancelled only for publish-message calls. Otherwise it
        // keeps running and only its reference is overwritten.
        if (isFromPublishMessage) {
            if (requestStatusApiCallAsyncTask != null) {
                requestStatusApiCallAsyncTask.cancel(true);
            }
        }
        responseParser.setToNoShowErrorToast(true);
        requestStatusApiCallAsyncTask = AsyncTaskForRequest
                .getRequestStatusApiCallAsyncTask(activity,
                        new StatusApiCallResult());
        requestStatusApiCallAsyncTask.execute(requestStatusApiCallAsyncTask);
    }

    public void cancelRequestingDialogAndApi() {
        AlertDialogMessage cm = new AlertDialogMessage();
        cancelRequestProgressTimer();
        ((PassengerMenuActivity) getActivity()).setMenuTitle(0, activity
                .getResources().getString(R.string.current_booking));
        // The booking view is restored only if the pickup field is not currently on screen.
        if (!txtAddPickup.isShown()) {
            visibleBookingView();
        }
    }

    private void cancelRequestProgressTimer() {
        if (requestProgressCountDownTimer != null) {
            requestProgressCountDownTimer.cancel();
        }
        if (requestingProgressDialog != null) {
            requestingProgressDialog.dismiss();
        }
    }

    private void registerBroadcastreceiversTripStatus() {
        passengerCurrentBookingStatusBroadcastReceiver = new PassengerCurrentBookingStatusBroadcastReceiver();
        passengerCurrentBookingStatusIntentFilter = new IntentFilter(
                "com.mitatra.passenger.PassengerCurrentBookingBrodcast");
        // The receiver is registered on the application context, so it stays active past this
        // fragment until it is unregistered through that same context.
        getActivity()
                .getApplicationContext()
                .registerReceiver(
                        passengerCurrentBookingStatusBroadcastReceiver,
                        passengerCurrentBookingStatusIntentFilter);
    }

    private void unregisterBroadcastReceiversTripStatus() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        getActivity().getApplicationContext().unregisterReceiver(
                passengerCurrentBookingStatusBroadcastReceiver);
    }

    // The location source is tried in order: the map's own location, then GPSTracker, then the
    // last stored current coordinates, then the new coordinates. If none is available, nothing is
    // updated. All exceptions are swallowed.
    public void setPassengerMarker() {
        try {
            if (activity != null) {
                // The vehicle type is reset to "1" before any location lookup, matching the
                // ibtnVehicle1 click that follows.
                carId = "1";
                try {
                    if(mapBookCar != null && mapBookCar.getMyLocation() != null) {
                        Location location = mapBookCar.getMyLocation();
                        if (location != null) {
                            LatLng user = new LatLng(location.getLatitude(), location.getLongitude());

                            // Current, new and pickup coordinates are all set to the same point,
                            // so later code that prefers newLatitude sees the fresh fix.
                            if (user != null) {
                                isAddressLoaded = true;
                                currentLatitude = user.latitude;
                                newLatitude = user.latitude;
                                pickupLatitude = user.latitude;
                                currentLongitude = user.longitude;
                                newLongitude = user.longitude;
                                pickupLongitude = user.longitude;

                                callReverseGeoLocationApi(currentLatitude,
                                        currentLongitude);
                                ibtnVehicle1.performClick();
                                return;
                            }
                        }
                    }
                } catch (Exception e) { }
                GPSTracker gpsTracker = new GPSTracker(activity);
                Location location = gpsTracker.getLocation();

                if (location != null) {
                    isAddressLoaded = true;
                    currentLatitude = location.getLatitude();
                    newLatitude = currentLatitude;
                    pickupLatitude = currentLatitude;
                    currentLongitude = location.getLongitude();
                    newLongitude = currentLongitude;
                    pickupLongitude = currentLongitude;
                    callReverseGeoLocationApi(currentLatitude, currentLongitude);
                    ibtnVehicle1.performClick();
                } else {
                    if (currentLatitude != null && currentLongitude != null) {
                        callReverseGeoLocationApi(currentLatitude,
                                currentLongitude);
                        ibtnVehicle1.performClick();
                    } else if (newLatitude != null && newLongitude != null) {
                        callReverseGeoLocationApi(newLatitude, newLongitude);
                        ibtnVehicle1.performClick();
                    }
                }
            }
        } catch (Exception e) { }
    }

    private void TripCancelApi(String tripId) {
        ApiCallAsyncTask cancelTripApi = AsyncTaskForRequest
                .getCancelTripPassengerApiTask(tripId, getActivity(),
                        new CancelTripApiCallResult());
        cancelTripApi.execute(cancelTripApi);
    }

    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String jsonData) {
            MessageModel response = responseParser.getSuccessModel(jsonData);
            // A null response or a missing type is ignored with no message.
            if (response == null
                    || (response != null && response.getType() == null)) {
                return;
            }
            if (response != null) {
                // The booking view is restored only on a case-insensitive "SUCCESS". Then credit
                // is refreshed, views are reset and the passenger location is reloaded, before the
                // trip-cancelled dialog is shown.
                if (response.getType() != null
                        && response.getType().equalsIgnoreCase("SUCCESS")) {

                    visibleBookingView();
                    creditApiCall();
                    resetAllViews();
                    setPassengerMarker();
                    showDialog(
                            activity.getResources().getString(
                                    R.string.trip_cancelled), "", true);
                }
            }
        }

    }

    private class CancellationChargesApiCallResult implements
            ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String jsonData) {
            ChargesModel response = responseParser.getChargesModel(jsonData);
            // The server's charges message is shown as a yes/no dialog. Its "call_cancel_trip"
            // callback is what triggers TripCancelApi.
            if (response != null) {
                showTwoButtonDialog(response.getMessage(), "call_cancel_trip",
                        true);
            }
        }

    }

    private void showDialog(String message, String redirectAction,
                            boolean ifDialogCancelable) {
        // Any open info or two-button dialog is dismissed first, so at most one of them is
        // showing.
        dismissEarlierDialog();
        commonInfoDialog = new CommonInfoDialog(
                getActivity(),
                getActivity().getResources().getString(R.string.ok),
                message, redirectAction, new DialogDelegate());
        commonInfoDialog.show();
        // Cancelability is applied after show().
        commonInfoDialog.setCancelable(ifDialogCancelable);
    }

    private void dismissEarlierDialog() {
        if (commonInfoDialog != null && commonInfoDialog.isShowing()) {
            commonInfoDialog.dismiss();
        }
        if (commonMessageDialog != null && commonMessageDialog.isShowing()) {
            commonMessageDialog.dismiss();
        }
    }

    private void showTwoButtonDialog(String message, String redirectAction,
                                     boolean ifDialogCancelable) {
        // The same single-dialog rule applies: an earlier dialog of either kind is closed first.
        dismissEarlierDialog();
        commonMessageDialog = new CommonMessageDialog(activity, activity
                .getResources().getString(R.string.no), activity
                .getResources().getString(R.string.yes), message,
                redirectAction, new TwoButtonDialog());
        commonMessageDialog.show();
        commonMessageDialog.setCancelable(ifDialogCancelable);
    }
}
