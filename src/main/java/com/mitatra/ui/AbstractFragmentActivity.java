package com.mitatra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.networking.ResponseParser;
import com.mitatra.utils.AppPreferenceManager;

import java.util.ArrayList;

/**
 * Base of the app's screens. It keeps every screen on the application's activity stack while it
 * lives, gives the preference store, response parser and fonts, finds the header views of the
 * screen's layout in initUI (a header view the layout lacks stays null) and holds the navigation,
 * toast and keyboard helpers.
 */
public class AbstractFragmentActivity extends FragmentActivity {

    private static final String FONT_REGULAR = "Roboto-Regular.ttf";
    private static final String FONT_MEDIUM = "Roboto-Medium.ttf";

    protected AppPreferenceManager appPreferenceManager;
    protected ResponseParser responseParser;
    protected Gson gson;

    protected Typeface typefaceRegular;
    protected Typeface typefaceRegularRound;
    protected Typeface typefaceSemiBold;

    // Header views, found by initUI
    protected TextView txtHeader;
    protected ImageButton ibtnLeft;
    protected ImageButton ibtnRight;
    protected ImageButton ibtnLocation;
    protected ImageButton ibtnShare;
    protected Button btnRate;
    protected TextView txtNotificationCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationController.getActivityStack().add(this);
        appPreferenceManager = new AppPreferenceManager(this);
        responseParser = new ResponseParser(this);
        gson = new Gson();
        typefaceRegular = createTypeFace(FONT_REGULAR);
        typefaceRegularRound = typefaceRegular;
        typefaceSemiBold = createTypeFace(FONT_MEDIUM);
    }

    @Override
    protected void onDestroy() {
        ApplicationController.getActivityStack().remove(this);
        super.onDestroy();
    }

    /**
     * Finds the header views of the current layout. The left header button goes back, unless the
     * screen sets its own listener afterwards.
     */
    public void initUI() {
        txtHeader = (TextView) findViewById(R.id.txt_header);
        ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);
        ibtnRight = (ImageButton) findViewById(R.id.ibtn_right);
        ibtnLocation = (ImageButton) findViewById(R.id.ibtn_location);
        ibtnShare = (ImageButton) findViewById(R.id.ibtn_share);
        btnRate = (Button) findViewById(R.id.btn_rate);
        txtNotificationCount = (TextView) findViewById(R.id.txt_notification_count);
        if (ibtnLeft != null) {
            ibtnLeft.setOnClickListener(new HeaderBackClickListener());
        }
    }

    private class HeaderBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    public ResponseParser getResponseParser() {
        return responseParser;
    }

    /**
     * Loads a font from the app's assets, e.g. "Roboto-Regular.ttf".
     */
    public Typeface createTypeFace(String fontName) {
        return Typeface.createFromAsset(getAssets(), fontName);
    }

    public void setHeaderTypeface() {
        if (txtHeader != null) {
            txtHeader.setTypeface(typefaceSemiBold);
        }
    }

    /**
     * Colours the status bar with the app's status bar colour.
     */
    public void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    /**
     * Opens the given screen on top of this one; the bundle, if any, becomes the intent's extras.
     */
    public void goToActivity(Activity activity, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(activity, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the given screen in place of the calling one, which is finished.
     */
    public void switchToActivity(Activity activity, Class<?> activityClass, Bundle bundle) {
        goToActivity(activity, activityClass, bundle);
        activity.finish();
    }

    /**
     * Finishes every activity on the application's activity stack and empties it. A screen that
     * must survive takes itself off the stack first.
     */
    public void clearActivityStack() {
        ArrayList<Activity> activities = new ArrayList<Activity>(ApplicationController.getActivityStack());
        ApplicationController.getActivityStack().clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void displayToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void displayLongToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the soft keyboard shown for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Masks a card number down to its last four digits, e.g. "4242424242424242" gives
     * "**** **** **** 4242". A number of four digits or fewer is shown as it is.
     */
    public String getFormattedCardNo(String cardNumber) {
        if (cardNumber == null) {
            return "";
        }
        String digits = cardNumber.replace(" ", "");
        if (digits.length() <= 4) {
            return digits;
        }
        return "**** **** **** " + digits.substring(digits.length() - 4);
    }
}
