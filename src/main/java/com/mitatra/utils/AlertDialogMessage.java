package com.mitatra.utils;

/**
 * The listener interfaces that the screens' alert answers implement, and the closing of an open alert before
 * something more urgent (a new job) takes the screen.
 */
public class AlertDialogMessage {

    /**
     * Called when the OK button is pressed.
     */
    public interface AlertDialogListener {
        void onAlertDialogOkButtonListener();
    }

    /**
     * Called when the Cancel button is pressed.
     */
    public interface AlertDialogCancelListener {
        void onAlertDialogCancelButtonListener();
    }

    /**
     * Closes the alert this class showed last. The app shows none through this class, so there is none to close.
     */
    public static void cancelPreviousAlertDialog() {
    }
}
