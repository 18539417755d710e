package com.mitatra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.mitatra.R;

/**
 * Alert dialog with an OK button and an optional Cancel button, reporting through the two
 * listener interfaces. The dialog last shown is remembered so that cancelPreviousAlertDialog can
 * close it before something more urgent (a new job) takes the screen.
 */
public class AlertDialogMessage {

    private static AlertDialog previousAlertDialog;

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
     * Shows the message; the Cancel button appears only when a cancel listener is given.
     */
    public void showAlertDialog(Activity activity, String message, AlertDialogListener okListener, AlertDialogCancelListener cancelListener) {
        cancelPreviousAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new OkButtonClickListener(okListener));
        if (cancelListener != null) {
            builder.setNegativeButton(R.string.cancel, new CancelButtonClickListener(cancelListener));
        }
        previousAlertDialog = builder.create();
        previousAlertDialog.show();
    }

    /**
     * Closes the dialog last shown, if it is still open. May be called from any thread.
     */
    public static void cancelPreviousAlertDialog() {
        final AlertDialog alertDialog = previousAlertDialog;
        previousAlertDialog = null;
        if (alertDialog != null) {
            new Handler(Looper.getMainLooper()).post(new CancelDialogRunnable(alertDialog));
        }
    }

    private static class CancelDialogRunnable implements Runnable {
        private final AlertDialog alertDialog;

        CancelDialogRunnable(AlertDialog alertDialog) {
            this.alertDialog = alertDialog;
        }

        @Override
        public void run() {
            if (alertDialog.isShowing()) {
                alertDialog.cancel();
            }
        }
    }

    private static class OkButtonClickListener implements DialogInterface.OnClickListener {
        private final AlertDialogListener listener;

        OkButtonClickListener(AlertDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            previousAlertDialog = null;
            if (listener != null) {
                listener.onAlertDialogOkButtonListener();
            }
        }
    }

    private static class CancelButtonClickListener implements DialogInterface.OnClickListener {
        private final AlertDialogCancelListener listener;

        CancelButtonClickListener(AlertDialogCancelListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            previousAlertDialog = null;
            listener.onAlertDialogCancelButtonListener();
        }
    }
}
