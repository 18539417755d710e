/*
 * Builds the driver's side menu: a profile header filled from the user JSON in preferences, and a
 * fixed list of six entries whose clicks are passed to a MenuSelectedListener. The index reported
 * to the listener is the entry's position in menuList, and the adapter also uses that index to
 * highlight the selected entry. A notification badge on entry 3 is set from
 * ApplicationController.BADGE_COUNT on resume. After that it follows badge-count broadcasts
 * through a receiver that is registered in onResume and unregistered in onPause. Every TextView
 * under the root view gets the Roboto typeface that the host activity creates.
 */
package com.mitatra.fragment.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.adapter.MenuListAdapter;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.application.ApplicationController;
import com.mitatra.driver.DriverProfileActivity;
import com.mitatra.listeners.MenuSelectedListener;
import com.mitatra.model.MenuItem;
import com.mitatra.model.UserModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DriverMenuListFragment extends AbstractFragment {

    int finalHeight;

    /**
     * Index of the highlighted entry; it is set from the constructor and on each menu click.
     */
    private int selectedItem;
    /**
     * Index of the notifications entry in menuList: 0 current job, 1 job history, 2 dashboard, 3
     * notifications.
     */
    private int notificationCountPosition = 3;
    private MenuSelectedListener menuSelectedListener;
    private BadgeCountBroadcastReceiver badgeCountBroadcastReceiver;

    private ArrayList<MenuItem> menuList;
    private MenuListAdapter menuListAdapter;
    private ListView lvMenu;
    private Typeface typeFaceGeoSense;
    private Activity activity;
    private SimpleDraweeView imgProfilePic;
    private int defaultImageWidth;
    private TextView txtUserName,txtCurrentBalance;


    /**
     * Used by the fragment manager when it recreates the fragment.
     */
    public DriverMenuListFragment() {
    }

    /**
     * Supplies the click receiver and the initially selected index directly; the no-argument path
     * must get a receiver from the host activity instead.
     */
    public DriverMenuListFragment(MenuSelectedListener menuSelectedListener, int selectedItem) {
        this.menuSelectedListener = menuSelectedListener;
        this.selectedItem = selectedItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        // After recreation through the no-argument constructor, the listener is null, so the host
        // activity is used when it implements MenuSelectedListener.
        if (menuSelectedListener == null && activity instanceof MenuSelectedListener) {
            menuSelectedListener = (MenuSelectedListener) activity;
        }
        View rootView = inflater.inflate(R.layout.fragment_driver_list, null);

        lvMenu = (ListView) rootView.findViewById(R.id.lv_menu);

        // The host must be a SlidingFragmentActivity; the cast throws ClassCastException
        // otherwise.
        typeFaceGeoSense = ((SlidingFragmentActivity) activity).createTypeFace("Roboto-Regular.ttf");

        imgProfilePic = (SimpleDraweeView) rootView.findViewById(R.id.img_profile_pic);
        txtUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
        txtCurrentBalance = (TextView) rootView.findViewById(R.id.txt_credits);
        txtCurrentBalance.setVisibility(View.GONE);
        // The driver's photo opens his profile
        imgProfilePic.setOnClickListener(new ProfilePicOnClickListener());

        // Runs before any text is set, which works because a typeface stays on the TextView when
        // its text changes later.
        setAllTypeface(rootView);
        setProfileData();

        // The order of these entries fixes the positions reported on click and must keep
        // notifications at notificationCountPosition.
        menuList = new ArrayList<>();
        MenuItem menuItem = new MenuItem();
        menuItem.setIcon(R.drawable.img_book_car);
        menuItem.setIconSelected(R.drawable.img_book_car_selected);
        menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_current_job));
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(R.drawable.img_car_bookings);
        menuItem.setIconSelected(R.drawable.img_car_bookings_selected);
        menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_job_history));
        menuList.add(menuItem);


        menuItem = new MenuItem();
        menuItem.setIcon(R.drawable.img_dashboard);
        menuItem.setIconSelected(R.drawable.img_dashboard_selected);
        menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_dashboard));
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(R.drawable.img_notification);
        menuItem.setIconSelected(R.drawable.img_notification_selected);
        menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_notifications));
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(R.drawable.img_support);
        menuItem.setIconSelected(R.drawable.img_support_selected);
        menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_support));
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(R.drawable.img_settings);
        menuItem.setIconSelected(R.drawable.img_settings_selected);
        menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_settings));
        menuList.add(menuItem);

        setMenuList();

        Logger.debug("Menu Fragment on create view");
        return rootView;
    }

    private void setMenuList() {
        menuListAdapter = new MenuListAdapter(getActivity(), menuList);
        // The adapter must know which row carries the badge before counts are pushed in onResume.
        menuListAdapter.setNotificationCountPosition(notificationCountPosition);
        lvMenu.setAdapter(menuListAdapter);
        lvMenu.setOnItemClickListener(new MenuItemClickListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge shows the last count and follows the counts BadgeCountService broadcasts
        setNotificationCount(ApplicationController.BADGE_COUNT);
        // A new receiver is created on each resume and removed in onPause, so at most one is
        // registered while the fragment is resumed.
        badgeCountBroadcastReceiver = new BadgeCountBroadcastReceiver();
        activity.registerReceiver(badgeCountBroadcastReceiver, new IntentFilter(AppConstants.BADGE_COUNT_BROADCAST));
    }

    @Override
    public void onPause() {
        // Unregisters the receiver created in the matching onResume; pausing without a prior
        // resume would leave this field null.
        activity.unregisterReceiver(badgeCountBroadcastReceiver);
        super.onPause();
    }

    private class ProfilePicOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            goToActivity(activity, DriverProfileActivity.class, null);
        }

    }

    private class BadgeCountBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the count extra resets the badge to 0.
            setNotificationCount(intent.getIntExtra(AppConstants.BADGE_COUNT, 0));
        }

    }

    private class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setMenuItem(position);
        }

    }

    /**
     * Public so that the host can select an entry in code. It notifies the listener before
     * updating the highlight, so the listener must not be null here.
     */
    public void setMenuItem(int position) {
        selectedItem = position;
        menuSelectedListener.onMenuSelected(position);
        menuListAdapter.setSelectedItem(selectedItem);
        menuListAdapter.notifyDataSetChanged();
    }

    /**
     * Needs menuListAdapter, which onCreateView creates, so it must not be called before the view
     * exists.
     */
    public void setNotificationCount(int count) {
        menuListAdapter.setNotificationCount(count);
        menuListAdapter.notifyDataSetChanged();
    }

    public void setProfileData() {
        // Deserializes the stored user JSON with Gson; when parsing yields null, the header keeps
        // its layout defaults.
        UserModel loginItem = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        if (loginItem != null) {
            // An empty full name shows the app name; otherwise only the first name is displayed.
            if (TextUtils.isEmpty(loginItem.getFullName())) {
                txtUserName.setText(getString(R.string.app_name));
            } else {
                txtUserName.setText(loginItem.getFirstName());
            }
            if (!TextUtils.isEmpty(loginItem.getPhotoUrl())){
                loadProfileImage(loginItem.getPhotoUrl());
            }
            else {
                imgProfilePic.setImageResource(R.drawable.icon_driver_profile_pic);
            }
        }
    }

    private void loadProfileImage(String imagePath) {
        // The server base, project name and photo path are joined without any separator, so the
        // stored path must supply its own leading part.
        String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imagePath;
        if (!TextUtils.isEmpty(imagePath)) {
            ImageUtils.setPlaceHolderFresco(imgProfilePic);
            imgProfilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
        }
    }
    private void setAllTypeface(View view) {
        // Recurses into each non-empty ViewGroup. A leaf that is a TextView, including subclasses
        // such as Button, gets the typeface, and an empty ViewGroup is skipped.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFaceGeoSense);
        }
    }

}
