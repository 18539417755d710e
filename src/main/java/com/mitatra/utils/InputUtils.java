/*
 * Hides the soft keyboard opened for a text field, through one shared instance that getInstance
 * builds on its first call and returns on every later call.
 */
package com.mitatra.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keyboard helpers.
 */
public class InputUtils {

    private static InputUtils inputUtils;

    public static InputUtils getInstance() {
        if (inputUtils == null) {
            inputUtils = new InputUtils();
        }
        return inputUtils;
    }

    /**
     * Hides the soft keyboard opened for the given field.
     */
    public void hideKeyboard(Activity activity, EditText editText) {
        // The system may give no input service, and then nothing is hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The keyboard is found through the field's window token, and flag 0 asks for no
            // special hide conditions.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
