/*
 * Shows a passenger a notice that greets them by their stored first name. When its button is
 * pressed, it closes and opens PassengerMenuActivity. The constructor only keeps the activity.
 * onCreate inflates the shared notification layout, makes the window background transparent and
 * then binds the views, so initUI must run after setContentView or every findViewById returns
 * null.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.UiUtils;

public class NoCarNotificationDialog extends Dialog {
    private Activity activity;
    private RelativeLayout rltLayoutRoot;
    private TextView txtMessage;
    private Button btnOkey;
    private Typeface typeFaceMyriad;

    public NoCarNotificationDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification);
        // Clears the default window background so that only the layout's own drawn shape shows
        // around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        initUI();
    }

    private void initUI() {
        rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);
        txtMessage = (TextView) findViewById(R.id.txt_message);
        String passengerName = new AppPreferenceManager(activity).getFirstName();
        // The resource string acts as a format pattern, and the first name read through
        // AppPreferenceManager fills its placeholder.
        txtMessage.setText(String.format(activity.getResources().getString(R.string.no_car_notification_msg), passengerName));
        btnOkey = (Button) findViewById(R.id.btn_okey);
        btnOkey.setTypeface(UiUtils.getInstance().createTypeFace(activity, "Roboto-Medium.ttf"));
        btnOkey.setOnClickListener(new OkeyButtonOnClickListener());
        setAllTypeface(rltLayoutRoot);
    }

    private void setAllTypeface(View view) {
        // Recurses into every ViewGroup that has children. An empty group or a leaf falls to the
        // else branch, where a TextView or subclass such as Button gets typeFaceMyriad, but only
        // when that field is non-null.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && typeFaceMyriad != null) {
            ((TextView) view).setTypeface(typeFaceMyriad);
        }
    }

    private class OkeyButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Dismisses first, then opens PassengerMenuActivity with a null bundle, so no extras
            // are passed.
            dismiss();
            UiUtils.getInstance().goToActivity(activity, PassengerMenuActivity.class, null);
        }
    }
}
