package com.mitatra.fragment.driver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.dialogs.NotificationDialogCancelJob;
import com.mitatra.dialogs.NotificationDialogNewJob;
import com.mitatra.driver.CashCollectActivity;
import com.mitatra.driver.JobHistoryInvoiceActivity;
import com.mitatra.fragment.TwilioCallFragment;
import com.mitatra.location.LocationTracker;
import com.mitatra.model.EndTripInputModel;
import com.mitatra.model.EndTripProcessModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.TwilioTokenModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.twilio.TwilioManager;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;
import com.twilio.client.Twilio;

/**
 * The driver's main screen: the duty switch and the current tour on the map with the passenger's
 * details. The trip is stepped through its buttons (accept, arrived, start, end, and reject,
 * cancel or passenger unavailable), each through its server call, and the screen follows the tour
 * status in the answer. The passenger can be called by phone or in the app (Twilio). With no
 * current tour it shows the "no current job" message.
 */
public class CurrentJobsFragment extends AbstractFragment {

    private static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;
    private static final int PERMISSION_REQUEST_CALL = 108;
    private static final int PERMISSION_REQUEST_AUDIO_RECORD = 124;
    // Tags the confirmation dialogs report back to DialogCommunicationDelegate
    private static final String CANCEL_TRIP = "CANCEL_TRIP";
    private static final String PASSENGER_UNAVAILABLE = "PASSENGER_UNAVAILABLE";

    // Set by DriverMenuActivity: reload the current job on the next setLocationPermissionDriver
    public boolean isFirstTimeCurrentJobCall = true;
    // Set by DriverMenuActivity when tourDetailModel came with a new-job message
    public boolean isFromNewJob;
    public TourDetailModel tourDetailModel;

    private Activity activity;
    private GoogleMap googleMap;
    private PermissionUtil permissionUtil;
    private TwilioManager twilioManager;
    private TwilioCallFragment twilioCallFragment;
    // The call log the server opened with the call's token; the call's details go back under it
    private String twilioCallLogId;
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    private NewJobBroadcastReceiver newJobBroadcastReceiver;
    private CancelJobBroadcastReceiver cancelJobBroadcastReceiver;
    private DutyCheckedChangeListener dutyCheckedChangeListener;

    private Switch swDuty;
    private TextView txtNoCurrentJob, txtPassengerName, txtTripStatus, txtPickupAddress, txtDestinationAddress;
    private LinearLayout llJobDetails;
    private SimpleDraweeView imgPassenger;
    private Button btnCallPassenger, btnAppCallPassenger, btnTripAction, btnTripSecondary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        permissionUtil = new PermissionUtil();
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        View view = inflater.inflate(R.layout.fragment_current_jobs, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        super.initUI(view);
        txtHeader.setText(activity.getResources().getString(R.string.menu_current_job));
        setHeaderTypeface();

        swDuty = (Switch) view.findViewById(R.id.sw_duty);
        txtNoCurrentJob = (TextView) view.findViewById(R.id.txt_no_current_job);
        llJobDetails = (LinearLayout) view.findViewById(R.id.ll_current_job_details);
        imgPassenger = (SimpleDraweeView) view.findViewById(R.id.img_passenger);
        txtPassengerName = (TextView) view.findViewById(R.id.txt_passenger_name);
        txtTripStatus = (TextView) view.findViewById(R.id.txt_trip_status);
        txtPickupAddress = (TextView) view.findViewById(R.id.txt_pickup_address);
        txtDestinationAddress = (TextView) view.findViewById(R.id.txt_destination_address);
        btnCallPassenger = (Button) view.findViewById(R.id.btn_call_passenger);
        btnAppCallPassenger = (Button) view.findViewById(R.id.btn_app_call_passenger);
        btnTripAction = (Button) view.findViewById(R.id.btn_trip_action);
        btnTripSecondary = (Button) view.findViewById(R.id.btn_trip_secondary);

        // The switch shows the duty status saved at login or by the last change here
        swDuty.setChecked(appPreferenceManager.getDriverOnDutyStatus());
        dutyCheckedChangeListener = new DutyCheckedChangeListener();
        swDuty.setOnCheckedChangeListener(dutyCheckedChangeListener);
        btnCallPassenger.setOnClickListener(new CallPassengerOnClickListener());
        btnAppCallPassenger.setOnClickListener(new AppCallPassengerOnClickListener());
        btnTripAction.setOnClickListener(new TripActionOnClickListener());
        btnTripSecondary.setOnClickListener(new TripSecondaryOnClickListener());

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_current_job);
        mapFragment.getMapAsync(new GoogleMapSetup());

