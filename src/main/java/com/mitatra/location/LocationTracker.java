/*
 * Background Service that owns a GoogleApiClient connection to the fused location provider and
 * republishes each fix through ApplicationController's static fields and an app-local broadcast.
 * onCreate resets stored location data, then either runs a FakeLocation emulation or publishes
 * itself as the static instance, connects to Play services and registers a receiver for GPS status
 * broadcasts. A successful connection reaches onConnected, which requests periodic updates; a
 * failed one starts a one-time retry timer. onLocationChanged caches the fix, notifies an optional
 * delegate, then broadcasts it. onDestroy cancels the timer, unregisters the receiver, removes
 * updates and disconnects, in that order.
 */
package com.mitatra.location;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.dao.DbHelper;
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.fcm.PushMessagingService;
import com.mitatra.locationemulation.FakeLocation;
import com.mitatra.models.GpsModel;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.DeviceUtils;
import com.mitatra.utils.FileUtils;
import com.mitatra.utils.Logger;

public class LocationTracker extends Service implements
		LocationListener,
		GoogleApiClient.ConnectionCallbacks, ResultCallback<Status>,
		GoogleApiClient.OnConnectionFailedListener, AppConstants {

	private LocationRequest mLocationRequest = null;
	private GoogleApiClient mLocationClient = null;
	/**
	 * Set true by onConnected; startLocationTracking requests updates only while this is still
	 * false.
	 */
	boolean mUpdatesRequested = false;
	/**
	 * Context given to connectToGooglePlayService; servicesConnected checks Play services
	 * availability against it, so it must be set before that check runs.
	 */
	private Context activity = null;
	/**
	 * Latest fix from onLocationChanged, or the last known location filled lazily by
	 * getCurrentLocation.
	 */
	private Location currentLocation = null;
	private AppPreferenceManager appPreferenceManager;

	/**
	 * Lets onConnectionFailed start its retry timer only on the first failure; nothing sets it
	 * back to true.
	 */
	private boolean isFailedFirstTime = true;
	private GpsStatusBroadcastReceiver gpsStatusBroadcastReceiver;
	private IntentFilter gpsStatusIntentFilter;
    private int FOREGROUND_NOTIFICATION_ID = 247871;

	/**
	 * Implemented by callers that want each raw fix; it is invoked before the fix is broadcast.
	 */
	public interface LocationChangedDeligate {
		public void onLocationChanged(Location location);
	}

	private LocationChangedDeligate locationChangedDeligate;

	public LocationChangedDeligate getLocationChangedDeligate() {
		return locationChangedDeligate;
	}

	public void setLocationChangedDeligate(
			LocationChangedDeligate locationChangedDeligate) {
		this.locationChangedDeligate = locationChangedDeligate;
	}

	/**
	 * Assigned only in onCreate's non-emulation branch, so getInstance returns null before
	 * onCreate runs or while fake locations are in use.
	 */
	private static LocationTracker locationTracker = null;

	public static LocationTracker getInstance() {
		return locationTracker;
	}

	/**
	 * Builds the request and client only once; later calls just reconnect a client that is not
	 * connected. connect is asynchronous, so results arrive later in onConnected or
	 * onConnectionFailed.
	 */
	public void connectToGooglePlayService(Context activity) {

		this.activity = activity;
		appPreferenceManager = new AppPreferenceManager(activity);

		if (mLocationClient == null) {
			mLocationRequest = LocationRequest.create();
			// Interval 0 and displacement 0 let any movement qualify; the interval is then
			// overwritten by the role branch below.
			mLocationRequest.setInterval(0);
			mLocationRequest.setSmallestDisplacement(0);
			// Role "5" gets balanced power with a 30000 ms interval and fastest interval; any
			// other role gets high accuracy, 5000 ms interval and 1000 ms fastest interval.
			// getUserRole must not return null here, since equalsIgnoreCase is called on its
			// result.
			if(appPreferenceManager.getUserRole().equalsIgnoreCase("5")){
                mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                mLocationRequest.setInterval(30*1000);
                mLocationRequest.setFastestInterval(30*1000);
            }else{
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(5 * 1000);
                mLocationRequest.setFastestInterval(1 * 1000);
            }
			mUpdatesRequested = false;
			mLocationClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			mLocationClient.connect();
		}else if(!mLocationClient.isConnected()){
			mLocationClient.connect();
		}

	}

	/**
	 * When the app's task is removed, schedules this service to start again 1000 ms of elapsed
	 * realtime later. ELAPSED_REALTIME does not wake the device, so the restart may wait until it
	 * is awake, and FLAG_ONE_SHOT lets the PendingIntent fire once.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Intent restartServiceIntent = new Intent(getApplicationContext(),
				this.getClass());
		restartServiceIntent.setPackage(getPackageName());
		PendingIntent restartServicePendingIntent = PendingIntent.getService(
				getApplicationContext(), 1, restartServiceIntent,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000,
				restartServicePendingIntent);
	}

	/**
	 * Requests updates only if onConnected has not yet marked them requested and Play services is
	 * available; otherwise it only logs.
	 */
	public void startLocationTracking(){
		if (mUpdatesRequested == false) {
			if (servicesConnected()) {

				startPeriodicUpdates();
			}
		} else {
			Logger.debug("Location tracking already started");
		}
	}

	/**
	 * Removes updates only while connected, then disconnects. If mLocationClient is null, both
	 * NullPointerExceptions are caught and the method simply returns.
	 */
	public void stopLocationTracking() {
		try {

			if (mLocationClient.isConnected()) {
				stopPeriodicUpdates();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mLocationClient.disconnect();
		} catch (Exception e) {
		}

	}

	/*
	 * Check for the availability of google play services.
	 */
	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		// If Google Play services is available
		if (resultCode == ConnectionResult.SUCCESS) {
			// In debug mode, log the status
			Logger.debug("Google play service available");
			// Continue
			return true;
			// Google Play services was not available for some reason
		} else {
			// Any result other than SUCCESS yields false without showing a resolution dialog, so
			// callers just skip requesting updates.
			return false;
		}
	}

	/**
	 * Called by Location Services if the attempt to Location Services fails.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Logger.debug("Failed to connect google play service.");

		// 60000 ms with a 10000 ms tick: onTick fires right at start and then every 10 s, so
		// connect is retried about six times over one minute, and onFinish adds nothing.
		CountDownTimer resetTimer = new CountDownTimer(60 * 1000, 10000) {

			@Override
			public void onTick(long millisUntilFinished) {

				try {
					mLocationClient.connect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {

			}
		};

		// Later failures neither restart nor extend the timer, so after the first minute no more
		// reconnects are scheduled from here.
		if (isFailedFirstTime) {
			isFailedFirstTime = false;
			resetTimer.start();
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		Logger.debug("Connected to google play service.");
		// Marks updates as requested, so later startLocationTracking calls only log.
		if (mUpdatesRequested == false) {
			mUpdatesRequested = true;
		}
		// Availability is checked again against activity before updates are requested on the new
		// connection.
		if (servicesConnected()) {
			startPeriodicUpdates();
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	@Override
	public void onLocationChanged(Location location) {

		// Cached before the delegate runs, so getCurrentLocation already returns this fix inside
		// the callback.
		currentLocation = location;
		if (locationChangedDeligate != null) {
			locationChangedDeligate.onLocationChanged(location);
		}
		Logger.debug("Location tracker: Current Lat/Long"
				+ currentLocation.getLatitude() + "--"
				+ currentLocation.getLongitude());

		sendBroadcast(location);
	}

	/**
	 * Publishes a fix two ways: the ApplicationController static coordinates are updated every
	 * time, while the package-restricted intent is sent only if the GPS provider is enabled or the
	 * role is not "6". Example: role "6" with GPS off updates the statics but sends no intent.
	 */
	private void sendBroadcast(Location location) {

		ApplicationController.PASSENGER_CURRENT_LAT = location.getLatitude();
		ApplicationController.PASSENGER_CURRENT_LNG = location.getLongitude();

		// Role is read fresh from preferences on each fix rather than from the field set in
		// connectToGooglePlayService.
		AppPreferenceManager appPreferenceManager = new AppPreferenceManager(getApplicationContext());
		String userRole = appPreferenceManager.getUserRole();
		if (getGPSStatus() || ! userRole.equalsIgnoreCase("6")) {
			Logger.debug("Location broadcast---->");
			location.getBearing();
			Intent intent1 = new Intent();
			intent1.setAction("com.mitatra.passenger.LocationBroadcast");
			intent1.setPackage(getApplicationContext().getPackageName());
			// Coordinates, accuracy and time travel as strings that receivers must parse, while
			// HAS_BEARING and BEARING stay boolean and float. location_time is the wall-clock time
			// of sending, not the fix's own timestamp.
			intent1.putExtra("latitude", String.valueOf(location.getLatitude()));
			intent1.putExtra("longitude",
					String.valueOf(location.getLongitude()));
			intent1.putExtra("ACCURACY", String.valueOf(location.getAccuracy()));
			intent1.putExtra("location_time",
					String.valueOf(System.currentTimeMillis()));
			intent1.putExtra("HAS_BEARING", location.hasBearing());
			intent1.putExtra("BEARING", location.getBearing());
			getApplicationContext().sendBroadcast(intent1);
			DeviceUtils.sendOreoBroadcast(getApplicationContext(),intent1);
		}
	}

	/**
	 * Reads the LOCATION_PROVIDERS_ALLOWED provider list and treats null as empty. Example:
	 * "network,gps" gives true, while null or "network" gives false.
	 */
	public boolean getGPSStatus() {
		String gpsStatus = "";
		gpsStatus = Settings.System.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (gpsStatus == null)
			gpsStatus = "";

		if (gpsStatus.contains("gps"))
			return true;
		return false;
	}

	/*
	 * In response to a request to start updates, send a request to Location
	 * Services
	 */
	private void startPeriodicUpdates() {
		try {
			// Requesting before the client is connected throws; the exception is only printed, so
			// such a call has no effect.
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mLocationClient, mLocationRequest, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * In response to a request to stop updates, send a request to Location
	 * Services
	 */
	private void stopPeriodicUpdates() {
		try {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mLocationClient, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cached fix. Only when none has arrived does it ask the fused provider for its
	 * last known location, which can still be null, and any exception is printed and the cached
	 * null returned.
	 */
	public Location getCurrentLocation() {
		if (currentLocation == null) {
			try {

				currentLocation = LocationServices.FusedLocationApi
						.getLastLocation(mLocationClient);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return currentLocation;
	}


	@Override
	public void onResult(Status arg0) {

	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; other code reaches this service through getInstance and
		// broadcasts instead.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// DbHelper is initialised before the location table is cleared, and stored locations plus
		// ApplicationController's location data are reset on every service creation.
		DbHelper.init(getApplicationContext());
		GpsModel.clearLocationTable();
		ApplicationController.resetLocationData();
		// In emulation mode, FakeLocation supplies positions, and none of the setup below runs: no
		// client, receiver, static instance or started flag. onDestroy's null guards and caught
		// exceptions still let it run.
		if (ApplicationController.IS_FAKE_LOCATION) {
            FakeLocation fakeLocation = new FakeLocation(this);
            fakeLocation.startEmulation();
		}else{
            FileUtils.writeToFile("--------GPS LOCATION STARTED----------", "/com.taxo", "/location_update_logs.txt");
            // Published before connecting, so getInstance returns this service as soon as the rest
            // of onCreate runs.
            locationTracker = this;
            ApplicationController.setIsLocationServiceStarted(true);
            // Also creates appPreferenceManager, which the condition below reads.
            connectToGooglePlayService(getApplicationContext());
            registerBroadcastReceiver();
            if ("5".trim().equalsIgnoreCase("6") && appPreferenceManager != null && appPreferenceManager.getDriverOnDutyStatus()
                    && !TextUtils.isEmpty(appPreferenceManager.getSessionKey()))
                    startForeground(LocationTracker.this);
        }
	}

	/**
	 * Listens for the GpsStatusChangingBroadcast action, which GPSBroadcastReceiver relays. The
	 * receiver is kept in a field so onDestroy can unregister it.
	 */
	private void registerBroadcastReceiver() {

		gpsStatusBroadcastReceiver = new GpsStatusBroadcastReceiver();
		gpsStatusIntentFilter = new IntentFilter();
		gpsStatusIntentFilter
				.addAction("com.mitatra.passenger.GpsStatusChangingBroadcast");
		registerReceiver(gpsStatusBroadcastReceiver, gpsStatusIntentFilter);
	}

	private void unRegisterBroadcastReceiver() {
		// Null check covers onDestroy after emulation mode, where no receiver was registered.
		if (gpsStatusBroadcastReceiver != null)
			unregisterReceiver(gpsStatusBroadcastReceiver);
	}

	/**
	 * IS_JOB_STARTED true cancels any running timer before starting a new one, so only one ticks;
	 * a missing or false extra just cancels. The intent relayed by GPSBroadcastReceiver carries no
	 * extra, so it only cancels.
	 */
	private class GpsStatusBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			boolean isStarted = intent.getBooleanExtra("IS_JOB_STARTED", false);
			if (isStarted) {
				cancelGpsStatusCountDownTimer();
				startGpsStatusCountDownTimer();

			} else {
				cancelGpsStatusCountDownTimer();
			}
		}
	}

	private GpsStatusCountDownTimer gpsStatusCountDownTimer;

	private class GpsStatusCountDownTimer extends CountDownTimer {

		public GpsStatusCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {

			long currentTime = System.currentTimeMillis();
			;
			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
			int callState = telephonyManager.getCallState();

			if (Math.abs(ApplicationController.VALID_LAST_LOCATION_TIME
					- currentTime) > 1 * 10 * 1000) {
			}

		}

	}

	private void startGpsStatusCountDownTimer() {

		// A duration of 999999999999999999 ms never finishes in practice, so the timer ticks every
		// 10000 ms until cancelGpsStatusCountDownTimer stops it.
		gpsStatusCountDownTimer = new GpsStatusCountDownTimer(999999999999999999L, 10 * 1000);
		gpsStatusCountDownTimer.start();
	}

	private void cancelGpsStatusCountDownTimer() {
		// Null check covers a cancel before any timer was started.
		if (gpsStatusCountDownTimer != null)
			gpsStatusCountDownTimer.cancel();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		// Timer and receiver are released first, then updates are removed while the client is
		// still connected and only then disconnected, and the started flag is cleared last.
		super.onDestroy();
		cancelGpsStatusCountDownTimer();
		unRegisterBroadcastReceiver();
		stopLocationTracking();
        ApplicationController.setIsLocationServiceStarted(false);
        if("5".trim().equalsIgnoreCase("6")){
            stopForeground(true);
        }
		Logger.debug("Location tracker has stopped");
	}


    /**
     * Posts the notification built by getNotification as the given service's foreground
     * notification under FOREGROUND_NOTIFICATION_ID.
     */
    private void startForeground(Service service) {
        Notification notification = getNotification();
        service.startForeground(FOREGROUND_NOTIFICATION_ID, notification);

    }

    private Notification getNotification() {
        String CHANNEL_ONE_ID = "com.taxipulse";
        String CHANNEL_ONE_NAME = "Channel One";
        // On API 26 and later, a notification needs an existing channel, so the channel is created
        // before building. Creating it again with the same id does not reset settings the user
        // changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(getResources().getColor(R.color.app_color));
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager manager =   (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

        }

        // Tapping opens DriverMenuActivity with IS_FOREGROUND_NOTIFICATION true.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 0.
        Intent intent = new Intent(this, DriverMenuActivity.class);
        intent.putExtra("IS_FOREGROUND_NOTIFICATION",true);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel id is set on every API level; versions before 26 ignore it.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext()).setChannelId(CHANNEL_ONE_ID)
                        .setSmallIcon(PushMessagingService.getNotificationIcon())
                        .setContentTitle(getApplicationContext().getString(R.string.app_name))
                        .setContentIntent(contentIntent)
                        .setContentText(getApplicationContext().getString(R.string.driver_online_doze_mode));

        mBuilder.setColor(getResources().getColor(R.color.notification_bg_color));

        return mBuilder.build();
    }
}
