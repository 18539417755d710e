package com.mitatra.permissions;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mitatra.R;

/**
 * Explains why a permission is needed, with an allow button (the caller then leads to the app
 * settings) and a cancel button. Both buttons only call the listeners given; the listeners close
 * the dialog. Back and outside touches do not close it, so the user has to choose.
 */
public class PermissionDialog extends Dialog {

    private final String message;
    private final View.OnClickListener allowClickListener;
    private final View.OnClickListener cancelClickListener;

    public PermissionDialog(Activity activity, String message, View.OnClickListener allowClickListener, View.OnClickListener cancelClickListener) {
        super(activity);
        this.message = message;
        this.allowClickListener = allowClickListener;
        this.cancelClickListener = cancelClickListener;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtMessage = (TextView) findViewById(R.id.txt_common_msg);
        Button btnAllow = (Button) findViewById(R.id.btn_okay);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        txtMessage.setText(message);
        btnAllow.setText(R.string.ok);
        btnCancel.setText(R.string.cancel);
        btnAllow.setOnClickListener(allowClickListener);
        btnCancel.setOnClickListener(cancelClickListener);
    }
}
