/*
 * Single no-argument callback an implementer supplies for image touch events.
 */
package com.mitatra.utils;

public interface OnImageTouchedListener {
    void onImageTouched();
}
