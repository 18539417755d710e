package com.mitatra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatra.R;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.networking.ResponseParser;
import com.mitatra.utils.AppPreferenceManager;

/**
 * Base of the app's fragments. Once attached it gives the preference store, response parser and
 * fonts; initUI(View) finds the header views in the fragment's layout (a header view the layout
 * lacks stays null). It also holds the toast, keyboard and navigation helpers.
 */
public class AbstractFragment extends Fragment {

    protected AppPreferenceManager appPreferenceManager;
    protected ResponseParser responseParser;

    protected Typeface typefaceBold;
    protected Typeface typefaceRegularRound;
    protected Typeface typefaceSemiBold;

    // Header views, found by initUI
    protected TextView txtHeader;
    protected ImageButton ibtnRight;
    protected ImageButton ibtnRefresh;
    protected ImageButton ibtnLocation;
    protected ImageView ivHeaderAppLogo;
    protected Spinner spnYear;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appPreferenceManager = new AppPreferenceManager(context);
        responseParser = new ResponseParser(getActivity());
        typefaceBold = createTypeFace("Roboto-Bold.ttf");
        typefaceRegularRound = createTypeFace("Roboto-Regular.ttf");
        typefaceSemiBold = createTypeFace("Roboto-Medium.ttf");
    }

    /**
     * Finds the header views in the fragment's layout. Inside the sliding menu screens the left
     * header button opens and closes the menu, unless the fragment sets its own listener.
     */
    public void initUI(View view) {
        txtHeader = (TextView) view.findViewById(R.id.txt_header);
        ibtnRight = (ImageButton) view.findViewById(R.id.ibtn_right);
        ibtnRefresh = (ImageButton) view.findViewById(R.id.ibtn_refresh);
        ibtnLocation = (ImageButton) view.findViewById(R.id.ibtn_location);
        ivHeaderAppLogo = (ImageView) view.findViewById(R.id.img_header_app_logo);
        spnYear = (Spinner) view.findViewById(R.id.spn_year);
        View ibtnLeft = view.findViewById(R.id.ibtn_left);
        if (ibtnLeft != null && getActivity() instanceof SlidingFragmentActivity) {
            ibtnLeft.setOnClickListener(new MenuToggleClickListener());
        }
    }

    private class MenuToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getActivity() instanceof SlidingFragmentActivity) {
                hideKeyboard(v);
                ((SlidingFragmentActivity) getActivity()).toggle();
            }
        }
    }

    /**
     * Loads a font from the app's assets, e.g. "Roboto-Regular.ttf".
     */
    public Typeface createTypeFace(String fontName) {
        return Typeface.createFromAsset(getActivity().getAssets(), fontName);
    }

    public void setHeaderTypeface() {
        if (txtHeader != null) {
            txtHeader.setTypeface(typefaceSemiBold);
        }
    }

    public void displayToastMessage(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void displayLongToastMessage(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the soft keyboard shown for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        if (getActivity() == null || view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the given screen; the bundle, if any, becomes the intent's extras.
     */
    public void goToActivity(Activity activity, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(activity, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
