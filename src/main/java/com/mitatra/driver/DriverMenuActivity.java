/*
 * Runs the driver's main screen: a sliding menu list beside a content frame that shows one
 * fragment at a time, tracked by mContent and selectedItem. onCreate starts the background work
 * (socket, badge-count service, location tracker when on duty, and device registration once
 * phone-state permission is held) and picks the first fragment from notification extras. Menu taps
 * and back presses go through onMenuSelected, which swaps the content fragment unless the stored
 * session key is empty. onNewIntent sends later notifications to the matching fragment. A receiver
 * registered between onResume and onPause raises a yes/no prompt for advance bookings, and
 * onRequestPermissionsResult routes each permission result by request code to a fragment action, a
 * new request, or a dialog leading to app settings.
 */
package com.mitatra.driver;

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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitatra.LoginChooserActivity;
import com.mitatra.R;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.dialogs.TwoButtonActionDialog;
import com.mitatra.fcm.RegisterDeviceToAppServer;
import com.mitatra.fragment.NotificationFragment;
import com.mitatra.fragment.SettingsFragment;
import com.mitatra.fragment.SupportFragment;
import com.mitatra.fragment.driver.AdvanceJobListFragment;
import com.mitatra.fragment.driver.CurrentJobsFragment;
import com.mitatra.fragment.driver.DashboardTabFragment;
import com.mitatra.fragment.driver.DriverMenuListFragment;
import com.mitatra.fragment.driver.JobDetailsFragment;
import com.mitatra.fragment.driver.JobHistoryListFragment;
import com.mitatra.fragment.passenger.BookACarFragment;
import com.mitatra.lib.SlidingMenu;
import com.mitatra.listeners.MenuSelectedListener;
import com.mitatra.location.LocationTracker;
import com.mitatra.model.TourDetailModel;
import com.mitatra.networking.BadgeCountService;
import com.mitatra.permissions.PermissionDialog;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.socket.SocketHelper;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.Logger;
import com.twilio.client.Twilio;

/**
 * Main activity with all menu items
 */
