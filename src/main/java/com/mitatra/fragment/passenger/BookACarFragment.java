/*
 * Runs a passenger booking screen on a Google map. Camera moves, the location picker and the
 * vehicle buttons set pickup and destination coordinates, and each change re-queries nearby cars
 * through showNearbyCars, which acts only when a one-shot permit has been granted. A ride button
 * bundles the choices for a confirm screen. A request-success broadcast then starts a 10-second
 * status poll and a 190-second expiry check. Trip JSON from the driver-location API and from its
 * rebroadcast both reach handleTripStatusResponse, which switches between booking mode and a
 * current-booking mode that draws the car pin and a cached Directions route.
 */
package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.adapter.AddressAutoCompleteAdapter;
import com.mitatra.adapter.RentalCarTypeListAdapter;
import com.mitatra.adapter.RentalFareListAdapter;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.delegate.CommunicationInterfaceBoth;
import com.mitatra.dialogs.AddUpdateLocationDialog;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.dialogs.DriverOnRouteNotificationDialog;
import com.mitatra.dialogs.EmergencyCallDialog;
import com.mitatra.dialogs.FareCalculatorDialog;
import com.mitatra.dialogs.NoCarNotificationDialog;
import com.mitatra.dialogs.RentalPackageInfoDialog;
import com.mitatra.dialogs.TwoButtonActionDialog;
import com.mitatra.googleplacemodels.GeoCodeModel;
import com.mitatra.googleplacemodels.PredictionModel;
import com.mitatra.model.AddLocationModel;
import com.mitatra.model.AddLocationResponseModel;
import com.mitatra.model.BookingStatusResponseModel;
import com.mitatra.model.ChargesModel;
import com.mitatra.model.ContactModel;
import com.mitatra.model.CreditModel;
import com.mitatra.model.DriverLocationModel;
import com.mitatra.model.EmergencyModel;
import com.mitatra.model.ExpireResponseModel;
import com.mitatra.model.FavouriteLocationModel;
import com.mitatra.model.LocationServiceModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.NearbyCarResponseModel;
import com.mitatra.model.NearbyCarsModel;
import com.mitatra.model.RentalFareDetailsListResponseModel;
import com.mitatra.model.RentalFareDetailsModel;
import com.mitatra.model.RentalFareListResponseModel;
import com.mitatra.model.RentalFareModel;
import com.mitatra.model.TrackMeModel;
import com.mitatra.model.UserModel;
import com.mitatra.models.DistanceResponseModel;
import com.mitatra.models.ElementModel;
import com.mitatra.models.RowsModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.operator.OperatorConfirmBookingActivity;
import com.mitatra.passenger.ConfirmBookingActivity;
import com.mitatra.passenger.ConfirmLaterBookingActivity;
import com.mitatra.passenger.ConfirmLaterRentalBookingActivity;
import com.mitatra.passenger.ConfirmRentalBookingActivity;
import com.mitatra.passenger.LocationListActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.passenger.SelectLocationActivity;
import com.mitatra.permissions.PermissionDialog;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.socket.SocketHelper;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DateUtils;
import com.mitatra.utils.DeviceUtils;
import com.mitatra.utils.DirectionsJSONParser;
import com.mitatra.utils.GPSTracker;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Passenger booking screen: picks pickup and destination on the map or by text, picks a vehicle
 * type, opens the confirm screen, then polls the booking status until a driver accepts or none is
 * found.
 *
 * Passenger screen for choosing pickup and destination on a map, picking a vehicle type, and
 * drawing trip routes from the Directions web service.
 *
 * Hosts the rental booking flow: pick a vehicle type, then a package, then a car type, then book
 * now or later.
 *
 * InflateParams is suppressed because layouts here are inflated with a null parent, so layout
 * attributes on their root views are not applied.
 *
 * ClickableViewAccessibility is suppressed because the touch listeners here consume events without
 * calling performClick.
 *
 * InflateParams covers inflating the info window with a null parent. ClickableViewAccessibility
 * covers the map overlay touch listener.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements AppConstants, OnMapReadyCallback {

    // Request code for the call-phone permission. It is used both when dialing the driver and
    // before the emergency contact list is shown.
    public static final int PERMISSION_REQUEST_CALL = 108;
    // Request code for fine location. Several places in this class pass the literal 113 to
    // PermissionUtil instead, which is the same value, so both must change together.
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;

    // Trip id taken from the last driver-location model in handleTripStatusResponse.
    // TwoButtonDialog passes it to the cancel API, and getRentalFarePackageDetailsApiCall makes no
    // request while it is empty.
    public String tourId;
    private PassengerMenuActivity activity;
    // Gate for callReverseGeoLocationApi: while it is false, no pickup address is looked up.
    // onMapReady, setLocationPermission, setPassengerMarker, the drag listener and both location
    // buttons set it to true, and no code in this class sets it back to false.
    private boolean isAddressLoaded = false;
    private GoogleMap mapBookCar;
    private MapView mapView;
    private GoogleApiClient mGoogleApiClient;
    private Marker passengerMarker;
    private Marker pickupActiveTripMarker;
    private Marker carActiveTripMarker;
    private RelativeLayout rltLayoutCarLayout, rltLayoutCarLayoutOutstation, rltLayoutPackage, rltLayoutTaxi;
    private RadioButton rbCarType1, rbCarType2, rbCarType3, rbCarType4, rbCarType5;
    private HorizontalScrollView scrollViewLayoutTaxiTypes;

    public ImageButton ibtnVehicle1, ibtnVehicle2, ibtnVehicle3, ibtnVehicle4, ibtnVehicle5, ibtnVehicle6;
    private ImageButton ibtnVehicle7;

    // Last known passenger position. handlePickupCameraChange overwrites it with the map center
    // once the center moves more than 100 m from it.
    private Double currentLatitude, currentLongitude;
    // Candidate pickup position. It changes as soon as the map center or a picked place changes,
    // but it is copied into pickupLatitude/Longitude only when an address for it is written by
    // setAutoTextAndClearFocus. The camera worker also compares its own copy against it to drop
    // stale geocoding results.
    private Double newLatitude,newLongitude;

    // Destination coordinates use 0.0, not null, to mean no destination: resetAddressText,
    // resetAllViews and the clear button store 0.0, and every booking check rejects it. The fields
    // start as null, so handleDestinationCameraChange relies on one of those resets having run
    // first.
    private Double destinationLatitude, destinationLongitude, pickupLatitude, pickupLongitude;
    // Snapshot of the passenger position taken by LocationBroadcastReceiver and sent as
    // currentLatitude/currentLongitude in every booking bundle. Until the first broadcast arrives
    // it is null, and the bundle then carries the text "null".
    private Double currentLatForDestScreen, currentLngForDestScreen ;
    // One-shot route flags. The first accepted, started or waiting update downloads the route, and
    // later updates only redraw the cached polylineResult. resetLiveDrawPathFlags clears both
    // flags so that the next update downloads again.
    private boolean isTripAcceptedPathDrawn = false;
    private boolean isTripWaitingPathDrawn = false;
    // Separate handlers for the expiry check, the 30-second car search and the 60-second location
    // upload, so each loop can be removed without touching the others.
    private Handler mTripExpireHandler, mSeacrhNearByCarsHandler, mLocationUpdateHandler;
    // Markers of nearby cars from the last search. clearCarPins removes them and empties the list,
    // and each initView call replaces the list with a new empty one.
    private ArrayList<Marker> carMarkerList;
    private Polyline livePolyline;
    // Selected vehicle type as a string from "1" to "7". It starts as "1" in onCreateView and must
    // never be null, because setVehicleCarText trims it. handleTripStatusResponse also overwrites
    // it with the active trip's car type.
    private String carId;
    // Kept so that a status request triggered by a published message can cancel the request still
    // running.
    private ApiCallAsyncTask requestStatusApiCallAsyncTask;
    private ApiCallAsyncTask apiCallAsyncTaskGetNearbyCars, apiCallAsyncTaskPlaceSearch;
    private String destinationPlace, pickupPlace;
    private String placeToSearch;
    private String favouriteDestId;
    // Created by RequestSuccessBroadcastReceiver. Each tick calls the status API, and
    // cancelRequestProgressTimer stops it.
    private RequestProgressCountDownTimer requestProgressCountDownTimer;
    private Handler ETAHandler;
    // Status of the active trip as last read from the driver-location model; null means there is
    // no trip. It selects the booking or current-booking view and the text of marker info windows.
    private String tripStatus;
    public ProgressDialog requestingProgressDialog;
    // Driver and car details shown on the current-booking card. API results replace it whole, trip
    // broadcasts fill it field by field, and visibleBookingView resets it to an empty model.
    private BookingStatusResponseModel bookingStatusResponseModel;
    private RequestSuccessBroadcastReceiver requestSuccessBroadcastReceiver;
    private IntentFilter requestProcessIntentFilter;
    private FocusOnCarCountDownTimer focusOnCarCountDownTimer;

    // True from each re-centering until a nearby-cars result arrives. While it is true and no car
    // pins exist, the passenger info window shows the searching text.
    private boolean isSearching = true;
    private boolean isRunningTrip = false;
    // True while a trip is active. showNearbyCars, setAutoTextAndClearFocus, the camera listener
    // and the location broadcast all stop early while it is set.
    private boolean isCurrentBooking;
    // When true, each driver update moves the camera onto the car pin. FocusOnCarCountDownTimer
    // sets it back to true when it finishes.
    private boolean focusOnCar = true;
    private TextView txtDestinationHighlight, txtPickupHighlight,txtCarTypeHeader,txtCarTypeHeaderOutstation;
    private LinearLayout lnOverlay;
    // One-shot permit for showNearbyCars. Callers set it to true just before the call, and
    // showNearbyCars clears it after issuing a request, so repeated calls without a new permit do
    // nothing.
    private boolean canContinueSearching = false;
    private Marker destinationMarker;
    private PermissionUtil permissionUtil;
    private PermissionDialog permissionDialog;
    private ImageView imgEmergency, imgDestPin, imgPassengerIcon;
    private ImageView imgTelecallerSupportCall;

    private TextView txtInfoWindow;
    private List<List<HashMap<String, String>>> polylineResult;
    // Touch-down point of the overlay pinch. It also serves as the pivot passed to zoom.
    private PointF start = new PointF();
    private float oldDist;
    private PointF oldDistPoint;
    private int defaultImageWidth;
    private ScaleGestureDetector gestureDetector;

    // True while the camera is moved by code, for a picked place or a vehicle switch, so that
    // CameraChangedListener skips geocoding that move. A task posted 1000 ms later clears it.
    private boolean isGooglePlaceWidget = false;
    // Set when the status API reports accepted, and cleared when the first arrived & waiting
    // broadcast shows its dialog, so that the arrival dialog appears once per trip.
    private boolean flagWaiting = false;
    private Button btnNext;
    private CommonMessageDialog commonMessageDialog;
    private TwoButtonActionDialog twoButtonActionDialog;
    private NumberFormat formatter;
    private Button btnRideLaterOutstation, btnRideNowOutstation,btnCancelTrip, btnRideLater,btnCallDriver;
    private TextView txtSurgePrice, txtCarName, txtCarNo, txtCarColor, txtDriverName,txtNoServiceAvailable,
            txtOutstationBooking,txtCarDetails, txtTripIdValue, txtETA, txtETAHead;
    private SimpleDraweeView imgDriver;
    private ArrayList<PredictionModel> predictionList;
    private AddressAutoCompleteAdapter mAdapter;
    // Makes the first address found by handlePickupCameraChange update only pickupPlace, without
    // writing it into the pickup field.
    private boolean firstTime = true;
    private boolean isZooming = false;
    // Zoom used by every camera move in this class. CameraChangedListener copies the user's zoom
    // into it, the location buttons reset it to 16, and setLocationPermission sets it to 18.
    private float zoomLevel = 16.0f;
    private int ETADriver = 0;
    private DriverOnRouteNotificationDialog driverOnRouteNotificationDialog;

    private RelativeLayout rltLayoutMapOverlay,rltLayoutLocation;
    private CardView cvLayoutDestination, cvLayoutPickup;

    private RecyclerView recyclerViewCarType, recyclerViewCarTypeOutstation, recyclerViewRentalFare;
    private RentalFareListAdapter rentalFareListAdapter;
    private RentalCarTypeListAdapter rentalFareDetailsListAdapter;
    private ArrayList<RentalFareModel> rentalFareList;
    private ArrayList<RentalFareDetailsModel> rentalFareDetailsList;
    private LinearLayoutManager linearLayoutManagerCarType,linearLayoutManagerCarTypeOutstation,linearLayoutManagerRentalFare;
    private DividerItemDecoration rentalFareDivider, carTypeDivider;

    private String carTypeId;
    private Button btnRideNow,btnRentalRideNow,btnRentalRideLater;
    private String selectedRentalFareId;
    private long selectedRentalHours;
    private long selectedRentalKm;
    private TextView txtRentalInfo,txtPkgHeader;

    private ImageButton ibtnRefresh;
    private String mode;
    private View viewSeparator,helperView,fragmentView;
    private RelativeLayout rltLayoutCarDetails;
    private SlidingFragmentActivity slidingFragmentActivity;
    // Posted 2000 ms after the view is created. It hides lnOverlay and runs the first nearby-car
    // search from the current position, or from the candidate position when no current one is
    // known. Each branch grants the search permit itself, because showNearbyCars ignores calls
    // made without it.
    private Runnable startMapSearchRunnable = new Runnable() {
        @Override
        public void run() {
            lnOverlay.setVisibility(View.GONE);
            if (currentLatitude!=null && currentLongitude!=null)
            {
                canContinueSearching = true;
                showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
            }
            else if (newLatitude!=null && newLongitude!=null)
            {
                canContinueSearching = true;
                showNearbyCars(newLatitude, newLongitude, 0.0, 0.0, carId);
            }
        }
    };

    // Runs 190 s after a request succeeds. The expire API is called only while the requesting
    // dialog is still showing, that is, while no status reply has closed it yet. The poll timer
    // and the dialog are stopped in either case.
    private Runnable tripExpireRunnable = new Runnable() {

        @Override
        public void run() {
            if (requestingProgressDialog != null &&
                    requestingProgressDialog.isShowing()) {
                TripExpireApi(ApplicationController.CURRENT_TOUR_ID);

            }
            cancelRequestProgressTimer();
        }
    };

    // Recalculates the driver ETA and reschedules itself, more often once the driver position is known
    private Runnable DriverETARunnable = new Runnable() {
        @Override
        public void run() {
            // The ETA is recomputed only when both the passenger and the driver position are
            // known. A value of 0.0 stands for an unknown driver position.
            if (currentLatitude!=null && currentLongitude!=null && driverLng!=0.0 && driverLat!=0.0)
                calculateRoute(currentLatitude, currentLongitude, driverLat,driverLng);

            // The run is rescheduled every 90,000 ms (1.5 min) when a driver position is known and
            // every 180,000 ms (3 min) otherwise. ETAHandler.removeCallbacks in setCarDetailLayout
            // is what stops it.
            if (driverLat!=0.0 && driverLng!=0.0)
                ETAHandler.postDelayed(DriverETARunnable, 90000);
            else
                ETAHandler.postDelayed(DriverETARunnable, 180000);


        }
    };
    // Repeating nearby-car search. resetSearchHandler posts it 30 s ahead, and each search result
    // posts it again. It grants the showNearbyCars permit, skips the search during an active trip,
    // and swallows any exception so a failed run does not escape the handler.
    private Runnable searchNearByCarsRunnable = new Runnable() {

        @Override
        public void run() {
            canContinueSearching = true;

            try {
                if (!isCurrentBooking) {
                    if (currentLatitude != null && currentLongitude != null) {
                        showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
                    } else {
                        if (newLatitude != null && newLongitude != null)
                            showNearbyCars(newLatitude, newLongitude, 0.0, 0.0, carId);
                    }
                }
            } catch (Exception e) {

            }

        }
    };
    // Wrapper for the 60-second location upload. updateLocation reschedules itself before doing
    // any work, so the next run is already queued even when this one throws.
    private Runnable locationUpdatesRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                updateLocation();
            } catch (Exception e) {

            }

        }
    };
    // Only one info or yes/no dialog is kept open at a time; dismissEarlierDialog closes this one
    // before another is shown.
    private CommonInfoDialog commonInfoDialog;


    private SocketStatusBroadcastReceiver socketStatusBroadcastReceiver;
    private IntentFilter socketStatusIntentFilter;


    private NoCarNotificationDialog noCarNotificationDialog;
    // Used only by enableScrolling and disableScrolling, so disableScrolling can drop every
    // pending re-enable with removeCallbacksAndMessages(null).
    private Handler handler = new Handler();
    private DriverLocationApiCountDownTimer driverLocationApiCountDownTimer;

    // Offset of the next rental fare page. It equals the number of packages already loaded at the
    // moment that page was requested.
    private int startPosition=0;
    // False while a page request is in flight or after the server returns no page, so that
    // scrolling cannot fire a second request.
    private boolean loadMore=true;

    // One reused toast, so that rapid messages replace each other instead of queuing.
    private Toast singleToast;

    private class SocketStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = intent.getBooleanExtra(SOCKET_STATUS_BROADCAST, false);
            // A connected socket makes the driver-location poll unnecessary, so the poll is
            // cancelled. The disconnected case is handled below.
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

    private IntentFilter passengerCurrentBookingStatusIntentFilter;
    private PassengerCurrentBookingStatusBroadcastReceiver passengerCurrentBookingStatusBroadcastReceiver;

    // The order of steps matters. carId is set before setVehicleCarText trims it, initView binds
    // the buttons before disableRideNowButton and ibtnVehicle1 use them, and appPreferenceManager
    // is created before the preference writes. The three receivers and the handlers exist before
    // any timer or broadcast can need them.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        registerLocationBroadCastReceiver();
        activity = (PassengerMenuActivity) getActivity();
        this.view = inflater.inflate(R.layout.fragment_book_a_car, null);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Places.GEO_DATA_API).build();
        // The screen starts on vehicle type 1. setVehicleCarText below trims carId, so it must
        // already be non-null.
        carId = "1";
        permissionUtil = new PermissionUtil();
        initView(this.view);
        disableRideNowButton();
        mTripExpireHandler = new Handler();
        mSeacrhNearByCarsHandler = new Handler();
        mLocationUpdateHandler = new Handler();
        ibtnVehicle1.setSelected(true);
        registerBroadcastReceiver();
        registerBroadcastreceiversTripStatus();
        // An empty model, so that any code reading the current booking before a status arrives
        // does not get null.
        bookingStatusResponseModel = new BookingStatusResponseModel();
        appPreferenceManager = new AppPreferenceManager(activity);
        appPreferenceManager.setLowCreditStatus(false);
        appPreferenceManager.setIsLowCreditUpdate(false);
        // the role as PassengerMenuActivity reads it: the logged-in user's ("operator", "business owner")
        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        userRole = userModel != null ? userModel.getUserRole() : null;
        ETAHandler = new Handler();
        // Start searching for nearby cars shortly after the view is created
        new Handler().postDelayed(startMapSearchRunnable, 2000);
        creditApiCall();
        setVehicleCarText();
        // Starts the 60-second location upload loop.
        sendLocationUpdatesToServer();
        // Requests the microphone permission under request code 1000 each time the view is
        // created.
        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.RECORD_AUDIO"}, 1000);
        return this.view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Places client built in onCreateView is connected only between onStart and onStop.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    // Re-centers on the passenger. The map's own location layer is tried first, then GPSTracker.
    // If using the GPS fix throws, addDefaultMaker is retried after 2000 ms; with no fix at all,
    // only a toast is shown.
    private void setGoogleMapLocation() {
        try {
            if (mapBookCar != null && mapBookCar.getMyLocation() != null) {
                currentLatitude = newLatitude = mapBookCar.getMyLocation().getLatitude();
                currentLongitude = newLongitude = mapBookCar.getMyLocation().getLongitude();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // A map fix of exactly 0 in either coordinate counts as missing, so control falls through
        // to GPSTracker.
        if (currentLatitude != null && currentLongitude != null && currentLatitude != 0 && currentLongitude != 0) {
            setCurrentLocationMarker(currentLatitude, currentLongitude);
            showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
            callReverseGeoLocationApi(currentLatitude, currentLongitude);
        } else {
            // CHECK GPS IS AVILABLE IN the DEVICE OR NOT
            Location location = new GPSTracker(activity).getLocation();

            if (location != null) {

                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                try {
                    currentLatitude = newLatitude = latitude;
                    currentLongitude = newLongitude = longitude;
                    setCurrentLocationMarker(latitude, longitude);
                    showNearbyCars(latitude, longitude, 0.0, 0.0, carId);
                    callReverseGeoLocationApi(latitude, longitude);


                } catch (Exception e) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addDefaultMaker();
                        }
                    }, 2000);
                }
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG).show();

            }
        }

    }

    // Places the first pickup. A GPS fix is used, but a stored ApplicationController position
    // overrides it when both of its values are set. Without a fix, the hard-coded pair below is
    // searched and geocoded, only newLatitude/newLongitude are set, and a toast reports the
    // location as unavailable. An exception while using a fix retries the whole method after 2000
    // ms.
    public void addDefaultMaker() {

        // Fallback coordinates, used only when GPSTracker returns no location.
        double latitude = 18.587446;
        double longitude = 73.738635;
        // CHECK GPS IS AVILABLE IN the DEVICE OR NOT
        Location location = new GPSTracker(activity).getLocation();
        if (location != null) {

            latitude = location.getLatitude();
            longitude = location.getLongitude();
            if (ApplicationController.PASSENGER_CURRENT_LAT != null && ApplicationController.PASSENGER_CURRENT_LNG != null) {
                latitude = ApplicationController.PASSENGER_CURRENT_LAT;
                longitude = ApplicationController.PASSENGER_CURRENT_LNG;

            }
            try {

                currentLatitude = newLatitude = latitude;
                currentLongitude = newLongitude = longitude;
                showNearbyCars(latitude, longitude, 0.0, 0.0, carId);
                callReverseGeoLocationApi(latitude, longitude);
                setCurrentLocationMarker(latitude, longitude);


            } catch (Exception e) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addDefaultMaker();
                    }
                }, 2000);
            }

        } else {
            try {

                showNearbyCars(latitude, longitude, 0.0, 0.0, carId);
                newLatitude = latitude;
                newLongitude =longitude;
                callReverseGeoLocationApi(latitude, longitude);
            } catch (Exception e) {

            }

            Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG).show();

        }
    }

    private Animation animationSequence;

    private LocationBroadcastReceiver broadCastReciver;
    private IntentFilter locationBroadcastFilter;
    private View view;
    private String displaySourceName="";
    private String displayDestinationName="";
    // JSON of a favourite pickup chosen from the list. When it is non-empty, it is added to every
    // booking bundle as PickupLocationJson. onMapReady sets it to null on a fresh start.
    private String locationJson = "";
    private ImageButton ibtnMenu;
    private ImageView ibtnAddFavoriteDest, ibtnFavHighlighted;
    private AutoCompleteTextView txtAddDestination;
    private AutoCompleteTextView txtAddPickup;
    private ImageButton ibtnClearTextField,ibtnDestClearTextField, ibtnClose;
    private ImageButton btnTrackMe;
    private String place_id = "";
    // Scroll position restored each time the rental fare adapter is rebuilt.
    private int listPosition = 0;
    private SupportMapFragment mapFragment;
    private boolean isIgnore;
    private boolean isPlaceSearch;
    // True while the map camera is choosing the destination. It routes camera moves, geocoded text
    // and display names to the destination side, and showNearbyCars does nothing while it is set.
    boolean isDestination = false;
    // Set when a location arrives from a favourite. The next setAutoTextAndClearFocus consumes the
    // flag instead of overwriting the text, and onResume and onMapReady keep the current fields
    // while it is set.
    boolean isFromFavorite = false;
    // Set when the location picker is opened, so that onResume and onMapReady keep the chosen
    // places instead of resetting to the device position. No code in this class clears it.
    boolean isFromLocationSelection = false;
    private String userRole;
    // Driver position of the active trip, or of the nearest car from the last search; 0.0 means
    // unknown. It is sent to the confirm screens.
    private double driverLat;
    private double driverLng;

    private Double receiverLat;
    private Double receiverLng;
    private RentalFareDetailsModel rentalFareDetailModel;
    private TextView txtVehicle1, txtVehicle2, txtVehicle3, txtVehicle4, txtVehicle5, txtVehicle6, txtVehicle7;
    private FareCalculatorDialog dialogFareCalculator;

    private AddLocationModel addLocationModel;
    private ImageView imgCurrentLocation;

    private PointF mid = new PointF();
    // Touch modes for the overlay pinch. mode is compared with == against these same String
    // objects, so any new value must be assigned from these fields.
    private String DRAG = "DRAG", NONE = "NONE", ZOOM = "ZOOM";
    // Number of pointers currently down on helperView, counted by ViewTouchListener.
    private int fingers = 0;
    // Finger span at the last applied zoom step; -1 means no step has been applied yet in this
    // gesture.
    private float lastSpan = -1.0f;
    private long lastZoomTime = 0L;

    // Boxed flag set by manageVehicleSelections, true only for type 7. The ride checks unbox it,
    // so a vehicle must have been selected first; onResume's click on vehicle 1 normally ensures
    // that.
    private Boolean isOutstation;
    private RelativeLayout rltLayoutOutstationBooking, rltLayoutFareCalculator, rltLayoutFareCalculatorChild, rltLayoutRentalBooking;

    // Polls the booking status on every tick while a request is pending.
    private class RequestProgressCountDownTimer extends CountDownTimer {

        public RequestProgressCountDownTimer(long millisInFuture,
                                             long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Nothing happens on finish; the duration chosen by RequestSuccessBroadcastReceiver keeps
         * the timer from running out.
         */
        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {

            callRequestStatusApi(false);
        }

    }

	/*
	 * Count down timer to focus to active car
	 */
	private class FocusOnCarCountDownTimer extends CountDownTimer {

		public FocusOnCarCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		/**
		 * When the wait ends, camera-follow turns back on, and the camera jumps to the car pin if
		 * one exists.
		 */
		@Override
		public void onFinish() {
			focusOnCar = true;
			if (carActiveTripMarker != null) {
				animateCameraOnMarker(carActiveTripMarker.getPosition());
			}
		}

	}


    // Polls the driver-location API on every tick and once more at finish.
    // startDriverLocationApiCountDownTimer gives it a 10,000 ms tick.
    private class DriverLocationApiCountDownTimer extends CountDownTimer {
        public DriverLocationApiCountDownTimer(long millisInFuture,
                                               long countDownInterval) {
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

	/**
	 * Driver location api call result
	 */
	private class DriverLocationApiCallResult implements
			ApiCallAsyncTaskDelegate {

		/*
		 * Result method of api call
		 * 
		 * @param jsonResponse : in form of string
		 */
		@Override
		public void apiCallResult(final String jsonResponse) {

			// isFromApi true makes handleTripStatusResponse rebroadcast the model to
			// PassengerCurrentBookingStatusBroadcastReceiver. Parsing failures are swallowed, so a
			// bad response only skips this update.
			try {
				handleTripStatusResponse(jsonResponse, true);
			} catch (Exception e) {
			}

		}

	}

    // The request-process action starts the status poll and the requesting dialog; the socket
    // action switches driver-location polling off or on.
    private void registerBroadcastReceiver() {
        socketStatusBroadcastReceiver = new SocketStatusBroadcastReceiver();
        socketStatusIntentFilter = new IntentFilter("com.mitatra.passenger.SocketStatusBroadcast");
        registerAppReceiver(socketStatusBroadcastReceiver, socketStatusIntentFilter);

        requestSuccessBroadcastReceiver = new RequestSuccessBroadcastReceiver();
        requestProcessIntentFilter = new IntentFilter("com.mitatra.passenger.RequestProcessBroadcastReceiver");
        registerAppReceiver(requestSuccessBroadcastReceiver, requestProcessIntentFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        DeviceUtils.registerAppReceiver(getActivity(), receiver, filter);
    }

    // Both receivers are removed through the application context. This runs from onDestroyView, so
    // neither keeps delivering into a torn-down view.
    private void unregisterBroadcastReceiver() {
        getActivity().getApplicationContext().unregisterReceiver(socketStatusBroadcastReceiver);
        getActivity().getApplicationContext().unregisterReceiver(requestSuccessBroadcastReceiver);
    }

    // Any running poll is cancelled first, so at most one timer calls the driver-location API. The
    // duration is so long that in practice the timer stops only when cancelled, and it ticks every
    // 10,000 ms (10 s).
    private void startDriverLocationApiCountDownTimer() {

        if (driverLocationApiCountDownTimer != null) {
            driverLocationApiCountDownTimer.cancel();
        }

        driverLocationApiCountDownTimer = new DriverLocationApiCountDownTimer(99999999999999L, 10000L);
        driverLocationApiCountDownTimer.start();
    }

    /**
     * This method <code>callDriverLocationApi</code> used
     * to get the driver location of the current trip
     */
    private void callDriverLocationApi() {
        // This background poll stays silent on errors, with no error toast.
        responseParser.setToNoShowErrorToast(true);
        responseParser.setToShowErrorToast(false);
        ApiCallAsyncTask getDriverLocationApi = AsyncTaskForRequest.getDriverLocationApi(activity, new DriverLocationApiCallResult());
        getDriverLocationApi.execute(getDriverLocationApi);
    }

    // Turns one trip JSON into screen state. It saves the car details, rebroadcasts the driver
    // model when the JSON came from the API, and chooses between socket and polling. It then
    // switches between the booking view and the current-booking view by status. The broadcast
    // receiver calls it with isFromApi false, which keeps the rebroadcast from looping back here.
    public void handleTripStatusResponse(String result, boolean isFromApi) {
        // Every branch below needs the map and a host, so the update is dropped until both exist.
        if (getActivity() == null || mapBookCar == null) {
            return;
        }
        // Parse driver info
        responseParser.setToShowErrorDialog(false);
        responseParser.setToNoShowErrorToast(true);

        DriverLocationModel model = responseParser.getDriverLocationModel(result);
        BookingStatusResponseModel bookingStatusResponseTemp = responseParser.getBookingStatusResponse(result);

        // The status model is saved to preferences because setCarDetailLayout rebuilds the driver
        // card from that saved copy.
        if (bookingStatusResponseTemp != null) {
            bookingStatusResponseModel = bookingStatusResponseTemp;
            Log.d("Driver Dtails: ", new Gson().toJson(bookingStatusResponseModel));
            String carDetailsData = new Gson().toJson(bookingStatusResponseModel);
            appPreferenceManager.setCarDetailsData(carDetailsData);
        }
        // Error dialogs are turned back on after the two silent parses above.
        responseParser.setToShowErrorDialog(true);

        if (model != null) {

            if (isFromApi) {
                Intent intent = new Intent();
                intent.setAction("com.mitatra.passenger.PassengerCurrentBookingBrodcast");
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
            // With a connected socket the poll is no longer needed. Otherwise the socket is
            // started again and the poll keeps running.
            if (SocketHelper.getInstance(activity).isConnected()) {

                if (driverLocationApiCountDownTimer != null) {
                    driverLocationApiCountDownTimer.cancel();
                }
            } else {
                SocketHelper.getInstance(activity).initSocketHelper();
            }

            // Nearby-car pins are dropped as soon as a trip model arrives, because the trip view
            // draws its own pins.
            clearCarPins();
            tripStatus = model.getStatus();
            tourId = model.getTourId();
        }else {
            // A business error with status code 400 stops the poll, forgets the trip markers and
            // returns to the booking view if the pickup field is hidden. Any other failure leaves
            // the screen unchanged.
            MessageModel errorModel = responseParser.getErrorModel(result);
            if (errorModel != null && errorModel.getType() != null && errorModel.getType().equalsIgnoreCase("ERROR-BUSSINESS") && errorModel.getStatusCode() == 400) {

                if (driverLocationApiCountDownTimer != null) {
                    driverLocationApiCountDownTimer.cancel();
                }

                pickupActiveTripMarker = null;
                carActiveTripMarker = null;
                if (getActivity() != null) {
                    ((PassengerMenuActivity) getActivity()).setMenuTitle(0,
                            activity.getResources().getString(R.string.book_a_car));
                    if (!txtAddPickup.isShown()) {
                        visibleBookingView();
                    }
                }
            }
            return;
        }
        // A model without a status means there is no trip, so booking mode is restored.
        if (tripStatus == null) {
            visibleBookingView();
        } else if (tripStatus.equalsIgnoreCase("accepted")
                || tripStatus.equalsIgnoreCase("assigned")
                || tripStatus.equalsIgnoreCase("started")
                || tripStatus.equalsIgnoreCase("new")
                || tripStatus.equalsIgnoreCase("pending")
                || tripStatus.equalsIgnoreCase("arrived & waiting")) {

            // Each update clears the map and redraws it: the car pin first, then the route from
            // the cache or from a fresh download.
            hideBookingViews();
            if (mapBookCar != null) {
                mapBookCar.clear();
            }
            if (!TextUtils.isEmpty(model.getUserTourId())) {
                txtTripIdValue.setText(""
                        + model.getUserTourId());
            }
            // A value of -1 marks a missing driver position. In that case no car pin is drawn and
            // driverLat/driverLng keep their previous values.
            if (model.getLatitude() != -1 && model.getLongitude() != -1) {
                driverLat = model.getLatitude();
                driverLng = model.getLongitude();
                // The pin image follows the car type. Types "1" to "4" use their own pin, and any
                // other id, for example "7", gets the type 5 pin. A null id keeps the type 1 pin
                // and leaves carId unchanged.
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
                if (focusOnCar) {
                    animateCameraOnMarker(carActiveTripMarker
                            .getPosition());
                }

                // While the trip is accepted, the route runs from the driver to the pickup point.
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
            // Once the trip is started or waiting, the route runs from the last known driver
            // position to the destination.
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
            // Any status outside the list returns to the booking view.
            visibleBookingView();
        }
    }

    /**
     * Set visibility booking view
     */
    private void visibleBookingView() {
        // Restores booking mode. The socket is closed and trip state is cleared. initView then
        // runs again on the saved root view, which re-binds every view, re-adds the listeners and
        // requests the map again, so onMapReady runs once more.
        SocketHelper.getInstance(activity).dissconnectSocket();
        rltLayoutLocation.setVisibility(View.VISIBLE);
        // A fresh empty model replaces the previous trip's details.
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

        // The flag is set first so that the search, geocoding and camera handlers stop before the
        // map is cleared.
        isCurrentBooking = true;
        rltLayoutLocation.setVisibility(View.GONE);
        if (mapBookCar != null) {
            mapBookCar.clear();
        }
        if (getActivity() != null) {
            // Stops the 30-second nearby-car loop for the duration of the trip.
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
            // The driver card is built from the saved status JSON rather than from a parameter.
            setCarDetailLayout();
        }
    }

    /**
     * This method <code>animateCameraOnMarker</code> to
     * make marker on center point
     */
    private void animateCameraOnMarker(LatLng loc) {
        // moveCamera jumps without animation. The zoom is the shared zoomLevel and the bearing is
        // reset to north, and mapBookCar must already be ready.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(loc).zoom(zoomLevel).bearing(0) // orientation
                .build();

        mapBookCar.moveCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }
	
	// Binds every view from the given root and wires the listeners. It also runs again from
	// visibleBookingView on the same root, so the RecyclerView setup removes its earlier dividers
	// first and carMarkerList starts out empty again.
	private void initView(View view) {
		super.initUI(view);
		fragmentView = view;
		ibtnLocation.setVisibility(View.GONE);
		txtHeader.setText(activity.getResources().getString(R.string.header_book_a_car));
		txtHeader.setVisibility(View.GONE);
		
		ivHeaderAppLogo.setVisibility(View.VISIBLE);
		
		slidingFragmentActivity = (SlidingFragmentActivity) getActivity();
		
		// The map is requested on every call, so onMapReady runs again after each return to
		// booking mode.
		mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.mapView);
		mapFragment.getMapAsync(this);
		
		lnOverlay=(LinearLayout)view.findViewById(R.id.ln_overlay);
		btnCancelTrip = (Button) view.findViewById(R.id.btn_cancel_trip);
		btnCallDriver = (Button) view.findViewById(R.id.btn_call_driver);

		btnRideNow = (Button) view.findViewById(R.id.btn_ride_now);
		btnRideLater = (Button) view.findViewById(R.id.btn_ride_later);
		ibtnVehicle1 = (ImageButton) view.findViewById(R.id.ibtn_vehicle1);
		ibtnVehicle2 = (ImageButton) view.findViewById(R.id.ibtn_vehicle2);
		ibtnVehicle3 = (ImageButton) view.findViewById(R.id.ibtn_vehicle3);
		ibtnVehicle4 = (ImageButton) view.findViewById(R.id.ibtn_vehicle4);
		ibtnVehicle5 = (ImageButton) view.findViewById(R.id.ibtn_vehicle5);
		ibtnVehicle6 = (ImageButton) view.findViewById(R.id.ibtn_vehicle6);
		txtETA = (TextView) view.findViewById(R.id.txt_eta);
		txtETAHead = (TextView) view.findViewById(R.id.txt_eta_head);

		txtInfoWindow = (TextView) view.findViewById(R.id.txt_info_window);
		txtDriverName = (TextView) view.findViewById(R.id.txt_driver_name);
		txtCarDetails = (TextView) view.findViewById(R.id.txt_car_details);
		txtCarColor = (TextView) view.findViewById(R.id.txt_car_color);
		txtCarName = (TextView) view.findViewById(R.id.txt_car_name);
		txtCarNo = (TextView) view.findViewById(R.id.txt_car_number);
		imgDriver = (SimpleDraweeView) view.findViewById(R.id.img_driver);
		rltLayoutCarDetails = (RelativeLayout) view.findViewById(R.id.rlt_layout_cardetails);
		rltLayoutCarDetails.setVisibility(View.GONE);

		rltLayoutTaxi = (RelativeLayout) view.findViewById(R.id.rlt_layout_cartype);
		ibtnMenu = (ImageButton) view.findViewById(R.id.ibtn_left);
		ibtnMenu.setVisibility(View.VISIBLE);
		txtAddPickup = (AutoCompleteTextView) view.findViewById(R.id.txt_add_source);
		ibtnFavHighlighted = (ImageView) view.findViewById(R.id.ibtn_add_favorite_highlighted);
		ibtnRight.setVisibility(View.GONE);
		ibtnRight.setImageResource(R.drawable.btn_done);
		rltLayoutFareCalculator = (RelativeLayout) view.findViewById(R.id.rlt_layout_fare_calculator);
		rltLayoutFareCalculatorChild = (RelativeLayout) view.findViewById(R.id.rlt_layout_fare_calculator_child);
		ibtnClearTextField = (ImageButton) view.findViewById(R.id.ibtn_clear_text_field);
		ibtnRefresh = (ImageButton) view.findViewById(R.id.ibtn_refresh);
		rltLayoutMapOverlay = (RelativeLayout) view.findViewById(R.id.rlt_layout_map_overlay);
		carMarkerList = new ArrayList<Marker>();
		rltLayoutLocation = (RelativeLayout) view.findViewById(R.id.rlt_layout_location);
		txtVehicle1 = (TextView) view.findViewById(R.id.txt_vehicle_1);
		txtVehicle2 = (TextView) view.findViewById(R.id.txt_vehicle_2);
		txtVehicle3 = (TextView) view.findViewById(R.id.txt_vehicle_3);
		txtVehicle4 = (TextView) view.findViewById(R.id.txt_vehicle_4);
		txtVehicle5 = (TextView) view.findViewById(R.id.txt_vehicle_5);
		
		imgEmergency = (ImageView) view.findViewById(R.id.img_emergency);
		ibtnAddFavoriteDest = (ImageView) view.findViewById(R.id.ibtn_add_favorite_dest);
		imgPassengerIcon = (ImageView) view.findViewById(R.id.img_user_map_icon);
		viewSeparator = (View) view.findViewById(R.id.view_separator);

		txtNoServiceAvailable = (TextView) view.findViewById(R.id.txt_no_service_available);
		txtSurgePrice = (TextView) view.findViewById(R.id.txt_surge_price);
		cvLayoutPickup = (CardView) view.findViewById(R.id.cv_layout_source);
		cvLayoutDestination = (CardView) view.findViewById(R.id.cv_layout_destination);
		txtPickupHighlight = (TextView) view.findViewById(R.id.txt_source_highlight);
		txtDestinationHighlight = (TextView) view.findViewById(R.id.txt_destination_highlight);
		txtAddDestination = (AutoCompleteTextView) view.findViewById(R.id.txt_add_destination);
		ibtnDestClearTextField = (ImageButton) view.findViewById(R.id.ibtn_dest_clear_text_field);
		txtTripIdValue = (TextView) view.findViewById(R.id.txt_trip_id_value);
		imgDestPin = (ImageView) view.findViewById(R.id.img_dest_pin);

		btnTrackMe = (ImageButton) view.findViewById(R.id.ibtn_trackMe);
		txtVehicle6 = (TextView) view.findViewById(R.id.txt_vehicle_6);

	
		recyclerViewRentalFare = (RecyclerView) view.findViewById(R.id.recycler_view_rental_fare_list);
	    linearLayoutManagerRentalFare = new LinearLayoutManager(activity);
		recyclerViewRentalFare.setHasFixedSize(true);
	    recyclerViewRentalFare.setLayoutManager(linearLayoutManagerRentalFare);
	    // The same RecyclerView survives repeated initView calls, so the previous divider is
	    // removed first to keep dividers from stacking.
	    if (rentalFareDivider != null) {
	        recyclerViewRentalFare.removeItemDecoration(rentalFareDivider);
	    }
	    rentalFareDivider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
	    recyclerViewRentalFare.addItemDecoration(rentalFareDivider);
		
		recyclerViewCarType = (RecyclerView) view.findViewById(R.id.recycler_view_car_type);
		linearLayoutManagerCarType = new LinearLayoutManager(activity);
		recyclerViewCarType.setHasFixedSize(true);
		recyclerViewCarType.setLayoutManager(linearLayoutManagerCarType);
		if (carTypeDivider != null) {
			recyclerViewCarType.removeItemDecoration(carTypeDivider);
		}
		carTypeDivider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
		recyclerViewCarType.addItemDecoration(carTypeDivider);
        
        

		btnRentalRideNow = (Button) view.findViewById(R.id.btn_rental_ride_now);
		btnRentalRideLater = (Button) view.findViewById(R.id.btn_rental_ride_later);
		txtCarTypeHeader = (TextView) view.findViewById(R.id.txt_car_type_header);
		rltLayoutCarLayout = (RelativeLayout) view.findViewById(R.id.rlt_layout_rental_cartype);
		rltLayoutPackage = (RelativeLayout) view.findViewById(R.id.rlt_layout_package);
		btnNext = (Button) view.findViewById(R.id.btn_next);
		txtRentalInfo = (TextView) view.findViewById(R.id.txt_rental_booking_info);
		txtPkgHeader = (TextView) view.findViewById(R.id.txt_pkg_header);
		rltLayoutRentalBooking = (RelativeLayout) view.findViewById(R.id.rlt_layout_rental_booking);
		rltLayoutCarLayoutOutstation = (RelativeLayout) view.findViewById(R.id.rlt_layout_cartype_outstation);

		ibtnVehicle7 = (ImageButton) view.findViewById(R.id.ibtn_vehicle7);
		txtVehicle7 = (TextView) view.findViewById(R.id.txt_vehicle_7);
		btnRideNowOutstation = (Button) view.findViewById(R.id.btn_ride_now_outstation);
		btnRideLaterOutstation = (Button) view.findViewById(R.id.btn_ride_later_outstation);
		txtCarTypeHeaderOutstation = (TextView) view.findViewById(R.id.txt_car_type_header_outstation);
		rbCarType1 = (RadioButton) view.findViewById(R.id.rb_car_type1);
		rbCarType2 = (RadioButton) view.findViewById(R.id.rb_car_type2);
		rbCarType3 = (RadioButton) view.findViewById(R.id.rb_car_type3);
		rbCarType4 = (RadioButton) view.findViewById(R.id.rb_car_type4);
		rbCarType5 = (RadioButton) view.findViewById(R.id.rb_car_type5);
		txtOutstationBooking = (TextView) view.findViewById(R.id.txt_outstation_booking);
		rltLayoutOutstationBooking = (RelativeLayout) view.findViewById(R.id.rlt_layout_outstation_booking);
		scrollViewLayoutTaxiTypes = (HorizontalScrollView) view.findViewById(R.id.scroll_view_layout_taxitype);
		
		helperView = (View) view.findViewById(R.id.helper_view);
		imgCurrentLocation = (ImageView) view.findViewById(R.id.img_current_location);
		
		txtRentalInfo.setTypeface(typefaceSemiBold);
		txtOutstationBooking.setTypeface(typefaceSemiBold);

		txtSurgePrice.setTypeface(typefaceRegularRound, Typeface.BOLD);
	
		txtInfoWindow.setTypeface(typefaceRegularRound, Typeface.BOLD);
		txtInfoWindow.setTextSize(10.0f);
		

		btnRideNow.setTypeface(typefaceSemiBold);
		btnRideLater.setTypeface(typefaceSemiBold);

		txtTripIdValue.setTypeface(typefaceSemiBold);

		// Without a key listener the address fields cannot be typed in; their click listeners open
		// the location picker instead.
		txtAddDestination.setKeyListener(null);
		txtAddPickup.setKeyListener(null);
		ibtnAddFavoriteDest.setVisibility(View.GONE);
		setListeners();
	}

	// Wires every listener. The outstation ride buttons reuse the normal ride listeners, so both
	// paths go through the same checks.
	private void setListeners() {
		txtAddPickup.setOnClickListener(new SelectPickupListener());

		ibtnMenu.setOnClickListener(new MenuButtonOnClickListener());
		btnRideNow.setOnClickListener(new RideNowButtonOnClickListener());
		ibtnVehicle1.setOnClickListener(new VehicleTypeOneButtonClickListener());
		ibtnVehicle2.setOnClickListener(new VehicleTypeTwoButtonClickListener());
		ibtnVehicle3.setOnClickListener(new VehicleTypeThreeButtonClickListener());
		ibtnVehicle4.setOnClickListener(new VehicleTypeFourButtonClickListener());
		ibtnVehicle5.setOnClickListener(new VehicleTypeFiveButtonClickListener());
		ibtnClearTextField.setOnClickListener(new ClearTextFieldOnClickListener());
		rltLayoutMapOverlay.setOnTouchListener(new MapOverlayOnTouchListener());
		btnCancelTrip.setOnClickListener(new CancelTripOnClickListener());
		btnCallDriver.setOnClickListener(new CallDriverOnClickListener());
		btnRideLater.setOnClickListener(new RideLaterButtonClickListener());
		rltLayoutFareCalculator.setOnClickListener(new FareCalculatorLayoutOnClick());
		rltLayoutFareCalculator.setClickable(true);
		rltLayoutFareCalculatorChild.setOnClickListener(new FareCalculatorInnerLayoutOnClick());
		ibtnLocation.setOnClickListener(new favLocationIconClick());
		txtPickupHighlight.setOnClickListener(new PickupHighlightClickListener());
		txtDestinationHighlight.setOnClickListener(new DestinationHighlightClickListener());
		txtAddDestination.setOnClickListener(new SelectDestinationListener());
		ibtnAddFavoriteDest.setOnClickListener(new AddFavoriteDestOnClickListener());
		imgEmergency.setOnClickListener(new EmergencyOnClickListener());
		ibtnDestClearTextField.setOnClickListener(new ClearDestTextFieldOnClickListener());
		btnTrackMe.setOnClickListener(new TrackMeClickListener());
		// Pinch handling on the overlay. ACTION_DOWN records the start point in DRAG mode, a
		// second finger more than 10 px away switches to ZOOM, and each move scales the overlay by
		// the ratio of finger distances. For example, fingers 100 px apart that spread to 150 px
		// give a scale of 1.5. The listener returns true, so it consumes every event.
		lnOverlay.setOnTouchListener(new View.OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {

		        // handle touch events here

		        switch (event.getAction() & MotionEvent.ACTION_MASK) {
		        case MotionEvent.ACTION_DOWN:
		            if(start != null)
		            {
		                start.set(event.getX(), event.getY());
		                mode = DRAG;
		            }
		            break;

		        case MotionEvent.ACTION_POINTER_DOWN:
		            oldDist = spacing(event);
		            oldDistPoint = spacingPoint(event);
		            // A second finger closer than 10 px does not enter ZOOM, so a near-zero
		            // oldDist is never used as a divisor below.
		            if (oldDist > 10f && mid != null) {
		                midPoint(mid, event);
		                mode = ZOOM;
		            }
		            System.out.println("current time :" + System.currentTimeMillis());
		            break;

		        case MotionEvent.ACTION_POINTER_UP:
		        case MotionEvent.ACTION_UP:
		            mode = NONE;
		            break;

		        case MotionEvent.ACTION_MOVE:
		            // Only ZOOM mode scales, and the same factor goes to both axes.
		            if (mode != DRAG && mode == ZOOM) {
		                final PointF newDist = spacingPoint(event);
		                
		                float newD = spacing(event);
		                
		                float scale = newD / oldDist;
		                float scalex = newDist.x / oldDistPoint.x;
		                float scaley = newDist.y / oldDistPoint.y;
		               zoom(scale,scale,start);
		            }
		            break;
		        }

		        return true;
		    }
		});
		ibtnVehicle6.setOnClickListener(new VehicleTypeSixButtonClickListener());
		txtRentalInfo.setOnClickListener(new ShowRentalPackageInfo());
		txtPkgHeader.setOnClickListener(new ClosePackagePopUpClick());
		txtCarTypeHeader.setOnClickListener(new CloseCartypeClick());
		btnNext.setOnClickListener(new PackageNextButtonClick());
		btnRentalRideLater.setOnClickListener(new RentalRideLaterClick());
		btnRentalRideNow.setOnClickListener(new RentalRideNowClick());
		recyclerViewRentalFare.clearOnScrollListeners();
		recyclerViewRentalFare.addOnScrollListener(new RentalFareListOnScrollListener());

	
		ibtnVehicle7.setOnClickListener(new VehicleTypeSevenButtonClickListener());
		txtCarTypeHeaderOutstation.setOnClickListener(new CloseCartypeOutstationClick());
		btnRideNowOutstation.setOnClickListener(new RideNowButtonOnClickListener());
		btnRideLaterOutstation.setOnClickListener(new RideLaterButtonClickListener());
		helperView.setOnTouchListener(new ViewTouchListener());
		imgCurrentLocation.setOnClickListener(new CurrentLocationButtonClickListener());

	}

	// Scales lnOverlay around the pivot passed in, which is the first touch point rather than the
	// finger midpoint.
	public void zoom(Float scalex, Float scaley, PointF pivot) {

	     lnOverlay.setPivotX(pivot.x);
	     lnOverlay.setPivotY(pivot.y);
	        lnOverlay.setScaleX(scalex);
	        lnOverlay.setScaleY(scaley);
	    }

	// Distance between the first two pointers. For pointers 3 px apart horizontally and 4 px apart
	// vertically it returns 5. The event must have at least two pointers.
	private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        double d = (x * x) + (y * y);
        return (float)Math.sqrt(d);
    }

    // Same difference as spacing, but returned as an x/y vector instead of a length.
    private PointF spacingPoint(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        PointF point = new PointF();
        point.x = x;
        point.y = y;
        return point;
    }

    // Writes the midpoint of the first two pointers into point.
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

	
	// Formats with "." as the decimal separator whatever the device locale, with at least two
	// digits on each side of it. For example, 5.5 gives "05.50" and 123.456 gives "123.46".
	public String formatFigureToTwoPlaces(double avg) {
		Locale.getDefault();
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
		String output = myFormatter.format(avg);
		return output;
	}

	// Outstation
	private class CloseCartypeOutstationClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Closing the outstation panel scrolls the vehicle strip back to x = 0, keeping its y.
			// It then clicks vehicle 1, which leaves outstation mode and searches again.
			rltLayoutCarLayoutOutstation.setVisibility(View.GONE);
			scrollViewLayoutTaxiTypes.scrollTo(0, scrollViewLayoutTaxiTypes.getScrollY());
			ibtnVehicle1.performClick();
		}

	}

	private class VehicleTypeSevenButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// manageVehicleSelections("7") already sets carId, the button and outstation mode,
			// with both ride buttons off. The panel opened below lets the passenger pick a car
			// type by radio button, which isOutStationCarTypeSelected reads at booking time.
			Logger.debug("Vehicle type 7 Button on Click");
			manageVehicleSelections("7");
			ibtnVehicle7.setSelected(true);
			carId = "7";
			setVehicleCarText();

			rltLayoutCarLayoutOutstation.setVisibility(View.VISIBLE);
		}

	}


    // Callback for single-button info dialogs; the OK action needs no follow-up here.
    public  class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String data) {

        }
    }

    public class TwoButtonDialog implements CommunicationInterface {
        @Override
        public void setCommunication(String data) {
            // "call_cancel_trip" is the action handed to showTwoButtonDialog with the cancellation
            // charges. The yes button lands here and cancels the trip named by tourId.
            if (data.equalsIgnoreCase("call_cancel_trip")) {
                TripCancelApi(tourId);
            }
        }
    }

    // Issues one nearby-cars request for the given point and records that point as
    // pickupLatitude/Longitude. It does nothing during a trip, in destination mode, or without the
    // one-shot permit, which it consumes at the end. The whole map is cleared first, the camera
    // re-centers on a non-zero pickup, and an earlier request still in flight is cancelled so that
    // only the newest position draws pins.
    private void showNearbyCars(Double latitude, Double longitude,
                                Double destinationLatitude, Double destinationLongitude,
                                String carType) {
        if (isCurrentBooking) {
            txtInfoWindow.setVisibility(View.GONE);
            return;
        }
        if (!canContinueSearching || isDestination) {
            return;
        }
        if (apiCallAsyncTaskGetNearbyCars != null) {
            apiCallAsyncTaskGetNearbyCars.cancel(true);
        }
        pickupLatitude = latitude;
        pickupLongitude = longitude;

        clearMapPins(pickupLatitude, pickupLongitude);
        // An empty type falls back to the selected vehicle.
        if (carType == null || carType.length() == 0) {
            carType = carId;
        }
        if (pickupLatitude != null && pickupLongitude != null) {
            if (pickupLatitude != 0.0 && pickupLongitude != 0.0) {
                setCurrentLocationMarker(pickupLatitude, pickupLongitude);
            }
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

    // Removes every car pin, then clears the whole map through clearMapPins when a position is
    // known, and empties the list. Other markers and routes are removed by that map clear as well.
    private void clearCarPins() {
        for (Marker carPin : carMarkerList) {
            carPin.remove();
        }
        if (newLatitude != null) {
            clearMapPins(newLatitude, newLongitude);
        } else {
            clearMapPins(currentLatitude, currentLongitude);
        }
        carMarkerList.clear();
    }

    // Adds one car pin. Types "1" to "4" use their own image and every other id uses the type 5
    // image. Callers must pass non-null coordinates, because the LatLng is built before the null
    // check.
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

    // Turns a straight-line distance into an arrival label: a number, a line break, then the min
    // or mins text. The distFrom result is divided by 4.91744 and the quotient treated as seconds.
    // Any leftover second rounds the minutes up, and less than a minute shows 1. For example, a
    // distFrom result of 600 gives 122.01, which is 2 minutes and 2 seconds, so the label reads 3
    // with the plural text.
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
            min = activity.getResources().getString(R.string.min_caps);
        } else {
            min = activity.getResources().getString(R.string.mins_caps);
        }
        // For Arabic, the digits come from formatter, which onMapReady assigns, so that assignment
        // must already have happened before an Arabic label is built.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            label = formatter.format(minute) + "\n" + min;
        } else {
            label = minute + "\n" + min;
        }
        if (seconds != 0) {
            minute = minute + 1;
            if (minute == 1) {
                min = activity.getResources().getString(R.string.min_caps);
            } else {
                min = activity.getResources().getString(R.string.mins_caps);
            }

            if (Locale.getDefault().getLanguage().equals("ar")) {
                label = formatter.format(minute) + "\n" + min;
            } else {
                label = minute + "\n" + min;
            }
        }
        // Only a quotient below one second with no remainder reaches this branch, for example a
        // zero distance, and the label still shows 1 with the singular text.
        if (minute == 0) {
            minute = 1;
            label = minute + "\n"
                    + activity.getResources().getString(R.string.min_caps);
        }
        return label;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the location picker or a favourite keeps the chosen places. Any other
        // resume clears the map, clicks vehicle 1 (which searches again) and clears the
        // destination.
        if (!isFromLocationSelection && !isFromFavorite) {
            if (mapBookCar != null) {
                mapBookCar.clear();
            }
            ibtnVehicle1.performClick();
            resetAddressText();
        }
        // Rental paging restarts on every resume.
        resetRentalFareList();
    }

    // Restores the pickup text and clears the destination, storing 0.0 as the no-destination
    // marker that the booking checks reject.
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
            destinationLatitude = 0.0;
            destinationLongitude = 0.0;
        }
    }

    // Listens for position broadcasts, which LocationBroadcastReceiver turns into pickup updates
    // while no trip is active.
    private void registerLocationBroadCastReceiver() {
        broadCastReciver = new LocationBroadcastReceiver();
        locationBroadcastFilter = new IntentFilter(LOCATION_BROADCAST);
        registerAppReceiver(broadCastReciver, locationBroadcastFilter);
    }

    // Clears the selected state of all seven vehicle buttons before one is selected again.
    private void setCarButtons() {
        ibtnVehicle1.setSelected(false);
        ibtnVehicle2.setSelected(false);
        ibtnVehicle3.setSelected(false);
        ibtnVehicle4.setSelected(false);
        ibtnVehicle5.setSelected(false);
        ibtnVehicle6.setSelected(false);
        ibtnVehicle7.setSelected(false);
    }

    // Cancelling takes two steps. This call fetches the charges, and only the yes button of the
    // dialog built from them calls the cancel API.
    private void getCancellationChargesApi() {
        ApiCallAsyncTask cancelTripApi = AsyncTaskForRequest
                .getCancellationChargesApiTask(getActivity(),
                        new CancellationChargesApiCallResult());
        cancelTripApi.execute(cancelTripApi);
    }

    // Geocodes place_id. GeoCodeApiCallResult moves the candidate pickup to the result and
    // searches there.
    private void callGeoLocationApi() {
        ApiCallAsyncTask geoCodeAddApiAsycnTask = AsyncTaskForRequest
                .getGeoCodeFromMapApi(activity, place_id,
                        new GeoCodeApiCallResult());
        geoCodeAddApiAsycnTask.execute(geoCodeAddApiAsycnTask);
    }

    // Finds the pickup address for a point. The device Geocoder is asked first, on the calling
    // thread. Only an empty or unknown-location answer falls back to the web reverse-geocode API,
    // which runs without a progress bar. Nothing happens before isAddressLoaded is set, or for
    // null or 0.0 coordinates.
    private void callReverseGeoLocationApi(Double latitude, Double longitude) {
        if (isAddressLoaded) {
            if (latitude == null || latitude == 0.0 || longitude == null
                    || longitude == 0.0) {
                return;
            }
            pickupPlace = getGeoAddress(latitude, longitude);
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
        // Both repeating loops stop while the fragment is paused. resetSearchHandler and
        // sendLocationUpdatesToServer are the calls that post them again.
        mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
        if (mLocationUpdateHandler != null && locationUpdatesRunnable != null) {
            mLocationUpdateHandler.removeCallbacks(locationUpdatesRunnable);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The timers are cancelled first, then the map fragment is removed and the receivers are
        // unregistered, before the superclass tears down the view.
        if (driverLocationApiCountDownTimer != null) {
            driverLocationApiCountDownTimer.cancel();
        }
        if (requestProgressCountDownTimer != null) {
            requestProgressCountDownTimer.cancel();
        }
        removeMapFragment();
        unregisterLocationBroadcastReceiver();
        unregisterBroadcastReceiver();
        unregisterBroadcastReceiversTripStatus();
        super.onDestroyView();
    }

    private void unregisterLocationBroadcastReceiver() {
        // The location receiver is removed through the application context, and only if it was
        // created.
        if (broadCastReciver != null) {
            getActivity().getApplicationContext().unregisterReceiver(
                    broadCastReciver);
        }

    }

    // Looks up a fragment with id map in the activity's fragment manager and removes it if
    // present. Failures are only logged.
    public void removeMapFragment() {
        SupportMapFragment mFragment = (SupportMapFragment) getActivity()
                .getSupportFragmentManager().findFragmentById(R.id.map);
        if (mFragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(mFragment)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Clears every marker and line on the map, not only the car pins, whenever both coordinates
    // are non-null. With either coordinate null, nothing is cleared.
    private void clearMapPins(Double currentLatitude, Double currentLongitude) {
        LatLng currentLatLng = null;
        if (currentLatitude != null && currentLongitude != null) {
            currentLatLng = new LatLng(currentLatitude, currentLongitude);
        } else {
            return;
        }
        if (currentLatitude != null && currentLongitude != null) {
            mapBookCar.clear();
        }

    }

    // Moves the camera instantly onto the point at zoomLevel and marks the search as pending. A
    // passenger marker is added only during a trip, and it is hidden; in booking mode the fixed
    // overlay icon marks the pickup instead.
    private void setCurrentLocationMarker(Double currentLatitude, Double currentLongitude) {
        LatLng currentLatLng = null;
        if (currentLatitude != null && currentLongitude != null) {
            currentLatLng = new LatLng(currentLatitude, currentLongitude);
        } else {
            return;
        }
        ibtnLocation.setVisibility(View.GONE);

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


        CameraPosition position = new CameraPosition.Builder().target(currentLatLng).zoom(zoomLevel).bearing(0.0f).build();
        mapBookCar.moveCamera(CameraUpdateFactory.newCameraPosition(position));

        isSearching = true;
    }

    // Forwards a chosen point to the fare calculator; dialogFareCalculator must already exist.
    public void setLatLngDataToFareDialog(Double latitude, Double longitude,
                                          String address, boolean isDestinationTrue) {

        dialogFareCalculator.setLatLngDataToFareDialog(latitude, longitude,
                address, isDestinationTrue);
    }

    // Reuses one toast. While none exists, the first line throws inside the try and the catch
    // creates the toast; later calls only change its text before showing it.
    public void showAToast(String message) {
        try {
            singleToast.getView().isShown();
            singleToast.setText(message);
        } catch (Exception e) {
            singleToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        }
        singleToast.show();
    }

    // Requests the booking status. Calls from a published message cancel the request still
    // running. Timer ticks do not cancel it, so a slow reply can overlap the next tick.
    public void callRequestStatusApi(boolean isFromPublishMessage) {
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
        // Stops the poll and the requesting dialog and titles the menu as current booking. If the
        // pickup field is hidden it then returns to booking mode, which sets the title back to
        // book a car.
        AlertDialogMessage cm = new AlertDialogMessage();
        cancelRequestProgressTimer();
        ((PassengerMenuActivity) getActivity()).setMenuTitle(0, activity
                .getResources().getString(R.string.current_booking));
        if (!txtAddPickup.isShown()) {
            visibleBookingView();
        }
    }

    private void cancelRequestProgressTimer() {
        // Either part may not exist yet, so each one is stopped only if it is present.
        if (requestProgressCountDownTimer != null) {
            requestProgressCountDownTimer.cancel();
        }
        if (requestingProgressDialog != null) {
            requestingProgressDialog.dismiss();
        }
    }

    // Listens for the same action that handleTripStatusResponse broadcasts, so API results and any
    // other sender of that action reach one receiver.
    private void registerBroadcastreceiversTripStatus() {
        passengerCurrentBookingStatusBroadcastReceiver = new PassengerCurrentBookingStatusBroadcastReceiver();
        passengerCurrentBookingStatusIntentFilter = new IntentFilter(
                "com.mitatra.passenger.PassengerCurrentBookingBrodcast");
        registerAppReceiver(passengerCurrentBookingStatusBroadcastReceiver,
                passengerCurrentBookingStatusIntentFilter);
    }

    private void unregisterBroadcastReceiversTripStatus() {
        getActivity().getApplicationContext().unregisterReceiver(
                passengerCurrentBookingStatusBroadcastReceiver);
    }

    // Re-anchors the pickup on the device position after a cancel, an expiry or a no-car reply. It
    // tries the map's location layer, then GPSTracker, then the last known current or candidate
    // point. Each success arms isAddressLoaded, copies the point into the current, candidate and
    // pickup fields, geocodes it and clicks vehicle 1 so nearby cars are searched. Exceptions are
    // swallowed at both levels.
    public void setPassengerMarker() {
        try {
            if (activity != null) {
                // The vehicle resets to type 1 whatever was selected before.
                carId = "1";
                try {
                    if(mapBookCar != null && mapBookCar.getMyLocation() != null) {
                        Location location = mapBookCar.getMyLocation();
                        if (location != null) {
                            LatLng user = new LatLng(location.getLatitude(), location.getLongitude());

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

    // Cancels the trip by id. CancelTripApiCallResult resets the screen only when the reply type
    // is SUCCESS.
    private void TripCancelApi(String tripId) {
        ApiCallAsyncTask cancelTripApi = AsyncTaskForRequest
                .getCancelTripPassengerApiTask(tripId, getActivity(),
                        new CancelTripApiCallResult());
        cancelTripApi.execute(cancelTripApi);
    }

    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String jsonData) {
            // A missing reply or a missing type ends here. SUCCESS restores booking mode,
            // refreshes credit, clears the fields, re-centers and shows the cancelled dialog, in
            // that order.
            MessageModel response = responseParser.getSuccessModel(jsonData);
            if (response == null
                    || (response != null && response.getType() == null)) {
                return;
            }
            if (response != null) {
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
            // The dialog text is the server's charges message, and its yes button cancels the
            // trip.
            ChargesModel response = responseParser.getChargesModel(jsonData);
            if (response != null) {
                showTwoButtonDialog(response.getMessage(), "call_cancel_trip",
                        true);
            }
        }

    }

    // Replaces any open info or yes/no dialog with a one-button info dialog.
    private void showDialog(String message, String redirectAction,
                            boolean ifDialogCancelable) {
        dismissEarlierDialog();
        commonInfoDialog = new CommonInfoDialog(
                getActivity(),
                getActivity().getResources().getString(R.string.ok),
                message, redirectAction, new DialogDelegate());
        commonInfoDialog.show();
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

    // Shows a no/yes dialog whose result, together with redirectAction, goes to TwoButtonDialog.
    private void showTwoButtonDialog(String message, String redirectAction,
                                     boolean ifDialogCancelable) {
        dismissEarlierDialog();
        commonMessageDialog = new CommonMessageDialog(activity, activity
                .getResources().getString(R.string.no), activity
                .getResources().getString(R.string.yes), message,
                redirectAction, new TwoButtonDialog());
        commonMessageDialog.show();
        commonMessageDialog.setCancelable(ifDialogCancelable);
    }

  private class PassengerCreditApiResult implements ApiCallAsyncTaskDelegate {
    @Override
    public void apiCallResult(String response) {
      // The reply is parsed directly with Gson. The raw JSON is stored as the credit details and
      // the formatted credit as the balance, then updateCredit is called on the menu activity.
      CreditModel creditModel = new Gson().fromJson(response, CreditModel.class);
      if (creditModel != null) {
        appPreferenceManager.setCreditDetailsData(response);
        appPreferenceManager.setCreditBalance("" + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
        if (activity instanceof PassengerMenuActivity) {
          activity.updateCredit();
        }
      }
    }
  }

  // Fills the driver card from the status JSON saved in preferences, falling back to the in-memory
  // model. The card appears only when the car color is not "-1" and the status is neither pending
  // nor assigned. A missing color or status throws, and the empty catch then leaves the views as
  // they were.
  private void setCarDetailLayout() {
    try {
      String carDetails = appPreferenceManager.getCarDetailsData();
      if (carDetails != null && carDetails.length() > 0) {
        bookingStatusResponseModel = new Gson().fromJson(carDetails, BookingStatusResponseModel.class);
      }
      if (bookingStatusResponseModel != null && !bookingStatusResponseModel.getCarColor().equalsIgnoreCase("-1")
        && !bookingStatusResponseModel.getStatus().equalsIgnoreCase("pending")
        && !bookingStatusResponseModel.getStatus().equalsIgnoreCase("assigned")) {
        rltLayoutCarDetails.setVisibility(View.VISIBLE);
        txtDriverName.setText(bookingStatusResponseModel.getFirstName());
        if (bookingStatusResponseModel.getModelName() != null) {
          txtCarDetails.setText(bookingStatusResponseModel.getModelName() + ", " + bookingStatusResponseModel.getCarColor() + ", "
            + bookingStatusResponseModel.getCarPlateNo());
        }

        // The surge line appears only when surge is applied and a rate is present.
        if (bookingStatusResponseModel.isSurgePriceApplied() && bookingStatusResponseModel.getSurgeRate() != null) {
          txtSurgePrice.setVisibility(View.VISIBLE);
          txtSurgePrice.setText(String.format(activity.getString(R.string.msg_surge_applied), bookingStatusResponseModel.getSurgeRate() + ""));
        } else {
          txtSurgePrice.setVisibility(View.GONE);
        }

        loadDriverImage(bookingStatusResponseModel.getdPhotoUrl());

        if (bookingStatusResponseModel.isRental()) {
          rltLayoutRentalBooking.setVisibility(View.VISIBLE);
        } else {
          rltLayoutRentalBooking.setVisibility(View.GONE);
        }
        if (bookingStatusResponseModel.isOutstation()) {
          rltLayoutOutstationBooking.setVisibility(View.VISIBLE);
        } else {
          rltLayoutOutstationBooking.setVisibility(View.GONE);
        }

        // The call and cancel buttons stay visible only while the trip is accepted or arrived &
        // waiting.
        if (!bookingStatusResponseModel.getStatus().equalsIgnoreCase("accepted") && !bookingStatusResponseModel.getStatus()
          .equalsIgnoreCase("arrived & waiting")) {
          btnCallDriver.setVisibility(View.GONE);
          btnCancelTrip.setVisibility(View.GONE);
        }
        // Any queued ETA refresh is dropped before the status decides what the ETA line shows.
        ETAHandler.removeCallbacks(DriverETARunnable);
        if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("accepted")) {
          // The ETA is requested only when the pickup and driver coordinates are all non-zero.
          if (bookingStatusResponseModel.getSlatitude() != 0 && bookingStatusResponseModel.getSlongitude() != 0 && driverLng != 0 && driverLat != 0) {
            calculateRoute(bookingStatusResponseModel.getSlatitude(), bookingStatusResponseModel.getSlongitude(), driverLat, driverLng);
          }
        } else if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
          txtETA.setText(getString(R.string.car_arrived_waiting));
          txtETAHead.setVisibility(View.GONE);
        } else if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("started")) {
          txtETA.setText(getString(R.string.msg_trip_started));
          txtETAHead.setVisibility(View.GONE);
        } else {
          txtETA.setVisibility(View.GONE);
          txtETAHead.setVisibility(View.GONE);
          ETAHandler.removeCallbacks(DriverETARunnable);
        }
      } else {
        txtETA.setText("");
        txtETAHead.setVisibility(View.VISIBLE);
        txtETA.setVisibility(View.VISIBLE);
        rltLayoutCarDetails.setVisibility(View.GONE);
      }
    } catch (Exception e) {

    }
  }

  // Asks the distance API for the travel time between two points, without a progress bar.
  // RouteCalculateApiCallResult writes the result into txtETA.
  private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
    ApiCallAsyncTask apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat,
      calcRouteDestLng, activity, new RouteCalculateApiCallResult());
    apiCallAsyncTaskCalculateRoute.setProgressBarVisible(false);
    apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
  }

  private void loadDriverImage(String downloadUrl) {
    // Builds the photo URL from the server base, the project name and the relative path. An empty
    // path shows the default driver picture instead.
    String downloadPictureUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + downloadUrl;
    if (!TextUtils.isEmpty(downloadUrl)) {
      ImageUtils.setPlaceHolderFresco(imgDriver);
      imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(downloadPictureUrl));
    } else {
      imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
    }
  }

  // Marks a pending request as expired. ExpireTripApiCallResult then decides between the no-car
  // dialog and re-checking the trip.
  private void TripExpireApi(String tripId) {
    ApiCallAsyncTask expireTripApiCallAsyncTask = AsyncTaskForRequest.getExpireTripPassengerApiTask(tripId, getActivity(), new ExpireTripApiCallResult());
    expireTripApiCallAsyncTask.execute(expireTripApiCallAsyncTask);
  }

  // Removes any queued search before posting a new one 30,000 ms (30 s) ahead, so at most one
  // search waits on the handler.
  private void resetSearchHandler() {
    if (mSeacrhNearByCarsHandler != null && searchNearByCarsRunnable != null) {
      mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
      mSeacrhNearByCarsHandler.postDelayed(searchNearByCarsRunnable,
        30000L);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK results are acted on. Operators and business owners return to booking mode
    // after a booking; the other codes fill a favourite pickup, a picked pickup or a picked
    // destination.
    hideKeyboard(rltLayoutCarDetails);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == RESULT_BOOKING_SUCCESS) {
        if (!TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator") || userRole.equalsIgnoreCase("business owner"))) {
          visibleBookingView();
        }
      } else if (requestCode == FAV_LOCATION_REQUEST_CODE) {
        favLocationProcessing(data);
      } else if (requestCode == RESULT_PICK_UP_SUCCESS) {
        setPickupData(data);
      } else if (requestCode == RESULT_DESTINATION_SUCCESS) {
        setDestinationData(data);
      }
    }
  }

  // Reacts to the pickup camera. A move of more than 100 m makes the map center the new position,
  // searches there and geocodes it on a worker thread. For example, a 150 m pan does both, while
  // an 80 m pan changes nothing. Nothing happens until a current position exists.
  private void handlePickupCameraChange() {
    if (currentLatitude != null && currentLongitude != null) {
      LatLng centerLatLng = mapBookCar.getCameraPosition().target;
      Location current_location = new Location("locationA");
      current_location.setLatitude(currentLatitude);
      current_location.setLongitude(currentLongitude);

      Location new_location = new Location("locationB");
      new_location.setLatitude(centerLatLng.latitude);
      new_location.setLongitude(centerLatLng.longitude);

      // Only react once the map center has moved more than 100 meters
      if (current_location.distanceTo(new_location) > 100D) {
        canContinueSearching = true;
        newLatitude = centerLatLng.latitude;
        newLongitude = centerLatLng.longitude;
        currentLatitude = newLatitude;
        currentLongitude = newLongitude;
        showNearbyCars(currentLatitude,
          currentLongitude, destinationLatitude, destinationLongitude, carId);
        try {
          // The center is copied into final locals so that the worker geocodes a fixed point even
          // if the camera moves again.
          final Double geoLatitude = newLatitude;
          final Double geoLongitude = newLongitude;
          new Thread(
            new Runnable() {
              @Override
              public void run() {
                final String geoPlace = getGeoAddress(geoLatitude, geoLongitude);
                Log.i("qwert", "passed to geo address" + geoLatitude + " " + geoLongitude);
                final Activity hostActivity = getActivity();
                if (hostActivity != null) {
                  // An empty or unknown-location answer falls back to the web API, but only if the
                  // candidate point has not changed since; otherwise the result is stale and is
                  // dropped.
                  if (TextUtils.isEmpty(geoPlace) || geoPlace.trim().equalsIgnoreCase(activity.getString(R.string.unknown_location))) {
                    hostActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        if (geoLatitude.equals(newLatitude) && geoLongitude.equals(newLongitude)) {
                          callReverseGeoLocationApi(geoLatitude, geoLongitude);
                        }
                      }
                    });
                  } else {
                    hostActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        // A newer camera move has made this address stale, so it is dropped.
                        if (!geoLatitude.equals(newLatitude) || !geoLongitude.equals(newLongitude)) {
                          return;
                        }
                        pickupPlace = geoPlace;
                        // The first address found is only stored. Later ones also reach the pickup
                        // field and the pickup coordinates.
                        if (!firstTime) {
                          if (txtAddPickup != null) {
                            setAutoTextAndClearFocus(pickupPlace);
                          }
                        }
                        firstTime = false;
                      }
                    });
                  }
                }
              }
            }
          ).start();
        } catch (Exception e) {
        }
      }
    }
  }

  // Reacts to the destination camera. The center always becomes the destination coordinates, but
  // it is geocoded on a worker thread only after a move of more than 100 m from the previous
  // destination, or from the current position when no destination is set. The destination fields
  // must be non-null, which resetAddressText and resetAllViews ensure by storing 0.0.
  private void handleDestinationCameraChange() {
    if (currentLatitude != null && currentLongitude != null) {
      LatLng centerLatLng = mapBookCar.getCameraPosition().target;
      Location previousDestinationlocation = new Location("locationA");
      if ((destinationLatitude != 0.0) && (destinationLongitude != 0.0)) {
        previousDestinationlocation.setLatitude(destinationLatitude);
        previousDestinationlocation.setLongitude(destinationLongitude);
      } else {
        previousDestinationlocation.setLatitude(currentLatitude);
        previousDestinationlocation.setLongitude(currentLongitude);
      }
      Location currentDestinationlocation = new Location("locationB");
      destinationLatitude = centerLatLng.latitude;
      destinationLongitude = centerLatLng.longitude;
      currentDestinationlocation.setLatitude(destinationLatitude);
      currentDestinationlocation.setLongitude(destinationLongitude);
      if (previousDestinationlocation.distanceTo(currentDestinationlocation) > 100D) {
        try {
          final Location geoLocation = currentDestinationlocation;
          new Thread(
            new Runnable() {
              @Override
              public void run() {
                final String geoPlace = getGeoAddress(geoLocation.getLatitude(), geoLocation.getLongitude());
                final Activity hostActivity = getActivity();
                if (hostActivity == null) {
                  return;
                }
                if (TextUtils.isEmpty(geoPlace) || geoPlace.trim().equalsIgnoreCase(activity.getString(R.string.unknown_location))) {
                  hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      // Falls back to the web reverse-geocode API only while the geocoded point is
                      // still the destination.
                      if (isCurrentDestination(geoLocation)) {
                        callDestinationReverseGeoLocationApi(geoLocation.getLatitude(), geoLocation.getLongitude());
                      }
                    }
                  });
                } else {
                  hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      if (!isCurrentDestination(geoLocation)) {
                        return;
                      }
                      // A newly geocoded destination is not the saved favourite, so the heart icon
                      // is reset.
                      destinationPlace = geoPlace;
                      setFavouriteLocation(null);
                      setAutoTextAndClearFocus(destinationPlace);
                    }
                  });
                }
              }
            }
          ).start();
        } catch (Exception e) {
        }
      }
    }
  }

  // A geocoded point is still the destination while the destination lies within 100 m of it; a
  // shorter move is not geocoded again, a longer one or a new choice replaces the answer.
  private boolean isCurrentDestination(Location geoLocation) {
    Location destination = new Location("destination");
    destination.setLatitude(destinationLatitude);
    destination.setLongitude(destinationLongitude);
    return geoLocation.distanceTo(destination) <= 100D;
  }

  // Reverse-geocodes with the device Geocoder in the US locale and joins the first result's
  // address lines with ", ", so lines "A" and "B" give "A, B". It also records a short display
  // name for the destination or the source, depending on isDestination. Without a context or a
  // result, or on an IOException, it returns the unknown-location text.
  private String getGeoAddress(double latitude, double longitude) {
    String address = activity.getResources().getString(R.string.unknown_location);
    if (getContext() != null) {
      Geocoder geocoder = new Geocoder(getContext().getApplicationContext(), Locale.US);
      try {
        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
        if (addresses != null && addresses.size() > 0) {
          if (isDestination) {
            displayDestinationName = getDisplayName(addresses);
          } else {
            displaySourceName = getDisplayName(addresses);
          }
          Address addr = addresses.get(0);
          if (addr != null) {
            address = "";
            for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
              address += addr.getAddressLine(i);
              if (i < addr.getMaxAddressLineIndex()) {
                address += ", ";
              }
            }
          } else {
            address = activity.getResources().getString(R.string.unknown_location);
          }
        }
      } catch (IOException e) {
        address = activity.getResources().getString(R.string.unknown_location);
      }
    }
    return address;
  }

  // Fetches the credit balance without an error toast; PassengerCreditApiResult stores the result.
  private void creditApiCall() {
    responseParser.setToNoShowErrorToast(true);
    ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new PassengerCreditApiResult());
    apiCallAsyncTask.execute(apiCallAsyncTask);
  }

  // Writes a found address into the active field. Nothing happens during a trip, and a pending
  // favourite flag is consumed instead of overwriting the text. In pickup mode the candidate
  // coordinates become the pickup coordinates here, so a pickup is committed only once its address
  // is shown.
  private void setAutoTextAndClearFocus(String place) {
    if (!isCurrentBooking) {
      if (!isFromFavorite) {
        if (isDestination) {
          txtAddDestination.setText(place);
          txtDestinationHighlight.setText(place);
          txtInfoWindow.setVisibility(View.GONE);
          imgPassengerIcon.setVisibility(View.GONE);
          imgDestPin.setVisibility(View.VISIBLE);
          txtAddDestination.clearFocus();
          txtAddDestination.setCursorVisible(false);
          // The destination marker itself is hidden; the fixed pin overlay marks the point while
          // the camera centers on it.
          setDestinationMarker(destinationLatitude, destinationLongitude);
        } else {
          pickupLatitude = newLatitude;
          pickupLongitude = newLongitude;
          txtAddPickup.setText(place);
          txtPickupHighlight.setText(place);
          txtInfoWindow.setVisibility(View.VISIBLE);
          imgPassengerIcon.setVisibility(View.VISIBLE);
          imgDestPin.setVisibility(View.GONE);
          if (destinationMarker != null) {
            destinationMarker.remove();
          }
        }
      } else {
        isFromFavorite = false;
      }
      txtAddPickup.clearFocus();
      txtAddPickup.setCursorVisible(false);
    }
  }

  // Validates the pickup, the destination and the outstation type, then builds the booking bundle
  // for the ride-later screen. When a check fails it shows a toast and returns null. While the
  // pickup still shows the searching text, it only asks the user to wait.
  private Bundle setBundleData() {
    Bundle b = null;
    if ((pickupLatitude != null) && (pickupLongitude != null) && !pickupPlace.equalsIgnoreCase("") &&
      !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
      if (pickupPlace.equalsIgnoreCase(getActivity().getResources().getString(R.string.searching))) {
        displayToastMessage(activity.getString(R.string.wait_fetching_location));
      } else {
        destinationPlace = txtAddDestination.getText().toString().trim();
        if ((destinationLatitude != null) && (destinationLongitude != null) && (destinationLatitude != 0.0)
          && (destinationLongitude != 0.0) && !destinationPlace.equalsIgnoreCase("") &&
          !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
          // carId follows the selected button for types 1 to 5. Types 6 and 7 keep the carId set
          // by their own click or by the outstation radio button.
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
          // Outstation bookings need a car type radio button checked; isOutStationCarTypeSelected
          // also overwrites carId with that choice.
          if (isOutstation && !isOutStationCarTypeSelected()) {
            displayToastMessage(getActivity().getString(R.string.please_select_car_type_for_outstation));
          } else {
            b = new Bundle();
            b.putString("pickUpPlace", pickupPlace);
            b.putString("pickUpLatitude", pickupLatitude + "");
            b.putString("pickUpLongitude", pickupLongitude + "");

            b.putString("currentLatitude", currentLatForDestScreen + "");
            b.putString("currentLongitude", currentLngForDestScreen + "");

            b.putString("carId", carId);

            b.putDouble("driverLocationLat", driverLat);
            b.putDouble("driverLocationLng", driverLng);

            b.putString("destinationPlace", destinationPlace);
            b.putString("destinationLatitude", destinationLatitude + "");
            b.putString("destinationLongitude", destinationLongitude + "");
            b.putString("destinationfav", favouriteDestId + "");
            b.putString("DISPLAY_SOURCE_NAME", "" + displaySourceName);
            b.putString("DISPLAY_DESTINATION_NAME", "" + displayDestinationName);
            b.putBoolean("IS_OUTSTATION", isOutstation);
            if (locationJson != null && locationJson.length() > 0) {
              b.putString("PickupLocationJson", locationJson);
            }
          }
        } else {
          displayToastMessage(getActivity().getString(R.string.please_select_destination_location));
        }
      }
    } else {
      displayToastMessage(getActivity().getString(R.string.please_select_pickup_location));
    }
    return b;
  }

    public class EmergencyDialogDelegate implements CommunicationInterfaceBoth {
        @Override
        public void setCommunication(String message, String actionType) {
            // No action is taken for emergency dialog callbacks
        }
    }

    // Marks exactly one vehicle label as selected for carId "1" to "7" and clears the rest. Any
    // other id leaves the labels unchanged, and carId must not be null.
    public void setVehicleCarText() {
        if (carId.trim().equalsIgnoreCase("1")) {
            txtVehicle1.setSelected(true);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
            txtVehicle6.setSelected(false);
            txtVehicle7.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("2")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(true);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
            txtVehicle6.setSelected(false);
            txtVehicle7.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("3")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(true);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
            txtVehicle6.setSelected(false);
            txtVehicle7.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("4")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(true);
            txtVehicle5.setSelected(false);
            txtVehicle6.setSelected(false);
            txtVehicle7.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("5")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(true);
            txtVehicle6.setSelected(false);
            txtVehicle7.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("6")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
            txtVehicle6.setSelected(true);
            txtVehicle7.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("7")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
            txtVehicle6.setSelected(false);
            txtVehicle7.setSelected(true);
        }
    }

    private void sendSMS(String contactId) {
        //Init API call and pass in contact id
        ApiCallAsyncTask sendSMSCall = AsyncTaskForRequest.sendSMSApiTask(activity, contactId, new SendSMSApiCallResult());
        sendSMSCall.execute(sendSMSCall);
    }

    /**
     * Used to show emergency contact list dialog
     *
     * @param contactNumberList : list of emergency contacts
     */
    private void showEmergencyContactDialog(ArrayList<ContactModel> contactNumberList) {
        // Shows the emergency contacts without a title bar; the delegate ignores its callbacks.
        EmergencyCallDialog emergencyCallDialog = new EmergencyCallDialog(activity, new EmergencyDialogDelegate(), contactNumberList);
        emergencyCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emergencyCallDialog.show();
    }

    public void disableRideNow() {
        // Turns ride now off without changing its look, unlike manageRideNowAndRideLater.
        Logger.debug("Disabling ride buttons");
        btnRideNow.setEnabled(false);
        btnRideNow.setClickable(false);
    }

    private void startTripAcceptRouteDrawProcess(LatLng origin, LatLng dest) {
        // The first call in a trip phase removes any old line and downloads the route. The flag is
        // set before the download, so updates arriving in the meantime redraw the cache instead of
        // downloading again.
        if (!isTripAcceptedPathDrawn) {
            isTripAcceptedPathDrawn = true;
            if(livePolyline!=null) {
                livePolyline.remove();
            }
            String url = getDirectionsUrl(origin, dest);
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(url);
        } else {
            drawOngoingTripPath();
        }
    }

    private void startTripWaitingRouteDrawProcess(LatLng origin, LatLng dest) {
        // Works like the accept version, but the map is cleared before downloading because the
        // route now runs to the destination instead of the pickup.
        if (!isTripWaitingPathDrawn) {
            isTripWaitingPathDrawn = true;
            mapBookCar.clear();
            if(livePolyline!=null){
                livePolyline.remove();
            }
            String url = getDirectionsUrl(origin, dest);
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(url);
        } else {
            drawOngoingTripPath();
        }
    }

    /*
    * Direction URL
    * */

    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor enabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&key=" + AbstractApiModel.getPlaceApiKey();

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = AbstractApiModel.MAPS_BASE_URL + "/maps/api/directions/" + output + "?" + parameters;

        // For origin 1.0,2.0 and destination 3.0,4.0 the query reads
        // origin=1.0,2.0&destination=3.0,4.0&sensor=false&key= followed by the key, appended to
        // MAPS_BASE_URL plus /maps/api/directions/json?.
        return url;
    }

    // Downloads the Directions JSON off the UI thread and hands it to ParserTask. A failed
    // download yields an empty string, which ParserTask cannot parse, so nothing is drawn.
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    /**
     * A method to download json data from url
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // readLine drops line breaks, so the lines are joined without them; the JSON does not
            // depend on them.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            // Failures return whatever data was read so far
        } finally {
            // The stream and the connection are closed after success and failure alike.
            if (iStream != null) iStream.close();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return data;
    }

    // Clearing both flags makes the next accepted, started or waiting update download its route
    // again.
    private void resetLiveDrawPathFlags() {
        isTripAcceptedPathDrawn = false;
        isTripWaitingPathDrawn = false;
    }

    /**
     * Used to draw ongoing trip path
     */
    private void drawOngoingTripPath() {
        // Nothing is drawn without a booking status: a route that arrives after the trip has ended
        // (its model reset) is not drawn. polylineResult holds one list per route, and each point
        // map needs both "lat" and "lng" keys, or parseDouble throws.
        if (bookingStatusResponseModel != null && bookingStatusResponseModel.getStatus() != null) {
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            if (polylineResult != null && !polylineResult.isEmpty()) {
                for (int i = 0; i < polylineResult.size(); i++) {
                    points = new ArrayList<LatLng>();
                    // Each route gets new options, so after the loop lineOptions holds only the
                    // last route, and only that route is drawn.
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = polylineResult.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                        // The pickup marker is removed at every point, so only the end-of-route
                        // marker added below survives.
                        if (pickupActiveTripMarker != null) {
                            pickupActiveTripMarker.remove();
                        }

                        // The last point of a route gets a marker. For "started" or "arrived &
                        // waiting" (case-insensitive), it gets a destination pin and a pickup pin
                        // placed at the booking's coordinates. For any other status, the user pin
                        // at the route end becomes pickupActiveTripMarker.
                        if (j == path.size() - 1) {
                            // Mark the end of the route
                            if(bookingStatusResponseModel.getStatus().equalsIgnoreCase("started") || bookingStatusResponseModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
                                mapBookCar.addMarker(new MarkerOptions().position(position)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_pin)));
                                setPickupMarker();
                            }else{
                                pickupActiveTripMarker = mapBookCar.addMarker(new MarkerOptions().position(position)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
                            }
                        }
                    }
                    lineOptions.addAll(points);
                    // Line width is 10 px; the color is set only when a host activity is present
                    // to supply resources.
                    lineOptions.width(10);
                    if (getActivity() != null) {
                        lineOptions.color(getActivity().getResources().getColor(R.color.color_google_route));
                    }
                }
            }

            // Drawing polyline in the Google Map for the i-th route
            if (lineOptions != null) {
                livePolyline = mapBookCar.addPolyline(lineOptions);
            }
        }
    }

    /**
     * Used to add pickup marker to map
     */
    private void setPickupMarker() {
        // Places the user pin at the booking's source coordinates and keeps it as
        // pickupActiveTripMarker.
        if (bookingStatusResponseModel != null) {
            LatLng pickUpLocation = new LatLng(bookingStatusResponseModel.getSlatitude(),
                    bookingStatusResponseModel.getSlongitude());
            pickupActiveTripMarker = mapBookCar.addMarker(new MarkerOptions().position(pickUpLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
        }
    }

    private void removeNearByCarsHandler() {
        // Stops the repeating nearby-car search if it is queued.
        if (mSeacrhNearByCarsHandler != null
                && searchNearByCarsRunnable != null) {
            mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
        }
    }

    // Re-anchors a child of the map view to the top. It finds the view with id 1, then that view's
    // parent's child with id 2, and aligns it to the parent top. Arabic layouts drop the end, left
    // and bottom rules and use a 350 px left margin. Both cases add the destination field height
    // to the top margin, on top of 200 px or 165 px. Nothing happens when the id 1 view is absent.
    private void alignMyLocation(View mapView) {
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent())
                    .findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position at the top, below the destination field
            if (CommonUtils.isArabicLanguageSet()) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.setMargins(350, 200 + CommonUtils.getTextViewHeight(txtAddDestination), 0, 0);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.setMargins(0, 165 + CommonUtils.getTextViewHeight(txtAddDestination), 30, 30);
            }
        }
    }

    // Applies a favourite pickup. It sets the current, candidate and pickup coordinates, keeps the
    // JSON for the booking bundle, and sets isFromFavorite so that the next geocoded text and the
    // resume reset do not overwrite it. The intent must carry LocationJson.
    private void favLocationProcessing(Intent intent) {

        if (activity != null && intent.hasExtra("LocationJson")) {
            isFromFavorite = true;
            locationJson = intent.getStringExtra("LocationJson");
            Gson gson = new Gson();
            FavouriteLocationModel addLocationModel = gson.fromJson(locationJson, FavouriteLocationModel.class);
            pickupPlace = addLocationModel.getFavouriteAddress();
            txtAddPickup.setText(pickupPlace);
            txtPickupHighlight.setText(pickupPlace);
            newLatitude = currentLatitude = pickupLatitude = addLocationModel.getFavouriteLatitude();
            newLongitude = currentLongitude = pickupLongitude = addLocationModel.getFavouriteLongitude();
            favouriteDestId = addLocationModel.getFavouriteLocationsId();
            setCurrentLocationMarker(addLocationModel.getFavouriteLatitude(), addLocationModel.getFavouriteLongitude());
            showNearbyCars(addLocationModel.getFavouriteLatitude(), addLocationModel.getFavouriteLongitude(), destinationLatitude, destinationLongitude, carId);
        }
    }

    // Brings the pickup or destination card to the front, shows the other side's text as a
    // highlight and keeps the map's own location button off. The current-location button stays
    // visible only for pickup.
    private void showPickupDestinationView(boolean isDest) {
        if (isDest) {
            isDestination = true;
            cvLayoutDestination.setVisibility(View.VISIBLE);
            txtPickupHighlight.setVisibility(View.VISIBLE);
            cvLayoutDestination.bringToFront();
            cvLayoutPickup.setVisibility(View.GONE);
            txtDestinationHighlight.setVisibility(View.GONE);
            ibtnFavHighlighted.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(destinationPlace)) {
                txtAddDestination.setText(destinationPlace);
                txtDestinationHighlight.setText(destinationPlace);
                txtAddDestination.setSelection(0);
                txtAddDestination.clearFocus();
                txtAddDestination.setCursorVisible(false);
            }
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.INVISIBLE);
            }
        } else {
            isDestination = false;
            cvLayoutPickup.setVisibility(View.VISIBLE);
            txtDestinationHighlight.setVisibility(View.VISIBLE);
            ibtnFavHighlighted.setVisibility(View.GONE);
            cvLayoutPickup.bringToFront();
            cvLayoutDestination.setVisibility(View.GONE);
            txtPickupHighlight.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(pickupPlace)) {
                txtAddPickup.clearFocus();
                txtAddPickup.setCursorVisible(false);
                txtAddPickup.setText(pickupPlace);
                txtPickupHighlight.setText(pickupPlace);
                txtAddPickup.setSelection(0);
            }
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.VISIBLE);
            }
        }
    }

    // Opens the location picker for the pickup or the destination, passing both coordinate pairs
    // and, when GPS gives a non-zero fix, the device position. isFromLocationSelection is set so
    // that the resume does not reset the chosen places. Without a fix, the destination picker
    // receives the current position instead, and the pickup picker receives none.
    private void navigateToSelectLocation(boolean isPickup) {
        Location location = getCurrentLocation();
        if (isPickup) {
            isFromLocationSelection = true;
            imgPassengerIcon.setVisibility(View.VISIBLE);
            imgDestPin.setVisibility(View.GONE);
            txtInfoWindow.setVisibility(View.VISIBLE);
            imgDestPin.setVisibility(View.GONE);
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.VISIBLE);
            }
            Intent intent = new Intent(activity, SelectLocationActivity.class);
            intent.putExtra("IS_DESTINATION", false);
            intent.putExtra("pickup_latitude", pickupLatitude);
            intent.putExtra("pickup_longitude", pickupLongitude);
            intent.putExtra("DESTINATION_LATITUDE", destinationLatitude);
            intent.putExtra("DESTINATION_LONGITUDE", destinationLongitude);
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
            }
            activity.startActivityForResult(intent, RESULT_PICK_UP_SUCCESS);
        } else {
            isFromLocationSelection = true;
            imgPassengerIcon.setVisibility(View.GONE);
            imgDestPin.setVisibility(View.VISIBLE);
            txtInfoWindow.setVisibility(View.GONE);
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.INVISIBLE);
            }
            Intent intent = new Intent(activity, SelectLocationActivity.class);
            intent.putExtra("IS_DESTINATION", true);
            intent.putExtra("pickup_latitude", pickupLatitude);
            intent.putExtra("pickup_longitude", pickupLongitude);
            intent.putExtra("DESTINATION_LATITUDE", destinationLatitude);
            intent.putExtra("DESTINATION_LONGITUDE", destinationLongitude);
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
            } else {
                intent.putExtra("latitude", currentLatitude);
                intent.putExtra("longitude", currentLongitude);
            }
            activity.startActivityForResult(intent, RESULT_DESTINATION_SUCCESS);
        }
    }

    // Reads the picker's pickup result. It is applied only with a non-empty address and non-zero
    // coordinates, and isGooglePlaceWidget keeps the resulting camera move from being geocoded
    // again.
    private void setPickupData(Intent data) {
        if (data != null) {
            double latitude = data.getDoubleExtra("latitude", 0.0);
            double longitude = data.getDoubleExtra("longitude", 0.0);
            String pickupPlace = data.getStringExtra("ADDRESS");

            displaySourceName = data.getStringExtra("DISPLAY_NAME");

            if (isDestination) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.INVISIBLE);
            } else {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(pickupPlace) && latitude != 0 && longitude != 0) {
                isGooglePlaceWidget = true;
                setLocationDetails(true, latitude, longitude, pickupPlace);
            }
        }
    }

    // Reads the picker's destination result. A favourite keeps its id and a filled heart;
    // otherwise the id is cleared and the heart emptied. The place is applied only with a
    // non-empty address and non-zero coordinates.
    private void setDestinationData(Intent data) {
        if (data != null) {

            double latitude = data.getDoubleExtra("latitude", 0.0);
            double longitude = data.getDoubleExtra("longitude", 0.0);
            String frvouriteId = data.getStringExtra("FAVOURITE_LOCATION_ID");
            String destinationAddress = data.getStringExtra("ADDRESS");

            displayDestinationName = data.getStringExtra("DISPLAY_NAME");

            isFromFavorite = data.getBooleanExtra("IS_FROM_FAVORITE", false);

            if (!TextUtils.isEmpty(frvouriteId)) {
                favouriteDestId = frvouriteId;
            }

            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.INVISIBLE);
            }

            if (isFromFavorite) {
                ibtnAddFavoriteDest.setImageDrawable(getResources()
                        .getDrawable(R.drawable.icon_heart_shape_selected));
                ibtnFavHighlighted.setImageDrawable(getResources()
                        .getDrawable(R.drawable.icon_heart_shape_selected));
            } else {
                favouriteDestId = "";
                ibtnAddFavoriteDest.setImageDrawable(getResources()
                        .getDrawable(R.drawable.icon_heart_shape));
                ibtnFavHighlighted.setImageDrawable(getResources()
                        .getDrawable(R.drawable.icon_heart_shape));
            }

            if (!TextUtils.isEmpty(destinationAddress) && latitude != 0 && longitude != 0) {
                isGooglePlaceWidget = true;
                setLocationDetails(false, latitude, longitude,destinationAddress);
            }
        }

    }

	// Records each zoom change, then passes camera moves to the pickup or destination handler,
	// unless the move came from code or a trip is active.
	private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			zoomLevel = cameraPosition.zoom;
			if (!isGooglePlaceWidget) {
				if (!isCurrentBooking) {
					if (isDestination) {
						handleDestinationCameraChange();
					} else {
						handlePickupCameraChange();
					}
				}
			}
		}

	}

	public class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			// A saved favourite fills both hearts with the new id, and the server message is
			// shown.
			responseParser.setToShowErrorDialog(true);
			responseParser.setToNoShowErrorToast(false);
			AddLocationResponseModel addLocationResponseModel = responseParser.getAddLocationResponseModel(result);
			if (addLocationResponseModel != null) {
				setFavouriteLocation(addLocationResponseModel);
				displayToastMessage(addLocationResponseModel.getMessage());
			}
		}
	}

	/*
	 * On click listener for show car on map
	 */
	private class CarMarkerOnClickListener implements
			GoogleMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Returning true consumes every marker tap, so the map neither centers on the marker
			// nor opens a default info window. Only the pickup and passenger markers open theirs,
			// and not once the trip is started or waiting.
			if ((tripStatus == null || ((!tripStatus
					.equalsIgnoreCase("arrived & waiting") && !tripStatus
					.equalsIgnoreCase("started"))))) {
				if (marker.equals(pickupActiveTripMarker)) {
					marker.showInfoWindow();
				} else if (marker.equals(passengerMarker)) {
					passengerMarker.showInfoWindow();
				}
			}
			return true;
		}
	}

	// Applies a picked point. A pickup updates the current, candidate and pickup coordinates and
	// searches there with a fresh permit. A destination stores its point, requests a search from
	// the current position and places the destination marker. isGooglePlaceWidget is cleared 1000
	// ms later, after the camera move has been reported.
	private void setLocationDetails(boolean pickup, double latitude, double longitude, String address) {
		if (pickup) {
			newLatitude = currentLatitude = pickupLatitude = latitude;
			newLongitude = currentLongitude = pickupLongitude = longitude;
			pickupPlace = address;
			canContinueSearching = true;
			txtPickupHighlight.setText(pickupPlace);
			txtAddPickup.setText(pickupPlace);
			if (!TextUtils.isEmpty(carId))
				showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
		} else {
			destinationLatitude = latitude;
			destinationLongitude = longitude;
			destinationPlace = address;
			txtAddDestination.setText(destinationPlace);
			txtDestinationHighlight.setText(destinationPlace);
			if (!TextUtils.isEmpty(carId))
				showNearbyCars(currentLatitude, currentLongitude, destinationLatitude, destinationLongitude, carId);

			setDestinationMarker(destinationLatitude, destinationLongitude);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isGooglePlaceWidget = false;
			}
		}, 1000L);
	}

	// Adds a hidden destination marker that serves only as a camera target, shows the fixed pin
	// overlay instead, and replaces any earlier marker.
	private void setDestinationMarker(double latitude, double longitude) {
		imgDestPin.setVisibility(View.GONE);
		if (destinationMarker != null)
			destinationMarker.remove();
		destinationMarker = mapBookCar.addMarker(new MarkerOptions()
				.position(new LatLng(latitude, longitude))
				.icon((BitmapDescriptorFactory.fromResource(R.drawable.destination_pin)))
				.draggable(false));
		destinationMarker.setVisible(false);
		imgDestPin.setVisibility(View.VISIBLE);

		animateCameraOnMarker(destinationMarker.getPosition());
	}

	// Switches the vehicle type. Types 1 to 5 enable only ride later until a nearby-cars result
	// enables ride now, return to pickup mode, and search from the pickup, or from the current
	// position before a pickup exists. The camera move is shielded from geocoding for 1000 ms.
	// Type 6 (rental) and type 7 (outstation) disable both ride buttons and do not search.
	private void manageVehicleSelections(String vehicleId) {
		setCarButtons();
		switch (vehicleId) {
			case "1":
				manageRideNowAndRideLater(false,true);	// Manage Ride Now & Ride Later Buttons

				ibtnVehicle1.setSelected(true);
				this.carId = vehicleId;
				canContinueSearching = true;
				this.isDestination = false;
				this.isOutstation = false;

                setVehicleCarText();

				showPickupDestinationView(false);

				isGooglePlaceWidget = true;
				if (pickupLatitude != null && pickupLongitude != null ) {
					showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
				} else {
					showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isGooglePlaceWidget = false;
					}
				}, 1000L);

				// The permit is withdrawn here even when showNearbyCars returned early without
				// using it.
				canContinueSearching = false;
				break;
			case "2":
				manageRideNowAndRideLater(false,true);	// Manage Ride Now & Ride Later Buttons

				ibtnVehicle2.setSelected(true);
				this.carId = vehicleId;
				canContinueSearching = true;
				this.isDestination = false;
				isGooglePlaceWidget = true;

				this.isOutstation = false;

                setVehicleCarText();

				showPickupDestinationView(false);

				if (pickupLatitude != null && pickupLongitude != null ) {
					showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
				} else {
					showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isGooglePlaceWidget = false;
					}
				}, 1000L);

				canContinueSearching = false;
				break;
			case "3":
				manageRideNowAndRideLater(false,true);	// Manage Ride Now & Ride Later Buttons

				ibtnVehicle3.setSelected(true);
				this.carId = vehicleId;
				canContinueSearching = true;
				this.isDestination = false;
				isGooglePlaceWidget = true;

				this.isOutstation = false;

                setVehicleCarText();

				showPickupDestinationView(false);

				if (pickupLatitude != null && pickupLongitude != null ) {
					showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
				} else {
					showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isGooglePlaceWidget = false;
					}
				}, 1000L);

				canContinueSearching = false;
				break;
			case "4":
				manageRideNowAndRideLater(false,true);

				ibtnVehicle4.setSelected(true);
				this.carId = vehicleId;
				canContinueSearching = true;
				isGooglePlaceWidget = true;

				this.isOutstation = false;

				setVehicleCarText();

				showPickupDestinationView(false);

				if (pickupLatitude != null && pickupLongitude != null) {
					showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
				} else {
					showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isGooglePlaceWidget = false;
					}
				}, 1000L);

				canContinueSearching = false;
				break;
			case "5":
				manageRideNowAndRideLater(false,true);

				ibtnVehicle5.setSelected(true);
				this.carId = vehicleId;
				canContinueSearching = true;
				isGooglePlaceWidget = true;

				this.isOutstation = false;

                setVehicleCarText();

				showPickupDestinationView(false);

				if (pickupLatitude != null && pickupLongitude != null ) {
					showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
				} else {
					showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isGooglePlaceWidget = false;
					}
				}, 1000L);

				canContinueSearching = false;
				break;
			case "6":
				manageRideNowAndRideLater(false,false);	// Manage Ride Now & Ride Later Buttons

				ibtnVehicle6.setSelected(true);
				this.carId = vehicleId;

				this.isOutstation = false;
				setVehicleCarText();
				break;
			case "7":
				manageRideNowAndRideLater(false,false);	// Manage Ride Now & Ride Later Buttons

				ibtnVehicle7.setSelected(true);
				this.carId = vehicleId;

				this.isOutstation = true;
				setVehicleCarText();
				break;

			default:
				break;
		}
	}

	// Sets the two ride buttons. An enabled button is clickable, fully opaque and uses the flat
	// selector; a disabled one is unclickable, at 0.3 alpha, on the pressed color.
	private void manageRideNowAndRideLater(boolean isRideNow, boolean isRideLater) {
		if(isRideNow && isRideLater) {
			btnRideNow.setEnabled(true);
			btnRideNow.setClickable(true);
			btnRideNow.setAlpha(1f);
			btnRideNow.setBackgroundResource(R.drawable.selector_common_flat);

			btnRideLater.setEnabled(true);
			btnRideLater.setClickable(true);
			btnRideLater.setAlpha(1f);
			btnRideLater.setBackgroundResource(R.drawable.selector_common_flat);
		}else if(isRideNow && !isRideLater) {
			btnRideNow.setEnabled(true);
			btnRideNow.setClickable(true);
			btnRideNow.setAlpha(1f);
			btnRideNow.setBackgroundResource(R.drawable.selector_common_flat);

			btnRideLater.setEnabled(false);
			btnRideLater.setClickable(false);
			btnRideLater.setAlpha(0.3f);
			btnRideLater.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));

		}else if(!isRideNow && isRideLater) {
			btnRideNow.setEnabled(false);
			btnRideNow.setClickable(false);
			btnRideNow.setAlpha(0.3f);
			btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));

			btnRideLater.setEnabled(true);
			btnRideLater.setClickable(true);
			btnRideLater.setAlpha(1f);
			btnRideLater.setBackgroundResource(R.drawable.selector_common_flat);

		}else if(!isRideNow && !isRideLater) {
			btnRideNow.setEnabled(false);
			btnRideNow.setClickable(false);
			btnRideNow.setAlpha(0.3f);
			btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));

			btnRideLater.setEnabled(false);
			btnRideLater.setClickable(false);
			btnRideLater.setAlpha(0.3f);
			btnRideLater.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));
		}
	}

	// Configures the map once location permission is available. It aligns the location button and
	// sets the marker and info-window handlers. It then either requests the permission with code
	// 113, or enables the location layer, sets the zoom to 18, attaches the camera listener, arms
	// geocoding, checks for an active trip and restores the markers.
	public void setLocationPermission() {
		if (mapBookCar != null) {

			SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView));
			View mapView = mapFragment.getView();
			alignMyLocation(mapView);

			mapBookCar.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapBookCar.setOnMarkerClickListener(new CarMarkerOnClickListener());
			mapBookCar.setInfoWindowAdapter(new CarInfoWindowAdapter());

			if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED) {
				permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(113), 113);
			} else {
				mapBookCar.setMyLocationEnabled(true);
				mapBookCar.setTrafficEnabled(false);
				mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
				imgCurrentLocation.setVisibility(View.VISIBLE);

				zoomLevel = 18f;
				mapBookCar.setOnCameraChangeListener(new CameraChangedListener());
				isAddressLoaded = true;
				callDriverLocationApi();
				maintainPickupDestinationSelectionStates();
			}
		}
	}

	// Redraws the marker for the active side after setup. A stored destination gets its marker and
	// a missing one removes the pin; a non-zero pickup re-centers the camera. Nothing happens
	// during a trip.
	private void maintainPickupDestinationSelectionStates() {
		if (!isCurrentBooking) {
			if (isDestination) {
				if (!TextUtils.isEmpty(destinationPlace) && destinationLatitude != 0.0 && destinationLongitude != 0.0) {
					setDestinationMarker(destinationLatitude, destinationLongitude);
				} else {
					imgDestPin.setVisibility(View.GONE);
					if (destinationMarker != null)
						destinationMarker.remove();
				}
			}
			else {
				if (pickupLatitude != null && pickupLongitude != null && pickupLatitude != 0.0 && pickupLongitude != 0.0) {
					setCurrentLocationMarker(pickupLatitude, pickupLongitude);
				}
			}
		}
	}

	public void callDriverNumber() {
		// Runs the call-driver button's handler, including its permission check.
		btnCallDriver.performClick();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		// Without location permission on API 23 and later, this only requests the permission and
		// returns, leaving the listeners unset. Otherwise it sets up the map and, unless returning
		// from a favourite or the picker, restarts from the device position: default marker,
		// cleared addresses, a new parser, an active-trip check, cleared route flags, the number
		// formatter and the 30-second search loop.
		mapBookCar = googleMap;
		if (mapBookCar != null) {
			if (Build.VERSION.SDK_INT >= 23) {
				if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED) {
					permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(113), 113);
					return;
				} else {
					mapBookCar.setMyLocationEnabled(true);
				}
			} else {
				mapBookCar.setMyLocationEnabled(true);
			}
			mapBookCar.setMyLocationEnabled(true);
			mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
			gestureDetector = new ScaleGestureDetector(activity, new MapScaleGestureDetector());

			SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView));
			View mapView = mapFragment.getView();
			alignMyLocation(mapView);

			mapBookCar.setOnMarkerClickListener(new CarMarkerOnClickListener());
			mapBookCar.setInfoWindowAdapter(new CarInfoWindowAdapter());
			// Traffic is shown here, while setLocationPermission turns it off.
			mapBookCar.setTrafficEnabled(true);
			mapBookCar.setOnMyLocationButtonClickListener(new GoogleMapMyLocationButtonClickListener());
			mapBookCar.setOnCameraChangeListener(new CameraChangedListener());
			isAddressLoaded = true;

			if (isFromFavorite || isFromLocationSelection) {

			} else {
				addDefaultMaker();
				resetAddressText();

				locationJson = null;
				responseParser = new ResponseParser(activity);

				callDriverLocationApi();

				resetLiveDrawPathFlags();

				formatter = ApplicationController.getNumberFormatter();

				resetSearchHandler();
			}

			if(isDestination) {
				mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
				imgCurrentLocation.setVisibility(View.INVISIBLE);
			} else {
				mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
				imgCurrentLocation.setVisibility(View.VISIBLE);
			}

		}
	}

	// Keeps one upload queued 60,000 ms (1 min) ahead, removing any earlier one first.
	private void sendLocationUpdatesToServer() {
		if(mLocationUpdateHandler != null && locationUpdatesRunnable != null) {

			mLocationUpdateHandler.removeCallbacks(locationUpdatesRunnable);
			mLocationUpdateHandler.postDelayed(locationUpdatesRunnable, 1000 * 60l);
		}
	}

	// Reschedules itself first, then uploads a position: GPSTracker's fix, or else the stored
	// ApplicationController position. Nothing is sent without location permission, or when both
	// values are 0.0.
	private void updateLocation() {
		sendLocationUpdatesToServer();
		if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED){

		} else{
			GPSTracker gpsTracker = new GPSTracker(activity);
			Location location = gpsTracker.getLocation();
			double curLatitude = 0.0;
			double curLongitude = 0.0;
			if (location != null) {
				curLatitude = location.getLatitude();
				curLongitude = location.getLongitude();
			} else {
				if (ApplicationController.PASSENGER_CURRENT_LAT != null && ApplicationController.PASSENGER_CURRENT_LNG != null) {
					curLatitude = ApplicationController.PASSENGER_CURRENT_LAT;
					curLongitude = ApplicationController.PASSENGER_CURRENT_LNG;
				}
			}
			if (curLatitude != 0.0 && curLongitude != 0.0) {
				ApiCallAsyncTask updateLocationAPICallTask = AsyncTaskForRequest.updateLocationAPIAsyncTask(activity, new UpdateLocationApiCallResult(), curLatitude + "", curLongitude + "");
				updateLocationAPICallTask.execute(updateLocationAPICallTask);
			}
		}
	}

	private class UpdateLocationApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			// An HTML page instead of JSON means the upload failed, which a toast reports; any
			// other reply is only logged.
			if (result.toLowerCase().contains("<!doctype html>")) {
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			} else {
				Logger.debug(result);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (driverLocationApiCountDownTimer != null)
			driverLocationApiCountDownTimer.cancel();
	}

	// Returns to pickup mode with an empty heart and clears the destination to the 0.0
	// no-destination marker, keeping the pickup text.
	public void resetAllViews() {
		isDestination = false;
		showPickupDestinationView(false);
		if (txtAddPickup != null && pickupPlace != null) {
			txtAddPickup.setText(pickupPlace);
			txtPickupHighlight.setText(pickupPlace);
			cvLayoutPickup.bringToFront();
		}
		if (ibtnFavHighlighted != null)
			ibtnFavHighlighted.setImageResource(R.drawable.icon_heart_shape);

		// Removes previous destination.
		if (txtAddDestination != null && txtDestinationHighlight != null) {
			txtAddDestination.setText("");
			txtDestinationHighlight.setText("");
			destinationPlace = "";
			destinationLatitude = 0.0;
			destinationLongitude = 0.0;
		}
	}

	// Initial disabled look at 0.8 alpha, kept until the first nearby-cars result or vehicle click
	// sets the buttons.
	private void disableRideNowButton() {
		btnRideNow.setEnabled(false);
		btnRideNow.setClickable(false);
		btnRideNow.setAlpha(0.8f);
		btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));
	}

	// Saves a favourite location while showing a please-wait message; AddLocationApiCallResult
	// then fills the heart.
	public void addLocationApiTask(AddLocationModel addLocationModel) {
		// AsyncTask For Add Location API Call.
		ApiCallAsyncTask addLocationApiCallTask = AsyncTaskForRequest
				.addLocationApiTask(activity, new AddLocationApiCallResult(),
						addLocationModel);
		addLocationApiCallTask.setProgressBarMessage(getString(R.string.please_wait));
		addLocationApiCallTask.execute(addLocationApiCallTask);
	}

    private class RentalFarePackageDetailsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String apiResult) {

            Logger.debug(apiResult);
            // An HTML page instead of JSON means the server failed
            if (apiResult.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(
                        R.string.something_went_wrong));
            } else {
                responseParser = new ResponseParser(getActivity());
                RentalFareDetailsModel rentalFarePackageDetailModel;

                rentalFarePackageDetailModel = responseParser
                        .getRentalPackageDetailResponseModel(apiResult);
                if (rentalFarePackageDetailModel != null) {
                    showRentalPackageInfoDialog(rentalFarePackageDetailModel);
                }
            }
        }
    }

	/** API Callback class for deleting a favourite location. */
	private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {

			MessageModel messageModel = responseParser.getSuccessModel(result);

			// On success, the first message is shown and the heart is cleared.
			if (messageModel != null) {
				displayToastMessage(messageModel.getMessages()[0]);
				setFavouriteLocation(null);
			}
		}
	}



	/** Class for handeling rental car type radio button click. */
	private class RentalCarTypeRadioClick implements RentalCarTypeListAdapter.CarTypeRadioClickListener {

		@Override
		public void onCarTypeRadioSelection(
				RentalFareDetailsModel rentalFareModel, boolean isShowInfo) {
			// Keeps the tapped car type. The info button shows its package dialog, and a plain
			// selection enables the rental ride buttons.
			if (rentalFareModel != null) {
				rentalFareDetailModel = rentalFareModel;
				if (isShowInfo) {
					showRentalPackageInfoDialog(rentalFareModel);
				} else {
					manageBookingButtonsForRental();
				}
			}
		}
	}

	/** Class for handeling package rental radio button click. */
	private class PackageRadioClick implements
			RentalFareListAdapter.PackageRadioClickListener {

		@Override
		public void onPackageRadioSelection(RentalFareModel rentalFareModel) {
			// Stores the package id, hours and kilometres, which the next button shows and uses to
			// load car types.
			if (rentalFareModel != null) {
				selectedRentalFareId = rentalFareModel.getRentalFareId();
				selectedRentalHours = rentalFareModel.getRentalHours();
				selectedRentalKm = rentalFareModel.getRentalKilometer();
			}
		}

	}

    /*
     * Listener class for the current location button.
     */
    private class CurrentLocationButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View button) {
            // On API 23 and later the location permission comes first. Then the zoom is set to 16,
            // geocoding is armed and the search permit granted before re-centering on the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(113), 113);
                } else {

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
        }
    }

    // A response marks the destination as a favourite with its id; null clears the id and both
    // hearts.
    private void setFavouriteLocation(AddLocationResponseModel addLocationResponseModel) {
        if (addLocationResponseModel != null) {
            favouriteDestId = addLocationResponseModel.getFavouriteLocationsId();
            ibtnAddFavoriteDest.setImageResource(R.drawable.icon_heart_shape_selected);
            ibtnFavHighlighted.setImageResource(R.drawable.icon_heart_shape_selected);
        } else {
            favouriteDestId = "";
            ibtnAddFavoriteDest.setImageResource(R.drawable.icon_heart_shape);
            ibtnFavHighlighted.setImageResource(R.drawable.icon_heart_shape);
        }
    }

    /**
     * <b>dismissDialog</b> method is used to dismiss the two button action
     * dialog if it is showing.
     */
    private void dismissDialog() {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }

    private void showActionDialog(String text, boolean isCancelable, String positiveBtnText, String negitveBtnText, View.OnClickListener okActionListener, View.OnClickListener cancelActionListener) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, positiveBtnText, negitveBtnText, text, okActionListener,
                cancelActionListener);
        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(isCancelable);
    }

    private void showFavouriteLocationDialog() {
        // Opens the add-favourite dialog prefilled with the destination, an empty place id and the
        // source flag off.
        addLocationModel = new AddLocationModel();
        addLocationModel.setFavouriteAddress(destinationPlace);
        addLocationModel.setFavouriteLatitude(destinationLatitude);
        addLocationModel.setFavouriteLongitude(destinationLongitude);
        addLocationModel.setFavouritePlaceId("");
        addLocationModel.setSource(false);

        AddUpdateLocationDialog addUpdateLocationDialog = new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
        addUpdateLocationDialog.show();
    }

    private void deleteLocationsApiCall(String favouriteLocationsId) {
        ApiCallAsyncTask deleteLocationsApiAsyncTask = AsyncTaskForRequest.removeLocationsApiTask(
                activity, favouriteLocationsId,
                new deleteLocationsApiResult());
        deleteLocationsApiAsyncTask.execute(deleteLocationsApiAsyncTask);
    }

    /**
     * This method is used to call Reverse Geo code API to get Address.
     *
     * @param latitude
     * @param longitude
     */
    private void callDestinationReverseGeoLocationApi(Double latitude, Double longitude) {

        // Null or zero coordinates are skipped. The reply goes to
        // DestinationReverseGeoCodeApiCallResult, without a progress bar.
        if (latitude != null && latitude != 0 && longitude != null && longitude != 0) {
            ApiCallAsyncTask googleMapApicallAsyncTask = AsyncTaskForRequest
                    .getReverseGeoCodeFromMapApi(activity,
                            latitude, longitude,
                            new DestinationReverseGeoCodeApiCallResult());
            googleMapApicallAsyncTask.setProgressBarVisible(false);
            googleMapApicallAsyncTask.execute(googleMapApicallAsyncTask);
        }
    }

    private Location getCurrentLocation() {
        // Asks GPSTracker for a fix. When activity is set it asks a second time and returns that
        // answer.
        Location currentLocation = new GPSTracker(activity).getLocation();
        if (activity != null) {
            currentLocation = new GPSTracker(activity).getLocation();
        }
        return currentLocation;

    }

    /**
     * Rental - Get display name.
     *
     * @param addressList
     * @return the display name.
     */
    private String getDisplayName(List<Address> addressList) {
        // Picks a short name from the first address: the feature name, else the premises, else the
        // locality, else empty. The list must not be empty.
        String displayName = "";

        Address address = addressList.get(0);
        if (address != null) {
            if (!TextUtils.isEmpty(address.getFeatureName())) {
                displayName = address.getFeatureName();
            } else if (!TextUtils.isEmpty(address.getPremises())) {
                displayName = address.getPremises();
            } else if (!TextUtils.isEmpty(address.getLocality())) {
                displayName = address.getLocality();
            }
        }
        return displayName;
    }

    /**
     * resetRentalFareList() - Rental -reset RentalFareList.
     */
    private void resetRentalFareList() {
        // Restarts paging from the first page with a new empty list and scroll position 0.
        startPosition = 0;
        loadMore = true;
        listPosition = 0;
        rentalFareList = new ArrayList<RentalFareModel>();
    }

    /**
     * Calls the rental fare list API from the current start position.
     *
     * @param isProgressBarVisible
     */
    public void getRentalFareListApi(boolean isProgressBarVisible) {

        // Requests the page that starts at startPosition.
        ApiCallAsyncTask rentalFareApiFareListApiTask = AsyncTaskForRequest
                .getRentalFareListApiTask(activity, startPosition,
                        new RentalFareListApiResult());
        rentalFareApiFareListApiTask.setProgressBarVisible(isProgressBarVisible);
        rentalFareApiFareListApiTask.execute(rentalFareApiFareListApiTask);
    }

    /**
     * Rental fare List.
     */
    private class RentalFareListOnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Loads the next page when the last row is on screen and the previous page added more
            // than 9 rows. For example, with 10 packages, first visible row 4 and 6 rows on
            // screen, 5 + 6 > 10 and 10 - 0 > 9, so startPosition becomes 10 and page two is
            // requested. If that page adds 7 packages, 17 - 10 is not above 9, and paging stops.
            int visibleItemCount = linearLayoutManagerRentalFare
                    .getChildCount();
            int totalItemCount = linearLayoutManagerRentalFare
                    .getItemCount();
            int pastVisibleItems = linearLayoutManagerRentalFare
                    .findFirstVisibleItemPosition()
                    + 1;

            if (pastVisibleItems + visibleItemCount > totalItemCount
                    && loadMore) {
                if ((rentalFareList.size() - startPosition) > 9) {
                    startPosition = rentalFareList.size();
                    listPosition = pastVisibleItems;
                    getRentalFareListApi(false);

                    // Blocks further requests until RentalFareListApiResult sets the flag back.
                    loadMore = false;
                }
            }

        }

    }

    /**
     * showRentalPackageInfoDialog.
     *
     * @param rentalFarePackageDetailModel
     */
    private void showRentalPackageInfoDialog(RentalFareDetailsModel rentalFarePackageDetailModel) {

        // The package dialog cannot be dismissed by the back button or by taps outside it.
        RentalPackageInfoDialog rentalFareDetailsDialog = new RentalPackageInfoDialog(
                activity, rentalFarePackageDetailModel);
        rentalFareDetailsDialog.show();
        rentalFareDetailsDialog.setCancelable(false);
    }

    /**
     * Calls the rental fare details list API for the selected package.
     */
    private void getRentalFareDetailsListApiCall() {
        // Loads the car types for the selected package; RentalFareDetailsListApiResult fills the
        // list.
        ApiCallAsyncTask rentalFareDetailsListApiFareListApiTask = AsyncTaskForRequest
                .getRentalFareDetailsListApiTask(activity, selectedRentalFareId,
                        new RentalFareDetailsListApiResult());
        rentalFareDetailsListApiFareListApiTask.execute(rentalFareDetailsListApiFareListApiTask);
    }

    /**
     * setRentalFareListAdapter().
     */
    private void setRentalFareListAdapter() {
        // Builds a new adapter on the current list and scrolls back to listPosition.
        if (rentalFareList != null) {
            rentalFareListAdapter = new RentalFareListAdapter(activity,
                    rentalFareList);
            rentalFareListAdapter
                    .setOnPackageRadioClickListener(new PackageRadioClick());
            recyclerViewRentalFare.setAdapter(rentalFareListAdapter);
            recyclerViewRentalFare.scrollToPosition(listPosition);
        }
    }

    /**
     * setRentalFareDetailsListAdapter().
     */
    private void setRentalFareDetailsListAdapter() {
        // Builds the car type adapter with the radio callback.
        if (rentalFareDetailsList != null) {
            rentalFareDetailsListAdapter = new RentalCarTypeListAdapter(activity,
                    rentalFareDetailsList);
            rentalFareDetailsListAdapter
                    .setOnCarTypeRadioClickListener(new RentalCarTypeRadioClick());
            recyclerViewCarType.setAdapter(rentalFareDetailsListAdapter);
        }
    }

    /**
     * manageBookingButtonsForRental().
     */
    private void manageBookingButtonsForRental() {

        // The rental ride buttons are enabled only after a car type has been chosen.
        if (rentalFareDetailModel == null) {
            btnRentalRideNow.setEnabled(false);
            btnRentalRideNow.setClickable(false);
            btnRentalRideNow.setAlpha(0.3f);
            btnRentalRideNow.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));

            btnRentalRideLater.setEnabled(false);
            btnRentalRideLater.setClickable(false);
            btnRentalRideLater.setAlpha(0.3f);
            btnRentalRideLater.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));

        } else {

            btnRentalRideNow.setEnabled(true);
            btnRentalRideNow.setClickable(true);
            btnRentalRideNow.setAlpha(1f);
            btnRentalRideNow.setBackgroundResource(R.drawable.selector_common_flat);


            btnRentalRideLater.setEnabled(true);
            btnRentalRideLater.setClickable(true);
            btnRentalRideLater.setAlpha(1f);
            btnRentalRideLater.setBackgroundResource(R.drawable.selector_common_flat);

        }
    }

    /**
     * getRentalFarePackageDetailsApiCall().
     */
    private void getRentalFarePackageDetailsApiCall() {
        // Needs a trip id; with none, no request is made.
        if (!TextUtils
                .isEmpty(tourId)) {
            ApiCallAsyncTask rentalFareFavPackageDetailsApiFareListApiTask = AsyncTaskForRequest
                    .getRentalFarePackageDetailsApiTask(
                            activity, tourId,
                            new RentalFarePackageDetailsApiResult());
            rentalFareFavPackageDetailsApiFareListApiTask.execute(rentalFareFavPackageDetailsApiFareListApiTask);
        }
    }

    // Returns whether an outstation car type radio button is checked. The first checked one, from
    // 1 to 5, also becomes carId; with none checked, carId is unchanged.
    private boolean isOutStationCarTypeSelected() {
        boolean isOutStation = false;
        if (rbCarType1.isChecked()) {
            isOutStation = true;
            carId = "1";
        } else if (rbCarType2.isChecked()) {
            isOutStation = true;
            carId = "2";
        } else if (rbCarType3.isChecked()) {
            isOutStation = true;
            carId = "3";
        } else if (rbCarType4.isChecked()) {
            isOutStation = true;
            carId = "4";
        } else if (rbCarType5.isChecked()) {
            isOutStation = true;
            carId = "5";
        }
        return isOutStation;
    }

    /**
     * Counts the fingers on the map: with more than one finger the touch goes
     * to the scale gesture detector, otherwise it is passed to the map view.
     */
    public class ViewTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    fingers = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    fingers++;
                    break;
                case MotionEvent.ACTION_UP:
                    fingers = 0;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    fingers--;
                    break;
            }

            boolean returnResult;
            // For example, a first touch counts 1 and a second finger makes 2, so events go to the
            // scale detector with map gestures off. Lifting one finger counts 1 again, and events
            // return to the map.
            if (fingers > 1) {
                disableScrolling();
                returnResult = gestureDetector.onTouchEvent(motionEvent);
            } else {
                enableScrolling();
                returnResult = mapFragment.getView().dispatchTouchEvent(
                        motionEvent);
            }

            return returnResult;
        }
    }

    // The zoom step is the logarithm of the span ratio in base 1.55. Spreading from 100 px to 155
    // px gives +1.0, and pinching from 155 px to 100 px gives -1.0.
    private float getZoomValue(float currentSpan, float lastSpan) {
        double value = (Math.log(currentSpan / lastSpan) / Math.log(1.55d));
        return (float) value;
    }

    private void enableScrolling() {
        // Map gestures are re-enabled 50 ms after a single finger remains, and only if they are
        // off.
        if (mapBookCar != null && !mapBookCar.getUiSettings().isScrollGesturesEnabled()) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mapBookCar.getUiSettings().setAllGesturesEnabled(true);
                }
            }, 50);
        }
    }

    private void disableScrolling() {
        // Any pending re-enable is cancelled before gestures are turned off, so a late re-enable
        // cannot interrupt a pinch.
        handler.removeCallbacksAndMessages(null);
        if (mapBookCar != null && mapBookCar.getUiSettings().isScrollGesturesEnabled()) {
            mapBookCar.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    /**
     * Zooms the map camera according to the pinch gesture span.
     */
    private class MapScaleGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The first callback only records the span. Later ones zoom by the span change at most
            // every 50 ms, animated over 50 ms, and then take the current span as the new base.
            if (lastSpan == -1) {
                lastSpan = detector.getCurrentSpan();
            } else if (detector.getEventTime() - lastZoomTime >= 50) { // how frequently to zoom
                lastZoomTime = detector.getEventTime();
                mapBookCar.animateCamera(CameraUpdateFactory.zoomBy(getZoomValue(
                        detector.getCurrentSpan(), lastSpan)), 50, null);
                lastSpan = detector.getCurrentSpan();
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastSpan = -1;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            lastSpan = -1;
        }

    }

	/** Class for handeling package next button click. */
	private class PackageNextButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A package must be chosen first. The header then shows its duration and kilometres
			// before the car types load.
			if (!TextUtils.isEmpty(selectedRentalFareId)) {
				txtCarTypeHeader.setText(DateUtils.calculateRentalDuration(
						selectedRentalHours, activity)
						+ " "
						+ String.valueOf(selectedRentalKm)
						+ " "
						+ activity.getResources().getString(R.string.rental_km));
				getRentalFareDetailsListApiCall();
			} else {
				displayToastMessage(activity.getResources().getString(
						R.string.msg_select_package));
			}
		}

	}

	/** Class for handeling show rental package info. */
	private class ShowRentalPackageInfo implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			getRentalFarePackageDetailsApiCall();
		}
	}

	/** Class for handeling close car type button. */
	private class CloseCartypeClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Goes back from the car type list to the package list.
			rltLayoutCarLayout.setVisibility(View.GONE);
			rltLayoutPackage.setVisibility(View.VISIBLE);
			rltLayoutCarLayoutOutstation.setVisibility(View.GONE);
		}
	}

	/** Class for handeling close package popup. */
	private class ClosePackagePopUpClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Leaving rental disables both ride buttons, scrolls the vehicle strip to its start
			// and selects vehicle 1.
			rltLayoutPackage.setVisibility(View.GONE);
			manageRideNowAndRideLater(false, false);
			scrollViewLayoutTaxiTypes.scrollTo(0,
					scrollViewLayoutTaxiTypes.getScrollY());
			ibtnVehicle1.performClick();
		}
	}

	/** Class for handeling click on book now button for rental. */
	private class RentalRideNowClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Needs a car type, a fare list and a package. A rental has no destination, so an
			// empty place and 0.0 coordinates are sent. After the bundle is built, the car type
			// and fare list are cleared, so a second tap does nothing until a new selection is
			// made. The tour id is cleared once the confirm screen starts.
			if (rentalFareDetailModel != null && rentalFareList != null
					&& selectedRentalFareId != null) {
				hideKeyboard(txtAddPickup);
				pickupPlace = txtAddPickup.getText().toString().trim();
				// A missing candidate point falls back to the current one, but the bundle itself
				// sends the pickup coordinates.
				if (newLatitude == null)
					newLatitude = currentLatitude;
				if (newLongitude == null)
					newLongitude = currentLongitude;
				if (!pickupPlace.equalsIgnoreCase("")
						&& !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {

					Bundle bundle = new Bundle();
					bundle.putString("pickUpPlace", pickupPlace);
					Logger.debug("Latitude" + String.valueOf(newLatitude));
					bundle.putString("pickUpLatitude",  "" + String.valueOf(pickupLatitude));
					bundle.putString("pickUpLongitude",  "" + String.valueOf(pickupLongitude));
					bundle.putString("currentLatitude",  "" + String.valueOf(currentLatForDestScreen));
					bundle.putString("currentLongitude",  "" + String.valueOf(currentLngForDestScreen));
					bundle.putString("carId",
							rentalFareDetailModel.getCarTypeId());
					bundle.putDouble("driverLocationLat", driverLat);
					bundle.putDouble("driverLocationLng", driverLng);
					bundle.putString("destinationPlace", "");
					bundle.putString("destinationLatitude", "0.0");
					bundle.putString("destinationLongitude", "0.0");
					bundle.putString("destinationfav", "" + favouriteDestId);
					bundle.putString("DISPLAY_SOURCE_NAME","" + displaySourceName);
					bundle.putString("DISPLAY_DESTINATION_NAME","");
					bundle.putString("RENTAL_FARE_ID","" + selectedRentalFareId);
					bundle.putString("RENTAL_FARE_DETAIL_MODEL",new Gson().toJson(rentalFareDetailModel));
					if(locationJson!=null && locationJson.length()>0){
						bundle.putString("PickupLocationJson",locationJson);
					}

					isFromFavorite = false;
					rentalFareDetailModel = null;
					rentalFareList = null;
					rltLayoutCarLayout.setVisibility(View.GONE);
					rltLayoutPackage.setVisibility(View.GONE);
					Intent intent = new Intent(activity,
							ConfirmRentalBookingActivity.class);
					intent.putExtras(bundle);
					activity.startActivityForResult(intent, RESULT_BOOKING_SUCCESS);

					ApplicationController.CURRENT_TOUR_ID = "";
					appPreferenceManager.setTourId("");
				}
				else {
					showDialog(getActivity().getString(R.string.please_select_pickup_location),"",false);
				}
			}
		}
	}

	/** Class for handeling click on book later button for rental. */
	private class RentalRideLaterClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Builds the same bundle as the rental ride-now button, but keeps the selection and
			// the favourite flag, and opens the ride-later confirm screen.
			if (rentalFareDetailModel != null && rentalFareList != null
					&& selectedRentalFareId != null) {
				hideKeyboard(txtAddPickup);
				pickupPlace = txtAddPickup.getText().toString().trim();
				if (newLatitude == null)
					newLatitude = currentLatitude;
				if (newLongitude == null)
					newLongitude = currentLongitude;
				if (!pickupPlace.equalsIgnoreCase("")
						&& !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
					new Bundle();
					Bundle bundle = new Bundle();
					bundle.putString("pickUpPlace",
							pickupPlace);
					bundle.putString("pickUpLatitude",  "" + String.valueOf(pickupLatitude));
					bundle.putString("pickUpLongitude",  "" + String.valueOf(pickupLongitude));
					bundle.putString("currentLatitude",  "" + String.valueOf(currentLatForDestScreen));
					bundle.putString("currentLongitude",  "" + String.valueOf(currentLngForDestScreen));
					bundle.putString("carId",
							rentalFareDetailModel.getCarTypeId());
					bundle.putDouble("driverLocationLat", driverLat);
					bundle.putDouble("driverLocationLng", driverLng);
					bundle.putString("destinationPlace", "");
					bundle.putString("destinationLatitude", "0.0");
					bundle.putString("destinationLongitude", "0.0");
					bundle.putString("destinationfav", "" + favouriteDestId);
					bundle.putString("DISPLAY_SOURCE_NAME","" + displaySourceName);
					bundle.putString("DISPLAY_DESTINATION_NAME","");
					bundle.putString("RENTAL_FARE_ID","" + selectedRentalFareId);
					bundle.putString("RENTAL_FARE_DETAIL_MODEL",new Gson().toJson(rentalFareDetailModel));
					if(locationJson!=null && locationJson.length()>0){
						bundle.putString("PickupLocationJson",locationJson);
					}
					if (bundle != null) {
						rltLayoutCarLayout.setVisibility(View.GONE);
						rltLayoutPackage.setVisibility(View.GONE);
						Intent intent = new Intent(activity,
								ConfirmLaterRentalBookingActivity.class);
						intent.putExtras(bundle);
						activity.startActivityForResult(intent,RIDE_LATER_BOOKING);
					}
					ApplicationController.CURRENT_TOUR_ID = "";
					appPreferenceManager.setTourId("");
				}
				else {
					showDialog(getActivity().getString(R.string.please_select_pickup_location),"",false);
				}
			}
		}

	}


	/**
	 * API Callback class for rental fare details list.
	 */
	private class RentalFareDetailsListApiResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug(result);
			// On an HTML error or an empty list, the rental panels and buttons are hidden.
			// Otherwise the car types replace the list, the first one is preselected, and the
			// package panel gives way to the car type panel.
			if (result.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(
						R.string.something_went_wrong));
				btnRentalRideNow.setVisibility(View.GONE);
				btnRentalRideLater.setVisibility(View.GONE);
				rltLayoutPackage.setVisibility(View.GONE);
				rltLayoutCarLayout.setVisibility(View.GONE);
			} else {
				responseParser = new ResponseParser(getActivity());
				RentalFareDetailsListResponseModel tempModel = responseParser
						.getRentalFareDetailsListResponseModel(result);
				ArrayList<RentalFareDetailsModel> tempModels = tempModel.getRentalFareDetails();
				if (tempModels != null) {
					if (tempModels.size() == 0) {
						displayToastMessage(activity.getResources().getString(
								R.string.no_rental_package));
						btnRentalRideNow.setVisibility(View.GONE);
						btnRentalRideLater.setVisibility(View.GONE);
						rltLayoutPackage.setVisibility(View.GONE);
						rltLayoutCarLayout.setVisibility(View.GONE);
					} else {
							rentalFareDetailsList = new ArrayList<>();
							rentalFareDetailsList.addAll(tempModels);
							setRentalFareDetailsListAdapter();
							if (rentalFareDetailsList != null) {
								rentalFareDetailModel = rentalFareDetailsList.get(0);

							}
						rltLayoutPackage.setVisibility(View.GONE);
						rltLayoutCarLayout.setVisibility(View.VISIBLE);
					}

				}
			}
		}
	}

	/**
	 * API Callback class for rental fare list.
	 */
	private class RentalFareListApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug(result);
			// A null page stops paging. The first page replaces the list and its adapter and
			// preselects its first package, while an empty first page hides the rental panels.
			if (result.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(
						R.string.something_went_wrong));
				btnRentalRideNow.setVisibility(View.GONE);
				btnRentalRideLater.setVisibility(View.GONE);
				rltLayoutPackage.setVisibility(View.GONE);
				rltLayoutCarLayout.setVisibility(View.GONE);
			} else {
				responseParser = new ResponseParser(getActivity());
				RentalFareListResponseModel tempModel = responseParser
						.getRentalFareListResponseModel(result);
				ArrayList<RentalFareModel> tempModels = tempModel.getRentalFareLists();
				if(tempModels==null){
					loadMore=false;
				}else {
					if(startPosition==0 && rentalFareList!=null && rentalFareList.size()>0){
						rentalFareList.clear();
					}
					if (tempModels.size() == 0 && startPosition==0) {
						displayToastMessage(activity.getResources().getString(
								R.string.no_rental_package));
						btnRentalRideNow.setVisibility(View.GONE);
						btnRentalRideLater.setVisibility(View.GONE);
						rltLayoutPackage.setVisibility(View.GONE);
						rltLayoutCarLayout.setVisibility(View.GONE);
					} else {
						// A later page is appended to the packages already loaded.
						if (rentalFareList == null) {
							rentalFareList = new ArrayList<>();
						}
						rentalFareList.addAll(tempModels);
						loadMore = true;
						if (startPosition != 0) {
							// A later page keeps the adapter, so the checked package stays.
							rentalFareListAdapter.notifyDataSetChanged();
						} else {
							setRentalFareListAdapter();
							selectedRentalFareId = rentalFareList.get(0).getRentalFareId();
							selectedRentalHours = rentalFareList.get(0).getRentalHours();
							selectedRentalKm = rentalFareList.get(0).getRentalKilometer();
						}
						rltLayoutPackage.setVisibility(View.VISIBLE);
						btnRentalRideNow.setVisibility(View.VISIBLE);
						btnRentalRideLater.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}


	/** Class for handling vehicle 6 button click. */
	private class VehicleTypeSixButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Logger.debug("Vehicle type 6 Button on Click");
			// Rental selection: paging restarts and the first page loads with a progress bar.
			manageVehicleSelections("6");
			ibtnVehicle6.setSelected(true);
			carId = "6";
			setVehicleCarText();
			resetRentalFareList();
			getRentalFareListApi(true);
		}
	}

	/** API Callback class for destination reverse geo code. */
	private class DestinationReverseGeoCodeApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {

			// The text becomes the first formatted address, or the unknown-location text when
			// there is no reply or no result. setAutoTextAndClearFocus writes it into whichever
			// field isDestination selects.
			GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
			isIgnore = true;

			if (geoCodeModel == null) {
				setAutoTextAndClearFocus(getActivity().getResources()
						.getString(R.string.unknown_location));
			} else {
				destinationPlace = txtAddDestination.getText().toString();
				if (geoCodeModel.getResultGeoCodeList() != null
						&& geoCodeModel.getResultGeoCodeList().size() > 0) {
					destinationPlace = (geoCodeModel.getResultGeoCodeList()
							.get(0).getFormattedAddress());
					setAutoTextAndClearFocus(destinationPlace);

				} else {
					setAutoTextAndClearFocus(getActivity().getResources()
							.getString(R.string.unknown_location));
				}
			}

		}
	}


	/**
	 * Class for Track me Api call
	 */
	private class TrackMeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Requests a shareable tracking link; the reply opens the system share sheet.
			ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
					.getShareRideInfoCallAsyncTask(activity, new TrackMeApiCallResult());
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}

		private void trackMe(String result,String msg) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The shared text is the server message, a line break with spaces around it, then the
			// link.
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg +" \n "+result);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.title_share_track_me)));
		}

		/**
		 * API Callback class for track me.
		 */
		private class TrackMeApiCallResult implements ApiCallAsyncTaskDelegate {

			@Override
			public void apiCallResult(String result) {

				if (result.contains("<!DOCTYPE html><html><head>")) {
					Toast.makeText(getActivity(),
							getActivity().getResources().getString(R.string.something_went_wrong),
							Toast.LENGTH_LONG).show();
				}else {
					MessageModel messageModel = responseParser.getSuccessModel(result);
					if (messageModel != null) {
						TrackMeModel trackMeModel = new Gson().fromJson(result, TrackMeModel.class);
						// Only a non-empty link is shared.
						if(trackMeModel.getTrackMe()!=null && !trackMeModel.getTrackMe().equals("")) {
							trackMe(trackMeModel.getTrackMe(),trackMeModel.getMessage());
						}
					}
				}
			}
		}
	}

    private class SelectDestinationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            navigateToSelectLocation(false);
        }
    }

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
                // Runs the same pickup, destination and different-places checks as ride now,
                // compared case-insensitively. setBundleData repeats them and adds the outstation
                // check before the ride-later screen opens. Exceptions are swallowed.
                pickupPlace = txtAddPickup.getText().toString().trim();
                destinationPlace = txtAddDestination.getText().toString().trim();
                if ((pickupLatitude != null && pickupLongitude != null) && (!pickupPlace.equalsIgnoreCase("") && !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location)))) {

                    if ((destinationLatitude != null && destinationLongitude != null) && (destinationLatitude != 0.0 && destinationLongitude != 0.0) && (!destinationPlace.equalsIgnoreCase("") && !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location)))) {

                        if (pickupPlace.equalsIgnoreCase(destinationPlace)) {
                            displayToastMessage(getActivity().getString(R.string.same_source_destination));
                        } else {
                            Bundle bundle = setBundleData();
                            if (bundle != null) {
                                rltLayoutOutstationBooking.setVisibility(View.GONE);
                                rltLayoutCarLayoutOutstation.setVisibility(View.GONE);
                                Intent intent = new Intent(activity, ConfirmLaterBookingActivity.class);
                                intent.putExtras(bundle);
                                activity.startActivityForResult(intent, RIDE_LATER_BOOKING);
                            }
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
    private class EmergencyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // An empty contact id asks for the full emergency contact list.
            sendSMS("");
        }
    }

    private class SendSMSApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // With contacts, the call permission is needed before the list is shown; when it is
            // missing, it is only requested and the list is not shown on this tap. With no
            // contacts, a long toast is shown and loadEmergencyFragment is called on the menu
            // activity.
            if (json != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    responseParser.setToNoShowErrorToast(false);
                    responseParser.setToShowErrorToast(true);

                    EmergencyModel emergencyModel = responseParser.getEmergencyModel(json);
                    if (emergencyModel.getmContactModel().size() > 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CALL)) != PackageManager.PERMISSION_GRANTED) {
                                permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CALL), PERMISSION_REQUEST_CALL);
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
            // Without a favourite id, a valid destination can be saved. With an id, a confirm
            // dialog offers to remove it.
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
            // The confirm dialog closes before the delete request goes out.
            if (!TextUtils.isEmpty(favouriteDestId)) {
                dismissDialog();
                deleteLocationsApiCall(favouriteDestId);
            }
        }
    }

    // Handles trip JSON from the rebroadcast in handleTripStatusResponse and from any other sender
    // of the action. Non-null car fields are merged into the current model, a pending or new
    // status runs handleTripStatusResponse without a rebroadcast, and the driver buttons hide
    // outside accepted and waiting. Any exception drops the update.
    private class PassengerCurrentBookingStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String currentBookingJson = intent.getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");
                DriverLocationModel driverLocationModel = responseParser.getDriverLocationModel(currentBookingJson);

                BookingStatusResponseModel bookingStatusResponseTemp = responseParser.getBookingStatusResponse(currentBookingJson);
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

                        if (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("new")) {
                            handleTripStatusResponse(currentBookingJson, false);
                        }
                        // Driver actions are only available while the trip is accepted or the driver is waiting
                        if (!status.equalsIgnoreCase("accepted") && !status.equalsIgnoreCase("arrived & waiting")) {
                            btnCancelTrip.setVisibility(View.GONE);
                            btnCallDriver.setVisibility(View.GONE);
                        }
                        // The first arrived & waiting after acceptance shows the arrival dialog
                        // once. It also sets the global waiting flag and clears the route flags,
                        // so the next update downloads the route to the destination.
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
    private class GoogleMapMyLocationButtonClickListener implements GoogleMap.OnMyLocationButtonClickListener {

        @Override
        public boolean onMyLocationButtonClick() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(113), 113);
                } else {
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
            // Returning false lets the map also run its default centering on the device position.
            return false;
        }
    }

    private class PickupHighlightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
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
    private class ExpireTripApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            ExpireResponseModel responseModel = responseParser.getExpireResponseModel(json);
            if (responseModel != null) {
                // Status code "201", compared as a string, resets to booking mode and shows the
                // no-car dialog; any other code re-checks the trip. Either way the tour id is
                // cleared and the requesting dialog and poll end.
                if (responseModel.getStatusCode() != null && responseModel.getStatusCode().equalsIgnoreCase("201")) {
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
    // Parses the Directions JSON off the UI thread into one list of lat/lng maps per route. Any
    // failure returns null, which drawOngoingTripPath skips.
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
            polylineResult = result;
            drawOngoingTripPath();
        }
    }
    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            // Reads the travel time from the distance reply: the last element's duration value, in
            // seconds, divided by 60 gives minutes. For example, 420 gives 7 followed by the mins
            // and away texts, and 30 gives the one-minute text. ZERO_RESULTS or INVALID_REQUEST
            // show an error toast, and a malformed reply is swallowed.
            Gson gson = new Gson();
            Logger.debug("jsonresponse" + json);
            double duration = 0.0;
            try {
                DistanceResponseModel result = gson.fromJson(json, DistanceResponseModel.class);
                if (!result.getStatus().equalsIgnoreCase("ZERO_RESULTS") && !result.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    if (result.getRows().get(0).getElements().get(0).getStatus() != null && !result.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        for (int i = 0; i < result.getRows().get(0).getElements().size(); i++) {
                            duration = result.getRows().get(0).getElements().get(i).getDuration().getValue() / 60.0;
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }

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

    private class ClearTextFieldOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears the pickup text and place. The coordinates stay, but the ride checks reject
            // the empty place.
            txtAddPickup.setText("");
            txtPickupHighlight.setText("");
            pickupPlace = "";
            hideKeyboard(txtAddPickup);
        }

    }

    private class ClearDestTextFieldOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears the destination text and resets its coordinates to 0.0.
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
            // A dropped passenger marker becomes the candidate pickup. Car pins are cleared, the
            // camera re-centers, the address is geocoded, and cars are searched if a permit
            // exists.
            isAddressLoaded = true;
            passengerMarker = marker;
            LatLng latLng = marker.getPosition();
            newLatitude = latLng.latitude;
            newLongitude = latLng.longitude;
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

            // Takes the first result's location as the candidate pickup and searches there.
            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
            if (geoCodeModel != null && geoCodeModel.getResultGeoCodeList() != null
                    && geoCodeModel.getResultGeoCodeList().size() > 0) {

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
            // Writes the first formatted address, or the unknown-location text when there is no
            // reply or no result.
            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
            isIgnore = true;
            if (geoCodeModel == null) {
                setAutoTextAndClearFocus(getActivity().getResources().getString(R.string.unknown_location));
            } else {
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

    private class PickupSelectOnClicklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Selects the whole pickup text when it is not empty.
            if (txtAddPickup.getText().length() > 0) {
                txtAddPickup.selectAll();
            }
        }

    }

    private class RideNowButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {


            try {
                pickupPlace = txtAddPickup.getText().toString().trim();
                destinationPlace = txtAddDestination.getText().toString().trim();

                // The pickup needs coordinates and a real place, the destination needs non-zero
                // coordinates and a real place, and the two places must differ, compared
                // case-insensitively.
                if (pickupLatitude != null && pickupLongitude != null && !pickupPlace.equalsIgnoreCase("") && !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {

                    if ((destinationLatitude != null && destinationLongitude != null) && (destinationLatitude != 0.0 && destinationLongitude != 0.0)
                            && (!destinationPlace.equalsIgnoreCase("") && !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location)))) {

                        if (pickupPlace.equalsIgnoreCase(destinationPlace)) {
                            displayToastMessage(getActivity().getString(R.string.same_source_destination));
                        } else {

                            // carId follows the selected button for types 1 to 5; types 6 and 7
                            // keep their earlier value.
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


                            if(isOutstation && !isOutStationCarTypeSelected()) {
                                displayToastMessage(getActivity().getString(R.string.please_select_car_type_for_outstation));
                            }else {
                                Bundle bundleTemp = new Bundle();
                                bundleTemp.putString("pickUpPlace", pickupPlace);
                                Logger.debug("Latitude" + String.valueOf(newLatitude));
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

                                if (locationJson != null && locationJson.length() > 0) {
                                    bundleTemp.putString("PickupLocationJson", locationJson);
                                }
                                isFromFavorite = false;
                                rltLayoutOutstationBooking.setVisibility(View.GONE);
                                rltLayoutCarLayoutOutstation.setVisibility(View.GONE);


                                // Operators and business owners confirm on the operator screen and
                                // everyone else on the passenger screen. Both are started with
                                // RESULT_BOOKING_SUCCESS.
                                if (!TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator")
                                        || userRole.equalsIgnoreCase("business owner"))) {//operator
                                    Intent intent = new Intent(activity,
                                            OperatorConfirmBookingActivity.class);
                                    intent.putExtras(bundleTemp);
                                    activity.startActivityForResult(intent, RESULT_BOOKING_SUCCESS);
                                } else {//passenger
                                    Intent intent = new Intent(activity,
                                            ConfirmBookingActivity.class);
                                    intent.putExtras(bundleTemp);
                                    activity.startActivityForResult(intent, RESULT_BOOKING_SUCCESS);
                                }
                                // The stored tour id is cleared in memory and in preferences once
                                // the confirm screen starts.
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


            if (!isCurrentBooking) {

                // During a place search with no candidate point, the broadcast only sets the
                // current position from its string extras. Otherwise the current position is
                // copied for the booking bundle, re-centered and geocoded.
                if ((isPlaceSearch && newLatitude == null && newLongitude == null)) {

                    currentLatitude = Double.valueOf(intent.getStringExtra("latitude"));
                    currentLongitude = Double.valueOf(intent.getStringExtra("longitude"));

                } else {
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

            responseParser.setToShowErrorDialog(false);
            BookingStatusResponseModel bookingStatusResponseTemp = responseParser
                    .getBookingStatusResponse(result);

            // No status model: a business error with status code 400 is treated as no car, which
            // resets the screen and shows the no-car dialog.
            if (bookingStatusResponseTemp == null) {
                MessageModel messageModel = responseParser.getErrorModel(result);
                if (messageModel != null) {
                    if (messageModel.getType().equals("ERROR-BUSSINESS")) {
                        if (messageModel.getStatusCode() == 400) {
                            if (requestingProgressDialog != null) {
                                requestingProgressDialog.dismiss();
                            }
                            new AlertDialogMessage();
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

                    // Accepted: the poll stops, the arrival dialog is armed and the route flags
                    // reset. The camera then centers on the pickup, and the driver-on-route dialog
                    // replaces any earlier one.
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


                        // A pending status here also ends the request with the no-car dialog.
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

                // After any status, the pickup is re-centered and searched; showNearbyCars ignores
                // the call during a trip or without a permit.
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

    private class RequestSuccessBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The driver card stays hidden while the request is pending.
            rltLayoutCarDetails.setVisibility(View.GONE);
            // 999999999999999999 ms never runs out in practice, so this timer only stops when it is
            // cancelled. Meanwhile it calls the status API every 10,000 ms (10 s).
            if (requestProgressCountDownTimer != null) {
                requestProgressCountDownTimer.cancel();
            }
            requestProgressCountDownTimer = new RequestProgressCountDownTimer(
                    999999999999999999L, 10000);
            requestProgressCountDownTimer.start();
            // The requesting dialog cannot be cancelled by the user. Only a status reply, the
            // expiry check or cancelRequestingDialogAndApi closes it.
            requestingProgressDialog = new ProgressDialog(activity);
            requestingProgressDialog.setMessage(getActivity().getResources().getString
                    (R.string._requesting));
            requestingProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestingProgressDialog.setCancelable(false);
            requestingProgressDialog.setCanceledOnTouchOutside(false);
            requestingProgressDialog.show();

            // The expiry check runs 190,000 ms (190 s) later.
            mTripExpireHandler.postDelayed(tripExpireRunnable, 190000);


        }

    }

	/**
	 * Find nearest cab api result.
	 * 
	 */
	private class GetNearbyCarsApiResultDelegate implements
			ApiCallAsyncTaskDelegate {
		private String carTypeId;

		private GetNearbyCarsApiResultDelegate(String carId) {
			this.carTypeId = carId;
		}

		@Override
		public void apiCallResult(String jsonResponse) {
			// Draws one search result. An HTML error shows a toast, during a trip only the info
			// window hides, and a service message shows the no-service state and hides the vehicle
			// strip. None of these three reschedules the 30-second search; only the two car
			// branches below do.
			ArrayList<NearbyCarsModel> nearbyCarsList = null;
			if (jsonResponse.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			} else {
				if (isCurrentBooking) {
					txtInfoWindow.setVisibility(View.GONE);
				} else {
					Logger.debug("Nearby Cars--->" + jsonResponse);
					responseParser.setToShowErrorDialog(false);
					responseParser.setToNoShowErrorToast(true);
					LocationServiceModel locationServiceModel = responseParser
							.getLocationServiceResponseModel(jsonResponse);
					if (locationServiceModel != null
							&& locationServiceModel.getMessage() != null
							&& !locationServiceModel.getMessage()
									.equalsIgnoreCase("")) {

						txtNoServiceAvailable.setText(locationServiceModel
								.getMessage());
						txtNoServiceAvailable.setVisibility(View.VISIBLE);

						rltLayoutTaxi.setVisibility(View.GONE);

						txtInfoWindow.setVisibility(View.VISIBLE);
						txtInfoWindow.setText(activity
								.getString(R.string.no_service));
						txtInfoWindow.setBackground(activity.getResources().getDrawable(
								R.drawable.icon_no_service));
						txtInfoWindow.setTextSize(10);
						txtInfoWindow.setGravity(Gravity.CENTER_HORIZONTAL);
					} else {
						txtInfoWindow.setTextSize(10);
						txtInfoWindow
								.setBackground(activity.getResources().getDrawable(
										R.drawable.icon_map_status_pin));

						rltLayoutTaxi.setVisibility(View.VISIBLE);
						txtNoServiceAvailable.setVisibility(View.GONE);
						txtInfoWindow.setVisibility(View.VISIBLE);
						txtInfoWindow.setGravity(Gravity.CENTER_HORIZONTAL);

						NearbyCarResponseModel nearbyCarResponseModel = responseParser
								.getNearbyCarsResponseModel(jsonResponse);

						try {
							nearbyCarsList = nearbyCarResponseModel
									.getDriverList();
						} catch (Exception e) {

						}
						// With cars, both ride buttons turn on, and the first car's position is
						// kept as driverLat/driverLng for the booking bundle.
						if (nearbyCarsList != null && !nearbyCarsList.isEmpty()) {

							manageRideNowAndRideLater(true, true);

							isSearching = false;
							try {
								driverLat = Double.parseDouble(nearbyCarsList
										.get(0).getLatitude());
								driverLng = Double.parseDouble(nearbyCarsList
										.get(0).getLongitude());
							} catch (Exception e) {
							}

							// The old pins, and with them the whole map, are cleared before the
							// new pins are added.
							if (carMarkerList != null) {
								clearCarPins();
							}

							for (NearbyCarsModel carModel : nearbyCarsList) {
								Logger.debug("Nearby cars list Latitude" + carModel.getLatitude());
								Double nearByCabLatitude, nearByCabLongitude;

								nearByCabLatitude = Double.parseDouble(carModel
										.getLatitude());
								nearByCabLongitude = Double
										.parseDouble(carModel.getLongitude());

								if (carMarkerList != null) {
									carMarkerList.add(addNearbyCabMapPins(
											nearByCabLatitude, nearByCabLongitude, carModel.getCarTypeId()));
								}
							}

							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for (Marker marker : carMarkerList) {
								builder.include(marker.getPosition());
							}

							if (carMarkerList != null
									&& !carMarkerList.isEmpty()) {
								// The label estimates the first car's arrival at the candidate
								// pickup.
								String reachingTime = calculateReachingTime(
										newLatitude, newLongitude,
										carMarkerList.get(0).getPosition().latitude,
										carMarkerList.get(0).getPosition().longitude);
								txtInfoWindow.setText(reachingTime);
							}

							resetSearchHandler();
						} else {
							// With no cars, only ride later stays enabled and the info window
							// shows the no-car text.
							isSearching = false;
							manageRideNowAndRideLater(false, true);
							if (carMarkerList != null
									&& !carMarkerList.isEmpty())
								carMarkerList.clear();
							txtInfoWindow.setText(activity.getResources()
									.getString(R.string.no_car));

							resetSearchHandler();
						}
					}
				}
			}
		}

	}

	/*
	 * Customized Info Window for map marker
	 */
	private class CarInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoContents(Marker marker) {
			// Returning null here means only the view from getInfoWindow is used.
			return null;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getInfoWindow(Marker marker) {
			View view = null;
			String reachingTime = "";

			// The first matching case picks the text: the pickup marker with a car, then started,
			// then pending or new, then any pickup with a car, then the passenger marker with or
			// without car pins, then any marker measured from the passenger, else the
			// pickup-unknown text.
			if (marker.equals(pickupActiveTripMarker) && carActiveTripMarker != null) {
				reachingTime = calculateReachingTime(
						pickupActiveTripMarker.getPosition().latitude,
						pickupActiveTripMarker.getPosition().longitude,
						carActiveTripMarker.getPosition().latitude,
						carActiveTripMarker.getPosition().longitude);
			} else if (tripStatus != null
					&& tripStatus.equalsIgnoreCase("started")) {
				reachingTime = getActivity().getResources().getString(
						R.string._running_trip);
			} else if (tripStatus != null
					&& (tripStatus.equalsIgnoreCase("pending") || tripStatus
							.equalsIgnoreCase("new"))) {
				reachingTime = getActivity().getResources().getString(
						R.string.request_pending);
			} else if (pickupActiveTripMarker != null
					&& carActiveTripMarker != null) {
				reachingTime = calculateReachingTime(
						pickupActiveTripMarker.getPosition().latitude,
						pickupActiveTripMarker.getPosition().longitude,
						carActiveTripMarker.getPosition().latitude,
						carActiveTripMarker.getPosition().longitude);
			}

			else if (marker.equals(passengerMarker) && passengerMarker != null) {
				if (carMarkerList != null && !carMarkerList.isEmpty()) {
					final LatLng carpinPosition = carMarkerList.get(0)
							.getPosition();
					reachingTime = calculateReachingTime(
							passengerMarker.getPosition().latitude,
							passengerMarker.getPosition().longitude,
							carpinPosition.latitude, carpinPosition.longitude);
				} else {
					if (isSearching) {
						reachingTime = getActivity().getResources().getString(
								R.string.searching);
					} else {
						reachingTime = getActivity().getResources().getString(
								R.string.no_cars);
					}

				}
			} else if (passengerMarker != null) {

				reachingTime = calculateReachingTime(
						passengerMarker.getPosition().latitude,
						passengerMarker.getPosition().longitude,
						marker.getPosition().latitude,
						marker.getPosition().longitude);
			} else {
				reachingTime = getActivity().getResources().getString(
						R.string.pickup_unknown);
			}
			if (getActivity() != null) {
				view = (getActivity().getLayoutInflater().inflate(
						R.layout.item_min_reached, null));
				final TextView txtReachingTime = (TextView) view
						.findViewById(R.id.txt_address);
				// The text view width is fixed at 50 dp.
				txtReachingTime.setWidth(CommonUtils.dpTopx(50,
						activity));
				txtReachingTime.setText(reachingTime);
				// The same text is copied into the on-screen info overlay.
				txtInfoWindow.setText(reachingTime);

			}
			return view;
		}

	}

	/**
	 * Vehicle type button click listeners
	 */
	private class VehicleTypeOneButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Logger.debug("Vehicle type 1 Button on Click");
			// Vehicle types 1 to 5 all go through manageVehicleSelections with their own id.
			manageVehicleSelections("1");
		}
	}

	private class VehicleTypeTwoButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Logger.debug("VEHICLE_TYPE_TWO Button on Click");
			manageVehicleSelections("2");
		}
	}

	private class VehicleTypeThreeButtonClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View view) {
			Logger.debug("VEHICLE_TYPE_THREE Button on Click");
			manageVehicleSelections("3");

		}
	}
	private class VehicleTypeFourButtonClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View view) {
			Logger.debug("Vehicle type 4 Button on Click");
			manageVehicleSelections("4");
		}
	}

	private class VehicleTypeFiveButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Logger.debug("Vehicle type 5 Button on Click");
			manageVehicleSelections("5");
		}
	}

	/*
	 * On click of menu button
	 */
	private class MenuButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before the side menu toggles.
			hideKeyboard(view);
			slidingFragmentActivity.toggle();
		}
	}

	/*
	 * Handle on click of cancel trip
	 */
	private class CancelTripOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Starts the two-step cancel by fetching the charges.
			getCancellationChargesApi();
		}
	}

	/*
	 * api error type alert dialog ok button clicked listener
	 */
	private class ApiErrorOkButtonListener implements
			AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {

		}
	}

	/*
	 * Touch listener of the map overlay
	 */
	private class MapOverlayOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			event.getAction();

			Logger.debug("touched");
			// Returning false leaves the event unconsumed by this listener.
			return false;
		}
	}

	/**
	 * Class to handle call driver on click listener
	 */
	private class CallDriverOnClickListener implements View.OnClickListener {

		/**
		 * Method to handle call driver button click listener
		 * 
		 * @param view
		 *            : view
		 */
		@Override
		public void onClick(final View view) {

			// Dials the driver directly with ACTION_CALL, which needs the call permission on API
			// 23 and later. The number is the phone code followed by the number, so code 44 and
			// number 123 give tel:44123. If either part is empty, a dialog says the number is
			// unavailable.
			if (bookingStatusResponseModel != null) {
				if (Build.VERSION.SDK_INT >= 23) {
					if (ContextCompat
							.checkSelfPermission(
									activity,
									permissionUtil
											.getPermissionName(PERMISSION_REQUEST_CALL)) != PackageManager.PERMISSION_GRANTED) {
						permissionUtil.checkSelfPermission(
								activity,
								permissionUtil
										.getPermissionName(PERMISSION_REQUEST_CALL),
								PERMISSION_REQUEST_CALL);
					} else {
						if (!TextUtils.isEmpty(bookingStatusResponseModel
								.getDriverNumber())
								&& !TextUtils
										.isEmpty(bookingStatusResponseModel
												.getDriverPhoneNumberCode())) {
							final Intent callIntent = new Intent(
									Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:"
									+ bookingStatusResponseModel
											.getDriverPhoneNumberCode()
									+ bookingStatusResponseModel
											.getDriverNumber()));
							activity.startActivity(callIntent);

						} else {
							showDialog(activity.getResources().getString(
									R.string.driver_number_unavailable), "",
									false);
						}
					}
				} else {
					if (!TextUtils.isEmpty(bookingStatusResponseModel
							.getDriverNumber())
							&& !TextUtils.isEmpty(bookingStatusResponseModel
									.getDriverPhoneNumberCode())) {
						final Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"
								+ bookingStatusResponseModel
										.getDriverPhoneNumberCode()
								+ bookingStatusResponseModel.getDriverNumber()));
						activity.startActivity(callIntent);

					} else {
						showDialog(activity.getResources().getString(
								R.string.driver_number_unavailable), "", false);
					}
				}

			}

		}

	}

	/**
	 * Class to handle Fare Calculator button click listener
	 */
	private class FareCalculatorLayoutOnClick implements View.OnClickListener {

		/**
		 * Fare calculator layout on click
		 */
		@Override
		public void onClick(final View view) {
			// Tapping outside the calculator card closes the dialog; dialogFareCalculator must
			// already exist.
			dialogFareCalculator.dismiss();
		}
	}

	/**
	 * Class to handle Fare Calculator layout on click listener
	 */
	private class FareCalculatorInnerLayoutOnClick implements View.OnClickListener {

		/**
		 * Fare calculator Inner layout on click
		 */
		@Override
		public void onClick(final View view) {
		}
	}
	/*
	 * On click listener for opening the favourite location list
	 */
	private class favLocationIconClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {


			// Opens the favourite list; the choice comes back under FAV_LOCATION_REQUEST_CODE to
			// favLocationProcessing.
			Intent intent = new Intent(activity,
					LocationListActivity.class);
			activity.startActivityForResult(intent, FAV_LOCATION_REQUEST_CODE);
		}
	}
}
