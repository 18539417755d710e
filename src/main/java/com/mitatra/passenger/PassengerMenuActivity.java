/*
 * Runs the main screen for a signed-in rider: a sliding side menu whose positions swap fragments
 * in and out of the content frame, with a separate and shorter menu mapping for the operator and
 * business owner roles. Broadcast receivers carry current-booking JSON into the activity, which
 * updates the first menu title and, while resumed, shows one dialog per trip status change. Static
 * flags on ApplicationController keep those dialogs from repeating. At the end of a trip, the flow
 * goes either to a pending-payment check or straight to a driver rating dialog. Runtime permission
 * results, background API calls for credit, profile and car fares, and result codes from child
 * activities are all routed to whichever fragment mContent currently holds.
 */
package com.mitatra.passenger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitatra.LoginActivity;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.dialogs.RateDialog;
import com.mitatra.fcm.RegisterDeviceToAppServer;
import com.mitatra.fragment.NotificationFragment;
import com.mitatra.fragment.SettingsFragment;
import com.mitatra.fragment.SupportFragment;
import com.mitatra.fragment.driver.CurrentJobsFragment;
import com.mitatra.fragment.passenger.BookACarFragment;
import com.mitatra.fragment.passenger.BookingDetailsFragment;
import com.mitatra.fragment.passenger.BookingHistoryListFragment;
import com.mitatra.fragment.passenger.CustomerWalletFragment;
import com.mitatra.fragment.passenger.EmergencyFragment;
import com.mitatra.fragment.passenger.FareCalculatorFragment;
import com.mitatra.fragment.passenger.FavouriteDriverFragment;
import com.mitatra.fragment.passenger.FavouriteLocationsListFragment;
import com.mitatra.fragment.passenger.PassengerMenuListFragment;
import com.mitatra.fragment.passenger.ReferFriendsFragment;
import com.mitatra.lib.SlidingMenu;
import com.mitatra.listeners.MenuSelectedListener;
import com.mitatra.location.LocationTracker;
import com.mitatra.model.AddLocationModel;
import com.mitatra.model.CreditModel;
import com.mitatra.model.DirectPayOnlinePendingPaymentResponseModel;
import com.mitatra.model.DriverLocationModel;
import com.mitatra.model.FareDetailModel;
import com.mitatra.model.PendingPaymentResponseModel;
import com.mitatra.model.RateDailogModel;
import com.mitatra.model.UserModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.BadgeCountService;
import com.mitatra.operator.OperatorBookingHistoryFragment;
import com.mitatra.permissions.PermissionDialog;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.socket.SocketHelper;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DeviceUtils;
import com.mitatra.utils.Logger;
import com.mitatra.utils.PaymentGatewayUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;


/**
 * Most callbacks below branch on the runtime type of mContent, so any code that puts a fragment on
 * screen without updating mContent changes which branch runs.
 */
