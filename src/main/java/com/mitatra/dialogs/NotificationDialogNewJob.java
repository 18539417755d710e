/*
 * Tells a driver about a new job. On OK it opens DriverMenuActivity carrying a flag plus the tour
 * data string handed to the constructor. onCreate inflates the shared notification layout, clears
 * the window background and runs initUI, which binds views, builds the greeting, attaches the
 * listener and applies fonts. The tour string is only stored in tourDataJson and forwarded on
 * click; this class never reads or parses it.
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

public class NotificationDialogNewJob extends Dialog {
    private TextView txtMsg;
    private Button btnOkey;
    private RelativeLayout rltLayoutRoot;
    private AppPreferenceManager appPreferenceManager;
    private Typeface typeFaceMyriad;
    private Activity activity;
    private TextView txtHeading;
    private String tourDataJson;

    public NotificationDialogNewJob(Activity activity, String data) {
        super(activity);
        this.activity = activity;
        appPreferenceManager = new AppPreferenceManager(activity);
        // Kept as given; a null here is forwarded unchanged as the TOUR_MODEL extra.
        this.tourDataJson = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification);
        // The transparent window background lets the layout's own background shape define the
        // dialog's visible edges.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initUI();
    }

    private void initUI() {
        rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_dialog_fare_calculator);
        txtMsg = (TextView) findViewById(R.id.txt_message);
        // Builds "<hi_text> <first name>, <new job message>", as the cancel dialog does.
        String msg = activity.getResources().getString(R.string.hi_text) + " " + appPreferenceManager.getFirstName() + ", ";
        msg = msg + activity.getResources().getString(R.string.new_job_dialog_notification_msg);
        txtHeading = (TextView) findViewById(R.id.txt_notification);
        txtMsg.setText(msg);
        btnOkey = (Button) findViewById(R.id.btn_okey);
        setListener();
        // Order matters here. The tree walk sets Roboto-Regular on every TextView, including the
        // Button, and setTypeFace runs afterwards so the button ends up Roboto-Medium. Swapping
        // the two calls would leave the button Regular.
        setAllTypeface(rltLayoutRoot);
        setTypeFace();
    }

    /**
     * The heading gets Regular and the button gets Medium, overriding what setAllTypeface gave
     * them.
     */
    private void setTypeFace() {
        Typeface typeface = UiUtils.getInstance().createTypeFace(activity, "Roboto-Regular.ttf");
        Typeface typefaceSemiBold = UiUtils.getInstance().createTypeFace(activity, "Roboto-Medium.ttf");
        btnOkey.setTypeface(typefaceSemiBold);
        txtHeading.setTypeface(typeface);

    }

    private void setListener() {
        btnOkey.setOnClickListener(new OkayButtonOnClickListener());
    }

    private void setAllTypeface(View view) {
        typeFaceMyriad = UiUtils.getInstance().createTypeFace(activity, "Roboto-Regular.ttf");
        // Groups with children are walked child by child. An empty group or any leaf gets the
        // typeface only if it is a TextView.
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
            // Dismisses first, then passes two extras: NEW_JOB_NOTIFICATION set to true, and
            // TOUR_MODEL holding the stored tour string.
            dismiss();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NEW_JOB_NOTIFICATION", true);
            bundle.putString("TOUR_MODEL", tourDataJson);
            UiUtils.getInstance().goToActivity(activity, DriverMenuActivity.class, bundle);
        }
    }
}
