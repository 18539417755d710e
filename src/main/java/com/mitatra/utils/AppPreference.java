/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each setter opens an
 * editor and saves it with apply, so reads see the new value at once while the disk write happens
 * in the background.
 */
package com.mitatra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences store; AppPreferenceManager names the keys.
 */
public class AppPreference {

    private static final String PREFERENCE_NAME = "AppPreference";

    private final SharedPreferences sharedPreferences;

    private AppPreference(Context context) {
        // Opened through the application context, so the store holds no reference to the calling
        // activity; every instance opens the same file and sees the others' values.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call; no instance is kept.
     */
    public static AppPreference getAppPreferences(Context context) {
        return new AppPreference(context);
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Returns a boxed Long, autoboxed from the primitive value that is read.
     */
    public Long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    /**
     * Removes every stored value.
     */
    public void clearAllPreferences() {
        // Empties this file only, and saves in the background like the setters.
        sharedPreferences.edit().clear().apply();
    }
}
