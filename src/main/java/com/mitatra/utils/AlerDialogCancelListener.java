/*
 * Click listener that only dismisses its dialog, ignoring which button was pressed.
 */
package com.mitatra.utils;

import android.content.DialogInterface;

public class AlerDialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
