/*
 * Sets up process-wide services when the app starts and holds static state shared by the rest of
 * the app. onCreate initializes crash reporting, Twilio, Fresco and MultiDex, creates notification
 * channels, picks the CSV cache folder and stores the application context that getContext hands
 * out. The public static fields carry location fixes and ride or job flags between components. The
 * static helpers format numbers and turn Arabic-Indic digits into ASCII ones.
 */
package com.mitatra.application;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mitatra.utils.NotificationChannelsUtil;
import com.twilio.client.Twilio;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Stack;

public class ApplicationController extends MultiDexApplication {

    /**
     * Set only at the end of onCreate, so getContext returns null before that.
     */
    private static Context context;
    public static  Double LAST_LAT;
    public static  Double LAST_LNG;
    public static  Long LAST_LOCATION_TIME;
    public static Double PASSENGER_CURRENT_LAT = null;
    public static Double PASSENGER_CURRENT_LNG = null ;
    public static Double LATITUTE;
    public static Double LONGITUTE;
    public static Double VALID_LAST_LAT;
    public static Double VALID_LAST_LNG;
    public static long VALID_LAST_LOCATION_TIME;
    /**
     * Read and written only through isLocationServiceStarted and setIsLocationServiceStarted.
     */
    private static boolean IS_LOCATION_SERVICE_STARTED = false;
    public static boolean IS_PAUSED = true;
    public static boolean IS_FAKE_LOCATION = false;
    public static boolean IS_JOB_STARTED = false;
    public static boolean IS_JOB_ACCEPTED = false;
    public static boolean LOAD_ADMIN_LOCATION_SCREEN = false;
    public static boolean IS_GPS_LOST = false;
    public static boolean IS_RIDE_LATER = false;
    public static boolean IS_RIDE_LATER_DRIVER = false;
    public static boolean IS_JOB_WAITING = false;
    public static boolean IS_WAITING_ALERT_SHOWED = false;
    public static boolean IS_RIDE_LATER_BOOKING = false;
    public static boolean IS_FIRST_TIME = false;
    /**
     * getActivityStack returns this stack as is, so callers push and pop the shared instance
     * directly.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    public static NumberFormat formatter;
    private static NumberFormat numberFormat;
    public static int BADGE_COUNT = 0;
    public static long DRIVER_LAST_LOCATION_TIME = 0;
    public static long LAST_TIME_GPS_UPDATED_TIME = 0;
    public static String CSV_DIR = "tour_csv";
    public static String CSV_DIR_PATH;
    public static String CURRENT_TOUR_ID = "";

    public static final boolean IS_SOCKET_REQUIRED_PASSENGER = true;

    private NotificationChannelsUtil notificationChannelsUtil;

    /**
     * Both callbacks only log the outcome, and nothing else here reacts to it.
     */
    private class TwilioInitListener implements Twilio.InitListener {
        @Override
        public void onInitialized() {
            Log.i("TAG_TWILIO", "Twilio Initalized");
        }

        @Override
        public void onError(Exception e) {
            Log.i("TAG_TWILIO", "Twilio Initializing failed : " + e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the shared formatter uses English, while onCreate builds it
        // from the default locale.
        formatter = NumberFormat.getInstance(Locale.ENGLISH);
    }

    public static Context getContext(){
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The "mitatra.fake.location" setting replays the recorded track as the device's location.
        IS_FAKE_LOCATION = Boolean.getBoolean("mitatra.fake.location");
        Fabric.with(this, new Crashlytics());
        Twilio.initialize(this, new TwilioInitListener());
        Fresco.initialize(this);
        MultiDex.install(this);

        notificationChannelsUtil = new NotificationChannelsUtil(getApplicationContext());
        notificationChannelsUtil.createNotificationChannels();

        // The external cache is used when available, otherwise the internal cache. Either way the
        // path ends with a separator, as in <cache>/tour_csv/, so file names can be appended
        // directly.
        if (getExternalCacheDir() != null) {
            CSV_DIR_PATH = getExternalCacheDir() + File.separator + CSV_DIR + File.separator;
        } else {
            CSV_DIR_PATH = getCacheDir() + File.separator + CSV_DIR + File.separator;
        }

        context = this;
        formatter = NumberFormat.getInstance(Locale.getDefault());

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Clears only the LAST_* fix; the VALID_LAST_* and passenger coordinates keep their values.
     */
    public static void resetLocationData() {
        LAST_LAT = null;
        LAST_LNG = null;
        LAST_LOCATION_TIME = null;
    }

    /**
     * Parses the string as a double, so null or non-numeric input throws. With at least two
     * decimals and no grouping, "1234.5" gives "1234.50", and with the default three-digit maximum
     * "1.23456" gives "1.235".
     */
    public static String formatter(String value) {
        NumberFormat formatter = ApplicationController.getNumberFormatter();
        formatter.setMinimumFractionDigits(2);
        return formatter.format(Double.parseDouble(value));
    }

    /**
     * Builds a new format on each call and stores it in numberFormat. Arabic-language locales keep
     * their own digits, any other language gets English digits, and grouping is always off.
     */
    public static NumberFormat getNumberFormatter() {

        if (!Locale.getDefault().getLanguage().equals("ar")) {
            numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        } else {
            numberFormat = NumberFormat.getInstance(Locale.getDefault());
        }
        numberFormat.setGroupingUsed(false);
        return numberFormat;
    }

    public static String getNumberInEnglish(String phoneNumber) {
        String newValue;

        // Concatenating with "" turns a null argument into the text "null" instead of throwing.
        newValue = "" + phoneNumber;
        // Each Arabic-Indic digit is replaced by its ASCII digit, so "٠٥٠١" becomes "0501". All
        // other characters are left as they are.
        newValue = newValue.replaceAll("١", "1");
        newValue = newValue.replaceAll("٢", "2");
        newValue = newValue.replaceAll("٣", "3");
        newValue = newValue.replaceAll("٤", "4");
        newValue = newValue.replaceAll("٥", "5");
        newValue = newValue.replaceAll("٦", "6");
        newValue = newValue.replaceAll("٧", "7");
        newValue = newValue.replaceAll("٨", "8");
        newValue = newValue.replaceAll("٩", "9");
        newValue = newValue.replaceAll("٠", "0");

        return newValue;
    }

    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public static boolean isLocationServiceStarted() {
        return IS_LOCATION_SERVICE_STARTED;
    }

    public static void setIsLocationServiceStarted(boolean isLocationServiceStarted) {
        IS_LOCATION_SERVICE_STARTED = isLocationServiceStarted;
    }
}
