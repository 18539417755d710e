package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.dialogs.DriverOnRouteNotificationDialog;
import com.mitatra.dialogs.NoCarNotificationDialog;
import com.mitatra.googleplacemodels.GeoCodeModel;
import com.mitatra.model.BookingStatusResponseModel;
import com.mitatra.model.MessageModel;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.operator.OperatorConfirmBookingActivity;
import com.mitatra.passenger.ConfirmBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.Logger;

/**
 * Passenger booking screen: picks pickup and destination on the map or by text, picks a vehicle
 * type, opens the confirm screen, then polls the booking status until a driver accepts or none is
 * found.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements AppConstants, OnMapReadyCallback {
    private TextView txtPickupHighlight;
    private AutoCompleteTextView txtAddPickup;

    private String pickupPlace;
    public ImageButton ibtnVehicle1, ibtnVehicle2, ibtnVehicle3, ibtnVehicle4, ibtnVehicle5;
    private PassengerMenuActivity activity;

    private RelativeLayout rltLayoutCarDetails;
    private boolean isIgnore;
    private TextView txtDestinationHighlight;
    private AutoCompleteTextView txtAddDestination;
    public ProgressDialog requestingProgressDialog;

    private String destinationPlace;
    private Marker passengerMarker;

    private Double newLatitude;
    private Double newLongitude;
    private Double currentLatitude;
    private Double currentLongitude;
    private Double currentLatForDestScreen;
    private Double currentLngForDestScreen;
    private Double pickupLatitude;
    private Double pickupLongitude;
    private Double destinationLatitude;
    private Double destinationLongitude;
    private String carId;

    private BookingStatusResponseModel bookingStatusResponseModel;
    private boolean isCurrentBooking;

    private NoCarNotificationDialog noCarNotificationDialog;
    private boolean isPlaceSearch;
    private DriverLocationApiCountDownTimer driverLocationApiCountDownTimer;
    private Handler mTripExpireHandler;

    private DriverOnRouteNotificationDialog driverOnRouteNotificationDialog;
    private RequestProgressCountDownTimer requestProgressCountDownTimer;
    private String favouriteDestId;
    private boolean flagWaiting = false;

    private PointF start;

    private boolean isAddressLoaded = false;
    private double driverLat, driverLng;

    private String userRole;
    private String displaySourceName = "";
    private String displayDestinationName = "";

    private class ClearTextFieldOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            txtAddPickup.setText("");
            txtPickupHighlight.setText("");
            // The pickup coordinates are kept. Booking is still blocked, because the ride button
            // re-reads the now empty text.
            pickupPlace = "";
            hideKeyboard(txtAddPickup);
        }

    }

    private class ClearDestTextFieldOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            txtAddDestination.setText("");
            txtDestinationHighlight.setText("");
            destinationLatitude = 0.0;
            destinationLongitude = 0.0;
            hideKeyboard(txtAddDestination);
        }

    }


    private class PickUpPointMarkerDragListener implements GoogleMap.OnMarkerDragListener {

        @Override
        public void onMarkerDrag(Marker marker) {

        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            // Order matters: old car pins go before the marker is redrawn. Nearby cars are then
            // fetched for the dragged point, the current destination and the current carId.
            isAddressLoaded = true;
            passengerMarker = marker;
            LatLng latLng = marker.getPosition();
            newLatitude = latLng.latitude;
            newLongitude = latLng.longitude;
            // The field is cleared at drag start and end, so the old address isn't shown while the
            // reverse geocode is pending.
            txtAddPickup.setText("");
            clearCarPins();
            setCurrentLocationMarker(newLatitude, newLongitude);
            callReverseGeoLocationApi(newLatitude, newLongitude);


            showNearbyCars(newLatitude, newLongitude, destinationLatitude, destinationLongitude, carId);
        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            txtAddPickup.setText("");
        }

    }

    private class GeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override

        public void apiCallResult(String result) {

            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
            if (geoCodeModel != null && geoCodeModel.getResultGeoCodeList() != null
                    && geoCodeModel.getResultGeoCodeList().size() > 0) {

                // Only the first geocode result is used. If either coordinate is null, no
                // nearby-car lookup is made.
                newLatitude = geoCodeModel.getResultGeoCodeList().get(0)
                        .getGeoMetryModel().getLocationModel().getLat();
                newLongitude = geoCodeModel.getResultGeoCodeList().get(0)
                        .getGeoMetryModel().getLocationModel().getLng();
                if (newLongitude != null && newLatitude != null) {

                    showNearbyCars(newLatitude, newLongitude, destinationLatitude, destinationLongitude, carId);
                }

            }
        }

    }

    private class ReverseGeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override

        public void apiCallResult(String result) {
            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
            // isIgnore is raised before setAutoTextAndClearFocus changes the pickup field.
            isIgnore = true;
            if (geoCodeModel == null) {
                setAutoTextAndClearFocus(getActivity().getResources().getString(R.string.unknown_location));
            } else {
                // pickupPlace takes the field's current text first. If the result list is empty,
                // pickupPlace keeps that text even though the field shows "unknown location".
                pickupPlace = txtAddPickup.getText().toString();
                if (geoCodeModel.getResultGeoCodeList() != null && geoCodeModel.getResultGeoCodeList().size() > 0) {
                    pickupPlace = geoCodeModel.getResultGeoCodeList().get(0)
                            .getFormattedAddress();

                    setAutoTextAndClearFocus(pickupPlace);

                } else {
                    setAutoTextAndClearFocus(getActivity().getResources().getString(R.string.unknown_location));
                }
            }

        }

    }

    boolean isFromFavorite = false;

    private class PickupSelectOnClicklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Selecting all lets the next keystroke replace the whole address. An empty field is
            // left as is.
            if (txtAddPickup.getText().length() > 0) {
                txtAddPickup.selectAll();
            }
        }

    }


    private Boolean isOutstation;
    private RelativeLayout rltLayoutOutstationBooking;
    private RelativeLayout rltLayoutCarLayoutOutstation;
    private String locationJson = "";

    private class RideNowButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {


            try {
                pickupPlace = txtAddPickup.getText().toString().trim();
                destinationPlace = txtAddDestination.getText().toString().trim();

                // Pickup needs coordinates and field text that is neither empty nor the "unknown
                // location" placeholder. The text is read again here, so a field the user cleared
                // blocks booking.
                if (pickupLatitude != null && pickupLongitude != null && !pickupPlace.equalsIgnoreCase("") && !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {

                    // 0.0 counts as "no destination" because ClearDestTextFieldOnClickListener
                    // resets both coordinates to 0.0, not to null.
                    if ((destinationLatitude != null && destinationLongitude != null) && (destinationLatitude != 0.0 && destinationLongitude != 0.0)
                            && (!destinationPlace.equalsIgnoreCase("") && !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location)))) {

                        // Pickup and destination are compared only by their text, ignoring case.
                        // Different points with the same address are rejected.
                        if (pickupPlace.equalsIgnoreCase(destinationPlace)) {
                            displayToastMessage(getActivity().getString(R.string.same_source_destination));
                        } else {

                            // The first selected button wins. If none is selected, carId keeps its
                            // earlier value.
                            if (ibtnVehicle1.isSelected()) {

                                carId = "1";
                            } else if (ibtnVehicle2.isSelected()) {

                                carId = "2";
                            } else if (ibtnVehicle3.isSelected()) {

                                carId = "3";
                            } else if (ibtnVehicle4.isSelected()) {

                                carId = "4";
                            } else if (ibtnVehicle5.isSelected()) {

                                carId = "5";
                            }


                            // Outstation bookings cannot proceed without a car type. Nothing is
                            // launched and the layouts stay visible.
                            if(isOutstation && !isOutStationCarTypeSelected()) {
                                displayToastMessage(getActivity().getString(R.string.please_select_car_type_for_outstation));
                            }else {
                                Bundle bundleTemp = new Bundle();
                                bundleTemp.putString("pickUpPlace", pickupPlace);
                                Logger.debug("Latitude" + String.valueOf(newLatitude));
                                // Coordinates are passed as strings. String.valueOf on a null
                                // Double gives the text "null", which can happen for
                                // currentLatForDestScreen before any location broadcast.
                                bundleTemp.putString("pickUpLatitude", "" + String.valueOf(pickupLatitude));
                                bundleTemp.putString("pickUpLongitude", "" + String.valueOf(pickupLongitude));
                                bundleTemp.putString("currentLatitude", "" + String.valueOf(currentLatForDestScreen));
                                bundleTemp.putString("currentLongitude", "" + String.valueOf(currentLngForDestScreen));
                                bundleTemp.putString("carId", carId);


                                bundleTemp.putDouble("driverLocationLat", driverLat);
                                bundleTemp.putDouble("driverLocationLng", driverLng);

                                bundleTemp.putString("destinationPlace", destinationPlace);

                                bundleTemp.putString("destinationLatitude", "" + String.valueOf(destinationLatitude));
                                bundleTemp.putString("destinationLongitude", "" + String.valueOf(destinationLongitude));
                                bundleTemp.putString("destinationfav", "" + favouriteDestId);

                                bundleTemp.putString(
                                        "DISPLAY_SOURCE_NAME",
                                        "" + displaySourceName);

                                bundleTemp.putString(
                                        "DISPLAY_DESTINATION_NAME",
                                        "" + displayDestinationName);


                                bundleTemp.putBoolean(
                                        "IS_OUTSTATION",
                                        isOutstation);

                                // The pickup JSON is added only when non-empty, so the receiving
                                // screen must handle the key being absent.
                                if (locationJson != null && locationJson.length() > 0) {
                                    bundleTemp.putString("PickupLocationJson", locationJson);
                                }
                                isFromFavorite = false;
                                rltLayoutOutstationBooking.setVisibility(View.GONE);
                                rltLayoutCarLayoutOutstation.setVisibility(View.GONE);


                                // Role names are matched case-insensitively. Operators and
                                // business owners get the operator confirm screen. Every other
                                // role, including an empty one, gets the passenger screen. Both
                                // use request code 4328, so results can't be told apart by code.
                                if (!TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator")
                                        || userRole.equalsIgnoreCase("business owner"))) {//operator
                                    Intent intent = new Intent(activity,
                                            OperatorConfirmBookingActivity.class);
                                    intent.putExtras(bundleTemp);
                                    activity.startActivityForResult(intent, 4328);
                                } else {//passenger
                                    Intent intent = new Intent(activity,
                                            ConfirmBookingActivity.class);
                                    intent.putExtras(bundleTemp);
                                    activity.startActivityForResult(intent, 4328);
                                }
                                // The tour id is cleared only after the confirm screen has been
                                // started.
                                ApplicationController.CURRENT_TOUR_ID = "";
                                appPreferenceManager.setTourId("");
                            }
                        }
                    } else {
                        displayToastMessage(getActivity().getString(R.string.please_select_destination_location));
                    }

                } else {
                    displayToastMessage(getActivity().getString(R.string.please_select_pickup_location));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private class LocationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            // Location updates are ignored entirely while a booking is current.
            if (!isCurrentBooking) {

                // During a place search with no chosen point yet, the device location is only
                // stored. The marker and the address are left alone.
                if ((isPlaceSearch && newLatitude == null && newLongitude == null)) {

                    currentLatitude = Double.valueOf(intent.getStringExtra("latitude"));
                    currentLongitude = Double.valueOf(intent.getStringExtra("longitude"));

                } else {
                    // The copy for the destination screen is updated only from non-null values, so
                    // it holds the last known fix.
                    if (currentLatitude != null && currentLongitude != null) {
                        currentLatForDestScreen = currentLatitude;
                        currentLngForDestScreen = currentLongitude;
                    }

                    setCurrentLocationMarker(currentLatitude, currentLongitude);
                    callReverseGeoLocationApi(currentLatitude, currentLongitude);

                }
            }

        }

    }

    private class StatusApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

            // Set on every poll, before either parse call below, so both the status and the error
            // parse run with this flag.
            responseParser.setToShowErrorDialog(false);
            BookingStatusResponseModel bookingStatusResponseTemp = responseParser
                    .getBookingStatusResponse(result);

            if (bookingStatusResponseTemp == null) {
                MessageModel messageModel = responseParser.getErrorModel(result);
                if (messageModel != null) {
                    // Only a business error with status 400 counts as "no car found". Any other
                    // error leaves the poll timer running, so the next tick asks again.
                    if (messageModel.getType().equals("ERROR-BUSSINESS")) {
                        if (messageModel.getStatusCode() == 400) {
                            if (requestingProgressDialog != null) {
                                // The "requesting" dialog is not cancelable by the user, so this
                                // and similar paths are the only way it closes.
                                requestingProgressDialog.dismiss();
                            }
                            new AlertDialogMessage();
                            // The old dialog is cancelled before the field is overwritten, so only
                            // one "no car" dialog is on screen and none is left without a
                            // reference.
                            if (noCarNotificationDialog != null) {
                                noCarNotificationDialog.cancel();
                            }
                            visibleBookingView();
                            setPassengerMarker();
                            resetAllViews();

                            noCarNotificationDialog = new NoCarNotificationDialog(
                                    activity);
                            noCarNotificationDialog
                                    .requestWindowFeature(Window.FEATURE_NO_TITLE);
                            noCarNotificationDialog.show();
                            cancelRequestProgressTimer();

                        }
                    }
                }
            } else {

                if (bookingStatusResponseTemp.getStatus() != null) {

                    // Status is matched case-insensitively. Values other than "accepted" and
                    // "pending" change no dialogs, and polling continues.
                    if (bookingStatusResponseTemp.getStatus()
                            .equalsIgnoreCase("accepted")) {
                        flagWaiting = true;

                        bookingStatusResponseModel = bookingStatusResponseTemp;

                        Logger.debug("Driver Dtails: " + new Gson().toJson(bookingStatusResponseModel));

                        cancelRequestProgressTimer();

                        if (driverOnRouteNotificationDialog != null) {
                            driverOnRouteNotificationDialog.cancel();
                        }
                        resetLiveDrawPathFlags();

                        // The camera moves only when the pickup point is set and neither
                        // coordinate is 0.0.
                        if (pickupLatitude != null && pickupLatitude != 0.0
                                && pickupLongitude != 0.0) {
                            animateCameraOnMarker(new LatLng(pickupLatitude,
                                    pickupLongitude));

                        }


                        driverOnRouteNotificationDialog = new DriverOnRouteNotificationDialog(
                                activity, bookingStatusResponseModel);
                        driverOnRouteNotificationDialog
                                .requestWindowFeature(Window.FEATURE_NO_TITLE);
                        driverOnRouteNotificationDialog.show();
                    } else if (bookingStatusResponseTemp.getStatus()
                            .equalsIgnoreCase("pending")) {


                        cancelRequestProgressTimer();

                        if (noCarNotificationDialog != null) {
                            noCarNotificationDialog.cancel();
                        }
                        visibleBookingView();
                        setPassengerMarker();
                        resetAllViews();
                        noCarNotificationDialog = new NoCarNotificationDialog(
                                activity);
                        noCarNotificationDialog
                                .requestWindowFeature(Window.FEATURE_NO_TITLE);
                        noCarNotificationDialog.show();

                    }
                }

                // This runs after every parsed status, whatever its value. The device location
                // wins over the last dragged or geocoded point.
                if (currentLatitude != null && currentLongitude != null) {
                    setCurrentLocationMarker(currentLatitude, currentLongitude);


                    showNearbyCars(currentLatitude, currentLongitude, destinationLatitude, destinationLongitude, carId);

                } else if (newLatitude != null && newLongitude != null) {
                    setCurrentLocationMarker(newLatitude, newLongitude);
                    showNearbyCars(newLatitude, newLongitude, destinationLatitude, destinationLongitude, carId);
                }

            }

        }

    }

    private class SocketStatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra reads as false, which means disconnected. While the socket is up,
            // API polling for driver location stops. It restarts only if the activity flag asks
            // for it.
            boolean status = intent.getBooleanExtra("SOCKET_BROADCAST_STATUS", false);
            if (status) {
                if (driverLocationApiCountDownTimer != null) {
                    driverLocationApiCountDownTimer.cancel();
                }
            } else {
                if (PassengerMenuActivity.isToStartTimerForDriverLocation) {
                    startDriverLocationApiCountDownTimer();
                }
            }

        }

    }

    // Polls the booking status on every tick while a request is pending.
    private class RequestProgressCountDownTimer extends CountDownTimer {

        public RequestProgressCountDownTimer(long millisInFuture,
                                             long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Nothing to do here, because the duration is never reached and polling ends only by
         * cancel.
         */
        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {

            callRequestStatusApi(false);
        }

    }

    private class RequestSuccessBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Starts status polling and shows the blocking "requesting" dialog. The 400 "no car"
            // path dismisses the dialog.
            rltLayoutCarDetails.setVisibility(View.GONE);
            // 999999999999999999 ms never runs out in practice, so this timer only stops through
            // cancelRequestProgressTimer(). Meanwhile it calls the status API every 10,000 ms (10
            // s).
            requestProgressCountDownTimer = new RequestProgressCountDownTimer(
                    999999999999999999L, 10000);
            requestProgressCountDownTimer.start();
            requestingProgressDialog = new ProgressDialog(activity);
            requestingProgressDialog.setMessage(getActivity().getResources().getString
                    (R.string._requesting));
            requestingProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestingProgressDialog.setCancelable(false);
            requestingProgressDialog.setCanceledOnTouchOutside(false);
            requestingProgressDialog.show();

            // tripExpireRunnable runs 190,000 ms (3 min 10 s) after the request succeeds, unless
            // it is removed first.
            mTripExpireHandler.postDelayed(tripExpireRunnable, 190000);


        }

    }
}
