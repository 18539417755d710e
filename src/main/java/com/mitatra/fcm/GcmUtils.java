package com.mitatra.fcm;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mitatra.utils.AppPreference;
import com.mitatra.utils.Logger;

/**
 * Keeps the push token in the app's preference store under "registration_id", together with the
 * app version it was issued for under "appVersion" (the keys AppPreferenceManager.clearAllData
 * keeps).
 */
public class GcmUtils {

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private static GcmUtils gcmUtils;

    private final Context context;

    private GcmUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmUtils getInstance(Context context) {
        if (gcmUtils == null || gcmUtils.context != context.getApplicationContext()) {
            gcmUtils = new GcmUtils(context);
        }
        return gcmUtils;
    }

    /**
     * The stored token, or "" when none is stored or it was stored by another app version (a new
     * version must get a new token).
     */
    public String getRegIdFromPref() {
        AppPreference appPreference = AppPreference.getAppPreferences(context);
        String regId = appPreference.getString(PROPERTY_REG_ID, "");
        if (regId == null || regId.isEmpty()) {
            return "";
        }
        if (appPreference.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion()) {
            Logger.debug("App version changed, push token must be renewed");
            return "";
        }
        return regId;
    }

    /**
     * Stores a new token for the running app version.
     */
    public void storeRegIdInPref(String regId) {
        AppPreference appPreference = AppPreference.getAppPreferences(context);
        appPreference.putString(PROPERTY_REG_ID, regId);
        appPreference.putInt(PROPERTY_APP_VERSION, getAppVersion());
    }

    private int getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
