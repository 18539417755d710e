/*
 * Shows a message with a confirm button and a cancel button, both labelled by the caller. Only
 * confirm reports back: it closes the dialog and then passes the action string to the
 * CommunicationInterface. Cancel only closes the dialog, with no callback. The labels, message and
 * callback are fixed at construction and placed on the views in onCreate.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.fragment.driver.CurrentJobsFragment;

public class CommonMessageDialog extends AlertDialog {
    CurrentJobsFragment.DialogCommunicationDelegate dialogCommunicationDelegate;

    private Activity activity;
    private TextView txtNotificationMsg;
    private String message, actionMessage;
    private Button btnCancel, btnOkay;
    private Typeface typeFaceMyriad;

    private String okayMsg, cancelMsg;
    CommunicationInterface communicationInterface;

    public CommonMessageDialog(Activity activity, String cancelMsg, String okayMsg, String message, String actionMessage, CommunicationInterface communicationInterface) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.okayMsg = okayMsg;
        this.cancelMsg = cancelMsg;
        this.actionMessage = actionMessage;

        // intilialise the typeface
        typeFaceMyriad = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
        this.communicationInterface = communicationInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// Used to set the the background drawable.

        iniUI();
    }

    /**
     * Used to intilialise the components.
     */
    private void iniUI() {
        // Getting the reference for UI components
        txtNotificationMsg = (TextView) findViewById(R.id.txt_common_msg);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnOkay = (Button) findViewById(R.id.btn_okay);

        // set the type face for bold button
        btnOkay.setTypeface(typeFaceMyriad, Typeface.BOLD);
        btnCancel.setTypeface(typeFaceMyriad, Typeface.BOLD);
        txtNotificationMsg.setTypeface(typeFaceMyriad);

        // initialise the Listener
        btnOkay.setOnClickListener(new OkayButtonOnClickListener());
        btnCancel.setOnClickListener(new CancelButtonOnClickListener());

        // set the message
        txtNotificationMsg.setText(message);

        // set the Cancel and Okay button text.
        btnOkay.setText(okayMsg);
        btnCancel.setText(cancelMsg);

    }

    /**
     * Passes the action string given at construction to the callback; the cancel path never
     * reaches this.
     */
    public void sendMessage() {
        communicationInterface.setCommunication(actionMessage);
    }

    /**
     * Click listener of Cancel button.
     */
    private class CancelButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Closes without calling communicationInterface, so cancelling sends nothing to the
            // caller.
            CommonMessageDialog.this.dismiss();
        }
    }

    /**
     * Okay button click listener.
     */
    private class OkayButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the callback runs.
            CommonMessageDialog.this.dismiss();
            sendMessage();
        }
    }
}
