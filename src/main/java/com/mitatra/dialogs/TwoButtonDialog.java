/*
 * Shows a message with two buttons whose labels come from the caller and reports which one was
 * pressed. The constructor loads the regular and medium fonts from the assets; onCreate sets the
 * layout and a transparent window and iniUI applies the fonts, texts and click listeners. Either
 * button dismisses the dialog, records "ok" or "cancel" in actionType and calls sendMessage, which
 * passes the caller's actionMessage together with that type to the callback interface.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterfaceBoth;

public class TwoButtonDialog extends AlertDialog {
    private Button btnOkay;
    private Button btnCancel;
    private TextView txtNotificationMsg;
    private Typeface typefaceSemiBold;
    private Typeface typeFaceMyriad;
    private Activity activity;
    private String message;
    private String okayMsg;
    private String cancelMsg;

    /**
     * Tag supplied by the caller and returned unchanged with each callback, so one listener can
     * tell which prompt answered.
     */
    private String actionMessage;
    /**
     * Set to "ok" or "cancel" just before sendMessage; it is null until a button has been pressed.
     */
    private String actionType;

    CommunicationInterfaceBoth communicationInterface;

    /**
     * The labels come in as cancel, okay, message, in that order.
     */
    public TwoButtonDialog(Activity activity, String cancelMsg, String okayMsg, String message, String actionMessage, CommunicationInterfaceBoth communicationInterface) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.okayMsg = okayMsg;
        this.cancelMsg = cancelMsg;
        this.actionMessage = actionMessage;
        typeFaceMyriad = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
        typefaceSemiBold = Typeface.createFromAsset(activity.getAssets(), "Roboto-Medium.ttf");
        this.communicationInterface = communicationInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        iniUI();
    }

    private void iniUI() {
        txtNotificationMsg = (TextView) findViewById(R.id.txt_common_msg);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnOkay = (Button) findViewById(R.id.btn_okay);
        btnOkay.setTypeface(typefaceSemiBold);
        btnCancel.setTypeface(typefaceSemiBold);
        txtNotificationMsg.setTypeface(typeFaceMyriad);
        btnOkay.setOnClickListener(new OkayButtonOnClickListener());
        btnCancel.setOnClickListener(new CancelButtonOnClickListener());
        txtNotificationMsg.setText(message);
        btnOkay.setText(okayMsg);
        btnCancel.setText(cancelMsg);
    }

    private class OkayButtonOnClickListener implements View.OnClickListener {
        OkayButtonOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the callback runs, so the listener sees it already
            // closing.
            TwoButtonDialog.this.dismiss();
            actionType = "ok";
            sendMessage();
        }
    }


    private class CancelButtonOnClickListener implements View.OnClickListener {
        CancelButtonOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            TwoButtonDialog.this.dismiss();
            actionType = "cancel";
            sendMessage();
        }
    }

    /**
     * Public, so it can also be called directly; it then reports whichever button was pressed
     * last, or null if none was.
     */
    public void sendMessage() {
        communicationInterface.setCommunication(actionMessage, actionType);
    }
}