        // A tour handed over before the view existed is shown now; the map follows when ready
        if (tourDetailModel != null) {
            showJobDetails();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastReceivers();
    }

    @Override
    public void onPause() {
        unregisterBroadcastReceivers();
        super.onPause();
    }

    /**
     * Turns on the map's own-location layer once location may be used, or asks for it. When a
     * reload is due, the tour of a new-job message is shown, else the current job is asked for.
     */
    public void setLocationPermissionDriver() {
        if (activity == null || !isAdded()) {
            return;
        }
        if (!askedForPermission(PERMISSION_REQUEST_ACCESS_FINE_LOCATION) && googleMap != null) {
            googleMap.setMyLocationEnabled(true);
        }
        if (isFirstTimeCurrentJobCall) {
            isFirstTimeCurrentJobCall = false;
            if (isFromNewJob && tourDetailModel != null) {
                showMapInfoWindow(tourDetailModel, true);
            } else {
                callCurrentJobApi();
            }
            isFromNewJob = false;
        }
    }

    /**
     * Shows the tour on the map and in the details panel, or the "no current job" state when it is
     * not under way. A new-job message that carried no tour asks the server for the current job.
     */
    public void showMapInfoWindow(TourDetailModel tourDetailModel, boolean isNewJob) {
        if (tourDetailModel == null && isNewJob) {
            callCurrentJobApi();
            return;
        }
        this.tourDetailModel = tourDetailModel;
        showJobDetails();
        showTourOnMap();
    }

    /**
     * Shows the passenger's photo (a path on the app's server), or the default picture.
     */
    public void loadPassengerImage(String photoUrl) {
        if (imgPassenger == null) {
            return;
        }
        if (!TextUtils.isEmpty(photoUrl)) {
            ImageUtils.setPlaceHolderFresco(imgPassenger);
            imgPassenger.setImageURI(ImageUtils.setImageUriNetworkUrl(AbstractApiModel.SERVER_BASE_IP
                    + AbstractApiModel.SERVER_BASE_PROJECT_NAME + photoUrl));
        } else {
            imgPassenger.setImageResource(R.drawable.img_profile_pic);
        }
    }

