package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.mitatra.R;
import com.mitatra.adapter.AddressAutoCompleteAdapter;
import com.mitatra.adapter.RentalCarTypeListAdapter;
import com.mitatra.adapter.RentalFareListAdapter;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.application.ApplicationController;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.dialogs.DriverOnRouteNotificationDialog;
import com.mitatra.dialogs.FareCalculatorDialog;
import com.mitatra.dialogs.NoCarNotificationDialog;
import com.mitatra.dialogs.TwoButtonActionDialog;
import com.mitatra.googleplacemodels.PredictionModel;
import com.mitatra.model.AddLocationModel;
import com.mitatra.model.BookingStatusResponseModel;
import com.mitatra.model.RentalFareDetailsModel;
import com.mitatra.model.RentalFareModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.permissions.PermissionDialog;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.GPSTracker;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * InflateParams is suppressed because layouts here are inflated with a null parent, so layout
 * attributes on their root views are not applied.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements AppConstants, OnMapReadyCallback {

    // These request codes must differ from each other and from the 1000 used for RECORD_AUDIO in
    // onCreateView, so permission results can be told apart.
    public static final int PERMISSION_REQUEST_CALL = 108;
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;

    public String tourId;
    private PassengerMenuActivity activity;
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

    // Null means no fix yet. setGoogleMapLocation sets these together with
    // newLatitude/newLongitude. The no-fix branch of addDefaultMaker sets only
    // newLatitude/newLongitude, which is why the search runnables fall back to them.
    private Double currentLatitude, currentLongitude;
    private Double newLatitude,newLongitude;

    private Double destinationLatitude, destinationLongitude, pickupLatitude, pickupLongitude;
    private Double currentLatForDestScreen, currentLngForDestScreen ;
    private boolean isTripAcceptedPathDrawn = false;
    private boolean isTripWaitingPathDrawn = false;
    private Handler mTripExpireHandler, mSeacrhNearByCarsHandler, mLocationUpdateHandler;
    private ArrayList<Marker> carMarkerList;
    private Polyline livePolyline;
    private String carId;
    private ApiCallAsyncTask requestStatusApiCallAsyncTask;
    private ApiCallAsyncTask apiCallAsyncTaskGetNearbyCars, apiCallAsyncTaskPlaceSearch;
    private String destinationPlace, pickupPlace;
    private String placeToSearch;
    private String favouriteDestId;
    private RequestProgressCountDownTimer requestProgressCountDownTimer;
    private Handler ETAHandler;
    private String tripStatus;
    public ProgressDialog requestingProgressDialog;
    private BookingStatusResponseModel bookingStatusResponseModel;
    private RequestSuccessBroadcastReceiver requestSuccessBroadcastReceiver;
    private IntentFilter requestProcessIntentFilter;
    private FocusOnCarCountDownTimer focusOnCarCountDownTimer;

    private boolean isSearching = true;
    private boolean isRunningTrip = false;
    private boolean isCurrentBooking;
    private boolean focusOnCar = true;
    private TextView txtDestinationHighlight, txtPickupHighlight,txtCarTypeHeader,txtCarTypeHeaderOutstation;
    private LinearLayout lnOverlay;
    private boolean canContinueSearching = false;
    private Marker destinationMarker;
    private PermissionUtil permissionUtil;
    private PermissionDialog permissionDialog;
    private ImageView imgEmergency, imgDestPin, imgPassengerIcon;
    private ImageView imgTelecallerSupportCall;

    private TextView txtInfoWindow;
    private List<List<HashMap<String, String>>> polylineResult;
    private PointF start;
    private float oldDist;
    private PointF oldDistPoint;
    private int defaultImageWidth;
    private ScaleGestureDetector gestureDetector;

    private boolean isGooglePlaceWidget = false;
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
    private boolean firstTime = true;
    private boolean isZooming = false;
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
    // Hides the overlay even when no coordinates are known yet. In that case no search starts.
    // Coordinates from the current fix take priority over newLatitude/newLongitude.
    private Runnable startMapSearchRunnable = new Runnable() {
        @Override
        public void run() {
            lnOverlay.setVisibility(View.GONE);
            if (currentLatitude!=null && currentLongitude!=null)
            {
                // Set before showNearbyCars so the search it starts is allowed to continue.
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

    // If the progress dialog is still showing when this fires, no answer came for the request, so
    // the tour is expired. The status polling timer is cancelled in every case.
    private Runnable tripExpireRunnable = new Runnable() {

        @Override
        public void run() {
            if (requestingProgressDialog != null &&
                    requestingProgressDialog.isShowing()) {
                // Uses the global current tour id, not the tourId field.
                TripExpireApi(ApplicationController.CURRENT_TOUR_ID);

            }
            cancelRequestProgressTimer();
        }
    };

    // Recalculates the driver ETA and reschedules itself, more often once the driver position is known
    private Runnable DriverETARunnable = new Runnable() {
        @Override
        public void run() {
            // driverLat/driverLng are primitives, so 0.0 means no driver position has been
            // received yet. The route is only calculated when both the passenger and the driver
            // positions are known.
            if (currentLatitude!=null && currentLongitude!=null && driverLng!=0.0 && driverLat!=0.0)
                calculateRoute(currentLatitude, currentLongitude, driverLat,driverLng);

            // Polls every 90 s once the driver position is known, otherwise every 180 s. It keeps
            // rescheduling itself until its callbacks are removed from ETAHandler.
            if (driverLat!=0.0 && driverLng!=0.0)
                ETAHandler.postDelayed(DriverETARunnable, 90000);
            else
                ETAHandler.postDelayed(DriverETARunnable, 180000);


        }
    };
    // No nearby car search runs while a current booking exists. Any exception is dropped so the
    // handler callback cannot crash the main thread.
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
    // Exceptions from updateLocation are dropped for the same reason. This runnable does not
    // reschedule itself.
    private Runnable locationUpdatesRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                updateLocation();
            } catch (Exception e) {

            }

        }
    };
    private CommonInfoDialog commonInfoDialog;


    private SocketStatusBroadcastReceiver socketStatusBroadcastReceiver;
    private IntentFilter socketStatusIntentFilter;


    private NoCarNotificationDialog noCarNotificationDialog;
    private Handler handler = new Handler();
    private DriverLocationApiCountDownTimer driverLocationApiCountDownTimer;

    private int startPosition=0;
    private boolean loadMore=true;

    private Toast singleToast;



    // While the socket is connected, driver positions come from it and the polling timer is
    // stopped. On disconnect, polling restarts only if the activity flag asks for it.
    private class SocketStatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra reads as false, so it is treated as a disconnect.
            boolean SocketConnected = intent.getBooleanExtra(
                    "SOCKET_BROADCAST_STATUS", false);
            if (SocketConnected) {
                if (driverLocationApiCountDownTimer != null) {
                    driverLocationApiCountDownTimer.cancel();
                }
            } else {
                if (PassengerMenuActivity.isToStartTimerForDriverLocation)
                    startDriverLocationApiCountDownTimer();
            }


        }

    }

    private IntentFilter passengerCurrentBookingStatusIntentFilter;
    private PassengerCurrentBookingStatusBroadcastReceiver passengerCurrentBookingStatusBroadcastReceiver;

    // The order matters here. initView must run before disableRideNowButton and before
    // ibtnVehicle1 is used. The handlers must exist before any runnable is posted to them. carId
    // defaults to "1" before the delayed search reads it.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        registerLocationBroadCastReceiver();
        activity = (PassengerMenuActivity) getActivity();
        this.view = inflater.inflate(R.layout.fragment_book_a_car, null);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Places.GEO_DATA_API).build();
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
        bookingStatusResponseModel = new BookingStatusResponseModel();
        appPreferenceManager = new AppPreferenceManager(activity);
        appPreferenceManager.setLowCreditStatus(false);
        appPreferenceManager.setIsLowCreditUpdate(false);
        userRole = appPreferenceManager.getUserRole();
        ETAHandler = new Handler();
        // Start searching for nearby cars shortly after the view is created
        new Handler().postDelayed(startMapSearchRunnable, 2000);
        creditApiCall();
        setVehicleCarText();
        sendLocationUpdatesToServer();
        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.RECORD_AUDIO"}, 1000);
        return this.view;
    }

    @Override
    public void onStart() {
        super.onStart();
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

    // Location priority is: the map's my-location layer, then stored current coordinates, then
    // GPSTracker. A zero latitude or longitude counts as no location.
    private void setGoogleMapLocation() {
        try {
            if (mapBookCar != null && mapBookCar.getMyLocation() != null) {
                currentLatitude = newLatitude = mapBookCar.getMyLocation().getLatitude();
                currentLongitude = newLongitude = mapBookCar.getMyLocation().getLongitude();

            }
        } catch (Exception ex) {
            // A failure reading the map location is only logged, and the code falls through to the
            // stored or GPS coordinates.
            ex.printStackTrace();
        }


        // The Double fields are unboxed for the zero test; the null checks before it prevent a
        // NullPointerException.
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
                    // If using the fix throws, addDefaultMaker is tried after 2 s.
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

    // Fallback location setup. With a GPS fix, the app-wide passenger coordinates override the fix
    // when both are non-null. Without a fix, the fixed coordinates below are searched around, only
    // newLatitude/newLongitude are set, no marker is placed, and the toast is always shown.
    public void addDefaultMaker() {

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
                // Retries itself every 2 s for as long as these calls keep throwing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addDefaultMaker();
                    }
                }, 2000);
            }

        } else {
            // Exceptions here are ignored so the toast below is still shown.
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
    private String locationJson = "";
    private ImageButton ibtnMenu;
    private ImageView ibtnAddFavoriteDest, ibtnFavHighlighted;
    private AutoCompleteTextView txtAddDestination;
    private AutoCompleteTextView txtAddPickup;
    private ImageButton ibtnClearTextField,ibtnDestClearTextField, ibtnClose;
    private ImageButton btnTrackMe;
    private String place_id = "";
    private int listPosition = 0;
    private SupportMapFragment mapFragment;
    private boolean isIgnore;
    private boolean isPlaceSearch;
    boolean isDestination = false;
    boolean isFromFavorite = false;
    boolean isFromLocationSelection = false;
    private String userRole;
    private double driverLat;
    private double driverLng;

    private Double receiverLat;
    private Double receiverLng;
    private RentalFareDetailsModel rentalFareDetailModel;
    private TextView txtVehicle1, txtVehicle2, txtVehicle3, txtVehicle4, txtVehicle5, txtVehicle6, txtVehicle7;
    private FareCalculatorDialog dialogFareCalculator;

    private AddLocationModel addLocationModel;
    private ImageView imgCurrentLocation;

    private PointF mid;
    private String DRAG = "DRAG", NONE = "NONE", ZOOM = "ZOOM";
    private int fingers = 0;
    private float lastSpan = -1.0f;
    private long lastZoomTime = 0L;

    private Boolean isOutstation;
    private RelativeLayout rltLayoutOutstationBooking, rltLayoutFareCalculator, rltLayoutFareCalculatorChild, rltLayoutRentalBooking;

    // Each tick polls the request status. Nothing happens on finish; expiry is handled by
    // tripExpireRunnable.
    private class RequestProgressCountDownTimer extends CountDownTimer {

        public RequestProgressCountDownTimer(long millisInFuture,
                                             long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            callRequestStatusApi(false);

        }

        @Override
        public void onFinish() {

        }
    }


    // Only the finish matters. Once the countdown ends, the camera follows the car again. The flag
    // is set even when there is no car marker yet.
    private class FocusOnCarCountDownTimer extends CountDownTimer {
        public FocusOnCarCountDownTimer(long millisInFuture,
                                        long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            focusOnCar = true;
            if (carActiveTripMarker != null)
                animateCameraOnMarker(carActiveTripMarker.getPosition());
        }
    }


    // Calls the driver location API on every tick and once more on finish. This bridges gaps in
    // driver position updates while the socket is down, and the SocketStatusBroadcastReceiver
    // cancels it when the socket reconnects.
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
}
