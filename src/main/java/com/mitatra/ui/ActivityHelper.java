package com.mitatra.ui;

import android.graphics.Typeface;

/**
 * Screen services for classes that are not screens themselves, such as dialogs.
 */
public interface ActivityHelper {

    /**
     * Loads a font from the app's assets, e.g. "Roboto-Regular.ttf".
     */
    Typeface createTypeFace(String fontName);
}
