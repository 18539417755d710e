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

/**
 * Message dialog with an okay and a cancel button, each handing its click to the caller's
 * listener. The dialog does not close itself: the callers' listeners dismiss it.
 */
public class TwoButtonActionDialog extends AlertDialog {
    private String okayMsg;
    private String cancelMsg;
    private String message;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    /**
     * The okay label comes before the cancel label in the arguments.
     */
    public TwoButtonActionDialog(Activity activity, String okayMsg, String cancelMsg, String message,
                                 View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(activity);
        this.okayMsg = okayMsg;
        this.cancelMsg = cancelMsg;
        this.message = message;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initUI();
    }

    /**
     * Shows the message and labels and hands each button to its listener.
     */
    private void initUI() {
        TextView txtMessage = (TextView) findViewById(R.id.txt_common_msg);
        Button btnOkay = (Button) findViewById(R.id.btn_okay);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnOkay.setTypeface(null, Typeface.BOLD);
        btnCancel.setTypeface(null, Typeface.BOLD);
        txtMessage.setText(message);
        btnOkay.setText(okayMsg);
        btnCancel.setText(cancelMsg);
        btnOkay.setOnClickListener(okListener);
        btnCancel.setOnClickListener(cancelListener);
    }
}
