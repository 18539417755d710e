/*
 * Shows a message with one button whose label the caller supplies. Tapping the button closes the
 * dialog and then passes the stored action string to the given CommunicationInterface. The label,
 * message, action string and callback are fixed at construction and placed on the views in
 * onCreate.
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

public class CommonInfoDialog extends AlertDialog {
    private Activity activity;
    private TextView txtNotificationMsg;
    private String message, actionMessage;
    private Button btnOkay;
    private Typeface typeFaceMyriad, typefaceSemiBold;
    private String okayMsg;

    CommunicationInterface communicationInterface;

    public CommonInfoDialog(Activity activity, String okayMsg, String message, String actionMessage, CommunicationInterface communicationInterface) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.okayMsg = okayMsg;
        this.actionMessage = actionMessage;

        // intilialise the typeface
        typeFaceMyriad = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
        typefaceSemiBold = Typeface.createFromAsset(activity.getAssets(), "Roboto-Medium.ttf");

        this.communicationInterface = communicationInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_info);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// Used to set the the background drawable.

        iniUI();
    }

    /**
     * Used to intilialise the components.
     */
    private void iniUI() {
        // Getting the reference for UI components
        txtNotificationMsg = (TextView) findViewById(R.id.txt_common_msg);
        btnOkay = (Button) findViewById(R.id.btn_okay);

        btnOkay.setTypeface(typefaceSemiBold);
        txtNotificationMsg.setTypeface(typeFaceMyriad);

        // initialise the Listener
        btnOkay.setOnClickListener(new OkayButtonOnClickListener());

        // set the message
        txtNotificationMsg.setText(message);

        // set the Okay button text.
        btnOkay.setText(okayMsg);

    }

    /**
     * Public, so the stored action string can also be sent to the callback without a tap.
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
            CommonInfoDialog.this.dismiss();
        }
    }

    /**
     * Okay button click listener.
     */
    private class OkayButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the callback runs.
            CommonInfoDialog.this.dismiss();
            sendMessage();
        }
    }
}