public class PassengerMenuActivity extends SlidingFragmentActivity implements MenuSelectedListener, AppConstants, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set to this in onCreate and used as the Context by the inner listener classes, dialogs and
     * API tasks.
     */
    private PassengerMenuActivity activity;
    /**
     * The fragment this activity treats as current, assigned in onCreate and onMenuSelected; a
     * menu position with no mapping leaves it unchanged.
     */
    public Fragment mContent;
    private PassengerMenuListFragment passengerMenuListFragment;
    private ImageView imgMenuLogo;
    private ImageView imgDriverImg, imgDriverImgHollow;
    private TextView txtCurrentBalance, txtUserName;
    /**
     * The last position passed to onMenuSelected; it is handed to the menu fragment's constructor
     * in onCreate, so it is 0 there unless the fare-calculator launch path has already selected 5.
     */
    private int selectedItem;
    private PassengerCurrentBookingBroadcastReceiver passengerCurrentBookingBroadcastReceiver;
    private IntentFilter passengerCurrentBookingIntentFilter;
    /**
     * Static, so the value is shared across instances and outlives this activity; the
     * current-booking receiver below writes it.
     */
    public static boolean isToStartTimerForDriverLocation;
    /**
     * Overwritten by both booking receivers with the raw JSON of the latest broadcast, whichever
     * receiver runs last.
     */
    public String currentBookingJson;
    private ApiCallAsyncTask apiCallAsyncTask;
    private IntentFilter creditUpdateIntentFilter;
    private UpdateCreditBroadcastReceiver updateCreditBroadcastReceiver;
    public boolean notificationIntent;
    private CommonInfoDialog commonInfoDialog;
    private CommonMessageDialog commonMessageDialog;
    /**
     * The four identifier strings are handed to dialogs and matched case-insensitively in
     * PassengerDialogDelegate to decide what the chosen button does.
     */
    private String DRIVER_CANCEL = "DRIVER_CANCEL";
    private String RATE_DRIVER = "RATE_DRIVER";
    private String TRIP_STARTED = "TRIP_STARTED";
    private String EXIT_MESSAGE = "EXIT_MESSAGE";
    private PassengerDialogDelegate passengerDialogDelegate;
    private RateDialog rateDialog;
    private ApiCallAsyncTask carFareApiCallAsyncTask;
    private PassengerCurrentBookingStatusBroadcastReceiver passengerCurrentBookingStatusBroadcastReceiver;
    private IntentFilter passengerCurrentBookingStatusIntentFilter;
    private String userRole;
    private RegisterDeviceToAppServer registerDeviceToAppServer;
    private PermissionDialog permissionDialog;
    private PermissionUtil permissionUtil;
    /**
     * The four request codes are passed to PermissionUtil when asking and matched again in
     * onRequestPermissionsResult; each must stay distinct.
     */
    public static final int PERMISSION_REQUEST_PHONE_STATE = 106;
    public static final int PERMISSION_REQUEST_CALL = 108;
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;
    public static final int PERMISSION_REQUEST_READ_CONTACTS = 123;

    /**
     * True from the moment showPermissionDialog shows the dialog until Allow is tapped; onResume
     * checks it so that returning to the screen does not stack a second location dialog.
     */
    private boolean isDialogShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Device registration waits on the phone-state permission: on Android M and later it
        // starts at once only if that permission is held, and otherwise onRequestPermissionsResult
        // starts it after the grant.
        registerDeviceToAppServer = new RegisterDeviceToAppServer(getApplicationContext());

        permissionUtil = new PermissionUtil();

        activity = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE)) != PackageManager.PERMISSION_GRANTED) {
                permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE), PERMISSION_REQUEST_PHONE_STATE);
            } else {
                registerDeviceToAppServer.startRegisteringDevice();
            }
        } else {
            // Before Android M, permissions are granted at install time, so registration starts
            // directly.
            registerDeviceToAppServer.startRegisteringDevice();
        }

        // The location tracking service runs for the lifetime of this activity and is stopped in
        // onDestroy.
        Intent intent = new Intent(getApplicationContext(), LocationTracker.class);
        startService(intent);

        // The listener is added before any fragment transaction below is committed, so every
        // back-stack change, including the first pop in onMenuSelected, reaches it.
        getSupportFragmentManager().addOnBackStackChangedListener(getListener());

        setContentView(R.layout.activity_menu);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        passengerDialogDelegate = new PassengerDialogDelegate();

        // The layout variant decides the menu mode: with no menu_frame in the content layout, the
        // menu lives behind the content and slides in from the screen margin; otherwise the menu
        // is already on screen, so an empty view is set behind and sliding is turned off.
        if (findViewById(R.id.menu_frame) == null) {
            setBehindContentView(R.layout.menu_frame);
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        } else {
            View v = new View(this);
            setBehindContentView(v);
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }


        // set the Above View
        if (savedInstanceState != null)
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        // When nothing was restored, a preference flag chooses the first screen once: the fare
        // calculator if the flag is set, clearing it so the next launch opens booking, or the
        // booking screen otherwise.
        if (mContent == null) {

            if (appPreferenceManager.getIsFromFareCalculatorPermission()) {
                appPreferenceManager.setIsFromFareCalculatorPermission(false);
                mContent = new FareCalculatorFragment();
                // This runs before userRole is read further down, so userRole is still null and
                // onMenuSelected uses the rider mapping, where 5 is the fare calculator; it also
                // sets selectedItem to 5, which the menu fragment then receives as its selected
                // item.
                onMenuSelected(5);
            } else {
                mContent = new BookACarFragment();
            }

        }

        // Puts mContent into the content frame; commit is asynchronous, so the fragment's view
        // exists only after the main looper processes the transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
        // set the Behind View
        passengerMenuListFragment = new PassengerMenuListFragment(this, selectedItem);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, passengerMenuListFragment).commit();

        // customize the SlidingMenu
        setSlidingMenu();


        // Extras from a notification launch pick a menu item after 500 ms, by which time the menu
        // fragment committed above has been attached; history (item 1) takes precedence over
        // notifications (item 9).
        Bundle b = getIntent().getExtras();
        if (b != null) {
            final boolean isMyBookingHistoryNotification = b.getBoolean("MY_BOOKING_HISTORY");
            if (isMyBookingHistoryNotification) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        passengerMenuListFragment.setMenuItem(1);
                    }
                }, 500);
            } else if (b.getBoolean("IS_TO_NOTIFICATION", false)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Position 9 maps to NotificationFragment only in the rider mapping; for
                        // operator roles, onMenuSelected falls to its default branch and the
                        // screen is not changed.
                        passengerMenuListFragment.setMenuItem(9);
                    }
                }, 500);

            }
        }

        Intent intent1 = new Intent(activity, BadgeCountService.class);
        startService(intent1);


        // These two receivers stay registered from here until onDestroy; the trip-status receiver
        // is handled separately in onResume and onPause.
        registerBroadCastReceivers();

        Gson gson = new Gson();

        // Gson returns null for a null or empty string, so a missing stored profile leaves
        // userModel null and both status and userRole keep their empty defaults.
        UserModel userModel = gson.fromJson(appPreferenceManager.getUserData(), UserModel.class);

        String status = "";

        if (userModel != null) {
            status = userModel.getStatus();
        }

        userRole = "";

        if (userModel != null) {
            userRole = userModel.getUserRole();
        }

        // Only a stored status of "inprogress" for a role other than operator or business owner
        // triggers the request-in-progress broadcast, posted 500 ms later.
        if (userModel != null && userModel.getStatus() != null && !status.equals("")
                && status.equalsIgnoreCase("inprogress")) {
            if (!userRole.equalsIgnoreCase("operator") && !userRole.equalsIgnoreCase("business owner")) {
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  sendPassengerRequestInProgressBroadcast();


                                              }
                                          }
                        , 500);
            }
        }
        setStatusBar();
        // Queues the first credit balance request, which creditApiCall delays by 5 seconds.
        creditApiCall();
    }

    /**
     * Sends the same action intent twice: once through sendBroadcast and once through
     * DeviceUtils.sendOreoBroadcast.
     */
    private void sendPassengerRequestInProgressBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.mitatra.passenger.RequestProcessBroadcastReceiver");
        sendBroadcast(intent);
        DeviceUtils.sendOreoBroadcast(getApplicationContext(), intent);
    }

    /**
     * Registers the booking receiver and the credit receiver through
     * DeviceUtils.registerAppReceiver; each must be registered exactly once before
     * unregisterBroadcastReceivers runs.
     */
    private void registerBroadCastReceivers() {

        passengerCurrentBookingBroadcastReceiver = new PassengerCurrentBookingBroadcastReceiver();
        passengerCurrentBookingIntentFilter = new IntentFilter("com.mitatra.passenger.PassengerCurrentBookingBrodcast");
        DeviceUtils.registerAppReceiver(this, passengerCurrentBookingBroadcastReceiver, passengerCurrentBookingIntentFilter);

        updateCreditBroadcastReceiver = new UpdateCreditBroadcastReceiver();
        creditUpdateIntentFilter = new IntentFilter("com.mitatra.passenger.CreditUpdateBrodcast");
        DeviceUtils.registerAppReceiver(this, updateCreditBroadcastReceiver, creditUpdateIntentFilter);
    }


    /**
     * Called from onDestroy; Context.unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    private void unregisterBroadcastReceivers() {
        getApplicationContext().unregisterReceiver(passengerCurrentBookingBroadcastReceiver);
        getApplicationContext().unregisterReceiver(updateCreditBroadcastReceiver);
    }

    /**
     * Listens on the same action string as the booking receiver, so while the activity is resumed
     * each booking broadcast reaches both receivers; a new receiver object is created on every
     * onResume.
     */
    private void registerBroadcastreceiversTripStatus() {
        passengerCurrentBookingStatusBroadcastReceiver = new PassengerCurrentBookingStatusBroadcastReceiver();
        passengerCurrentBookingStatusIntentFilter = new IntentFilter("com.mitatra.passenger.PassengerCurrentBookingBrodcast");
        DeviceUtils.registerAppReceiver(this, passengerCurrentBookingStatusBroadcastReceiver, passengerCurrentBookingStatusIntentFilter);
    }

    /**
     * Paired with registerBroadcastreceiversTripStatus, so trip-status dialogs are raised only
     * between onResume and onPause.
     */
    private void unregisterBroadcastReceiversTripStatus() {
        getApplicationContext().unregisterReceiver(passengerCurrentBookingStatusBroadcastReceiver);
    }


    /**
     * call api to get car fare
     */
    public void callCarFareApiTask() {
        // Runs with no progress bar; CarFareApiCallResult saves the response into preferences.
        carFareApiCallAsyncTask = AsyncTaskForRequest.getCarFareApiTask(activity, new CarFareApiCallResult());
        carFareApiCallAsyncTask.setProgressBarVisible(false);
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }



    /*
     * customise the slidingMenu
	 */
    private void setSlidingMenu() {
        // Offset and shadow width come from dimension resources; the scroll scale and fade values
        // are fixed here.
        SlidingMenu sm = getSlidingMenu();


        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindScrollScale(0.7f);
        sm.setFadeDegree(0.5f);
        sm.setFadeEnabled(true);
    }


    /**
     * Maps a menu position to a new content fragment based on the stored role, then commits it and
     * closes the menu, unless the session key is empty, in which case the session-expired dialog
     * is shown instead. Example: position 3 gives NotificationFragment for an operator but
     * FavouriteLocationsListFragment for a rider.
     */
    @Override
    public void onMenuSelected(int position) {
        Fragment newContent = null;

        selectedItem = position;

        // Pops the top back-stack entry synchronously, so a pushed fragment does not stay above
        // the new content; if the stack is empty, nothing is popped.
        getSupportFragmentManager().popBackStackImmediate();
        // The map is removed before the switch, so even a position with no mapping detaches the
        // map while leaving mContent on the booking fragment.
        if (mContent instanceof BookACarFragment) {
            ((BookACarFragment) mContent).removeMapFragment();
        } else if (mContent instanceof CurrentJobsFragment) {

        }
        // Operator and business owner roles get positions 0 to 4; every other role, including an
        // empty one, gets positions 0 to 10.
        if (!TextUtils.isEmpty(userRole)
                && (userRole.equalsIgnoreCase("operator") || userRole.equalsIgnoreCase("business owner"))) {
            switch (position) {
                case 0:
                    newContent = new BookACarFragment();
                    mContent = newContent;
                    // Returning to the booking screen queues a fresh credit balance request.
                    creditApiCall();
                    break;
                case 1:
                    newContent = new OperatorBookingHistoryFragment();
                    mContent = newContent;
                    break;
                case 2:
                    newContent = new FavouriteDriverFragment();
                    mContent = newContent;
                    break;
                case 3:
                    newContent = new NotificationFragment();
                    mContent = newContent;
                    break;
                case 4:
                    newContent = new SettingsFragment();
                    mContent = newContent;
                    break;

                default:
                    break;
            }
        } else {
            switch (position) {

                case 0:
                    newContent = new BookACarFragment();
                    mContent = newContent;
                    creditApiCall();
                    break;

                case 1:
                    newContent = new BookingDetailsFragment();
                    mContent = newContent;
                    break;

                case 2:
                    newContent = new FavouriteDriverFragment();
                    mContent = newContent;
                    break;

                case 3:
                    newContent = new FavouriteLocationsListFragment();
                    mContent = newContent;
                    break;
                case 4:
                    newContent = new CustomerWalletFragment();
                    mContent = newContent;
                    break;
                case 5:
                    newContent = new FareCalculatorFragment();
                    mContent = newContent;
                    break;
                case 6:
                    newContent = new EmergencyFragment();
                    mContent = newContent;
                    break;

                case 7:
                    newContent = new ReferFriendsFragment();
                    // The refer-friends screen also queues a credit refresh.
                    creditApiCall();
                    mContent = newContent;
                    break;
                case 8:
                    newContent = new SupportFragment();
                    mContent = newContent;
                    break;

                case 9:
                    newContent = new NotificationFragment();
                    mContent = newContent;
                    break;

                case 10:
                    newContent = new SettingsFragment();
                    mContent = newContent;
                    break;

                default:
                    break;
            }
        }

        // An empty session key means the user must log in again; the dialog's DialogDelegate
        // reacts to "invalid_session" by wiping preferences and opening LoginActivity.
        if (appPreferenceManager.getSessionKey().equals("")) {
            showDialog(activity.getResources().getString(R.string.session_expired), "invalid_session", false);
        } else if (newContent != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newContent).commit();
            Handler handler = new Handler();
            // The menu closes 50 ms later, posted to the main looper after the replace transaction
            // has been queued.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSlidingMenu().showContent();
                }
            }, 50);

        }
    }

    /**
     * After every back-stack change, calls onResume directly on the fragment now in content_frame
     * so it can refresh after a pop; a fragment must be present there, because the result is used
     * without a null check.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null) {

                    Logger.debug("Back stack changed.....");
                    Fragment currFrag = manager.findFragmentById(R.id.content_frame);
                    currFrag.onResume();
                }
            }
        };

        return result;
    }


    /**
     * Back never performs the default finish: on the booking screen, or with no content, it asks
     * for exit confirmation (EXIT_MESSAGE clears the activity stack); on any other screen it
     * returns to position 0.
     */
    @Override
    public void onBackPressed() {

        if (mContent != null) {
            if (mContent instanceof BookACarFragment) {
                CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity,
                        activity.getResources().getString(
                                R.string.no),
                        activity.getResources().getString(
                                R.string.yes),
                        activity.getResources().getString(
                                R.string.exit_msg),
                        EXIT_MESSAGE, passengerDialogDelegate);
                commonMessageDialog.show();

            } else {
                onMenuSelected(0);
                setMenuItem(0);
            }
        } else {

            CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity,
                    activity.getResources().getString(
                            R.string.no),
                    activity.getResources().getString(
                            R.string.yes),
                    activity.getResources().getString(
                            R.string.exit_msg),
                    EXIT_MESSAGE, passengerDialogDelegate);
            commonMessageDialog.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; in most cases the result is forwarded only when
        // mContent has the type that expects it, and otherwise it is dropped.
        if (resultCode == Activity.RESULT_OK) {


            switch (requestCode) {
                case 1020:
                    if (mContent instanceof BookACarFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }

                    break;

                case PAYMENT_PROCESS_RESULT:
                    // Position 3 is favourite locations in the rider mapping and notifications in
                    // the operator mapping.
                    onMenuSelected(3);
                    setMenuItem(3);
                    break;

                case LOW_CREDIT_UPDATE:
                    onMenuSelected(0);
                    setMenuItem(0);

                    break;
                case RIDE_LATER_BOOKING:
                    // Only the menu item is selected here; no fragment is created directly.
                    setMenuItem(1);
                    break;

                case FAV_LOCATION_REQUEST_CODE:


                    if (mContent instanceof BookACarFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }

                    break;

                case RESULT_BOOKING_SUCCESS:
                    if (mContent instanceof BookACarFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }


                    break;

                case RESULT_PICK_UP_SUCCESS:

                    if (mContent instanceof BookACarFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }


                    break;


                case RESULT_DESTINATION_SUCCESS:

                    if (mContent instanceof BookACarFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }


                    break;

                case CONTACT_SUCCESS:
                    if (mContent instanceof EmergencyFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }
                    break;

                case RESULT_GET_DESTINATION:
                    // Missing coordinate extras default to 0, and the flag IS_DESTINATION defaults
                    // to false.
                    if (mContent instanceof BookACarFragment) {
                        ((BookACarFragment) mContent).setLatLngDataToFareDialog(data.getDoubleExtra("latitude", 0),
                                data.getDoubleExtra("longitude", 0), data.getStringExtra("ADDRESS"), data.getBooleanExtra("IS_DESTINATION", false));
                    }
                    break;

                case RESULT_GET_DESTINATION_FARE_CALCULATOR:
                    if (mContent instanceof FareCalculatorFragment) {
                        ((FareCalculatorFragment) mContent).setLatLngDataToFareDialog(data.getDoubleExtra("latitude", 0),
                                data.getDoubleExtra("longitude", 0), data.getStringExtra("ADDRESS"), data.getBooleanExtra("IS_DESTINATION", false));
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // The location check runs only while the booking screen is current. On Android M and
        // later, shouldShowRequestPermissionRationale is false both before the first request and
        // after "don't ask again", so in either case the settings dialog appears here; when it is
        // true, nothing is done here.
        if (mContent instanceof BookACarFragment) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity,
                        permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) !=
                        PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && !shouldShowRequestPermissionRationale
                            (permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION))) {
                        if (!isDialogShowing) {
                            showPermissionDialog(activity.getResources().getString(R.string.location_permission));
                        }
                    }
                } else {
                    if (mContent instanceof BookACarFragment) {
                        ((BookACarFragment) mContent).setLocationPermission();
                    }
                }
            } else {

                // Before Android M, location was granted at install, so the fragment is told at
                // once.
                if (mContent instanceof BookACarFragment) {
                    ((BookACarFragment) mContent).setLocationPermission();
                }

            }

        }

        // Registered on every resume and unregistered in onPause, so status dialogs never fire
        // while the activity is paused.
        registerBroadcastreceiversTripStatus();

        // The profile is fetched silently on every resume, and GetPassengerProfileApiCallResult
        // refreshes the stored user data.
        getPassengerInfo();

        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterBroadcastReceiversTripStatus();
        super.onPause();
    }

    /**
     * setIntent makes getIntent return this latest intent; while the booking fragment shows its
     * requesting progress dialog, the extras are ignored so a notification cannot move the user
     * away from the booking screen mid-request.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (mContent instanceof BookACarFragment) {
            if (((BookACarFragment) mContent).requestingProgressDialog != null && ((BookACarFragment) mContent).requestingProgressDialog.isShowing())
                return;

        }
        Bundle b = intent.getExtras();
        if (b != null) {

            boolean isMyBookingHistoryNotification = b.getBoolean("MY_BOOKING_HISTORY");
            final boolean isCurrentBookingNotification = b.getBoolean("CURRENT_BOOKING");

            boolean isToNotication = b.getBoolean("IS_TO_NOTIFICATION");
            b.getBoolean("com.mitatra.passenger.CreditUpdateBrodcast");

            // Flags are checked in the order history, then current booking, then notifications, so
            // only the first true one is acted on.
            if (isMyBookingHistoryNotification
                    ) {

                // If the history list is already on screen, it reloads in place rather than being
                // reselected from the menu.
                if (mContent instanceof BookingHistoryListFragment) {
                    ((BookingHistoryListFragment) mContent).resetListAndCallHistoryApi();
                } else {
                    passengerMenuListFragment.setMenuItem(1);
                }

            } else if (isCurrentBookingNotification) {
                onMenuSelected(0);

            } else if (isToNotication && !(mContent instanceof NotificationFragment)) {

                onMenuSelected(9);
                setMenuItem(9);

            }


        }
    }

    @Override
    protected void onDestroy() {
        // Stops the service started in onCreate and drops the two lifetime receivers; the
        // trip-status receiver was already removed in onPause.
        Intent intent = new Intent(this, LocationTracker.class);
        stopService(intent);
        unregisterBroadcastReceivers();
        super.onDestroy();
    }

    /**
     * These three pass-throughs need passengerMenuListFragment, which is created in onCreate.
     */
    public void setMenuTitle(int index, String title) {
        passengerMenuListFragment.setTitle(index, title);
    }

    public String getTitle(int index) {
        return passengerMenuListFragment.getTitle(index);
    }

    public void setMenuItem(int position) {
        passengerMenuListFragment.setMenuItem(position);
    }

    /*
     * format the value to two decimal places
	 */
    public String formatFigureToTwoPlaces(double value) {

        Locale.getDefault();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
        return myFormatter.format(value);
    }


    /**
     * Used by showDialog; only the "invalid_session" identifier does anything, clearing all
     * preferences and the activity stack, then starting LoginActivity in a new task, while the
     * empty identifiers used by the status alerts are ignored.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String msg) {
            if (msg.equalsIgnoreCase("invalid_session")) {
                AppPreferenceManager appPreferenceManager = new AppPreferenceManager(
                        activity);
                appPreferenceManager.clearAllData();
                clearActivityStack();
                Intent intent = new Intent(activity,
                        LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);


            }
        }

    }

    /**
     * Cancelability is applied after show; the identifier is what DialogDelegate receives when the
     * user responds.
     */
    private void showDialog(String message, String identifier, boolean cancelable) {
        dismissEarlierDialog();

        commonInfoDialog = new CommonInfoDialog(
                activity,
                activity.getResources().getString(R.string.ok),
                message,
                identifier,
                new DialogDelegate());

        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }


    private void dismissEarlierDialog() {
    }


    /**
     * Replaces the visible content and closes the menu after 50 ms, but leaves mContent and
     * selectedItem untouched, so type-based dispatch keeps following the fragment last set by
     * onCreate or onMenuSelected.
     */
    public void loadFragment(Fragment fragment) {

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSlidingMenu().showContent();
            }
        }, 50);

    }

    public void callPendingPaymentApiTask(boolean isTourEnded, DriverLocationModel driverLocationModel) {

        // Skipped once the activity is finishing; the request shows a progress message while it
        // runs.
        if (activity != null && !activity.isFinishing()) {

            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getPendingPaymentApiTask(activity, new PendingPaymentApiCallResult(isTourEnded, driverLocationModel));

            pendingPaymentApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);

        }
    }

    public void callDirectPayOnlinePendingPaymentApiTask(boolean isTourEnded, DriverLocationModel driverLocationModel) {

        if (activity != null && !activity.isFinishing()) {

            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getDirectPayOnlinePendingPaymentApiTask(activity, new DirectPayOnlinePendingPaymentApiCallResult(isTourEnded, driverLocationModel));

            pendingPaymentApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);

        }
    }


    /**
     * Carries the trip-ended flag and the driver model from the status receiver, so the response
     * can decide between the pending-payment screen and the rating dialog.
     */
    private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

        private boolean isTourEnded;
        private DriverLocationModel driverLocationModel;

        public PendingPaymentApiCallResult(boolean isTourEnded, DriverLocationModel driverLocationModel) {
            this.isTourEnded = isTourEnded;
            this.driverLocationModel = driverLocationModel;
        }

        @Override
        public void apiCallResult(String result) {

            // A response containing an HTML page header is treated as a server error page and only
            // shows a toast.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();

            } else {
                PendingPaymentResponseModel pendingPaymentResponseModel = getResponseParser().getPendingPaymentResponseModel(result);
                // The response counts as valid only when the payment details and the CCAvenue
                // details are both present.
                if (pendingPaymentResponseModel != null && pendingPaymentResponseModel.getPendingPaymentDetails() != null && pendingPaymentResponseModel.getCcAvenueDetails() != null) {
                    // A non-empty tour id other than "-1" means a payment is outstanding. Example:
                    // " -1 " trims to "-1", so it counts as nothing pending, and the rating path
                    // below is taken when the trip has ended.
                    if (!TextUtils.isEmpty(pendingPaymentResponseModel.getPendingPaymentDetails().getTourId()) && !pendingPaymentResponseModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                        goToPendingPayment(result);
                    } else {
                        // The rating dialog needs a non-null driverLocationModel for its tour id,
                        // name and photo.
                        if (isTourEnded) {
                            RateDailogModel rateDailogModel = new RateDailogModel();
                            rateDailogModel.setTourId(driverLocationModel.getTourId());
                            rateDailogModel.setFirstName(driverLocationModel.getFirstName());
                            rateDailogModel.setdPhotoUrl(driverLocationModel.getdPhotoUrl());
                            rateDialog = new RateDialog(activity,
                                    activity.getResources().getString(R.string.rate_popup_later),
                                    activity.getResources().getString(
                                            R.string.rate_popup_submit),
                                    activity.getResources().getString(
                                            R.string.passenger_trip_ended_msg),
                                    RATE_DRIVER, passengerDialogDelegate, rateDailogModel);

                            rateDialog.show();

                            // After the dialog opens, the booking map gets its passenger marker
                            // back, or the history list is reloaded, depending on which screen is
                            // current.
                            if (mContent != null && mContent instanceof BookACarFragment) {
                                BookACarFragment bookACarFragment = ((BookACarFragment) mContent);
                                bookACarFragment.setPassengerMarker();
                            } else if (mContent != null && mContent instanceof BookingHistoryListFragment) {
                                BookingHistoryListFragment bookingHistoryListFragment = ((BookingHistoryListFragment) mContent);
                                bookingHistoryListFragment.updateBookingHistoryList();
                            }

                        }

                    }

                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }

            }
        }


    }


    /**
     * The same decision as PendingPaymentApiCallResult for the DirectPayOnline gateway, except
     * that only the payment details need to be present.
     */
    private class DirectPayOnlinePendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

        private boolean isTourEnded;
        private DriverLocationModel driverLocationModel;


        public DirectPayOnlinePendingPaymentApiCallResult(boolean isTourEnded, DriverLocationModel driverLocationModel) {
            this.isTourEnded = isTourEnded;
            this.driverLocationModel = driverLocationModel;
        }

        @Override
        public void apiCallResult(String result) {
            if (result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                DirectPayOnlinePendingPaymentResponseModel directPayOnlinePendingPaymentResponseModel = getResponseParser().getDirectPayOnlinePendingPaymentResponseModel(result);
                if (directPayOnlinePendingPaymentResponseModel != null && directPayOnlinePendingPaymentResponseModel.getPendingPaymentDetails() != null) {
                    // The same outstanding-payment rule: a non-empty tour id whose trimmed value
                    // is not "-1".
                    if (!TextUtils.isEmpty(directPayOnlinePendingPaymentResponseModel.getPendingPaymentDetails().getTourId()) && !directPayOnlinePendingPaymentResponseModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                        goToDirectPayOnlinePendingPayment(result);
                    } else {
                        if (isTourEnded) {
                            RateDailogModel rateDailogModel = new RateDailogModel();
                            rateDailogModel.setTourId(driverLocationModel.getTourId());
                            rateDailogModel.setFirstName(driverLocationModel.getFirstName());
                            rateDailogModel.setdPhotoUrl(driverLocationModel.getdPhotoUrl());
                            rateDialog = new RateDialog(activity,
                                    activity.getResources().getString(R.string.rate_popup_later),
                                    activity.getResources().getString(
                                            R.string.rate_popup_submit),
                                    activity.getResources().getString(
                                            R.string.passenger_trip_ended_msg),
                                    RATE_DRIVER, passengerDialogDelegate, rateDailogModel);
                            rateDialog.show();

                            if (mContent != null && mContent instanceof BookACarFragment) {
                                BookACarFragment bookACarFragment = ((BookACarFragment) mContent);
                                bookACarFragment.setPassengerMarker();
                            } else if (mContent != null && mContent instanceof BookingHistoryListFragment) {
                                BookingHistoryListFragment bookingHistoryListFragment = ((BookingHistoryListFragment) mContent);
                                bookingHistoryListFragment.updateBookingHistoryList();
                            }
                        }
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    private void goToPendingPayment(String result) {
        // This activity is removed from ApplicationController's activity stack before
        // clearActivityStack runs; the unparsed response JSON is passed on under
        // PENDING_PAYMENT_RESPONSE_DETAILS.
        if (activity != null) {
            ApplicationController.getActivityStack().remove(activity);
            clearActivityStack();
        }
        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", result);
        switchToActivity(activity, PendingPaymentActivity.class, bundle);
    }

    private void goToDirectPayOnlinePendingPayment(String result) {
        // The same hand-off as goToPendingPayment, but to the DirectPayOnline payment activity.
        if (activity != null) {
            ApplicationController.getActivityStack().remove(activity);
            clearActivityStack();
        }
        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", result);
        switchToActivity(activity, DirectPayOnlinePendingPaymentActivity.class, bundle);
    }


    private class AcceptripAlertOkClickListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            // Position 1 is booking details for riders and operator booking history for operators.
            onMenuSelected(1);
        }
    }

    private class ExitConfirmOkListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            clearActivityStack();
        }
    }


    public void updateCredit() {
        // Refreshes the menu's credit display only when the stored role equals "5"; getUserRole
        // must return non-null, or equalsIgnoreCase throws.
        if (appPreferenceManager.getUserRole().equalsIgnoreCase("5") && passengerMenuListFragment != null)
            passengerMenuListFragment.updateMenuCredit();
    }


    /**
     * Precondition: mContent must be the booking fragment, because the unconditional cast
     * otherwise throws ClassCastException.
     */
    public void addLocation(final AddLocationModel addLocationModel) {
        ((BookACarFragment) mContent).addLocationApiTask(addLocationModel);
    }

    public void setPassengerMenuNotificationCount() {
        // Resets the menu's notification badge to 0.
        passengerMenuListFragment.setNotificationCount(0);
    }


    public void loadEmergencyFragment() {
        // Position 6 is the emergency screen only in the rider mapping; for operator roles it
        // reaches the default branch and nothing is shown.
        onMenuSelected(6);
        setMenuItem(6);
    }

    // Shows the booking screen (menu item 0), the way the trip-started dialog does
    public void loadBookACarFragment() {
        onMenuSelected(0);
        setMenuItem(0);
    }

    public void showAdvanceTripMessage() {

        // Has an effect only when the booking details screen is current.
        if (mContent != null && mContent instanceof BookingDetailsFragment) {
            ((BookingDetailsFragment) mContent).showNoDataMessage();
        }

    }

    public void updateDeleteLocation(AddLocationModel favouriteLocationModel, int index) {
    }



    /**
     * Stores the raw credit JSON and the balance formatted to two places, then re-renders the menu
     * through updateCredit; a response that parses to null changes nothing.
     */
    private class PassengerCreditApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            CreditModel creditModel = new Gson().fromJson(result, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(result);
                appPreferenceManager.setCreditBalance("" + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
                Log.d("CreditsCall", "PassengerCreditApiResult: credits --> " + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
                updateCredit();
            }
        }
    }


    private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {

        }
    }

    /**
     * Unlike DialogDelegate, this clears preferences and opens login without clearing the activity
     * stack.
     */
    private class InvalidSessionAlertDialogOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            AppPreferenceManager appPreferenceManager = new AppPreferenceManager(
                    activity);
            appPreferenceManager.clearAllData();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * The stored user data is replaced only when the response is not an HTML page and parses to a
     * UserModel; userRole is not re-read here, so the role chosen in onCreate stays in force until
     * the activity is recreated.
     */
    private class GetPassengerProfileApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Logger.debug("User details:" + result);
            if (result != null && !result.contains("<!DOCTYPE html><html><head>")) {
                UserModel userModel = getResponseParser().getUserModel(result);
                if (userModel != null) {

                    if (appPreferenceManager != null) {

                        appPreferenceManager.setUserData(result);
                    }
                    if (passengerMenuListFragment != null)
                        passengerMenuListFragment.setProfileData();
                }

            }
        }
    }

    /*
 * get updated personal information of passenger
 */
    private void getPassengerInfo() {

        // Runs with no progress bar, because it fires on every resume.
        ApiCallAsyncTask passengerInfoApiCallAsyncTask = AsyncTaskForRequest.getUserInfoAsyncTask(activity, new GetPassengerProfileApiCallResult());
        passengerInfoApiCallAsyncTask.setProgressBarVisible(false);
        passengerInfoApiCallAsyncTask.execute(passengerInfoApiCallAsyncTask);
    }

    /**
     * The lifetime receiver that keeps the first menu title in line with the booking state:
     * accepted, started or arrived & waiting, as well as pending or new, give "current booking";
     * any other status, or a payload with no parsable status, gives "book a car" and disconnects
     * the socket.
     */
    private class PassengerCurrentBookingBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            currentBookingJson = intent.getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");
            Logger.debug("Passenger Current booking:" + currentBookingJson);

            DriverLocationModel driverLocationModel = getResponseParser().getDriverLocationModel(currentBookingJson);
            // The booking fragment gets every payload before any status check, including payloads
            // that fail to parse.
            if (mContent instanceof BookACarFragment) {
                ((BookACarFragment) mContent).handleTripStatusResponse(currentBookingJson, false);
            }


            if (driverLocationModel != null && driverLocationModel.getStatus() != null) {

                String status = driverLocationModel.getStatus();
                if (status.equalsIgnoreCase("accepted")
                        || status.equalsIgnoreCase("started")
                        || status.equalsIgnoreCase("arrived & waiting")
                        ) {

                    // show menu item for current booking
                    setMenuTitle(0, activity.getResources().getString(R.string.current_booking));
                    // The active states clear the static timer flag; pending and new leave it as
                    // it was.
                    isToStartTimerForDriverLocation = false;


                } else if (status.equalsIgnoreCase("pending")
                        || status.equalsIgnoreCase("new")) {
                    setMenuTitle(0, activity.getResources().getString(R.string.current_booking));
                } else if (status.equalsIgnoreCase("ended")) {
                    setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
                    isToStartTimerForDriverLocation = false;
                    // show menu item for booking new ride
                    SocketHelper.getInstance(activity).dissconnectSocket();
                } else if (status.equalsIgnoreCase("cancelled by passenger")) {
                    setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
                    isToStartTimerForDriverLocation = false;
                    // show menu item for booking new ride
                    SocketHelper.getInstance(activity).dissconnectSocket();
                } else {
                    setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
                    isToStartTimerForDriverLocation = false;
                    // show menu item for booking new ride
                    SocketHelper.getInstance(activity).dissconnectSocket();
                }
            } else {
                // With no model or no status, the socket is disconnected but the timer flag is
                // left unchanged.
                setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
                SocketHelper.getInstance(activity).dissconnectSocket();

            }


        }
    }


    /**
     * Receives the identifier of the dialog that produced a response: TRIP_STARTED goes to booking
     * unless it is already shown, RATE_DRIVER opens the invoice for the trip, DRIVER_CANCEL
     * selects menu item 1, and EXIT_MESSAGE clears the activity stack.
     */
    public class PassengerDialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String msg) {

            if (msg.equalsIgnoreCase(TRIP_STARTED)) {
                if (mContent != null && !(mContent instanceof BookACarFragment)) {
                    onMenuSelected(0);
                    setMenuItem(0);
                }
            } else if (msg.equalsIgnoreCase(RATE_DRIVER)) {
                String tourId = "";
                // The tour id is taken from the booking fragment when it is current, which also
                // resets its views; otherwise the stored tour id is used, falling back to
                // ApplicationController.CURRENT_TOUR_ID when that is empty.
                if (mContent instanceof BookACarFragment) {
                    BookACarFragment bookACarFragment = ((BookACarFragment) mContent);
                    tourId = bookACarFragment.tourId;
                    bookACarFragment.resetAllViews();
                    bookACarFragment.setPassengerMarker();
                } else {
                    tourId = appPreferenceManager.getTourId();
                    if (TextUtils.isEmpty(tourId))
                        tourId = ApplicationController.CURRENT_TOUR_ID;
                }
                Logger.debug("Tour id :" + tourId);
                Bundle b = new Bundle();
                b.putString("tourId", tourId);
                goToActivity(activity, BookingHistoryInvoiceActivity.class, b);

            } else if (msg.equalsIgnoreCase(DRIVER_CANCEL)) {
                if (passengerMenuListFragment != null)
                    passengerMenuListFragment.setMenuItem(1);
            } else if (msg.equalsIgnoreCase(EXIT_MESSAGE)) {
                clearActivityStack();
            }

        }
    }


    /**
     * Active only while resumed, this turns each trip status into at most one dialog by using the
     * static IS_JOB_ACCEPTED, IS_JOB_WAITING and IS_JOB_STARTED flags. Example: accepted sets the
     * accepted flag; arrived & waiting clears it and shows the waiting alert once; started clears
     * waiting and shows the started dialog once; ended acts only if started was seen.
     */
    private class PassengerCurrentBookingStatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            currentBookingJson = intent.getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");

            DriverLocationModel driverLocationModel = getResponseParser().getDriverLocationModel(currentBookingJson);


            if (driverLocationModel != null && driverLocationModel.getStatus() != null) {

                String status = driverLocationModel.getStatus();
                Logger.debug("in end trip" + status);
                dismissEarlierDialog();
                // Accepted clears the started flag; the first time it arrives, the booking
                // fragment re-queries the request status, or on other screens a confirmation
                // dialog offers to go to booking.
                if (status.equalsIgnoreCase("accepted")) {
                    ApplicationController.IS_JOB_STARTED = false;
                    if (!ApplicationController.IS_JOB_ACCEPTED) {

                        if (mContent instanceof BookACarFragment) {
                            BookACarFragment bookACarFragment = (BookACarFragment) mContent;
                            bookACarFragment.callRequestStatusApi(true);
                        } else {

                            commonMessageDialog = new CommonMessageDialog(activity,
                                    activity.getResources().getString(
                                            R.string.no),
                                    activity.getResources().getString(
                                            R.string.yes),
                                    activity.getResources().getString(
                                            R.string.passenger_trip_acknowledge_msg),
                                    TRIP_STARTED, passengerDialogDelegate);
                            commonMessageDialog.show();
                        }

                        ApplicationController.IS_JOB_ACCEPTED = true;

                    }


                } else if (status.equalsIgnoreCase("arrived & waiting")) {

                    // The waiting alert includes the stored first name and is cancelable; its
                    // empty identifier makes DialogDelegate ignore the response.
                    if (!ApplicationController.IS_JOB_WAITING) {
                        ApplicationController.IS_JOB_ACCEPTED = false;
                        if (!ApplicationController.IS_JOB_WAITING) {
                            showDialog(String.format(activity.getResources().getString(
                                    R.string.arrived_waiting_msg), appPreferenceManager.getFirstName()), "", true);
                            ApplicationController.IS_JOB_WAITING = true;
                            ApplicationController.IS_WAITING_ALERT_SHOWED = true;
                        }

                    }

                } else if (status.equalsIgnoreCase("started")) {
                    ApplicationController.IS_JOB_WAITING = false;
                    // Any repeat of "started" only refreshes the history list, if it is current,
                    // without a second dialog.
                    if (!ApplicationController.IS_JOB_STARTED) {
                        commonMessageDialog = new CommonMessageDialog(activity,
                                activity.getResources().getString(
                                        R.string.no),
                                activity.getResources().getString(
                                        R.string.yes),
                                activity.getResources().getString(
                                        R.string.passenger_trip_started_msg),
                                TRIP_STARTED, passengerDialogDelegate);
                        commonMessageDialog.show();
                        ApplicationController.IS_JOB_STARTED = true;
                    }
                    if (mContent instanceof BookingHistoryListFragment) {
                        BookingHistoryListFragment bookingHistoryListFragment = ((BookingHistoryListFragment) mContent);
                        bookingHistoryListFragment.updateBookingHistoryList();
                    }


                } else if (status
                        .equalsIgnoreCase("ended")) {
                    // An "ended" status with no "started" seen since the flags were last reset
                    // does nothing, so duplicate ended broadcasts cannot open a second rating or
                    // payment flow.
                    if (ApplicationController.IS_JOB_STARTED) {
                        ApplicationController.IS_JOB_STARTED = false;
                        ApplicationController.IS_JOB_ACCEPTED = false;
                        // Payment type 2 first checks for an outstanding payment through whichever
                        // gateway PaymentGatewayUtils reports; if neither gateway is reported,
                        // nothing further happens; any other type goes straight to the rating
                        // dialog.
                        if (driverLocationModel.getPaymentType() == 2) {

                            if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
                                callPendingPaymentApiTask(true, driverLocationModel);
                            } else if (PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)) {
                                callDirectPayOnlinePendingPaymentApiTask(true, driverLocationModel);
                            }


                        } else {

                            showRateDialog(driverLocationModel);
                        }
                    }

                } else if (status.equalsIgnoreCase("cancelled by driver")) {
                    // A driver cancel clears all three flags, so the next booking starts its
                    // dialogs afresh; the dialog's DRIVER_CANCEL response selects menu item 1.
                    ApplicationController.IS_JOB_WAITING = false;
                    ApplicationController.IS_JOB_STARTED = false;
                    ApplicationController.IS_JOB_ACCEPTED = false;
                    if (mContent != null && mContent instanceof BookACarFragment) {
                        BookACarFragment bookACarFragment = ((BookACarFragment) mContent);
                        ((BookACarFragment) mContent).resetAllViews();
                        bookACarFragment.setPassengerMarker();

                    }

                    commonMessageDialog = new CommonMessageDialog(activity,
                            activity.getResources().getString(
                                    R.string.no),
                            activity.getResources().getString(
                                    R.string.yes),
                            activity.getResources().getString(
                                    R.string.passenger_trip_cancelled_by_driver_msg),
                            DRIVER_CANCEL, passengerDialogDelegate);
                    commonMessageDialog.show();


                } else if (status
                        .equalsIgnoreCase("passenger unavailable")) {
                    // The flags are always cleared, but the request cancel, the view reset, the
                    // alert and the credit refresh happen only when the booking screen is current.
                    ApplicationController.IS_JOB_WAITING = false;
                    ApplicationController.IS_JOB_STARTED = false;
                    ApplicationController.IS_JOB_ACCEPTED = false;
                    if (mContent instanceof BookACarFragment) {
                        BookACarFragment bookACarFragment = (BookACarFragment) mContent;
                        bookACarFragment.cancelRequestingDialogAndApi();
                        bookACarFragment.resetAllViews();
                        bookACarFragment.setPassengerMarker();

                        showDialog(activity.getResources().getString(R.string.passenger_unavailable_socket_alert), "", true);

                        creditApiCall();


                    }
                }

            }
        }
    }

    private class SlidingViewOpenListener implements SlidingMenu.OnOpenListener {

        @Override
        public void onOpen() {

        }
    }

    /**
     * Closes the permission dialog, clears isDialogShowing and opens this app's system settings
     * page, so the permission can be granted there.
     */
    private class AllowClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                isDialogShowing = false;
                goToSettings();


            }
        }
    }


    /**
     * Declining closes every activity in the task with finishAffinity.
     */
    private class CancelClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                finishAffinity();

            }
        }
    }

    /**
     * Every request code follows the same pattern: when granted, the pending action continues;
     * when denied with rationale still allowed, the request is made again at once; when denied
     * with rationale not allowed ("don't ask again"), the settings dialog is shown. An empty
     * result array, which occurs when the request is interrupted, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        if (mContent instanceof BookACarFragment) {
                            ((BookACarFragment) mContent).setLocationPermission();
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[0])) {

                        // Asking again straight away means the system prompt keeps returning until
                        // the user grants it or chooses "don't ask again".
                        permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {

                        showPermissionDialog(activity.getResources().getString(R.string.location_permission));

                    }
                }

                break;
            }

            case PERMISSION_REQUEST_PHONE_STATE: {
                if (grantResults.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This completes the device registration that onCreate deferred.
                    registerDeviceToAppServer.startRegisteringDevice();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[0])) {

                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE), PERMISSION_REQUEST_PHONE_STATE);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {

                    showPermissionDialog(activity.getResources().getString(R.string.phone_permission));

                }
                break;
            }
            case PERMISSION_REQUEST_CALL: {
                if (grantResults.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (mContent instanceof BookACarFragment) {
                        BookACarFragment bookACarFragment = ((BookACarFragment) mContent);
                        // The driver call happens only if the booking screen is still current;
                        // otherwise the grant is simply recorded.
                        bookACarFragment.callDriverNumber();
                    }

                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[0])) {

                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CALL), PERMISSION_REQUEST_CALL);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {

                    showPermissionDialog(activity.getResources().getString(R.string.call_permission));

                }
                break;
            }
            case PERMISSION_REQUEST_READ_CONTACTS: {
                if (grantResults.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Contacts are handed over only while the emergency screen is current.
                    if (mContent instanceof EmergencyFragment) {
                        ((EmergencyFragment) mContent).setContactPermission();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[0])) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_READ_CONTACTS), PERMISSION_REQUEST_READ_CONTACTS);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {

                    showPermissionDialog(activity.getResources().getString(R.string.contacts_permission));

                }
                break;
            }
        }
    }

    private void showPermissionDialog(String message) {
        // A new dialog is built on each call and replaces the earlier reference, with Allow and
        // Cancel bound to the two listeners above.
        permissionDialog = new PermissionDialog(activity, message, new AllowClickListener(), new CancelClickListener());
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
            isDialogShowing = true;
        }
    }

    private void goToSettings() {

        Intent myAppSettings = new Intent();
        // Opens this app's details page in system settings; NO_HISTORY and EXCLUDE_FROM_RECENTS
        // keep that screen out of the back stack and the recents list, and onResume re-checks
        // location on return.
        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setData(Uri.parse("package:" + activity.getPackageName()));
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(myAppSettings);
    }


    private class CarFareApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

            ArrayList<FareDetailModel> fareDetailModels = getResponseParser().getCarTypeList(result);

            // The raw JSON is stored only when it parses to a non-empty list, so an empty or
            // unparsable reply leaves the previously stored car types in place.
            if (fareDetailModels != null && (fareDetailModels == null || fareDetailModels.size() != 0)) {
                appPreferenceManager.setCarTypeData(result);
            }
        }
    }

    private class UpdateCreditBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only re-renders the credit from data already stored; no API call is made.
            updateCredit();
        }
    }

    /**
     * Used for trips not paid through a gateway: it queues a credit refresh, resets the booking
     * map or reloads history, then shows the rating dialog, whose RATE_DRIVER response opens the
     * invoice. The local rateDialog does not update the field of the same name.
     */
    public void showRateDialog(DriverLocationModel driverLocationModel) {
        creditApiCall();
        if (mContent instanceof BookACarFragment) {
            BookACarFragment bookACarFragment = ((BookACarFragment) mContent);
            bookACarFragment.setPassengerMarker();
            bookACarFragment.resetAllViews();
        }

        if (mContent instanceof BookingHistoryListFragment) {
            BookingHistoryListFragment bookingHistoryListFragment = ((BookingHistoryListFragment) mContent);
            bookingHistoryListFragment.updateBookingHistoryList();
        }

        RateDailogModel rateDailogModel = new RateDailogModel();
        rateDailogModel.setTourId(driverLocationModel.getTourId());
        rateDailogModel.setFirstName(driverLocationModel.getFirstName());
        rateDailogModel.setdPhotoUrl(driverLocationModel.getdPhotoUrl());

        RateDialog rateDialog = new RateDialog(activity,
                activity.getResources().getString(R.string.rate_popup_later),
                activity.getResources().getString(
                        R.string.rate_popup_submit),
                activity.getResources().getString(
                        R.string.passenger_trip_ended_msg),
                RATE_DRIVER, passengerDialogDelegate, rateDailogModel);

        rateDialog.show();


    }

    private void creditApiCall() {

        // Each call posts its own request 5 seconds later on the main looper, so two calls close
        // together make two requests; apiCallAsyncTask holds only the one created last.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new PassengerCreditApiResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }, 5000);
    }
}
