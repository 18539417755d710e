/*
 * Tells a driver that a passenger cancelled a job, greeting them by their stored first name. On OK
 * it closes and opens DriverMenuActivity with one boolean extra. onCreate inflates the shared
 * notification layout, clears the window background and calls initUI, which binds views, builds
 * the text, attaches the listener and then applies fonts. Fonts are set in two passes:
 * setAllTypeface walks the whole view tree first, then setTypeFace sets the button and heading, so
 * the later pass decides those two views.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.UiUtils;

public class NotificationDialogCancelJob extends Dialog {
    private Activity activity;
    private TextView txtMsg;
    private Button btnOkey;
    private RelativeLayout rltLayoutRoot;
    private AppPreferenceManager appPreferenceManager;
    private Typeface typeFaceMyriad;
    private TextView txtHeading;

    public NotificationDialogCancelJob(Activity activity) {
        super(activity);
        this.activity = activity;
        // Created in the constructor so that initUI can read the first name through this instance.
        appPreferenceManager = new AppPreferenceManager(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//to make set corner
        initUI();
    }

    private void initUI() {
        rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_dialog_fare_calculator);
        txtMsg = (TextView) findViewById(R.id.txt_message);
        // For example, a hi_text of "Hi" and a first name "Sam" give "Hi Sam, " before the cancel
        // message is appended.
        String msg = activity.getResources().getString(R.string.hi_text) + " " + appPreferenceManager.getFirstName() + ", ";
        msg = msg + activity.getResources().getString(R.string.cancel_job_dialog_notification_msg);
        txtHeading = (TextView) findViewById(R.id.txt_notification);
        txtMsg.setText(msg);
        btnOkey = (Button) findViewById(R.id.btn_okey);
        setListener();
        setAllTypeface(rltLayoutRoot);
        setTypeFace();
    }

    private void setTypeFace() {
        Typeface typeface = UiUtils.getInstance().createTypeFace(activity, "Roboto-Regular.ttf");
        btnOkey.setTypeface(typeface);
        txtHeading.setTypeface(typeface);

    }

    private void setListener() {
        btnOkey.setOnClickListener(new OkayButtonOnClickListener());
    }

    private void setAllTypeface(View view) {
        // The typeface is rebuilt from assets on every recursive call, so each visited view
        // triggers a fresh createTypeFace.
        typeFaceMyriad = UiUtils.getInstance().createTypeFace(activity, "Roboto-Regular.ttf");
        // Groups with children are walked child by child. Anything else that is a TextView, Button
        // included, receives Roboto-Regular.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFaceMyriad);
        }

    }

    private class OkayButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dismiss();
            Bundle bundle = new Bundle();
            // A boolean extra keyed CANCEL_JOB_BY_PASSENGER_NOTIFICATION and set to true is the
            // only data this dialog hands to DriverMenuActivity.
            bundle.putBoolean("CANCEL_JOB_BY_PASSENGER_NOTIFICATION", true);
            UiUtils.getInstance().goToActivity(activity, DriverMenuActivity.class, bundle);

        }
    }
}
