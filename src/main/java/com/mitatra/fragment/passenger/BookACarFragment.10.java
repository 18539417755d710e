package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.delegate.CommunicationInterfaceBoth;
import com.mitatra.dialogs.NoCarNotificationDialog;
import com.mitatra.model.AddLocationResponseModel;
import com.mitatra.model.BookingStatusResponseModel;
import com.mitatra.model.CreditModel;
import com.mitatra.model.DriverLocationModel;
import com.mitatra.model.EmergencyModel;
import com.mitatra.model.ExpireResponseModel;
import com.mitatra.model.MessageModel;
import com.mitatra.models.DistanceResponseModel;
import com.mitatra.models.ElementModel;
import com.mitatra.models.RowsModel;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.passenger.ConfirmLaterBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DirectionsJSONParser;
import com.mitatra.utils.Logger;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements AppConstants, OnMapReadyCallback {

    private PassengerMenuActivity activity;
    private TextView txtETA;
    private boolean canContinueSearching = false;
    private boolean isAddressLoaded = false;
    // Tracks the last camera zoom; 16 is the starting level.
    private float zoomLevel = 16;
    private boolean isGooglePlaceWidget = false;
    // Only flagWaiting has an explicit initialiser; isCurrentBooking starts false by Java default.
    private boolean isCurrentBooking, flagWaiting = false;
    private BookingStatusResponseModel bookingStatusResponseModel;
    private AutoCompleteTextView txtAddPickup;
    private AutoCompleteTextView txtAddDestination;
    private Button btnCallDriver;
    private Button btnCancelTrip;
    private PermissionUtil permissionUtil;
    public String tourId;
    private NoCarNotificationDialog noCarNotificationDialog;
    private RelativeLayout rltLayoutCarLayoutOutstation;
    private RelativeLayout rltLayoutOutstationBooking;
    private String favouriteDestId;
    private List<List<HashMap<String, String>>> polylineResult;

    // Picks which handler camera changes go to: destination when true, pickup when false.
    boolean isDestination = false;
    private String pickupPlace, destinationPlace;
    // Boxed so null means no location chosen yet.
    private Double pickupLatitude, pickupLongitude;
    private Double destinationLatitude, destinationLongitude;

    // Opens location selection for the destination; false selects destination.
    private class SelectDestinationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            navigateToSelectLocation(false);
        }
    }

    // Opens location selection for the pickup; true selects pickup.
    private class SelectPickupListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            navigateToSelectLocation(true);
        }
    }

    private class RideLaterButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                pickupPlace = txtAddPickup.getText().toString().trim();
                destinationPlace = txtAddDestination.getText().toString().trim();
                // Pickup needs both coordinates plus a name that is neither empty nor the "unknown
                // location" text. Destination also rejects 0.0 coordinates.
                if ((pickupLatitude != null && pickupLongitude != null) && (!pickupPlace.equalsIgnoreCase("") && !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location)))) {

                    if ((destinationLatitude != null && destinationLongitude != null) && (destinationLatitude != 0.0 && destinationLongitude != 0.0) && (!destinationPlace.equalsIgnoreCase("") && !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location)))) {

                        // Places are compared by name, ignoring case, not by coordinates.
                        if (pickupPlace.equalsIgnoreCase(destinationPlace)) {
                            displayToastMessage(getActivity().getString(R.string.same_source_destination));
                        } else {
                            Bundle bundle = setBundleData();
                            if (bundle != null) {
                                rltLayoutOutstationBooking.setVisibility(View.GONE);
                                rltLayoutCarLayoutOutstation.setVisibility(View.GONE);
                                Intent intent = new Intent(activity, ConfirmLaterBookingActivity.class);
                                intent.putExtras(bundle);
                                // The activity starts this, so the result with request code 8080
                                // reaches the activity's onActivityResult.
                                activity.startActivityForResult(intent, 8080);
                            }
                            // The tour id is cleared whenever the places differ, even if
                            // setBundleData returned null and nothing was started.
                            ApplicationController.CURRENT_TOUR_ID = "";
                            appPreferenceManager.setTourId("");
                        }
                    } else {
                        displayToastMessage(getActivity().getString(R.string.please_select_destination_location));
                    }
                } else {
                    displayToastMessage(getActivity().getString(R.string.please_select_pickup_location));
                }
            }catch (Exception e){

            }
        }
    }

    public class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            responseParser.setToShowErrorDialog(true);
            responseParser.setToNoShowErrorToast(false);
            AddLocationResponseModel addLocationResponseModel = responseParser.getAddLocationResponseModel(json);
            if (addLocationResponseModel != null) {
                setFavouriteLocation(addLocationResponseModel);
                displayToastMessage(addLocationResponseModel.getMessage());
            }
        }
    }
    private class UpdateLocationApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {

            // An HTML page in place of JSON is treated as a server error. Lower-casing makes the
            // doctype match case-insensitive.
            if (!json.toLowerCase().contains("<!doctype html>")) {
                Logger.debug(json);
            } else {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            }
        }
    }
    private class EmergencyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            sendSMS("");
        }
    }

    private class SendSMSApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json != null) {
                // This match is case-sensitive and needs this exact prefix.
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    responseParser.setToNoShowErrorToast(false);
                    responseParser.setToShowErrorToast(true);

                    EmergencyModel emergencyModel = responseParser.getEmergencyModel(json);
                    if (emergencyModel.getmContactModel().size() > 0) {
                        // Before Android M the permission is granted at install. From M on, a
                        // missing permission only triggers the request and no dialog is shown in
                        // this call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(108)) != PackageManager.PERMISSION_GRANTED) {
                                permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(108), 108);
                            } else {
                                showEmergencyContactDialog(emergencyModel.getmContactModel());
                            }
                        } else {
                            showEmergencyContactDialog(emergencyModel.getmContactModel());
                        }
                    } else {
                        if (activity instanceof PassengerMenuActivity) {
                            displayLongToastMessage(activity.getResources().getString(R.string.add_contact_send_sms));
                            activity.loadEmergencyFragment();
                        }
                    }
                }
            }
        }
    }
   private class AddFavoriteDestOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An empty favouriteDestId means the destination isn't a favourite yet, so a tap adds
            // it. Otherwise the tap asks to unfavourite it.
            if (TextUtils.isEmpty(favouriteDestId)) {
                if ((destinationLatitude != null && destinationLongitude != null) && (destinationLatitude != 0.0 && destinationLongitude != 0.0) && (!destinationPlace.equalsIgnoreCase("") && !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location)))) {
                    showFavouriteLocationDialog();
                } else {
                    displayToastMessage(getActivity().getString(R.string.please_select_destination_location));
                }
            } else {
                showActionDialog(getResources().getString(R.string.unfavourite_msg), false, getString(R.string.ok), getString(R.string.cancel), new UnfavouriteClickListener(), new OnCancelListener());
            }
        }
    }

    public class OnCancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissDialog();
        }
    }

    private class UnfavouriteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Rechecked because the id may have been cleared while the dialog was open.
            if (!TextUtils.isEmpty(favouriteDestId)) {
                dismissDialog();
                deleteLocationsApiCall(favouriteDestId);
            }
        }
    }
    public class EmergencyDialogDelegate implements CommunicationInterfaceBoth {
        @Override
        public void setCommunication(String message,String type) {

        }
    }

    private class PassengerCurrentBookingStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String currentBookingJson = intent.getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");
                DriverLocationModel driverLocationModel = responseParser.getDriverLocationModel(currentBookingJson);

                BookingStatusResponseModel bookingStatusResponseTemp = responseParser.getBookingStatusResponse(currentBookingJson);
                // Only non-null fields are merged, so a partial broadcast keeps car and driver
                // details from earlier updates. bookingStatusResponseModel must already be set
                // before broadcasts arrive, or the rest of this handler is skipped.
                if (bookingStatusResponseTemp.getCarPlateNo() != null) {
                    bookingStatusResponseModel.setCarPlateNo(bookingStatusResponseTemp.getCarPlateNo());
                }
                if (bookingStatusResponseTemp.getModelName() != null) {
                    bookingStatusResponseModel.setModelName(bookingStatusResponseTemp.getModelName());
                }
                if (bookingStatusResponseTemp.getCarYear() != null) {
                    bookingStatusResponseModel.setCarYear(bookingStatusResponseTemp.getCarYear());
                }
                if (bookingStatusResponseTemp.getCarTypeId() != null) {
                    bookingStatusResponseModel.setCarTypeId(bookingStatusResponseTemp.getCarTypeId());
                }
                if (bookingStatusResponseTemp.getCarColor() != null) {
                    bookingStatusResponseModel.setCarColor(bookingStatusResponseTemp.getCarColor());
                }
                if (bookingStatusResponseTemp.getDriverNumber() != null) {
                    bookingStatusResponseModel.setDriverNumber(bookingStatusResponseTemp.getDriverNumber());
                }
                if (bookingStatusResponseTemp.getRating() != null) {
                    bookingStatusResponseModel.setRating(bookingStatusResponseTemp.getRating());
                }

                if (driverLocationModel != null) {
                    if (driverLocationModel.getStatus() != null) {
                        String status = driverLocationModel.getStatus();

                        // New or pending bookings pass the whole broadcast JSON on as a trip
                        // status response, not a driver location update.
                        if (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("new")) {
                            handleTripStatusResponse(currentBookingJson, false);
                        }
                        // Driver actions are only available while the trip is accepted or the driver is waiting
                        if (!status.equalsIgnoreCase("accepted") && !status.equalsIgnoreCase("arrived & waiting")) {
                            btnCancelTrip.setVisibility(View.GONE);
                            btnCallDriver.setVisibility(View.GONE);
                        }
                        // flagWaiting makes the arrival dialog one-shot. It is cleared here so
                        // later "arrived & waiting" broadcasts don't show it again. This checks
                        // the booking model's status, not the driver location status.
                        if (bookingStatusResponseTemp.getStatus().equalsIgnoreCase("arrived & waiting") && flagWaiting) {
                            ApplicationController.IS_JOB_WAITING = true;
                            flagWaiting = false;
                            resetLiveDrawPathFlags();
                            showDialog(String.format(activity.getResources().getString(R.string.arrived_waiting_msg), appPreferenceManager.getFirstName()), "", true);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }
    private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            zoomLevel = cameraPosition.zoom;
            // Map movement is ignored while the place widget is in use or a booking is current, so
            // neither camera handler runs.
            if (!isGooglePlaceWidget && !isCurrentBooking) {
                if (isDestination)
                    handleDestinationCameraChange();
                else
                    handlePickupCameraChange();
            }
        }
    }
    private class GoogleMapMyLocationButtonClickListener implements GoogleMap.OnMyLocationButtonClickListener {

        @Override
        public boolean onMyLocationButtonClick() {
            // The camera is recentred only once the location permission is held. Before Android M
            // it always is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(113), 113);
                } else {
                    // 16 matches the initial zoom level.
                    zoomLevel = 16;
                    isAddressLoaded = true;
                    canContinueSearching = true;
                    setGoogleMapLocation();
                }
            } else {
                zoomLevel = 16;
                isAddressLoaded = true;
                canContinueSearching = true;
                setGoogleMapLocation();
            }
            // Returning false lets the map also run its default move to the user's location.
            return false;
        }
    }

    private class PickupHighlightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The pickup/destination view is switched before location selection opens.
            showPickupDestinationView(false);
            navigateToSelectLocation(true);
        }
    }

    private class DestinationHighlightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showPickupDestinationView(true);
            navigateToSelectLocation(false);
        }
    }
    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            MessageModel messageModel = responseParser.getSuccessModel(json);
            if (messageModel != null && (messageModel == null || messageModel.getType() != null)) {
                // Views are reset and credit refreshed only on a SUCCESS type.
                if (messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {

                    visibleBookingView();
                    creditApiCall();
                    resetAllViews();
                    setPassengerMarker();
                    showDialog(activity.getResources().getString(R.string.trip_cancelled), "", true);
                }
            }
        }
    }
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {

        }
    }
    public class TwoButtonDialog implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {
            // Only "call_cancel_trip" cancels the trip; any other message is ignored.
            if (message.equalsIgnoreCase("call_cancel_trip"))
                TripCancelApi(tourId);
        }
    }
    private class ExpireTripApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            ExpireResponseModel responseModel = responseParser.getExpireResponseModel(json);
            if (responseModel != null) {
                // Only status code "201" resets the screen and shows the no-car dialog. Any other
                // code goes on to the driver location call. Either way the tour id is cleared and
                // the request dialog cancelled.
                if (responseModel.getStatusCode() != null && responseModel.getStatusCode().equalsIgnoreCase("201")) {
                    // Any earlier no-car dialog is cancelled so only one is ever on screen.
                    if (noCarNotificationDialog != null) {
                        noCarNotificationDialog.cancel();
                    }
                    visibleBookingView();
                    setPassengerMarker();
                    resetAllViews();
                    noCarNotificationDialog = new NoCarNotificationDialog(activity);
                    noCarNotificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    noCarNotificationDialog.show();
                } else {
                    callDriverLocationApi();
                }
                ApplicationController.CURRENT_TOUR_ID = "";
                appPreferenceManager.setTourId("");
                cancelRequestingDialogAndApi();
            }
        }
    }
    // Route drawing is chained: download, then parse, then draw. Each onPostExecute runs on the
    // main thread, and a failed download returns "" instead of null.
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // This is null when parsing failed, including when the download returned "", and
            // drawOngoingTripPath receives it as is.
            polylineResult = result;
            drawOngoingTripPath();
        }
    }
    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            Gson gson = new Gson();
            Logger.debug("jsonresponse" + json);
            double duration = 0.0;
            try {
                DistanceResponseModel result = gson.fromJson(json, DistanceResponseModel.class);
                // ZERO_RESULTS and INVALID_REQUEST at the top level mean there is no usable route,
                // so the ETA label keeps its previous text.
                if (!result.getStatus().equalsIgnoreCase("ZERO_RESULTS") && !result.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    if (result.getRows().get(0).getElements().get(0).getStatus() != null && !result.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        for (int i = 0; i < result.getRows().get(0).getElements().size(); i++) {
                            // Distance Matrix durations are in seconds and only the last element's
                            // value is kept; 150 s gives 2.5, shown as "2 mins away" after the int
                            // cast.
                            duration = result.getRows().get(0).getElements().get(i).getDuration().getValue() / 60.0;
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }

                    // An ETA under one minute, including 0.0 when no element was read, still shows
                    // "1 min away". Exactly 1.0 uses the singular "min" and anything above it uses
                    // "mins".
                    if (duration >= 1.0) {
                        if (duration <= 1.0) {
                            txtETA.setText((int) duration + " " + getString(R.string.min) + " " + getString(R.string.away));
                        } else {
                            txtETA.setText((int) duration + " " + getString(R.string.mins) + " " + getString(R.string.away));
                        }
                    } else {
                        txtETA.setText(getString(R.string.one) + " " + getString(R.string.min) + " " + getString(R.string.away));
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }
        }
    }

    private class PassengerCreditApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            CreditModel creditModel = new Gson().fromJson(json, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(json);
                // Both the raw response and the balance formatted to two places are stored.
                appPreferenceManager.setCreditBalance("" + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
                if (activity instanceof PassengerMenuActivity) {
                    activity.updateCredit();
                }
            }
        }
    }
}
