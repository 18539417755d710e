package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.dialogs.FareCalculatorDialog;
import com.mitatra.model.BookingStatusResponseModel;
import com.mitatra.model.DriverLocationModel;
import com.mitatra.model.MessageModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.socket.SocketHelper;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.DeviceUtils;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements AppConstants,
        OnMapReadyCallback {

    private View fragmentView;
    public ImageButton ibtnVehicle1, ibtnVehicle2, ibtnVehicle3, ibtnVehicle4,
            ibtnVehicle5;
    private ImageButton ibtnClearTextField;
    private AutoCompleteTextView txtAddPickup;
    private Button btnRideNow;
    private Button btnCallDriver, btnCancelTrip;
    private RelativeLayout rltLayoutTaxi, rltLayoutCarDetails, rltLayoutLocation;
    private FareCalculatorDialog dialogFareCalculator;
    private boolean focusOnCar = true;
    private float zoomLevel = 16;
    private Marker carActiveTripMarker;
    private Marker pickupActiveTripMarker; // Marker for pickup location
    private SocketStatusBroadcastReceiver socketStatusBroadcastReceiver;
    private IntentFilter socketStatusIntentFilter;
    private String carId;
    private boolean isCurrentBooking;
    private String tripStatus;
    public String tourId;
    private TextView txtInfoWindow;
    private RequestSuccessBroadcastReceiver requestSuccessBroadcastReceiver;
    private IntentFilter requestProcessIntentFilter;
    private Marker passengerMarker;
    private ImageView imgPassengerIcon, imgDestPin;
    private GoogleMap mapBookCar;
    private PassengerMenuActivity activity;
    private DriverLocationApiCountDownTimer driverLocationApiCountDownTimer;
    // Last known driver position; kept across updates that carry no position.
    private double driverLat;
    private double driverLng;
    private TextView txtTripIdValue;
    private BookingStatusResponseModel bookingStatusResponseModel;


    // Receives polling results and passes them on marked as coming from the API.
    private class DriverLocationApiCallResult implements
            ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            try {
                handleTripStatusResponse(result, true);
            } catch (Exception e) {

            }
        }
    }

    // Calls the driver-location API on every tick until cancelled.
    private class DriverLocationApiCountDownTimer extends CountDownTimer {

        public DriverLocationApiCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            callDriverLocationApi();
        }

        @Override
        public void onFinish() {
            callDriverLocationApi();
        }

    }

    // Switches between socket updates and API polling as the socket connects and disconnects.
    private class SocketStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false and counts as disconnected, which can start
            // polling.
            boolean isConnected = intent.getBooleanExtra("SOCKET_BROADCAST_STATUS", false);
            if (isConnected) {

                if (driverLocationApiCountDownTimer != null) {
                    driverLocationApiCountDownTimer.cancel();
                }
            } else {

                // Fall back to polling the driver location while the socket is down
                if (PassengerMenuActivity.isToStartTimerForDriverLocation) {
                    startDriverLocationApiCountDownTimer();
                }
            }
        }
    }

    private void registerBroadcastReceiver() {
        socketStatusBroadcastReceiver = new SocketStatusBroadcastReceiver();
        socketStatusIntentFilter = new IntentFilter("com.mitatra.passenger.SocketStatusBroadcast");
        registerAppReceiver(socketStatusBroadcastReceiver, socketStatusIntentFilter);

        requestSuccessBroadcastReceiver = new RequestSuccessBroadcastReceiver();
        requestProcessIntentFilter = new IntentFilter("com.mitatra.passenger.RequestProcessBroadcastReceiver");
        registerAppReceiver(requestSuccessBroadcastReceiver, requestProcessIntentFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Receivers are registered on the application context, so unregisterBroadcastReceiver must
        // use that same context or unregistering fails.
        Context context = getActivity().getApplicationContext();
        // The not-exported flag exists from API 33 and keeps other apps from sending these actions
        // to the receivers; older versions only have the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void unregisterBroadcastReceiver() {
        getActivity().getApplicationContext().unregisterReceiver(socketStatusBroadcastReceiver);
        getActivity().getApplicationContext().unregisterReceiver(requestSuccessBroadcastReceiver);
    }

    private void startDriverLocationApiCountDownTimer() {

        // Cancel any running timer before replacing it, or the old one would keep polling with no
        // reference left to stop it.
        if (driverLocationApiCountDownTimer != null) {
            driverLocationApiCountDownTimer.cancel();
        }

        // Polls every 10000 ms (10 s); 99999999999999 ms is about 3170 years, so in practice
        // onFinish is never reached and only cancel() stops polling.
        driverLocationApiCountDownTimer = new DriverLocationApiCountDownTimer(99999999999999L, 10000L);
        driverLocationApiCountDownTimer.start();
    }

    /**
     * This method <code>callDriverLocationApi</code> used
     * to get the driver location of the current trip
     */
    private void callDriverLocationApi() {
        // Polling runs every 10 seconds in the background, so error toasts are suppressed for
        // these calls.
        responseParser.setToNoShowErrorToast(true);
        responseParser.setToShowErrorToast(false);
        ApiCallAsyncTask getDriverLocationApi = AsyncTaskForRequest.getDriverLocationApi(activity, new DriverLocationApiCallResult());
        getDriverLocationApi.execute(getDriverLocationApi);
    }

    public void handleTripStatusResponse(String result, boolean isFromApi) {
        // A response can arrive after the fragment is detached or before the map is ready; both
        // are required below.
        if (getActivity() == null || mapBookCar == null) {
            return;
        }
        // Parse driver info
        responseParser.setToShowErrorDialog(false);
        responseParser.setToNoShowErrorToast(true);

        DriverLocationModel model = responseParser.getDriverLocationModel(result);
        BookingStatusResponseModel bookingStatusResponseTemp = responseParser.getBookingStatusResponse(result);

        // The cached booking details are only overwritten when the response parses, so the last
        // good details survive a bad response.
        if (bookingStatusResponseTemp != null) {
            bookingStatusResponseModel = bookingStatusResponseTemp;
            Log.d("Driver Dtails: ", new Gson().toJson(bookingStatusResponseModel));
            String carDetailsData = new Gson().toJson(bookingStatusResponseModel);
            appPreferenceManager.setCarDetailsData(carDetailsData);
        }
        // Error dialogs are switched back on after parsing, so other requests still show them.
        responseParser.setToShowErrorDialog(true);

        if (model != null) {

            if (isFromApi) {
                Intent intent = new Intent();
                intent.setAction("com.mitatra.passenger.PassengerCurrentBookingBrodcast");
                // Limiting the broadcast to this app's package keeps other apps from receiving the
                // booking JSON.
                intent.setPackage(activity.getPackageName());
                model.setLatitude(model.getLatitude());
                model.setLongitude(model.getLongitude());
                model.setSlatitude(Double.valueOf(model.getSlatitude()));
                model.setSlongitude(Double.valueOf(model.getSlongitude()));
                model.setStatus(model.getStatus());
                intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", new Gson().toJson(model));
                activity.sendBroadcast(intent);
                DeviceUtils.sendOreoBroadcast(activity, intent);
            }
            // While the socket is connected it supplies updates, so polling stops; otherwise a
            // reconnect is attempted, and polling is restarted only by the socket-status receiver.
            if (SocketHelper.getInstance(activity).isConnected()) {

                if (driverLocationApiCountDownTimer != null) {
                    driverLocationApiCountDownTimer.cancel();
                }
            } else {
                SocketHelper.getInstance(activity).initSocketHelper();
            }

            clearCarPins();
            tripStatus = model.getStatus();
            tourId = model.getTourId();
        }else {
            MessageModel errorModel = responseParser.getErrorModel(result);
            // A 400 with type "ERROR-BUSSINESS" (case-insensitive) is treated as having no active
            // trip: polling stops, trip markers are dropped and the booking view returns.
            if (errorModel != null && errorModel.getType() != null && errorModel.getType().equalsIgnoreCase("ERROR-BUSSINESS") && errorModel.getStatusCode() == 400) {

                if (driverLocationApiCountDownTimer != null) {
                    driverLocationApiCountDownTimer.cancel();
                }

                pickupActiveTripMarker = null;
                carActiveTripMarker = null;
                if (getActivity() != null) {
                    ((PassengerMenuActivity) getActivity()).setMenuTitle(0,
                            activity.getResources().getString(R.string.book_a_car));
                    // The booking view is rebuilt only when it is not already showing, so repeated
                    // polls do not re-initialise it.
                    if (!txtAddPickup.isShown()) {
                        visibleBookingView();
                    }
                }
            }
            // Any other failure returns early and leaves tripStatus and tourId at their previous
            // values.
            return;
        }
        if (tripStatus == null) {
            visibleBookingView();
        } else if (tripStatus.equalsIgnoreCase("accepted")
                || tripStatus.equalsIgnoreCase("assigned")
                || tripStatus.equalsIgnoreCase("started")
                || tripStatus.equalsIgnoreCase("new")
                || tripStatus.equalsIgnoreCase("pending")
                || tripStatus.equalsIgnoreCase("arrived & waiting")) {

            // These statuses (matched case-insensitively) mean an active trip; a null or any other
            // status shows the booking view instead.
            hideBookingViews();
            if (mapBookCar != null) {
                // Clearing before redrawing leaves a single car pin on the map after each update.
                mapBookCar.clear();
            }
            if (!TextUtils.isEmpty(model.getUserTourId())) {
                txtTripIdValue.setText(""
                        + model.getUserTourId());
            }
            // -1 means no driver position. The car marker is then skipped, and driverLat/driverLng
            // keep their earlier values, which the started/arrived route below still uses.
            if (model.getLatitude() != -1 && model.getLongitude() != -1) {
                driverLat = model.getLatitude();
                driverLng = model.getLongitude();
                // Type 1 is the default pin when there is no car type id; ids "1" to "4" get their
                // own pin and any other id gets type 5.
                int drawable = R.drawable.pin_vehicle_type_1;
                if (model.getCarTypeId() != null) {
                    carId = model.getCarTypeId();
                    if (model.getCarTypeId().equalsIgnoreCase("1")) {
                        drawable = R.drawable.pin_vehicle_type_1;
                    } else if (model.getCarTypeId().equalsIgnoreCase("2")) {
                        drawable = R.drawable.pin_vehicle_type_2;
                    } else if (model.getCarTypeId().equalsIgnoreCase("3")) {
                        drawable = R.drawable.pin_vehicle_type_3;
                    } else if (model.getCarTypeId().equalsIgnoreCase("4")) {
                        drawable = R.drawable.pin_vehicle_type_4;
                    } else {
                        drawable = R.drawable.pin_vehicle_type_5;
                    }
                }
                if (mapBookCar != null) {
                    carActiveTripMarker = mapBookCar
                            .addMarker(new MarkerOptions()
                                    .position(
                                            new LatLng(model.getLatitude(),
                                                    model.getLongitude()))
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(drawable)));
                }
                // carActiveTripMarker is non-null here because mapBookCar was checked at the top
                // of this method.
                if (focusOnCar) {
                    animateCameraOnMarker(carActiveTripMarker
                            .getPosition());
                }

                // After acceptance the route runs from the driver to the pickup point; once
                // started or arrived it runs from the driver to the destination.
                if (tripStatus.equalsIgnoreCase("accepted")) {
                    LatLng origin = new LatLng(driverLat,
                            driverLng);
                    LatLng pickUpLatLng = new LatLng(
                            model.getSlatitude(),
                            model.getSlongitude());
                    if (origin != null && pickUpLatLng != null) {
                        startTripAcceptRouteDrawProcess(origin,
                                pickUpLatLng);
                    }
                }
            }
            if (tripStatus.equalsIgnoreCase("started")
                    || tripStatus
                    .equalsIgnoreCase("arrived & waiting")) {
                LatLng origin = new LatLng(driverLat,
                        driverLng);
                LatLng destLatLng = new LatLng(
                        model.getDlatitude(),
                        model.getDlongitude());
                if (origin != null && destLatLng != null) {
                    startTripWaitingRouteDrawProcess(origin,
                            destLatLng);
                }
            }
        } else {
            visibleBookingView();
        }
    }

    /**
     * Set visibility booking view
     */
    private void visibleBookingView() {
        // Returning to booking also disconnects the socket and resets all trip state.
        SocketHelper.getInstance(activity).dissconnectSocket();
        rltLayoutLocation.setVisibility(View.VISIBLE);
        // Replaced with an empty model rather than null.
        bookingStatusResponseModel = new BookingStatusResponseModel();
        rltLayoutCarDetails.setVisibility(View.VISIBLE);
        isCurrentBooking = false;
        carActiveTripMarker = null;
        passengerMarker = null;
        tripStatus = null;
        txtHeader.setText(getActivity().getResources().getString(R.string.book_a_car));
        txtAddPickup.setVisibility(View.VISIBLE);
        ibtnRight.setVisibility(View.VISIBLE);
        ibtnVehicle3.setVisibility(View.VISIBLE);
        ibtnVehicle2.setVisibility(View.VISIBLE);
        ibtnVehicle1.setVisibility(View.VISIBLE);
        ibtnVehicle4.setVisibility(View.VISIBLE);
        ibtnVehicle5.setVisibility(View.VISIBLE);
        ibtnLocation.setVisibility(View.GONE);
        rltLayoutTaxi.setVisibility(View.VISIBLE);
        btnCancelTrip.setVisibility(View.GONE);
        btnCallDriver.setVisibility(View.GONE);
        ibtnClearTextField.setVisibility(View.VISIBLE);
        initView(fragmentView);
        ((PassengerMenuActivity) getActivity()).setMenuTitle(0,
                activity.getResources().getString(R.string.book_a_car));
    }

    /**
     * This method <code>hideBookingViews</code> set booking details
     */
    private void hideBookingViews() {

        // The flag is set before the attached check, so it holds even when no views are updated.
        isCurrentBooking = true;
        rltLayoutLocation.setVisibility(View.GONE);
        if (mapBookCar != null) {
            mapBookCar.clear();
        }
        if (getActivity() != null) {
            removeNearByCarsHandler();
            imgPassengerIcon.setVisibility(View.GONE);
            imgDestPin.setVisibility(View.GONE);
            txtInfoWindow.setVisibility(View.GONE);
            ibtnLocation.setVisibility(View.GONE);
            ((PassengerMenuActivity) getActivity()).setMenuTitle(
                    0,
                    getActivity().getResources().getString(
                            R.string.current_booking));
            rltLayoutTaxi.setVisibility(View.GONE);
            txtHeader.setText(getActivity().getResources().getString(R.string.current_booking
            ));
            txtAddPickup.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
            // shift.
            ibtnRight.setVisibility(View.INVISIBLE);
            ibtnVehicle1.setVisibility(View.GONE);
            ibtnVehicle3.setVisibility(View.GONE);
            ibtnVehicle2.setVisibility(View.GONE);
            ibtnVehicle4.setVisibility(View.GONE);
            ibtnVehicle5.setVisibility(View.GONE);
            btnRideNow
                    .setBackgroundResource(R.drawable.selector_common_flat);
            ibtnClearTextField.setVisibility(View.GONE);
            if (dialogFareCalculator != null) {
                dialogFareCalculator.dismiss();
            }
            btnCallDriver.setVisibility(View.VISIBLE);
            btnCancelTrip.setVisibility(View.VISIBLE);
            setCarDetailLayout();
        }
    }

    /**
     * This method <code>animateCameraOnMarker</code> to
     * make marker on center point
     */
    private void animateCameraOnMarker(LatLng loc) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(loc).zoom(zoomLevel).bearing(0) // orientation
                .build();

        // Moves the camera instantly at zoomLevel (16 unless changed), with bearing 0 so north
        // stays up.
        mapBookCar.moveCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }

}
