package com.mitatra.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import com.mitatra.application.ApplicationController;

import java.util.ArrayList;
import java.util.List;

/**
 * Device id, delivery of broadcasts to manifest receivers on Android 8+, registering receivers
 * of the app's own broadcasts, and closing the screens
 * the app keeps in ApplicationController's activity stack.
 */
public class DeviceUtils {

    /**
     * The device's ANDROID_ID, sent as deviceUid when the device registers.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * From Android 8 an implicit broadcast no longer reaches receivers declared in the manifest;
     * callers send the broadcast as usual and then call this, which sends one explicit copy to
     * each manifest receiver of the action.
     */
    public static void sendOreoBroadcast(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo resolveInfo : receivers) {
            Intent explicitIntent = new Intent(intent);
            explicitIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            context.sendBroadcast(explicitIntent);
        }
    }

    /**
     * Registers a receiver of the app's own broadcasts on the application context, so it must be
     * unregistered through that context. The not-exported flag exists from API 33 and keeps other
     * apps from sending these actions to the receiver; older versions only have the two-argument
     * overload.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        Context applicationContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            applicationContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            applicationContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Finishes every activity in the app's activity stack and empties it.
     */
    public void clearActivityStack() {
        List<Activity> activities = new ArrayList<Activity>(ApplicationController.getActivityStack());
        ApplicationController.getActivityStack().clear();
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
