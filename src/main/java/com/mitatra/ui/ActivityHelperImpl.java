/*
 * Loads fonts from the assets of the activity it is given, for classes that are not screens.
 */
package com.mitatra.ui;

import android.app.Activity;
import android.graphics.Typeface;

/**
 * ActivityHelper over the given activity.
 */
public class ActivityHelperImpl implements ActivityHelper {

    private final Activity activity;

    public ActivityHelperImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Typeface createTypeFace(String fontName) {
        // Each call reads the font file again; nothing is cached.
        return Typeface.createFromAsset(activity.getAssets(), fontName);
    }
}