    /**
     * Dials the passenger's number; DriverMenuActivity calls this again once the call permission
     * is granted.
     */
    public void callPassengerNumber() {
        if (activity == null || !isCurrentTour(tourDetailModel)) {
            return;
        }
        if (TextUtils.isEmpty(tourDetailModel.getPhone())) {
            displayToastMessage(activity.getResources().getString(R.string.current_job_passenger_number_unavailable));
            return;
        }
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + tourDetailModel.getPhone()));
        activity.startActivity(callIntent);
    }

    /**
     * Called once the Twilio client library is ready (by DriverMenuActivity after the microphone
     * permission is granted, or by the in-app call button): the voice-call manager is made and a
     * call token for the current tour is asked for, which places the call.
     */
    public void initializeTwilio() {
        if (activity == null || !isAdded() || !isCurrentTour(tourDetailModel)) {
            return;
        }
        if (twilioManager == null) {
            twilioManager = new TwilioManager(activity);
            Logger.debug("Twilio manager ready for the current job");
        }
        ApiCallAsyncTask task = AsyncTaskForRequest.getTwilioTokenApiTask(activity, tourDetailModel.getTourId(),
                tourDetailModel.getPassengerId(), new TwilioTokenApiCallResult());
        task.execute(task);
    }

    /**
     * Places the in-app call with the token: the call screen shows the passenger and the device
     * connects the driver's number to the passenger's.
     */
    private void startTwilioCall(TwilioTokenModel twilioTokenModel) {
        twilioCallLogId = twilioTokenModel.getTwilioCallLogId();
        twilioManager.createCallDevice(twilioTokenModel.getToken());
        twilioCallFragment = new TwilioCallFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", txtPassengerName.getText().toString());
        twilioCallFragment.setArguments(bundle);
        twilioCallFragment.setButtonClickListener(new TwilioScreenButtonClickListener());
        twilioCallFragment.show(getChildFragmentManager(), "TWILIO_CALL");
        twilioManager.requestAudioFocus(activity);
        String driverNumber = appPreferenceManager.getPhoneCode() + appPreferenceManager.getMobile();
        twilioManager.connectTwilio(driverNumber, tourDetailModel.getPhone(), new TwilioCallStatusListener());
    }

    private void closeTwilioCallScreen() {
        if (twilioCallFragment != null && twilioCallFragment.isAdded()) {
            twilioCallFragment.dismissAllowingStateLoss();
        }
        twilioCallFragment = null;
    }

    /**
     * A tour is current from the offer until it ends: these statuses have a next step here.
     */
    private boolean isCurrentTour(TourDetailModel model) {
        if (model == null || TextUtils.isEmpty(model.getTourId()) || model.getStatus() == null) {
            return false;
        }
        String status = model.getStatus();
        return isNewTour(status) || status.equalsIgnoreCase("accepted")
                || status.equalsIgnoreCase("arrived & waiting") || isStartedTour(status);
    }

    private boolean isNewTour(String status) {
        return status.equalsIgnoreCase("assigned") || status.equalsIgnoreCase("new")
                || status.equalsIgnoreCase("pending");
    }

    private boolean isStartedTour(String status) {
        return status.equalsIgnoreCase("started") || status.equalsIgnoreCase("inprogress");
    }

    /**
     * Fills the details panel and the two trip buttons from the tour's status. The stored tour id
     * follows the tour shown.
     */
    private void showJobDetails() {
        if (txtPassengerName == null) {
            return;
        }
        if (!isCurrentTour(tourDetailModel)) {
            tourDetailModel = null;
            appPreferenceManager.setTourId("");
            llJobDetails.setVisibility(View.GONE);
            txtNoCurrentJob.setVisibility(View.VISIBLE);
            return;
        }
        appPreferenceManager.setTourId(tourDetailModel.getTourId());
        txtNoCurrentJob.setVisibility(View.GONE);
        llJobDetails.setVisibility(View.VISIBLE);

        String name = tourDetailModel.getFirstName() == null ? "" : tourDetailModel.getFirstName();
        if (!TextUtils.isEmpty(tourDetailModel.getLastName())) {
            name = name + " " + tourDetailModel.getLastName();
        }
        txtPassengerName.setText(name);
        txtPickupAddress.setText(tourDetailModel.getSourceAddress());
        // A destination of 0,0 means the passenger gave none
        if (tourDetailModel.getDestinationLatitude() != 0 && tourDetailModel.getDestinationLongitude() != 0) {
            txtDestinationAddress.setText(tourDetailModel.getDestinationAddress());
        } else {
            txtDestinationAddress.setText(activity.getResources().getString(R.string.not_defined));
        }
        loadPassengerImage(tourDetailModel.getPhotoUrl());

        // Status label, next step and the other choice at this step
        String status = tourDetailModel.getStatus();
        btnTripSecondary.setVisibility(View.VISIBLE);
        if (isNewTour(status)) {
            txtTripStatus.setText(R.string.current_job_new_request);
            btnTripAction.setText(R.string.accept);
            btnTripSecondary.setText(R.string.label_reject);
        } else if (status.equalsIgnoreCase("accepted")) {
            txtTripStatus.setText(R.string.driver_accept_trip_txt);
            btnTripAction.setText(R.string.current_job_arrived);
            btnTripSecondary.setText(R.string.label_cancel_trip);
        } else if (status.equalsIgnoreCase("arrived & waiting")) {
            txtTripStatus.setText(R.string.driver_status__arrived_and_waiting);
            btnTripAction.setText(R.string.current_job_start_trip);
            btnTripSecondary.setText(R.string.current_job_passenger_unavailable);
        } else {
            txtTripStatus.setText(R.string.trip_progress);
            btnTripAction.setText(R.string.current_job_end_trip);
            btnTripSecondary.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the pickup and destination pins on the map and centres it on the pickup, or on the
     * destination once the trip has started.
     */
    private void showTourOnMap() {
        if (googleMap == null) {
            return;
        }
        googleMap.clear();
        if (!isCurrentTour(tourDetailModel)) {
            return;
        }
        LatLng pickup = new LatLng(tourDetailModel.getSourceLatitude(), tourDetailModel.getSourceLongitude());
        LatLng target = pickup;
        googleMap.addMarker(new MarkerOptions().position(pickup)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
        if (tourDetailModel.getDestinationLatitude() != 0 && tourDetailModel.getDestinationLongitude() != 0) {
            LatLng destination = new LatLng(tourDetailModel.getDestinationLatitude(), tourDetailModel.getDestinationLongitude());
            googleMap.addMarker(new MarkerOptions().position(destination)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_pin)));
            if (isStartedTour(tourDetailModel.getStatus())) {
                target = destination;
            }
        }
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(target)
                .zoom(15)
                .bearing(0)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void callCurrentJobApi() {
        if (activity == null) {
            return;
        }
        ApiCallAsyncTask task = AsyncTaskForRequest.getCurrentJobAsyncTask(getActivity(), new CurrentJobApiCallResult());
        task.execute(task);
    }

    /**
     * The end point is the driver's last valid fix, else the last fix of any kind; none is sent
     * when no fix is known.
     */
    private void callEndTripApi() {
        EndTripInputModel endTripInputModel = new EndTripInputModel();
        endTripInputModel.setTourId(tourDetailModel.getTourId());
        if (ApplicationController.VALID_LAST_LAT != null && ApplicationController.VALID_LAST_LNG != null) {
            endTripInputModel.setLatitude(ApplicationController.VALID_LAST_LAT);
            endTripInputModel.setLongitude(ApplicationController.VALID_LAST_LNG);
        } else if (ApplicationController.LATITUTE != null && ApplicationController.LONGITUTE != null) {
            endTripInputModel.setLatitude(ApplicationController.LATITUTE);
            endTripInputModel.setLongitude(ApplicationController.LONGITUTE);
        }
        ApiCallAsyncTask task = AsyncTaskForRequest.getTripEndApiCallAsyncTask(endTripInputModel, activity,
                new EndTripApiCallResult(tourDetailModel));
        task.execute(task);
    }

    /**
     * After the trip ends: cash still owed goes to the cash screen (which goes on to the invoice),
     * otherwise straight to the invoice. Both take the trip extras the invoice reads.
     */
    private void goToTripEndScreen(TourDetailModel endedTour, String endTripJson, EndTripProcessModel endTripProcessModel) {
        Bundle bundle = new Bundle();
        bundle.putString("tourId", endedTour.getTourId());
        bundle.putString("userTourId", endedTour.getUserTourId());
        bundle.putString("tripDateTime", endedTour.getDateTime());
        bundle.putString("trip_status", "ended");
        bundle.putString("PASSENGER_FIRST_NAME", endedTour.getFirstName());
        bundle.putString("PASSENGER_LAST_NAME", endedTour.getLastName());
        bundle.putDouble("S_LAT", endedTour.getSourceLatitude());
        bundle.putDouble("S_LNG", endedTour.getSourceLongitude());
        bundle.putDouble("D_LAT", endedTour.getDestinationLatitude());
        bundle.putDouble("D_LNG", endedTour.getDestinationLongitude());
        if (endTripProcessModel.getAmountToCollect() > 0) {
            bundle.putString("END_TRIP_JSON", endTripJson);
            goToActivity(activity, CashCollectActivity.class, bundle);
        } else {
            bundle.putBoolean("CARD", true);
            goToActivity(activity, JobHistoryInvoiceActivity.class, bundle);
        }
    }

    /**
     * The switch's listener is taken off while it is set back, so that no second call goes out.
     */
    private void setDutySwitch(boolean isOnDuty) {
        swDuty.setOnCheckedChangeListener(null);
        swDuty.setChecked(isOnDuty);
        swDuty.setOnCheckedChangeListener(dutyCheckedChangeListener);
    }

    private void registerBroadcastReceivers() {
        // onResume can be called again by the menu activity, so each receiver is registered once
        if (activity != null && newJobBroadcastReceiver == null) {
            newJobBroadcastReceiver = new NewJobBroadcastReceiver();
            activity.registerReceiver(newJobBroadcastReceiver, new IntentFilter(AppConstants.NEW_JOB_BROADCAST));
            cancelJobBroadcastReceiver = new CancelJobBroadcastReceiver();
            activity.registerReceiver(cancelJobBroadcastReceiver, new IntentFilter(AppConstants.CANCEL_JOB_BROADCAST));
        }
    }

    private void unregisterBroadcastReceivers() {
        if (activity != null && newJobBroadcastReceiver != null) {
            activity.unregisterReceiver(newJobBroadcastReceiver);
            activity.unregisterReceiver(cancelJobBroadcastReceiver);
            newJobBroadcastReceiver = null;
            cancelJobBroadcastReceiver = null;
        }
    }

    /**
     * Receives the confirmed choices of the CommonMessageDialogs opened here.
     */
    public class DialogCommunicationDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {
            if (!isCurrentTour(tourDetailModel)) {
                return;
            }
            if (message.equalsIgnoreCase(CANCEL_TRIP)) {
                ApiCallAsyncTask task = AsyncTaskForRequest.getDriverCancelTripApiAsyncTask(activity,
                        tourDetailModel.getTourId(), new TripCancelApiCallResult(tourDetailModel.getTourId()));
                task.execute(task);
            } else if (message.equalsIgnoreCase(PASSENGER_UNAVAILABLE)) {
                ApiCallAsyncTask task = AsyncTaskForRequest.getpassengerUnavailableApiTask(tourDetailModel.getTourId(),
                        activity, new TripCancelApiCallResult(tourDetailModel.getTourId()));
                task.execute(task);
            }
        }
    }

    private class GoogleMapSetup implements OnMapReadyCallback {
        @Override
        public void onMapReady(GoogleMap map) {
            googleMap = map;
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            showTourOnMap();
            // Location layer, and the first load of the current job
            setLocationPermissionDriver();
        }
    }

    /** Asks for the permission of the request code when it is not granted; whether it was asked for. */
    private boolean askedForPermission(int requestCode) {
        String permissionName = permissionUtil.getPermissionName(requestCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, permissionName) != PackageManager.PERMISSION_GRANTED) {
            permissionUtil.checkSelfPermission(activity, permissionName, requestCode);
            return true;
        }
        return false;
    }

    private class DutyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ApiCallAsyncTask task = AsyncTaskForRequest.getDriverDutyStatusAysncTask(activity, isChecked,
                    new DutyStatusApiCallResult(isChecked));
            task.execute(task);
        }
    }

    private class CallPassengerOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without the call permission it is asked for; DriverMenuActivity dials once granted
            if (!askedForPermission(PERMISSION_REQUEST_CALL)) {
                callPassengerNumber();
            }
        }
    }

    /**
     * The in-app call needs the microphone; without it the permission is asked for and
     * DriverMenuActivity starts the call once it is granted.
     */
    private class AppCallPassengerOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!askedForPermission(PERMISSION_REQUEST_AUDIO_RECORD)) {
                Twilio.initialize(activity, new TwilioInitListener());
            }
        }
    }

    private class TwilioInitListener implements Twilio.InitListener {
        @Override
        public void onInitialized() {
            initializeTwilio();
        }

        @Override
        public void onError(Exception e) {
            Logger.debug("Twilio initializing failed: " + e.getMessage());
            displayToastMessage(getString(R.string.current_job_app_call_failed));
        }
    }

    /**
     * The call's token: the call is placed.
     */
    private class TwilioTokenApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (!isAdded()) {
                return;
            }
            responseParser.setToShowErrorDialog(true);
            if (responseParser.getSuccessModel(result) != null) {
                TwilioTokenModel twilioTokenModel = new Gson().fromJson(result, TwilioTokenModel.class);
                if (!TextUtils.isEmpty(twilioTokenModel.getToken())) {
                    startTwilioCall(twilioTokenModel);
                }
            }
        }
    }

    /**
     * The call screen's end and speaker buttons.
     */
    private class TwilioScreenButtonClickListener implements TwilioCallFragment.TwilioScreenButtonClickListener {
        @Override
        public void onCallEndButtonClickListener() {
            twilioManager.disconnectTwilio();
        }

        @Override
        public void onSpeakerClickListener(boolean isSpeakerOn) {
            twilioManager.speakerStatus(isSpeakerOn);
        }
    }

    /**
     * The call's progress: connected starts the timer; once it ends the screen closes and the
     * call's details go to the call log.
     */
    private class TwilioCallStatusListener implements TwilioManager.TwilioCallStatusListener {
        @Override
        public void onCallConnecting() {
            if (twilioCallFragment != null) {
                twilioCallFragment.toggleChronometerValue(true);
            }
        }

        @Override
        public void onCallDisconnectedListener(String callSid, String sourceNumber, String targetNumber) {
            closeTwilioCallScreen();
            if (!TextUtils.isEmpty(callSid) && activity != null) {
                ApiCallAsyncTask task = AsyncTaskForRequest.sendTwilioCallStatusApiTask(activity, callSid, twilioCallLogId,
                        new TwilioCallStatusApiCallResult());
                task.execute(task);
            }
        }

        @Override
        public void onConnectionFailed() {
            closeTwilioCallScreen();
            if (isAdded()) {
                displayToastMessage(getString(R.string.current_job_app_call_failed));
            }
        }
    }

    private class TwilioCallStatusApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.debug("Twilio call log answer " + result);
        }
    }

    /**
     * The next step of the trip: accept, arrived, start or end.
     */
    private class TripActionOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isCurrentTour(tourDetailModel)) {
                return;
            }
            String status = tourDetailModel.getStatus();
            String tourId = tourDetailModel.getTourId();
            ApiCallAsyncTask task;
            if (isNewTour(status)) {
                task = AsyncTaskForRequest.getDriverAcceptTripApiAsyncTask(activity, tourId, new TripStatusApiCallResult(tourId));
            } else if (status.equalsIgnoreCase("accepted")) {
                task = AsyncTaskForRequest.getDriverWaitingTripApiAsyncTask(activity, tourId, new TripStatusApiCallResult(tourId));
            } else if (status.equalsIgnoreCase("arrived & waiting")) {
                task = AsyncTaskForRequest.getDriverStartTripApiAsyncTask(activity, tourId, new TripStatusApiCallResult(tourId));
            } else {
                callEndTripApi();
                return;
            }
            task.execute(task);
        }
    }

    /**
     * Reject or cancel before the pickup, passenger unavailable while waiting; each asks first.
     */
    private class TripSecondaryOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isCurrentTour(tourDetailModel)) {
                return;
            }
            boolean isWaiting = tourDetailModel.getStatus().equalsIgnoreCase("arrived & waiting");
            CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity,
                    activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes),
                    activity.getResources().getString(isWaiting ? R.string.current_job_passenger_unavailable_msg : R.string.trip_cancel_msg),
                    isWaiting ? PASSENGER_UNAVAILABLE : CANCEL_TRIP, dialogCommunicationDelegate);
            commonMessageDialog.show();
        }
    }

    private class CurrentJobApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (!isAdded()) {
                return;
            }
            // No tour, or one that is over, shows the "no current job" state
            showMapInfoWindow(responseParser.getCurrentJobModel(result), false);
        }
    }

    /**
     * Answer of accept, arrived and start: the tour with its new status.
     */
    private class TripStatusApiCallResult implements ApiCallAsyncTaskDelegate {
        private String tourId;

        public TripStatusApiCallResult(String tourId) {
            this.tourId = tourId;
        }

        @Override
        public void apiCallResult(String result) {
            if (!isAdded()) {
                return;
            }
            responseParser.setToShowErrorDialog(true);
            TourDetailModel answer = responseParser.getCurrentJobModel(result);
            if (answer != null && answer.getStatus() != null && tourDetailModel != null
                    && tourId.equals(tourDetailModel.getTourId())) {
                tourDetailModel.setStatus(answer.getStatus());
                showMapInfoWindow(tourDetailModel, false);
            }
        }
    }

    /**
     * Answer of cancel and passenger unavailable: on SUCCESS the tour is dropped and its message
     * shown.
     */
    private class TripCancelApiCallResult implements ApiCallAsyncTaskDelegate {
        private String tourId;

        public TripCancelApiCallResult(String tourId) {
            this.tourId = tourId;
        }

        @Override
        public void apiCallResult(String result) {
            if (!isAdded()) {
                return;
            }
            responseParser.setToShowErrorDialog(true);
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && messageModel.getType() != null
                    && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                TourDetailModel.deleteJobDetail(tourId);
                showMapInfoWindow(null, false);
                responseParser.showSuccessMsg(result);
            }
        }
    }

    /**
     * Answer of end trip: the amounts of the trip's invoice (amountToCollect and the rest that the
     * cash screen reads).
     */
    private class EndTripApiCallResult implements ApiCallAsyncTaskDelegate {
        private TourDetailModel endedTour;

        public EndTripApiCallResult(TourDetailModel endedTour) {
            this.endedTour = endedTour;
        }

        @Override
        public void apiCallResult(String result) {
            if (!isAdded()) {
                return;
            }
            responseParser.setToShowErrorDialog(true);
            if (responseParser.getSuccessModel(result) != null) {
                EndTripProcessModel endTripProcessModel = new Gson().fromJson(result, EndTripProcessModel.class);
                showMapInfoWindow(null, false);
                goToTripEndScreen(endedTour, result, endTripProcessModel);
            }
        }
    }

    /**
     * On SUCCESS the duty status is saved and location tracking follows it; otherwise the switch
     * goes back.
     */
    private class DutyStatusApiCallResult implements ApiCallAsyncTaskDelegate {
        private boolean isOnDuty;

        public DutyStatusApiCallResult(boolean isOnDuty) {
            this.isOnDuty = isOnDuty;
        }

        @Override
        public void apiCallResult(String result) {
            if (!isAdded()) {
                return;
            }
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && messageModel.getType() != null
                    && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                appPreferenceManager.setDriverOnDutyStatus(isOnDuty);
                Intent intent = new Intent(activity.getApplicationContext(), LocationTracker.class);
                if (isOnDuty) {
                    activity.startService(intent);
                    displayToastMessage(AppConstants.DRIVER_ONLINE);
                } else {
                    activity.stopService(intent);
                    displayToastMessage(AppConstants.DRIVER_OFFLINE);
                }
            } else {
                setDutySwitch(!isOnDuty);
            }
        }
    }

    /**
     * A new job offered while this screen shows: the new-job dialog opens, and its OK hands the
     * tour to DriverMenuActivity.
     */
    private class NewJobBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity != null && !activity.isFinishing()) {
                new NotificationDialogNewJob(activity, intent.getStringExtra("TOUR_MODEL")).show();
            }
        }
    }

    /**
     * The passenger cancelled: the current job is asked for again and the cancel dialog opens.
     */
    private class CancelJobBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity != null && !activity.isFinishing()) {
                callCurrentJobApi();
                new NotificationDialogCancelJob(activity).show();
            }
        }
    }
}
