package com.mitatra.utils;

import android.util.Log;

/**
 * App-wide logging through android.util.Log under one tag. A null message is logged as "null".
 */
public class Logger {

    private static final String TAG = "AppLog";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
