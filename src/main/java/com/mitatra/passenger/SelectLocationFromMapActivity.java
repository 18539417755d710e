/*
 * Lets the passenger pick a pickup or destination point by moving the map under a fixed pin, then
 * returns the chosen coordinates and address to the calling activity. Intent extras set the mode
 * and the starting point. Once the map is ready and fine-location permission is held, setup runs
 * once, guarded by isMapSetUp, and then the listeners are attached. When the camera centre drifts
 * more than 50 metres from the last recorded point, that point is updated and an address is looked
 * up, first with the device Geocoder on a worker thread and otherwise through a reverse-geocode
 * request. Confirming sends the point to a server validation call, and a reply with no message
 * leads to sendResult, which returns the result and finishes. A helper overlay view takes touches,
 * so that multi-finger gestures drive a custom pinch zoom while single-finger touches pass through
 * to the map.
 */
package com.mitatra.passenger;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.googleplacemodels.GeoCodeModel;
import com.mitatra.model.LocationInputModel;
import com.mitatra.model.LocationServiceModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.permissions.PermissionDialog;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.GPSTracker;
import com.mitatra.utils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Implements the permission callback so that fine-location requests, whether issued from map setup
 * or from either location button, all report back to onRequestPermissionsResult.
 */
public class SelectLocationFromMapActivity extends AbstractFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Holds this instance for the inner listener classes and worker-thread runnables. It is
     * assigned in onCreate, before any of them can run.
     */
    private SelectLocationFromMapActivity activity;
    private PermissionUtil permissionUtil;
    /**
     * Request code passed to checkSelfPermission and matched in onRequestPermissionsResult. It is
     * also the key that permissionUtil.getPermissionName maps to the permission string.
     */
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;

    private ImageView imgUserMapIcon, imgLocationIcon, imgCurrentLocation;
    private Button btnLocation;
    private ImageButton ibtnClearTextField;
    private TextView txtAddLocation;
    /**
     * Chooses destination or pickup mode. This drives the header text, the pin images, the
     * starting camera point, the same-place check and which validation endpoint is called.
     */
    private boolean isDestination;
    /**
     * A value of 0 means "not supplied": every starting-point check compares these against 0.
     */
    private double pickUpLatitude;
    private double pickUpLongitude;
    /**
     * Boxed, so that null means not yet known. latitude/longitude are the values returned by
     * sendResult. currentLatitude/currentLongitude are the reference point for the 50 m camera
     * threshold and the coordinates sent for validation.
     */
    private Double latitude, longitude, currentLatitude, currentLongitude;

    private double destinationLatitude;
    private double destinationLongitude;
    /**
     * Last resolved address. It starts empty, so Confirm refuses until some lookup has filled it
     * in.
     */
    private String selectedPlace = "";
    /**
     * Compared with selectedPlace in validatePickUp; while it is null, that comparison is skipped.
     */
    private String pickUpPlace;

    /**
     * Gate checked by callReverseGeoLocationApi. It is set true in onCreate and again before each
     * current-location request.
     */
    private boolean isAddressLoaded = false;
    /**
     * Together with cameraChangedCount, this makes the second camera-change event act as the
     * one-time initial settle. After that event it stays false.
     */
    private boolean firstTime = true;
    //To ignore first two camera changed event
    private int cameraChangedCount = 0;
    /**
     * Stops onResume from opening another permission dialog on every resume while one is already
     * up. It is cleared only when Allow is tapped.
     */
    private boolean isDialogShowing = false;
    /**
     * Set at the end of map setup, so setLocationPermission's repeated calls from onResume do not
     * rebuild the screen or re-attach listeners.
     */
    private boolean isMapSetUp = false;
    private GoogleMap pickLocationMap;
    private PermissionDialog permissionDialog;

    private SupportMapFragment mapFragment;

    /**
     * Returned in the result intent. Both are reset whenever the camera moves past the 50 m
     * threshold, so a moved point is never reported as a favourite.
     */
    private String favLocationId = "";
    boolean isFromFavorite = false;
    /**
     * Applied on every programmatic camera jump, so each jump resets the zoom to 16 whatever the
     * user had pinched to.
     */
    private float zoomLevel = 16;
    /**
     * Filled as a side effect of getGeoAddress, from the first Geocoder result, and returned as
     * DISPLAY_NAME.
     */
    private String displayName = "";
    /**
     * Overlay whose touch listener decides whether a touch goes to the pinch detector or to the
     * map view.
     */
    private View helperView;
    private ScaleGestureDetector gestureDetector;
    /**
     * Count of pointers currently down, kept by ViewTouchListener from the action codes.
     */
    private int fingers = 0;
    /**
     * -1 marks that no baseline span has been recorded yet for the current pinch.
     */
    private float lastSpan = -1;

    /**
     * Event time of the last applied zoom step, used to space steps at least 50 ms apart.
     */
    private long lastZoomTime = 0;
    /**
     * Created with the activity on the main thread, so posted runnables run there.
     * disableScrolling removes everything queued on it.
     */
    private Handler handler = new Handler();

    // Load the main layout for the current screen.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location_from_map);
        activity = this;
        permissionUtil = new PermissionUtil();
        // Extras are read before initUI requests the map, so the mode and starting points are
        // already set when onMapReady reads them.
        getExtras();
        // Allows the first reverse-geocode requests made during map setup and the initial camera
        // settle.
        isAddressLoaded = true;
        initUI();
        setHeaderTypeface();
        setStatusBar();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * used to Getting data from previous activity
     */
    private void getExtras() {
        // Missing extras default to false and 0. Downstream, 0 means "not set", so a coordinate of
        // exactly 0 cannot be told apart from one that was not supplied.
        isDestination = getIntent().getBooleanExtra("IS_DESTINATION", false);
        pickUpLatitude = getIntent().getDoubleExtra("pickup_latitude", 0);
        pickUpLongitude = getIntent().getDoubleExtra("pickup_longitude", 0);
        destinationLatitude = getIntent().getDoubleExtra("DESTINATION_LATITUDE", 0);
        destinationLongitude = getIntent().getDoubleExtra("DESTINATION_LONGITUDE", 0);
    }

    @Override
    public void initUI() {
        // Runs the base setup first. ibtnLocation, ibtnLeft, txtNotificationCount and txtHeader
        // are inherited fields and are not looked up here.
        super.initUI();
        ibtnLocation.setVisibility(View.GONE);
        btnLocation = (Button) findViewById(R.id.btn_booknow);
        ibtnLeft.setImageResource(R.drawable.selector_back);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_destination);
        // The callback arrives later on the main thread. Until then pickLocationMap is null, which
        // is why setLocationPermission and setMarkerAtLocation check it.
        mapFragment.getMapAsync(new GoogleMapSetup());

        txtAddLocation = (TextView) findViewById(R.id.txt_add_destination);
        ibtnClearTextField = (ImageButton) findViewById(R.id.ibtn_clear_text_field);
        imgUserMapIcon = (ImageView) findViewById(R.id.img_user_map_icon);
        imgLocationIcon = (ImageView) findViewById(R.id.img_location_icon);
        imgCurrentLocation = (ImageView) findViewById(R.id.img_current_location);
        helperView = findViewById(R.id.helper_view);
        txtNotificationCount.setVisibility(View.GONE);
        btnLocation.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Centres the map on the device. It prefers the map's own my-location fix and falls back to
     * GPSTracker; either way it records the point as both latitude and currentLatitude, moves the
     * camera and requests an address. An exception thrown before the flag is set falls through to
     * the GPSTracker path; one thrown after it does not.
     */
    private void setGoogleMapLocation() {
        boolean isGoogleLocationFound = false;
        try {
            if (pickLocationMap != null && pickLocationMap.getMyLocation() != null) {
                Location location = pickLocationMap.getMyLocation();
                if (location != null) {
                    isGoogleLocationFound = true;
                    currentLatitude = latitude = location.getLatitude();
                    currentLongitude = longitude = location.getLongitude();
                    setMarkerAtLocation(currentLatitude, currentLongitude);
                    callReverseGeoLocationApi(currentLatitude, currentLongitude);
                }
            }
        } catch (Exception e) {

        }
        // Reached when the map had no fix or its path failed before setting the flag.
        if (!isGoogleLocationFound) {
            Location location = new GPSTracker(activity).getLocation();
            if (location != null) {
                double defaultLat = location.getLatitude();
                double defaultLng = location.getLongitude();
                try {
                    currentLatitude = latitude = defaultLat;
                    currentLongitude = longitude = defaultLng;
                    setMarkerAtLocation(defaultLat, defaultLng);
                    callReverseGeoLocationApi(defaultLat, defaultLng);
                } catch (Exception e) {

                }

            } else {
                // Neither source gave a position. The stored coordinates and the camera stay as
                // they were.
                Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * in this method we are loading all the listeners setListeners are use to set listeners on views to do work on clicking of the view.
     */
    private void setListeners() {


        // Needs a non-null pickLocationMap, so it is called only from map setup, which runs once.
        pickLocationMap.setOnMyLocationButtonClickListener(new GoogleMapMyLocationButtonClickListener());
        pickLocationMap.setOnCameraChangeListener(new CameraChangedListener());
        btnLocation.setOnClickListener(new ConfirmLocationOnClickListener());
        ibtnClearTextField.setOnClickListener(new ClearTextFieldOnClickListener());
        ibtnLeft.setOnClickListener(new BackButtonOnClickListener());
        // All touches on the overlay are routed by ViewTouchListener, either to the pinch detector
        // or to the map view.
        helperView.setOnTouchListener(new ViewTouchListener());
        imgCurrentLocation.setOnClickListener(new CurrentLocationButtonClickListener());
    }

    /**
     * set maker at the location
     *
     * @param latitude  double latitude
     * @param longitude double longitude
     */
    private void setMarkerAtLocation(Double latitude, Double longitude) {

        LatLng destLatLng = new LatLng(latitude, longitude);
        if (latitude != null && longitude != null) {

            if (pickLocationMap != null)
                pickLocationMap.clear();

            hideKeyboard(txtAddLocation);
            if (imgUserMapIcon != null) {
                // Clearing the field keeps a stale address from showing while the lookup for the
                // new point is pending.
                txtAddLocation.setText("");
                imgUserMapIcon.setVisibility(View.VISIBLE);
            }
            CameraPosition cameraPosition = new CameraPosition.Builder().target(destLatLng).zoom(zoomLevel).bearing(0).build();
            // moveCamera fires the camera-change listener. If the new centre is over 50 m from
            // currentLatitude/currentLongitude, that listener records it and starts an address
            // lookup.
            pickLocationMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * call reverse geo coded api using ApiCallAsyncTask
     * to getting location name(in place string) of given latitude and longitude
     *
     * @param latitude  double latitude
     * @param longitude double longitude
     */
    private void callReverseGeoLocationApi(Double latitude, Double longitude) {
        // Skipped while isAddressLoaded is false.
        if (isAddressLoaded) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getReverseGeoCodeFromMapApi(activity, latitude, longitude, new ReverseGeoCodeApiCallResult());
            // Runs without a progress indicator, unlike the two validation calls below, which keep
            // the task's default.
            apiCallAsyncTask.setProgressBarVisible(false);
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
        // extras.
        finish();
        hideKeyboard(txtAddLocation);
    }

    /**
     * it is called when we click on next button from the activity
     */
    private void sendResult() {
        // Used when the camera never crossed the threshold and no location button was used. Only
        // latitude is tested; longitude is copied along with it.
        if (latitude == null) {
            latitude = currentLatitude;
            longitude = currentLongitude;
        }
        Intent i = new Intent();
        i.putExtra("IS_DESTINATION", isDestination);
        i.putExtra("ADDRESS", selectedPlace);
        i.putExtra("latitude", latitude);
        i.putExtra("longitude", longitude);
        i.putExtra("IS_FROM_FAVORITE", isFromFavorite);
        i.putExtra("DISPLAY_NAME", displayName);
        i.putExtra("FAVOURITE_LOCATION_ID", favLocationId);
        setResult(RESULT_OK, i);
        // The address and coordinates are saved under the pickup preference keys in both modes.
        if (!TextUtils.isEmpty(selectedPlace)) {
            appPreferenceManager.setPickUpAddress(selectedPlace);
        }
        // Null and 0 are both treated as "no value" and leave the saved preference unchanged.
        if (latitude != null && latitude != 0)
            appPreferenceManager.setPickUpLatitudeFareCalculator("" + latitude);
        if (longitude != null && longitude != 0)
            appPreferenceManager.setPickUpLongitudeFareCalculator("" + longitude);
        finish();
    }

    /**
     * @param message        the message of alert dialog
     * @param isForceDismiss determine that the alert dialog dismiss or not when touches outside
     *                       the alert dialog area
     */
    private void showDialog(String message, String action, final boolean isForceDismiss) {
        // DialogDelegate does nothing, so the dialog is informational only. isForceDismiss sets
        // whether it can be cancelled without pressing OK.
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isForceDismiss);
    }

    /**
     * Called on a worker thread, because Geocoder.getFromLocation blocks. It returns the first
     * result's address lines joined by ", ", or the unknown_location string. It also writes
     * displayName, off the UI thread.
     */
    private String getGeoAddress(double latitude, double longitude) {
        String temp = activity.getResources().getString(R.string.unknown_location);
        if (activity != null) {
            List<Address> addresses;
            // Locale.US fixes the language and format of the returned address text.
            Geocoder geocoder = new Geocoder(activity, Locale.US);
            try {
                // Asks for at most one result; only index 0 is used below.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);

                if (addresses != null && addresses.size() > 0) {
                    displayName = getDisplayName(addresses);
                    Address address = addresses.get(0);
                    if (address != null) {
                        String strReturnedAddress = "";
                        // Example: lines "A" and "B" give "A, B". When there are no lines,
                        // getMaxAddressLineIndex returns -1, the result is an empty string, and
                        // the caller then falls back to the server lookup.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            strReturnedAddress += address.getAddressLine(i);
                            if (i < address.getMaxAddressLineIndex())
                                strReturnedAddress += ", ";
                        }
                        temp = strReturnedAddress;
                    } else {
                        temp = activity.getResources().getString(R.string.unknown_location);
                    }
                }
            } catch (IOException e) {
                Logger.debug(e.getMessage());
                temp = activity.getResources().getString(R.string.unknown_location);

            }
        }
        return temp;
    }

    private void setAutoTextAndClearFocus(String place) {
        txtAddLocation.setText(place);
        // Clearing focus and hiding the cursor keeps a programmatic fill from looking like the
        // user is still editing.
        txtAddLocation.clearFocus();//Not take focus for Auto complete text view
        txtAddLocation.setCursorVisible(false);
    }


    /**
     * Used only in destination mode. It refuses a destination equal to the pickup, either by exact
     * coordinate equality (12.5/77.6 against 12.5/77.6 fails; 12.5/77.60001 passes) or by
     * identical place text. On refusal it shows the same-place dialog and returns false.
     */
    private boolean validatePickUp() {
        boolean isValidPickUp = true;
        if ((currentLatitude != null && currentLongitude != null && pickUpLatitude == currentLatitude && pickUpLongitude == currentLongitude) || (pickUpPlace != null && pickUpPlace.equals(selectedPlace))) {

            showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
            isValidPickUp = false;
        }
        return isValidPickUp;
    }

    /**
     * The reply goes to ValidatePickupLocationApiCallResult, which alone decides whether
     * sendResult runs.
     */
    private void callValidatePickupLocationApi(LocationInputModel locationInputModel) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.validatePickupApiTask(activity, locationInputModel, new ValidatePickupLocationApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * The reply goes to ValidateDestinationLocationApiCallResult, which alone decides whether
     * sendResult runs.
     */
    private void callValidateDestinationLocationApi(LocationInputModel locationInputModel) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.validateDestinationApiTask(activity, locationInputModel, new ValidateDestinationLocationApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /*
     * when click on button to focus current location
     */
    private void focusToCurrentLocation(Double currentLatitude, Double currentLongitude) {
        LatLng destLatLng = new LatLng(currentLatitude, currentLongitude);
        if (currentLatitude != null && currentLongitude != null) {

            if (pickLocationMap != null)
                pickLocationMap.clear();

            hideKeyboard(txtAddLocation);

            CameraPosition cameraPosition = new CameraPosition.Builder().target(destLatLng).zoom(zoomLevel).bearing(0).build();
            pickLocationMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Moves a child view of the map fragment, found by fixed numeric view ids, to the top of its
     * parent. The top margin is the address field's height plus 120 px, and the right and bottom
     * margins are 30 px. If the first lookup returns null, nothing changes.
     */
    private void alignMyLocation(View mapView) {
        if (mapView != null) {
            if (mapView.findViewById(Integer.parseInt("1")) != null) { // Id of google map fragment's layout
                // Get the button view
                View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                // The cast requires the found view's parent to be a RelativeLayout, because the
                // rule set below is a RelativeLayout rule.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // position at the top, below the address field
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.setMargins(0, CommonUtils.getTextViewHeight(txtAddLocation) + 120, 30, 30);
            }
        }
    }

    // Handle the result of the location permission request.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Granted: the deferred map setup runs. Denied but a rationale is still allowed: it asks
        // again at once. Denied with "never ask again": it offers the settings dialog. An empty
        // grantResults array, as with an interrupted request, does nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setLocationPermission();

                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[0])) {

                        permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                        // user has denied for ever
                        showPermissionDialog(activity.getResources().getString(R.string.location_permission));

                    }
                }
                break;
            }
        }
    }

    /**
     * Show Dialog for Permission
     *
     * @param permissionMessage - String
     */
    private void showPermissionDialog(String permissionMessage) {
        // A new dialog is built on each call. isDialogShowing is then raised so that onResume does
        // not open another.
        permissionDialog = new PermissionDialog(activity, permissionMessage, new AllowClickListener(), new CancelClickListener());
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
            isDialogShowing = true;
        }
    }

    /**
     * Take user to settings for permission
     */
    private void goToSettings() {
        // Opens this app's details page in system settings. The flags keep that page out of the
        // back stack and recents; when the user returns, onResume checks the permission again.
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        // Below API 23 the permission is granted at install time, so setup goes ahead directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                // shouldShowRequestPermissionRationale is also false before the permission was
                // ever requested, so this branch covers a first launch as well as "never ask
                // again".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION))) {
                    if (!isDialogShowing)
                        showPermissionDialog(activity.getResources().getString(R.string.location_permission));
                }
            } else {
                setLocationPermission();
            }
        } else {
            setLocationPermission();
        }
        super.onResume();
    }

    /**
     * Repeats the mode setup from onMapReady and does nothing until the map is ready. It runs on
     * every resume while the permission is held, but the map setup and listeners are applied only
     * once.
     */
    private void setLocationPermission() {
        if (pickLocationMap != null && !isMapSetUp) {
            pickLocationMap.setMyLocationEnabled(true);
            // Shadows the field of the same name with a fresh lookup of the same fragment.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_destination);
            View mapView = mapFragment.getView();
            alignMyLocation(mapView);
            if (isDestination) {
                txtHeader.setText(getResources().getString(R.string.your_destination));
                btnLocation.setText(getResources().getString(R.string.select_location));
                txtAddLocation.setHint(getResources().getString(R.string.select_destination_location));
                imgUserMapIcon.setVisibility(View.GONE);
                // Unlike onMapReady, this path does not read GPS first, so the device-position
                // fallback works only if currentLatitude was already set.
                imgUserMapIcon.setImageResource(R.drawable.destination_pin);
                imgLocationIcon.setImageResource(R.drawable.shape_bullet_destination);

                // When we select a destination location marker should be pointed to last destination or pickup location
                if (destinationLatitude != 0 && destinationLongitude != 0) {
                    // point to destinationLocation marker if destination already set
                    setMarkerAtLocation(destinationLatitude, destinationLongitude);
                } else if (pickUpLatitude != 0 && pickUpLongitude != 0) {
                    // point to pickupLocation marker if pickUp location is already set and destination is NOT set
                    setMarkerAtLocation(pickUpLatitude, pickUpLongitude);
                } else if (currentLatitude != null && currentLongitude != null && currentLatitude != 0 && currentLongitude != 0) {
                    // point to current device location marker if no pickup or destination location is set
                    setMarkerAtLocation(currentLatitude, currentLongitude);
                }

            } else {
                txtHeader.setText(getResources().getString(R.string.your_pickup));
                btnLocation.setText(getResources().getString(R.string.select_location));
                txtAddLocation.setHint(getResources().getString(R.string.select_pick_up_location));
                imgLocationIcon.setImageResource(R.drawable.shape_bullet_pickup);
                imgUserMapIcon.setImageResource(R.drawable.user_pin);

                // The device position is refreshed before choosing the start point, so a fresh fix
                // is preferred over any earlier value.
                Location location = new GPSTracker(activity).getLocation();
                if (location != null) { // Update device curent location
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                }
                // When we select a pickUP location markers should point to last selected pickup or current device location
                if (pickUpLatitude != 0 && pickUpLongitude != 0) {
                    // When a pickup location is already set in this case a user comes to change a location
                    setMarkerAtLocation(pickUpLatitude, pickUpLongitude);
                } else if (currentLatitude != null && currentLongitude != null && currentLatitude != 0 && currentLongitude != 0) {
                    // point to current device location marker if no pickUp location is set
                    setMarkerAtLocation(currentLatitude, currentLongitude);
                }
                // In pickup mode the address is looked up for the stored pickup when the marker
                // was placed on it, else for the device position.
                if (pickUpLatitude != 0 && pickUpLongitude != 0)
                    callReverseGeoLocationApi(pickUpLatitude, pickUpLongitude);
                else
                    callReverseGeoLocationApi(currentLatitude, currentLongitude);
            }

            // Listeners are attached only after the start point is chosen, so the jump above is
            // seen by no camera listener; from here on, camera changes are handled by
            // CameraChangedListener.
            setListeners();
            isMapSetUp = true;
        }
    }

    /**
     * Returns the first non-empty value among feature name, premises and locality of the first
     * address, or "" if none is set. The caller must pass a non-empty list.
     */
    private String getDisplayName(List<Address> addresses) {
        String temp = "";
        Address address = addresses.get(0);
        if (address != null) {
            if (!TextUtils.isEmpty(address.getFeatureName())) {
                temp = address.getFeatureName();
            } else if (!TextUtils.isEmpty(address.getPremises())) {
                temp = address.getPremises();
            } else if (!TextUtils.isEmpty(address.getLocality())) {
                temp = address.getLocality();
            }
        }
        return temp;
    }

    /**
     * Handles the server reverse-geocode reply. It shows the first formatted address and stores it
     * as selectedPlace, or shows the unknown text when nothing was parsed.
     */
    private class ReverseGeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String response) {
            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(response);
            // On an unparsable reply the field shows the unknown text, and selectedPlace keeps its
            // earlier value.
            if (geoCodeModel == null) {
                setAutoTextAndClearFocus(activity.getResources().getString(R.string.unknown_location));
            } else {

                // Seeds selectedPlace with the field's current text. That value survives when the
                // result list is empty, even though the field then shows the unknown text.
                selectedPlace = txtAddLocation.getText().toString();
                if (geoCodeModel.getResultGeoCodeList() != null && geoCodeModel.getResultGeoCodeList().size() > 0) {
                    selectedPlace = geoCodeModel.getResultGeoCodeList().get(0).getFormattedAddress();

                    setAutoTextAndClearFocus(selectedPlace);
                    txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
                } else {
                    setAutoTextAndClearFocus(activity.getResources().getString(R.string.unknown_location));
                    txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
                }
            }
        }
    }

    private class ValidatePickupLocationApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * A null reply is ignored. An HTML page gives a generic toast. A parsed reply with a
         * non-empty message shows that message and keeps the screen open. Anything else, including
         * a null model, returns the result and closes.
         */
        public void apiCallResult(String response) {
            if (response == null) {
                return;
            }
            if (response.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(response);
                responseParser.setToShowErrorDialog(true);
                if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase(""))
                    displayToastMessage(locationServiceModel.getMessage());
                else {
                    sendResult();
                    hideKeyboard(txtAddLocation);
                }
            }
        }
    }

    private class ValidateDestinationLocationApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * Same decision as the pickup handler, but the null check wraps the whole body instead of
         * returning early.
         */
        public void apiCallResult(String response) {
            if (response != null) {
                if (response.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    LocationServiceModel locationServiceModel = responseParser
                            .getLocationServiceResponseModel(response);
                    responseParser.setToShowErrorDialog(true);
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase(""))
                        displayToastMessage(locationServiceModel.getMessage());
                    else {
                        sendResult();
                        hideKeyboard(txtAddLocation);
                    }
                }
            }
        }
    }

    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same as back: no result is set.
            finish();
            hideKeyboard(txtAddLocation);
        }
    }

    private class ConfirmLocationOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The place must be non-empty and must not equal the unknown_location string, compared
            // case-insensitively and after trimming.
            if (!selectedPlace.equalsIgnoreCase("") && !selectedPlace.trim().equalsIgnoreCase(getString(R.string.unknown_location))) {
                // Destination mode must also pass validatePickUp; pickup mode skips it.
                if (!isDestination || validatePickUp()) {
                    final LocationInputModel locationInputModel = new LocationInputModel();
                    if (isDestination) {
                        // The stored pickup is sent as the source and the latest recorded camera
                        // point as the destination.
                        locationInputModel.setsLatitude(pickUpLatitude);
                        locationInputModel.setsLongitude(pickUpLongitude);
                        locationInputModel.setdLatitude(currentLatitude);
                        locationInputModel.setdLongitude(currentLongitude);
                        callValidateDestinationLocationApi(locationInputModel);
                    } else {
                        // A GPS read is tried only when both coordinates are still null. If GPS
                        // also fails, the nulls are passed on.
                        if (currentLatitude == null && currentLongitude == null) {
                            Location location = new GPSTracker(activity).getLocation();
                            if (location != null) {
                                currentLatitude = location.getLatitude();
                                currentLongitude = location.getLongitude();
                            }
                        }
                        locationInputModel.setsLatitude(currentLatitude);
                        locationInputModel.setsLongitude(currentLongitude);
                        callValidatePickupLocationApi(locationInputModel);
                    }

                }
            } else {
                // Non-cancellable prompt, because isForceDismiss is false.
                if (isDestination)
                    showDialog(activity.getResources().getString(R.string.please_select_destination_location), "", false);
                else
                    showDialog(activity.getResources().getString(R.string.please_select_pickup_location), "", false);
            }
        }
    }

    private class ClearTextFieldOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the visible text is cleared. selectedPlace keeps the last address, so Confirm
            // still uses it.
            txtAddLocation.setText("");
            txtAddLocation.requestFocus();
            txtAddLocation.setCursorVisible(true);
            txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
        }
    }

    /**
     * Empty callback for CommonInfoDialog; pressing OK only closes the dialog.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {
        }
    }

    /**
     * The second camera event while firstTime is true treats the current centre as the starting
     * point and looks up its address once. From then on, any event whose centre is over 50 m from
     * currentLatitude/currentLongitude records that centre and starts an address lookup. Example:
     * a 30 m drag changes nothing, and a further drag to 60 m from the reference triggers.
     */
    private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            cameraChangedCount++;
            // Runs once. setMarkerAtLocation here jumps to the centre and clears the field, and
            // the lookup fills it again.
            if (cameraChangedCount == 2 && firstTime) {
                LatLng center = pickLocationMap.getCameraPosition().target;
                setMarkerAtLocation(center.latitude, center.longitude);
                callReverseGeoLocationApi(center.latitude, center.longitude);
                firstTime = false;
            }
            if (currentLatitude != null && currentLongitude != null && !firstTime) {
                LatLng center = pickLocationMap.getCameraPosition().target;
                // The provider strings only label the objects; distanceTo uses just the
                // coordinates.
                Location location = new Location("locationA");
                location.setLatitude(currentLatitude);
                location.setLongitude(currentLongitude);
                Location location2 = new Location("locationB");
                location2.setLatitude(center.latitude);
                location2.setLongitude(center.longitude);
                // distanceTo returns metres. Small drags leave the reference point where it was,
                // so the 50 m is measured from the last recorded point, not from the previous
                // event.
                if (location.distanceTo(location2) > 50) {

                    // Updating both pairs makes this centre the new reference and the value that
                    // sendResult will return.
                    currentLatitude = latitude = center.latitude;
                    currentLongitude = longitude = center.longitude;
                    isFromFavorite = false;
                    favLocationId = "";

                    //detecting camera change and marker movements and getting address
                    try {
                        // Captured so that a reply can be checked on delivery against the point it
                        // was made for.
                        final double requestLatitude = center.latitude;
                        final double requestLongitude = center.longitude;
                        // A separate thread is started for each qualifying move, because Geocoder
                        // blocks. Replies may therefore arrive out of order.
                        Thread mythread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // only an address found replaces the one the server's answer may already have set
                                final String address = getGeoAddress(requestLatitude, requestLongitude);

                                //to change list item data after getting address
                                if (!TextUtils.isEmpty(address) && !address.trim().equalsIgnoreCase(activity.getString(R.string.unknown_location))) {

                                    // Logs the coordinates whose address was found.
                                    Log.i("qwert", "passed to geo address" + String.valueOf(requestLatitude) + " " + String.valueOf(requestLongitude));

                                    if (activity != null) {
                                        activity
                                                .runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // an address for a point the map has since left is dropped
                                                        if (latitude == requestLatitude && longitude == requestLongitude) {
                                                            // selectedPlace is what Confirm checks and what
                                                            // sendResult returns.
                                                            selectedPlace = address;
                                                            if (txtAddLocation != null) {
                                                                setAutoTextAndClearFocus(selectedPlace);
                                                            }
                                                        }
                                                    }
                                                });
                                    }

                                } else {

                                    /*
                                     * to call reverse geocode api
                                     * success or failure will be handled by
                                     * ReverseGeoCodeApiCallResult
                                     */

                                    if (activity != null) {
                                        activity
                                                .runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Uses the fields as they are when this runs, so if
                                                        // the map moved on meanwhile, the newer point is
                                                        // looked up. It also needs isAddressLoaded to be
                                                        // true.
                                                        callReverseGeoLocationApi(latitude, longitude);
                                                    }
                                                });
                                    }
                                }
                            }
                        });
                        mythread.start();

                    } catch (Exception e) {
                    }


                }

            }
        }
    }

    /**
     * Asks for the permission if it is missing. Otherwise it re-enables address lookups and
     * centres on the device.
     */
    private class CurrentLocationButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);

                } else {
                    isAddressLoaded = true;
                    setGoogleMapLocation();
                }
            } else {
                isAddressLoaded = true;
                setGoogleMapLocation();
            }

        }
    }

    /**
     * Counts pointers from the masked action codes. With more than one finger down, map gestures
     * are turned off and events go to the scale detector; otherwise gestures are turned back on
     * after 50 ms and events go to the map's view. Example: DOWN makes 1, POINTER_DOWN makes 2
     * (pinch), POINTER_UP makes 1 (map again), and UP makes 0.
     */
    public class ViewTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // The mask strips the pointer index from the action, so a second finger's down event
            // matches ACTION_POINTER_DOWN.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    fingers = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    fingers++;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    fingers--;
                    break;
                case MotionEvent.ACTION_UP:
                    fingers = 0;
                    break;
            }

            if (fingers > 1) {
                disableScrolling();
                return gestureDetector.onTouchEvent(motionEvent);
            } else {
                enableScrolling();
                // The map view's own answer is returned, so the overlay consumes only what the map
                // consumes.
                return mapFragment.getView().dispatchTouchEvent(motionEvent);
            }
        }
    }

    /**
     * Turns pinch span changes into zoom steps. The first onScale call of a pinch records a
     * baseline. Later calls at least 50 ms apart zoom by the span ratio and reset the baseline.
     * Calls in between are skipped without touching the baseline, so their change builds up into
     * the next step.
     */
    private class MapScaleGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (lastSpan == -1) {
                lastSpan = detector.getCurrentSpan();
            } else if (detector.getEventTime() - lastZoomTime >= 50) {
                lastZoomTime = detector.getEventTime();
                // Each step is animated over 50 ms, matching the minimum gap between steps.
                pickLocationMap.animateCamera(CameraUpdateFactory.zoomBy(getZoomValue(detector.getCurrentSpan(), lastSpan)), 50, null);
                lastSpan = detector.getCurrentSpan();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Resetting to -1 makes the first onScale of each new pinch only record a baseline.
            lastSpan = -1;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            lastSpan = -1;
        }
    }

    /**
     * Converts a span ratio to zoom levels: log base 1.55 of v/lastSpan. Example: 310/200 = 1.55
     * gives +1, 200/310 gives -1, and equal spans give 0.
     */
    private float getZoomValue(float v, float lastSpan) {
        double value = Math.log(v / lastSpan) / Math.log(1.55);
        return (float) value;
    }

    /**
     * Schedules the re-enable only if gestures are currently off. The 50 ms delay lets
     * disableScrolling cancel it when a second finger comes back quickly.
     */
    private void enableScrolling() {
        if (pickLocationMap != null && !pickLocationMap.getUiSettings().isScrollGesturesEnabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pickLocationMap.getUiSettings().setAllGesturesEnabled(true);
                }
            }, 50);
        }
    }

    private void disableScrolling() {
        // Drops any pending re-enable, so that it cannot turn gestures back on in the middle of a
        // pinch.
        handler.removeCallbacksAndMessages(null);
        if (pickLocationMap != null && pickLocationMap.getUiSettings().isScrollGesturesEnabled()) {
            pickLocationMap.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    private class AllowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clears the flag so that the dialog can appear again on resume if the permission is
            // still missing after returning from settings.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                isDialogShowing = false;
                goToSettings();
            }
        }
    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                // Cancelling closes this activity and the ones below it in the task with the same
                // affinity; the screen cannot run without location.
                finishAffinity();
            }
        }
    }

    /**
     * Returning true consumes the click, so the map makes no default camera move while the
     * permission is being requested. Returning false lets the map also run its default move to the
     * device position.
     */
    private class GoogleMapMyLocationButtonClickListener implements GoogleMap.OnMyLocationButtonClickListener {
        @Override
        public boolean onMyLocationButtonClick() {
            boolean result = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                    result = true;
                } else {
                    isAddressLoaded = true;
                    setGoogleMapLocation();
                    result = false;
                }

            } else {
                isAddressLoaded = true;
                setGoogleMapLocation();
                result = false;
            }
            return result;
        }
    }

    /*
     * Setting up the google Map
     */
    private class GoogleMapSetup implements OnMapReadyCallback {
        /**
         * Stores the map and creates the pinch detector. If the permission is missing on API 23
         * and above, it requests it and returns, leaving isMapSetUp false so that
         * setLocationPermission completes setup after the grant. Unlike that path, it hides the
         * map's my-location button in both modes and makes no direct address request. The first
         * address comes from the camera listener's initial settle.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            pickLocationMap = googleMap;
            // Created before the permission check, so it exists whichever path later attaches
            // ViewTouchListener.
            gestureDetector = new ScaleGestureDetector(activity, new MapScaleGestureDetector());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                    return;
                } else {
                    pickLocationMap.setMyLocationEnabled(true);
                }
            } else {
                pickLocationMap.setMyLocationEnabled(true);
            }

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_destination);
            View mapView = mapFragment.getView();
            alignMyLocation(mapView);

            if (isDestination) {
                txtHeader.setText(getResources().getString(R.string.your_destination));
                ibtnLocation.setVisibility(View.GONE);
                btnLocation.setText(getResources().getString(R.string.select_location));
                txtAddLocation.setHint(getResources().getString(R.string.select_destination_location));
                imgUserMapIcon.setVisibility(View.GONE);
                imgUserMapIcon.setImageResource(R.drawable.destination_pin);
                imgLocationIcon.setImageResource(R.drawable.shape_bullet_destination);

                // Refreshes the device position in destination mode too, so the third fallback has
                // a value.
                Location location = new GPSTracker(activity).getLocation();
                if (location != null) { // Update device current location
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                }
                // When we select a destination location marker should be pointed to last destination or pickup location
                if (destinationLatitude != 0 && destinationLongitude != 0) {
                    // point to destinationLocation marker if destination already set
                    setMarkerAtLocation(destinationLatitude, destinationLongitude);
                } else if (pickUpLatitude != 0 && pickUpLongitude != 0) {
                    // point to pickUpLocation marker if pickUp location is already set and destination is NOT set
                    setMarkerAtLocation(pickUpLatitude, pickUpLongitude);
                } else if (currentLatitude != null && currentLongitude != null && currentLatitude != 0 && currentLongitude != 0) {
                    // point to current device location marker if no pickup or destination location is set
                    setMarkerAtLocation(currentLatitude, currentLongitude);
                }

                txtAddLocation.setText("");
                imgCurrentLocation.setVisibility(View.INVISIBLE);
                // The map's own button is off, so device centring in pickup mode goes through
                // imgCurrentLocation.
                pickLocationMap.getUiSettings().setMyLocationButtonEnabled(false);

            } else {
                pickLocationMap.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.VISIBLE);
                txtHeader.setText(getResources().getString(R.string.your_pickup));
                btnLocation.setText(getResources().getString(R.string.select_location));
                txtAddLocation.setHint(getResources().getString(R.string.select_pick_up_location));
                imgLocationIcon.setImageResource(R.drawable.shape_bullet_pickup);
                imgUserMapIcon.setImageResource(R.drawable.user_pin);

                Location location = new GPSTracker(activity).getLocation();
                if (location != null) { // Update device current location
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                }
                // When we select a pickUp location markers should point to last selected pickup or current device location
                if (pickUpLatitude != 0 && pickUpLongitude != 0) {
                    // When a pickup location is already set in this case a user comes to change a location
                    setMarkerAtLocation(pickUpLatitude, pickUpLongitude);
                } else if (currentLatitude != null && currentLongitude != null && currentLatitude != 0 && currentLongitude != 0) {
                    // point to current device location marker if no pickUp location is set
                    setMarkerAtLocation(currentLatitude, currentLongitude);
                }

                // The field stays empty until the initial camera settle triggers the first address
                // lookup.
                txtAddLocation.setText("");
            }
            // Attached after the first camera jump, so the camera listener starts counting from
            // the events that follow.
            setListeners();
            isMapSetUp = true;
        }
    }
}