public class DriverMenuActivity extends SlidingFragmentActivity implements MenuSelectedListener, AppConstants,
        ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * True from the moment showPermissionDialog shows a dialog until the allow button dismisses
     * it; onResume checks it so returning to this screen does not open a second
     * location-permission dialog over one already up.
     */
    private boolean isDialogShowing = false;
    public boolean notificationIntent;
    //Check boolean
    private boolean isFromNewJob;
    //Fragments
    private Fragment mContent; // current active fragment
    private DriverMenuListFragment driverMenuListFragment;
    //Communication interfaces
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    //UIs
    private ImageView imgDriverImg, imgDriverImgHollow, imgMenuLogo;
    private TextView txtUserName;
    //Broadcast
    private AdvanceJobBroadcastReceiver advanceJobBroadcastReceiver;
    /**
     * Non-null while an advance-booking prompt is held; the broadcast receiver raises a new prompt
     * only when this is null, and dismissAdvanceJobRequestDialog sets it back to null.
     */
    private TwoButtonActionDialog advanceJobRequestActionDialog;
    //Permission listening
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;
    public static final int PERMISSION_REQUEST_CALL = 108;
    public static final int PERMISSION_REQUEST_PHONE_STATE = 106;
    public static final int PERMISSION_REQUEST_AUDIO_RECORD = 124;
    private PermissionUtil permissionUtil;
    private PermissionDialog permissionDialog;
    //Activity
    private Activity activity;
    private DriverMenuActivity driverMenuActivity;
    //Variable
    private int selectedItem;
    /**
     * JSON from the TOUR_MODEL extra, kept until a current-jobs fragment is built in
     * onMenuSelected.
     */
    private String tourDetailJson;
    /**
     * Tag passed to the exit dialog and compared, ignoring case, in DialogCommunicationDelegate to
     * recognise that dialog's callback.
     */
    private String EXIT_MESSAGE = "EXIT_MESSAGE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        driverMenuActivity = this;

        permissionUtil = new PermissionUtil();
        // Phone-state permission is required before the device is registered. On M and above
        // without it, onCreate requests it and carries on with the setup; registration follows in
        // onRequestPermissionsResult. Below M, permissions are granted at install, so registration
        // runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE))
                    != PackageManager.PERMISSION_GRANTED) {
                permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE), PERMISSION_REQUEST_PHONE_STATE);
            } else {
                registerDeviceToServer();
            }
        } else {
            registerDeviceToServer();
        }
        // The socket and the badge-count service start on every onCreate before any view is set
        // up. The location tracker starts only when the stored on-duty status is true.
        connectSocket();
        startBadgeCountService();
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        if (appPreferenceManager.getDriverOnDutyStatus()) {
            startLocationService();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(
                getListener());
        setContentView(R.layout.activity_menu);
        // A layout that already holds menu_frame shows the menu inside the main view. In that case
        // the drawer gets an empty placeholder view and sliding is turned off. Otherwise
        // menu_frame is inflated behind the content and opened by dragging from the screen margin.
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

        // On recreation the fragment saved under the key "mContent" is reused; a fresh launch or a
        // missing entry falls back to CurrentJobsFragment.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        if (mContent == null)
            mContent = new CurrentJobsFragment();

        // Each notification extra is reset to false on the activity's intent once read, so any
        // later check of that intent finds it cleared. NEW_JOB_NOTIFICATION is checked last, so
        // when both it and IS_TO_NOTIFICATION are true the current-jobs screen wins with
        // selectedItem 0.
        if (getIntent() != null && getIntent().getBooleanExtra("IS_TO_NOTIFICATION", false)) {
            mContent = new NotificationFragment();
            selectedItem = 3;
            getIntent().putExtra("IS_TO_NOTIFICATION", false);
        }
        if (getIntent() != null && getIntent().getBooleanExtra("NEW_RIDE_LATER_JOB_NOTIFICATION", false)) {
            getIntent().putExtra("NEW_RIDE_LATER_JOB_NOTIFICATION", false);
            // The switch is posted 500 ms later because driverMenuListFragment is only assigned
            // further down in onCreate. The posted runnable runs on the main thread after onCreate
            // has returned, by which time the field is set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApplicationController.IS_RIDE_LATER_DRIVER = true;
                    driverMenuListFragment.setMenuItem(1);
                }
            }, 500);
        }
        if (getIntent() != null && getIntent().getBooleanExtra("NEW_JOB_NOTIFICATION", false)) {
            mContent = new CurrentJobsFragment();
            selectedItem = 0;
            getIntent().putExtra("NEW_JOB_NOTIFICATION", false);
        }

        // set the Above View
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, mContent)
                .commit();

        // set the Behind View
        driverMenuListFragment = new DriverMenuListFragment(this, selectedItem);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, driverMenuListFragment)
                .commit();

        // customize the SlidingMenu
        setSlidingMenu();
        setStatusBar();
    }

    /**
     * Start location tracking service
     */
    private void startLocationService() {
        // Stopped again in onDestroy; onCreate starts it only for a driver whose stored status is
        // on duty.
        Intent intent = new Intent(getApplicationContext(), LocationTracker.class);
        startService(intent);
    }

    /**
     * Method for registering device to server
     */
    private void registerDeviceToServer() {
        // Called from onCreate when the phone-state permission is already held (or below M),
        // otherwise from onRequestPermissionsResult once that permission is granted.
        RegisterDeviceToAppServer registerDeviceToAppServer = new RegisterDeviceToAppServer(getApplicationContext());
        registerDeviceToAppServer.startRegisteringDevice();
    }

    /**
     * Connect to socket server
     */
    private void connectSocket() {
        SocketHelper socketHelper = SocketHelper.getInstance(getApplicationContext());
        socketHelper.initSocketHelper();
    }

    /**
     * Method start the service to listen the badge count
     */
    private void startBadgeCountService() {
        Intent intentBadge = new Intent(activity, BadgeCountService.class);
        startService(intentBadge);
    }

    /**
     * Set sliding menu style
     */
    private void setSlidingMenu() {
        // Behind offset, shadow, a scroll scale of 0.7 and a fade of 0.5 set how the menu slides
        // out from behind the content; this is called once, at the end of onCreate.
        SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindScrollScale(0.7f);
        slidingMenu.setFadeDegree(0.5f);
        slidingMenu.setFadeEnabled(true);
    }

    /**
     * Calls when clicking any of menu items
     */
    @Override
    public void onMenuSelected(int position) {
        // Tapping the entry already shown does not swap fragments. Current jobs gets
        // isFirstTimeCurrentJobCall set and is asked to re-check location, and the job history
        // list is replaced by a new instance. Either way the menu closes after 50 ms.
        if (position == selectedItem) {
            if (mContent instanceof CurrentJobsFragment) {
                ((CurrentJobsFragment) mContent).isFirstTimeCurrentJobCall = true;
                ((CurrentJobsFragment) mContent).setLocationPermissionDriver();
            }
            if (mContent instanceof JobHistoryListFragment) {
                Fragment fragment = new JobHistoryListFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
            Logger.debug("Already selected menu");
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSlidingMenu().showContent();
                }
            }, 50);
            return;
        }
        // update the main content by replacing fragments
        else {
            // previousItem and previousContent allow the switch to be undone when the session
            // turns out to have expired.
            int previousItem = selectedItem;
            Fragment previousContent = mContent;
            selectedItem = position;
            Fragment fragment = null;
            // The top back-stack entry is popped synchronously before the new fragment is chosen.
            // If a BookACarFragment is showing, it drops its map fragment first.
            getSupportFragmentManager().popBackStackImmediate();

            if (mContent instanceof BookACarFragment) {
                ((BookACarFragment) mContent).removeMapFragment();
            } else if (mContent instanceof CurrentJobsFragment) {
            }
            // Example: moving from current jobs (0) to settings (5) builds a SettingsFragment and
            // sets selectedItem to 5. A position outside 0 to 5 leaves fragment null, so no
            // transaction runs and mContent stays the same, while selectedItem still takes the new
            // value.
            switch (position) {
                case 0:
                    fragment = new CurrentJobsFragment();
                    mContent = fragment;
                    // When onNewIntent stored a new-job notification, the new current-jobs
                    // fragment gets the parsed tour and its own isFromNewJob before it is
                    // committed. The activity flag is then cleared so later visits to position 0
                    // start without that tour.
                    if (isFromNewJob) {
                        TourDetailModel tourDetailModel = new Gson().fromJson(tourDetailJson, TourDetailModel.class);
                        ((CurrentJobsFragment) mContent).tourDetailModel = tourDetailModel;
                        ((CurrentJobsFragment) mContent).isFromNewJob = isFromNewJob;
                        isFromNewJob = false;
                    }
                    break;
                case 1:
                    fragment = new JobDetailsFragment();
                    mContent = fragment;
                    break;
                case 2:
                    fragment = new DashboardTabFragment();
                    mContent = fragment;
                    break;
                case 3:
                    fragment = new NotificationFragment();
                    mContent = fragment;
                    break;
                case 4:
                    fragment = new SupportFragment();
                    mContent = fragment;
                    break;
                case 5:
                    fragment = new SettingsFragment();
                    mContent = fragment;
                    break;
                default:
                    break;
            }
            // An empty stored session key drops the fragment built above. mContent and
            // selectedItem go back to their previous values, and the session-expired dialog is
            // shown instead of the switch.
            if (appPreferenceManager.getSessionKey().equals("")) {
                mContent = previousContent;
                selectedItem = previousItem;
                showDialog(activity.getResources().getString(R.string.session_expired));
            } else {
                if (getSupportFragmentManager() != null && fragment != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                }
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSlidingMenu().showContent();
                    }
                }, 50);
            }
        }
    }

    /**
     * The "invalid_session" tag comes back through DialogDelegate, which clears stored data and
     * opens the login chooser.
     */
    private void showDialog(String message) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, "invalid_session", new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(true);
    }

    /**
     * Registered in onCreate. After each back-stack change it calls onResume directly on whatever
     * fragment now sits in content_frame, so a fragment uncovered by a pop runs its resume logic
     * again.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            @Override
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
     * Selects the given item in the menu list
     *
     * @param position menu position
     */
    public void setMenuItem(int position) {
        // Delegates to the menu list fragment. onBackPressed and loadCurrentJobsFragment pair it
        // with onMenuSelected(0), which does the actual content switch.
        driverMenuListFragment.setMenuItem(position);
    }

    @Override
    public void onBackPressed() {
        // user clicked back button from top fragment
        if (mContent != null) {
            // From current jobs, or with no fragment at all, back asks to exit through a dialog
            // tagged EXIT_MESSAGE. From any other screen it returns to position 0 instead, so
            // leaving by the back key always passes through current jobs.
            if (mContent instanceof CurrentJobsFragment) {
                CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no),
                        activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.exit_msg),
                        EXIT_MESSAGE, dialogCommunicationDelegate);
                commonMessageDialog.show();
            } else { // else load current jobs fragment as user pressed back from any other fragment.
                onMenuSelected(0);
                setMenuItem(0);
            }
        }
        // no current fragment: show exit message
        else {
            CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no),
                    activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.exit_msg),
                    EXIT_MESSAGE, dialogCommunicationDelegate);
            commonMessageDialog.show();
        }
    }

    /**
     * Receives the exit dialog's callback. Only the EXIT_MESSAGE tag leads to clearActivityStack;
     * any other message is ignored.
     */
    public class DialogCommunicationDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {
            if (message.equalsIgnoreCase(EXIT_MESSAGE)) {
                clearActivityStack();

            }
        }
    }

    @Override
    protected void onResume() {
        // This instance is taken out of the shared stack while clearActivityStack runs and added
        // back once afterwards, however many times onResume runs.
        ApplicationController.getActivityStack().remove(this);
        clearActivityStack();
        ApplicationController.getActivityStack().add(this);
        // While this screen is in front, the socket's job messages come as broadcasts to its receivers
        ApplicationController.IS_PAUSED = false;
        // A fresh receiver is registered on every resume and released in onPause, so
        // advance-booking prompts appear only while this screen is in front.
        if (activity != null) {
            registerBroadcastreceiversTripStatus();
        }
        // If location permission is missing and no rationale is due, the settings dialog opens
        // unless one is already up. shouldShowRequestPermissionRationale is false both before the
        // first request and after the user chose not to be asked again. When a rationale is due,
        // nothing happens here. With the permission held, or below M, current jobs gets
        // setLocationPermissionDriver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION))
                    != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION))) {
                    if (!isDialogShowing)
                        showPermissionDialog(activity.getResources().getString(R.string.location_permission));
                }
            } else {
                if (mContent instanceof CurrentJobsFragment) {
                    ((CurrentJobsFragment) mContent).setLocationPermissionDriver();
                }
            }
        } else {
            if (mContent instanceof CurrentJobsFragment) {
                ((CurrentJobsFragment) mContent).setLocationPermissionDriver();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops any alert sound that playAlert started for an advance-booking prompt when the
        // screen leaves the foreground.
        CommonUtils.getInstance().stopMediaPlayer();
        ApplicationController.IS_PAUSED = true;
        unregisterBroadcastReceiversTripStatus();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that
        // launched the activity.
        setIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // getBoolean gives false for a missing key, so only extras that are present and true
            // count. The branches below act on the first true flag, in this order: new job,
            // passenger cancel, announcement, ride-later, foreground.
            boolean isNewJobNotification = bundle.getBoolean("NEW_JOB_NOTIFICATION");
            boolean isCancelJobNotification = bundle.getBoolean("CANCEL_JOB_BY_PASSENGER_NOTIFICATION");
            boolean isAnnouncementNotification = bundle.getBoolean("IS_TO_NOTIFICATION");
            boolean isNewRideLaterJobNotification = bundle.getBoolean("NEW_RIDE_LATER_JOB_NOTIFICATION");
            boolean isForegroundNotification = bundle.getBoolean("IS_FOREGROUND_NOTIFICATION");
            if (isNewJobNotification) {
                isFromNewJob = true;
                tourDetailJson = intent.getStringExtra("TOUR_MODEL");
                // When current jobs is already showing, the tour is applied to it in place and the
                // activity flag is cleared. Otherwise the flag and tourDetailJson stay set for
                // case 0 of onMenuSelected to hand over when that fragment is next built.
                if (mContent instanceof CurrentJobsFragment) {
                    TourDetailModel tourDetailModel = new Gson().fromJson(intent.getStringExtra("TOUR_MODEL"), TourDetailModel.class);
                    ((CurrentJobsFragment) mContent).tourDetailModel = tourDetailModel;
                    ((CurrentJobsFragment) mContent).showMapInfoWindow(tourDetailModel, true);
                    // Gson returns null for a null string, so the passenger photo is loaded only
                    // when TOUR_MODEL was present and parsed to a model.
                    if (tourDetailModel != null) {
                        ((CurrentJobsFragment) mContent).loadPassengerImage(tourDetailModel.getPhotoUrl());
                    }
                    ((CurrentJobsFragment) mContent).isFromNewJob = true;
                    isFromNewJob = false;
                }
                // For any fragment other than CurrentJobsFragment
                else
                    driverMenuListFragment.setMenuItem(0);
            } else if (isCancelJobNotification) {
                // A passenger cancellation refreshes the history list in place when it is showing.
                // Otherwise menu position 1 is selected, which onMenuSelected maps to
                // JobDetailsFragment.
                if (mContent instanceof JobHistoryListFragment) {
                    ((JobHistoryListFragment) mContent).resetListAndCallHistoryApi(false);
                } else {
                    driverMenuListFragment.setMenuItem(1);
                }
            } else if (isAnnouncementNotification) {
                // Nothing happens if notifications are already on screen.
                if (!(mContent instanceof NotificationFragment)) {
                    driverMenuListFragment.setMenuItem(3);
                    setMenuItem(3);
                }
            }
            // New Ride later booking notification directly opening Fragment : JobDetailsFragment
            else if (isNewRideLaterJobNotification) {
                // IS_RIDE_LATER_DRIVER is set before loadAdvanceJobs, just as the yes button of
                // the advance-booking prompt does.
                ApplicationController.IS_RIDE_LATER_DRIVER = true;
                loadAdvanceJobs();
            } else if (isForegroundNotification) {
                driverMenuListFragment.setMenuItem(0);
                setMenuItem(0);
            }
        }
    }

    /**
     * When activity destroys it stops the location service, unregisters the receiver and stops the media player
     */
    @Override
    protected void onDestroy() {
        // Stops the tracker started in onCreate. Unregistering again does nothing when onPause
        // already did, because the receiver field was set to null there.
        Intent intent = new Intent(this, LocationTracker.class);
        stopService(intent);
        unregisterBroadcastReceiversTripStatus();
        CommonUtils.getInstance().stopMediaPlayer();
        super.onDestroy();
    }

    /**
     * Method in activity to reset the notification count
     */
    public void setDriverMenuNotificationCount() {
        // Sets the menu list's notification count to 0.
        driverMenuListFragment.setNotificationCount(0);
    }

    /**
     * Method to handle sub fragment results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the drag gesture of the sliding menu on or off.
     */
    public void setMenuSlide(boolean toEnable) {
        getSlidingMenu().setSlidingEnabled(toEnable);
    }

    /**
     * Registers the receiver for advance job broadcasts.
     */
    private void registerBroadcastreceiversTripStatus() {
        // The receiver is registered on the application context, so it has to be unregistered on
        // that same context, as unregisterBroadcastReceiversTripStatus does.
        advanceJobBroadcastReceiver = new AdvanceJobBroadcastReceiver();
        IntentFilter advanceJobBroadcastFilter = new IntentFilter("com.mitatra.passenger.AdvanceBookingBroadcast");
        getApplicationContext().registerReceiver(advanceJobBroadcastReceiver, advanceJobBroadcastFilter);
    }

    private void unregisterBroadcastReceiversTripStatus() {
        // The null check and reset let both onPause and onDestroy call this without unregistering
        // the same receiver twice.
        if (advanceJobBroadcastReceiver != null) {
            getApplicationContext().unregisterReceiver(advanceJobBroadcastReceiver);
            advanceJobBroadcastReceiver = null;
        }
    }

    private class SlidingViewOpenListner implements SlidingMenu.OnOpenListener {

        @Override
        public void onOpen() {
        }

    }

    /**
     * Acts as a toggle. With no prompt held, it builds the yes/no dialog, shows it and starts the
     * alert sound; with one already held, it dismisses that one instead. Exceptions are printed
     * and swallowed.
     */
    private void showAdvanceJobRequestActionDialog(boolean cancelable) {
        try {
            if (advanceJobRequestActionDialog == null) {
                advanceJobRequestActionDialog = new TwoButtonActionDialog(activity,
                        activity.getResources().getString(R.string.yes),
                        getString(R.string.no), getString(R.string.new_ride_later_dialog_notification_msg),
                        new AcceptAdvanceJobRequestListener(), new CancelAdvanceJobRequestListener());
                advanceJobRequestActionDialog.setCancelable(cancelable);
                advanceJobRequestActionDialog.show();
                CommonUtils.getInstance().playAlert(activity);
            } else {
                dismissAdvanceJobRequestDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissAdvanceJobRequestDialog() {
        // The field is cleared only when the dialog is showing, which is what lets the receiver
        // raise the next prompt; the alert sound stops along with it.
        if (advanceJobRequestActionDialog != null && advanceJobRequestActionDialog.isShowing()) {
            advanceJobRequestActionDialog.dismiss();
            advanceJobRequestActionDialog = null;
            CommonUtils.getInstance().stopMediaPlayer();
        }

    }

    /**
     * Exit confirmation callback for AlertDialogMessage; it ends in clearActivityStack.
     */
    private class ExitConfirmOkListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {

            clearActivityStack();

        }

    }

    /**
     * Clears all stored preferences and starts the login chooser with FLAG_ACTIVITY_NEW_TASK.
     */
    private class InvalidSessionAlertDialogOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
            appPreferenceManager.clearAllData();
            Intent intent = new Intent(activity, LoginChooserActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    /**
     * Handles the "invalid_session" tag from showDialog. Stored data is wiped and the activity
     * stack is cleared before the login chooser starts.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {
            if (message.equalsIgnoreCase("invalid_session")) {

                AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
                appPreferenceManager.clearAllData();
                clearActivityStack();
                Intent intent = new Intent(activity, LoginChooserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * The no button only dismisses the prompt, which also stops its sound.
     */
    private class CancelAdvanceJobRequestListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismissAdvanceJobRequestDialog();
        }

    }

    private class AcceptAdvanceJobRequestListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The yes button stops the alert, dismisses the prompt, sets IS_RIDE_LATER_DRIVER and
            // opens job details through loadAdvanceJobs.
            CommonUtils.getInstance().stopMediaPlayer();
            dismissAdvanceJobRequestDialog();
            ApplicationController.IS_RIDE_LATER_DRIVER = true;
            loadAdvanceJobs();
        }

    }

    /**
     * Prompts raised here are not cancelable, so the driver has to choose yes or no. A broadcast
     * that arrives while a prompt is held is ignored rather than toggling that prompt off.
     */
    private class AdvanceJobBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity != null && advanceJobRequestActionDialog == null) {
                showAdvanceJobRequestActionDialog(false);
            }
        }

    }

    /**
     * This is to load advance job details directly into the view by using job details fragment
     */
    private void loadAdvanceJobs() {
        // When job details, the advance list or the history list is showing, a new
        // JobDetailsFragment replaces it directly without changing selectedItem. Any other
        // fragment goes through menu position 1. With mContent null, nothing happens.
        if (mContent != null) {
            if (mContent instanceof JobDetailsFragment || mContent instanceof AdvanceJobListFragment || mContent instanceof JobHistoryListFragment) {
                Fragment fragment = new JobDetailsFragment();
                mContent = fragment;
                if (getSupportFragmentManager() != null && fragment != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                } else {
                    setMenuItem(1);
                }
            } else {
                setMenuItem(1);
            }
        }
    }

    /**
     * Message about which list shown
     *
     * @param listCount number of items in the list
     */
    public void showAdvanceTripMessage(int listCount) {
        // Forwards the count only while job details is the visible fragment; otherwise the call is
        // dropped.
        if (mContent != null && mContent instanceof JobDetailsFragment) {
            ((JobDetailsFragment) mContent).showNoDataMessage(listCount);
        }
    }

    public void setProfileData() {
        driverMenuListFragment.setProfileData();
    }

    //Switches back to the current jobs fragment
    public void loadCurrentJobsFragment() {
        // The menu highlight moves first, then the content switches. If position 0 is already
        // selected, onMenuSelected takes its same-item branch rather than building a new fragment.
        setMenuItem(0);
        onMenuSelected(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first entry of grantResults and permissions is read. Every case except default
        // follows one pattern: granted runs the action; denied with a rationale due asks again;
        // denied without one, after the user chose not to be asked again, opens the settings
        // dialog.
        switch (requestCode) {
            case PERMISSION_REQUEST_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Completes the device registration that onCreate put off while the permission
                    // was missing.
                    registerDeviceToServer();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[0])) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE), PERMISSION_REQUEST_PHONE_STATE);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                    showPermissionDialog(activity.getResources().getString(R.string.phone_permission));
                }
                break;
            }
            case PERMISSION_REQUEST_CALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The passenger call goes ahead only if current jobs is still the visible
                    // fragment.
                    if (mContent instanceof CurrentJobsFragment) {
                        ((CurrentJobsFragment) mContent).callPassengerNumber();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[0])) {
                    permissionUtil.checkSelfPermission(driverMenuActivity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CALL), PERMISSION_REQUEST_CALL);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                    showPermissionDialog(activity.getResources().getString(R.string.call_permission));
                }
                break;
            }
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (mContent instanceof CurrentJobsFragment) {
                            ((CurrentJobsFragment) mContent).setLocationPermissionDriver();
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[0])) {
                        permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                        showPermissionDialog(activity.getResources().getString(R.string.location_permission));
                    }
                }

                break;
            }
            case PERMISSION_REQUEST_AUDIO_RECORD: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Twilio is initialized only while CurrentJobsFragment, whose call it serves, is showing.
                    if (mContent instanceof CurrentJobsFragment) {
                        Twilio.initialize(this, new TwilioInitListener());
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[0])) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_AUDIO_RECORD), PERMISSION_REQUEST_AUDIO_RECORD);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                    showPermissionDialog(activity.getResources().getString(R.string.audio_permission));
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Method to show the permission dialog.
     *
     * @param permissionMessage-message to be show in permission dialog
     */
    private void showPermissionDialog(String permissionMessage) {
        // A new PermissionDialog is built on every call and stored in the field, so the isShowing
        // check below tests that new instance. isDialogShowing then keeps onResume from opening
        // another.
        permissionDialog = new PermissionDialog(activity, permissionMessage, new AllowClickListener(), new CancelClickListener());

        {
            if (permissionDialog != null && !permissionDialog.isShowing()) {
                permissionDialog.show();
                isDialogShowing = true;
            }
        }
    }

    /**
     * For listening the allow button click in permission dialog.
     */
    private class AllowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Dismissing resets isDialogShowing, so onResume may ask again once the driver comes
            // back from the settings screen.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                isDialogShowing = false;
                goToSettings();
            }
        }
    }

    /**
     * For listening the cancel button click in permission dialog.
     */
    private class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Refusing calls finishAffinity, which closes this activity together with the
            // activities below it that share its affinity.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                finishAffinity();

            }
        }
    }

    /**
     * For skipping to Application info page
     */
    private void goToSettings() {
        // Opens this app's details page in system settings. NO_HISTORY and EXCLUDE_FROM_RECENTS
        // keep that page out of the back stack and the recents list, and onResume re-checks the
        // permission when the driver returns.
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }


    /**
     * Twilio is initialized from the audio-permission result. On success, the current jobs
     * fragment, if still shown, sets up its Twilio side; a failure is only logged.
     */
    private class TwilioInitListener implements Twilio.InitListener {
        @Override
        public void onInitialized() {
            if (mContent instanceof CurrentJobsFragment) {
                ((CurrentJobsFragment) mContent).initializeTwilio();
            }
            Log.i("TAG_TWILIO", "PMA Twilio Initalized");
        }

        @Override
        public void onError(Exception e) {
            Log.i("TAG_TWILIO", "PMA Twilio Initializing failed : " + e.getMessage());
        }
    }
}
