/*
 * Maps integer request codes to Android permission strings and requests a single permission when
 * it is not yet granted. The constants are the request codes. getPermissionName turns one of them
 * into the string Android expects. checkSelfPermission takes such a string, with a request code,
 * and asks the system for it. The class keeps no state, so instances are interchangeable and the
 * two methods can be called in any order.
 */
package com.mitatra.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    /**
     * Each code here has a matching case in getPermissionName and can be passed as the requestCode
     * of checkSelfPermission; the numbering skips 104 and 105.
     */
    public static final int PERMISSION_REQUEST_CALENDAR = 101; // WRITE_CALENDAR
    public static final int PERMISSION_REQUEST_CAMERA = 102; // CAMERA
    public static final int PERMISSION_REQUEST_CONTACTS = 103; // WRITE_CONTACTS
    public static final int PERMISSION_REQUEST_PHONE_STATE = 106; // READ_PHONE_STATE
    public static final int PERMISSION_REQUEST_SENSORS = 107; // BODY_SENSORS
    public static final int PERMISSION_REQUEST_CALL = 108; // CALL_PHONE
    public static final int PERMISSION_REQUEST_STORAGE = 109; // WRITE_EXTERNAL_STORAGE

    /**
     * The numbering has no constant for 110, so getPermissionName(110) falls through the switch
     * and yields the empty string.
     */
    public static final int PERMISSION_REQUEST_ACCESS_CHECKIN_PROPERTIES = 111; // ACCESS_CHECKIN_PROPERTIES
    public static final int PERMISSION_REQUEST_ACCESS_COARSE_LOCATION = 112; //  ACCESS_COARSE_LOCATION
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113; // ACCESS_FINE_LOCATION
    public static final int PERMISSION_REQUEST_ACCESS_LOCATION_EXTRA_COMMANDS = 114; // ACCESS_LOCATION_EXTRA_COMMANDS
    public static final int PERMISSION_REQUEST_ACCESS_NETWORK_STATE = 115; //  ACCESS_NETWORK_STATE
    public static final int PERMISSION_REQUEST_ACCESS_NOTIFICATION_POLICY = 116; // ACCESS_NOTIFICATION_POLICY
    public static final int PERMISSION_REQUEST_ACCESS_WIFI_STATE = 117; // ACCESS_WIFI_STATE
    public static final int PERMISSION_REQUEST_ACCOUNT_MANAGER = 118; // ACCOUNT_MANAGER
    public static final int PERMISSION_REQUEST_ADD_VOICEMAIL = 119; // ADD_VOICEMAIL
    public static final int PERMISSION_REQUEST_BATTERY_STATS = 120; // BATTERY_STATS
    public static final int PERMISSION_REQUEST_BIND_ACCESSIBILITY_SERVICE = 121; // BIND_ACCESSIBILITY_SERVICE
    public static final int PERMISSION_REQUEST_BIND_APPWIDGET = 122; // BIND_APPWIDGET
    /**
     * Separate from PERMISSION_REQUEST_CONTACTS (103), which maps to WRITE_CONTACTS rather than
     * READ_CONTACTS.
     */
    public static final int PERMISSION_REQUEST_READ_CONTACTS = 123; // READ_CONTACTS
    public static final int PERMISSION_REQUEST_RECORD_AUDIO = 124; // RECORD_AUDIO


    /**
     * Requests one permission only when ContextCompat reports it as not granted; when it is
     * already granted the method returns without any call. The request is asynchronous: nothing is
     * returned here, and the system dialog's result arrives later in the Activity's
     * onRequestPermissionsResult, tagged with requestCode.
     */
    public void checkSelfPermission(Activity context, String permissionName, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permissionName) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permissionName)) {
                ActivityCompat.requestPermissions(context,
                        new String[]{permissionName},
                        requestCode);
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(context,
                        new String[]{permissionName},
                        requestCode);
            }
        }

    }

    /**
     * Reverse lookup from request code to permission string; for example getPermissionName(113)
     * hits the ACCESS_FINE_LOCATION case and returns "android.permission.ACCESS_FINE_LOCATION".
     */
    public String getPermissionName(int permission) {
        // The switch has no default, so any code without a case, such as 104, comes back as this
        // empty string, which callers can test for before requesting.
        String permissionName = "";
        switch (permission) {

            case PERMISSION_REQUEST_CALENDAR:
                permissionName = "android.permission.WRITE_CALENDAR";
                break;

            case PERMISSION_REQUEST_CAMERA:
                permissionName = "android.permission.CAMERA";
                break;

            case PERMISSION_REQUEST_CONTACTS:
                permissionName = "android.permission.WRITE_CONTACTS";
                break;
            case PERMISSION_REQUEST_PHONE_STATE:
                permissionName = "android.permission.READ_PHONE_STATE";
                break;
            case PERMISSION_REQUEST_SENSORS:
                permissionName = "android.permission.BODY_SENSORS";
                break;
            case PERMISSION_REQUEST_CALL:
                permissionName = "android.permission.CALL_PHONE";
                break;
            case PERMISSION_REQUEST_STORAGE:
                permissionName = "android.permission.WRITE_EXTERNAL_STORAGE";
                break;
            case PERMISSION_REQUEST_ACCESS_CHECKIN_PROPERTIES:
                permissionName = "android.permission.ACCESS_CHECKIN_PROPERTIES";
                break;

            case PERMISSION_REQUEST_ACCESS_COARSE_LOCATION:
                permissionName = "android.permission.ACCESS_COARSE_LOCATION";
                break;
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:
                permissionName = "android.permission.ACCESS_FINE_LOCATION";
                break;
            case PERMISSION_REQUEST_ACCESS_LOCATION_EXTRA_COMMANDS:
                permissionName = "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS";
                break;
            case PERMISSION_REQUEST_ACCESS_NETWORK_STATE:
                permissionName = "android.permission.ACCESS_NETWORK_STATE";
                break;
            case PERMISSION_REQUEST_ACCESS_NOTIFICATION_POLICY:
                permissionName = "android.permission.ACCESS_NOTIFICATION_POLICY";
                break;
            case PERMISSION_REQUEST_ACCESS_WIFI_STATE:
                permissionName = "android.permission.ACCESS_WIFI_STATE";
                break;
            case PERMISSION_REQUEST_ACCOUNT_MANAGER:
                permissionName = "android.permission.ACCOUNT_MANAGER";
                break;
            case PERMISSION_REQUEST_ADD_VOICEMAIL:
                // This permission lives in the com.android.voicemail.permission namespace, not
                // android.permission like the others.
                permissionName = "com.android.voicemail.permission.ADD_VOICEMAIL";
                break;
            case PERMISSION_REQUEST_BATTERY_STATS:
                permissionName = "android.permission.BATTERY_STATS";
                break;
            case PERMISSION_REQUEST_BIND_ACCESSIBILITY_SERVICE:
                permissionName = "android.permission.BIND_ACCESSIBILITY_SERVICE";
                break;
            case PERMISSION_REQUEST_BIND_APPWIDGET:
                permissionName = "android.permission.BIND_APPWIDGET";
                break;
            case PERMISSION_REQUEST_READ_CONTACTS:
                permissionName = "android.permission.READ_CONTACTS";
                break;
            case PERMISSION_REQUEST_RECORD_AUDIO:
                permissionName = "android.permission.RECORD_AUDIO";
                break;
        }
        return permissionName;
    }
}
