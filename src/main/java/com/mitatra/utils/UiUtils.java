package com.mitatra.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

/**
 * Fonts from the app's assets and opening a screen.
 */
public class UiUtils {

    private static UiUtils uiUtils;

    public static UiUtils getInstance() {
        if (uiUtils == null) {
            uiUtils = new UiUtils();
        }
        return uiUtils;
    }

    /**
     * Loads a font file from assets, e.g. "Roboto-Medium.ttf".
     */
    public Typeface createTypeFace(Activity activity, String fontName) {
        return Typeface.createFromAsset(activity.getAssets(), fontName);
    }

    /**
     * Opens the screen with the given extras (null for none), keeping the calling one.
     */
    public void goToActivity(Activity activity, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(activity, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
