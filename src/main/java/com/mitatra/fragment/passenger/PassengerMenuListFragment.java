/*
 * Builds and keeps up the side menu for the stored user. onCreateView fills the header from
 * preferences, picks the passenger or operator item list by role and binds it to MenuListAdapter
 * with the selected position and the global badge count. Clicks and setMenuItem pass positions to
 * menuSelectedListener and move the highlight, while the public setters let the host retitle
 * items, change the badge and refresh the header. While resumed, a broadcast receiver feeds badge
 * counts into setNotificationCount, which also stores them in ApplicationController.BADGE_COUNT
 * for the next rebuild. Updates that arrive before the views exist change no view.
 */
package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.mitatra.listeners.MenuSelectedListener;
import com.mitatra.model.AppSettingsModel;
import com.mitatra.model.MenuItem;
import com.mitatra.model.UserModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;

import java.util.ArrayList;

/**
 * The passenger's side menu: a header with the user's photo, name and credit balance, then the
 * menu items. Arguments are passed through the constructor rather than a Bundle, so the lint check
 * on fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment")
public class PassengerMenuListFragment extends AbstractFragment {

    /**
     * Position to highlight: set by the constructor and by every selection, and given to the
     * adapter whenever the list is built.
     */
    private int selectedItem;
    // Index of the notifications entry: 9 for passengers, 3 for operators
    private int notificationCountPosition;
    /**
     * Gets each selected position; when the no-argument constructor was used it is filled with the
     * host activity in onCreateView.
     */
    private MenuSelectedListener menuSelectedListener;

    /**
     * Rebuilt by each onCreateView in the order the host's positions expect; setTitle edits its
     * items in place.
     */
    private ArrayList<MenuItem> menuList;
    private MenuListAdapter menuListAdapter;
    private ListView lvMenu;
    private Typeface typeFaceGeoSense;
    private Activity activity;
    private SimpleDraweeView imgProfilePic;
    private TextView txtUserName, txtCurrentBalance;
    private BadgeCountBroadcastReceiver badgeCountBroadcastReceiver;

    /**
     * menuSelectedListener receives the position of every menu selection.
     */
    public PassengerMenuListFragment(MenuSelectedListener menuSelectedListener, int selectedItem) {
        this.menuSelectedListener = menuSelectedListener;
        this.selectedItem = selectedItem;
    }

    /**
     * Android rebuilds the menu with this after a configuration change (a language change recreates
     * the activity); the menu activity is then the listener.
     */
    public PassengerMenuListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Only the no-argument constructor leaves it null, so the host activity must implement
        // MenuSelectedListener or this cast throws.
        if (menuSelectedListener == null) {
            menuSelectedListener = (MenuSelectedListener) activity;
        }
        View rootView = inflater.inflate(R.layout.fragment_passenger_list, null);

        lvMenu = (ListView) rootView.findViewById(R.id.lv_menu);
        // The host must also be a SlidingFragmentActivity for this cast to succeed.
        typeFaceGeoSense = ((SlidingFragmentActivity) activity).createTypeFace("Roboto-Regular.ttf");
        imgProfilePic = (SimpleDraweeView) rootView.findViewById(R.id.img_profile_pic);
        txtUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
        txtCurrentBalance = (TextView) rootView.findViewById(R.id.txt_credits);

        // The ListView has no rows yet, so only the header's text views get the font here; list
        // rows are left to the adapter.
        setAllTypeface(rootView);
        setProfileData();
        updateMenuCredit();

        // The role decides both the items and notificationCountPosition, which must be set before
        // setMenuList gives it to the adapter.
        if (isOperator()) {
            buildOperatorMenu();
        } else {
            buildPassengerMenu();
        }
        setMenuList();

        Logger.debug("Passenger menu fragment on create view");
        return rootView;
    }

    /**
     * Items in the positions PassengerMenuActivity.onMenuSelected expects: 0 book a car, 1 my
     * bookings, 2 favourite drivers, 3 favourite locations, 4 wallet, 5 fare calculator,
     * 6 emergency, 7 refer friends, 8 support, 9 notifications, 10 settings.
     */
    private void buildPassengerMenu() {
        menuList = new ArrayList<>();
        addMenuItem(R.drawable.img_book_car, R.drawable.img_book_car_selected, R.string.book_a_car);
        addMenuItem(R.drawable.img_car_bookings, R.drawable.img_car_bookings_selected, R.string.header_my_bookings);
        addMenuItem(R.drawable.icon_heart_shape, R.drawable.icon_heart_shape_selected, R.string.fav_driver);
        addMenuItem(R.drawable.icon_fav, R.drawable.icon_fav_location_filled, R.string.favorite_locations);
        addMenuItem(R.drawable.img_dashboard, R.drawable.img_dashboard_selected, R.string.wallet);
        addMenuItem(R.drawable.img_book_car, R.drawable.img_book_car_selected, R.string.menu_fare_estimate);
        addMenuItem(R.drawable.img_support, R.drawable.img_support_selected, R.string.label_emergency);
        addMenuItem(R.drawable.icon_share, R.drawable.icon_share, R.string.menu_refer_friends);
        addMenuItem(R.drawable.img_support, R.drawable.img_support_selected, R.string.menu_support);
        addMenuItem(R.drawable.img_notification, R.drawable.img_notification_selected, R.string.menu_notifications);
        addMenuItem(R.drawable.img_settings, R.drawable.img_settings_selected, R.string.menu_settings);
        notificationCountPosition = AppConstants.NOTIFICATION_COUNT_PASSENGER_POSITION;
    }

    /**
     * The operator (business owner) menu: 0 book a car, 1 booking history, 2 favourite drivers,
     * 3 notifications, 4 settings.
     */
    private void buildOperatorMenu() {
        menuList = new ArrayList<>();
        addMenuItem(R.drawable.img_book_car, R.drawable.img_book_car_selected, R.string.book_a_car);
        addMenuItem(R.drawable.img_car_bookings, R.drawable.img_car_bookings_selected, R.string.txt_history);
        addMenuItem(R.drawable.icon_heart_shape, R.drawable.icon_heart_shape_selected, R.string.fav_driver);
        addMenuItem(R.drawable.img_notification, R.drawable.img_notification_selected, R.string.menu_notifications);
        addMenuItem(R.drawable.img_settings, R.drawable.img_settings_selected, R.string.menu_settings);
        notificationCountPosition = 3;
    }

    private void addMenuItem(int icon, int iconSelected, int title) {
        MenuItem menuItem = new MenuItem();
        menuItem.setIcon(icon);
        menuItem.setIconSelected(iconSelected);
        // Resolved to text once, so setTitle can later put any string in its place.
        menuItem.setItemTitle(getString(title));
        menuList.add(menuItem);
    }

    // The same role test PassengerMenuActivity uses to choose the screens
    private boolean isOperator() {
        // Gson gives null for a missing stored string; a null user or an empty role counts as
        // passenger, and the role match ignores case, e.g. "Operator".
        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        String userRole = userModel != null ? userModel.getUserRole() : null;
        return !TextUtils.isEmpty(userRole)
                && (userRole.equalsIgnoreCase("operator") || userRole.equalsIgnoreCase("business owner"));
    }

    private void setMenuList() {
        menuListAdapter = new MenuListAdapter(activity, menuList);
        menuListAdapter.setNotificationCountPosition(notificationCountPosition);
        // Starts from the globally held count, so a count received while no menu view existed
        // still shows.
        menuListAdapter.setNotificationCount(ApplicationController.BADGE_COUNT);
        menuListAdapter.setSelectedItem(selectedItem);
        lvMenu.setAdapter(menuListAdapter);
        lvMenu.setOnItemClickListener(new MenuItemClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge follows the counts that BadgeCountService broadcasts
        badgeCountBroadcastReceiver = new BadgeCountBroadcastReceiver();
        activity.registerReceiver(badgeCountBroadcastReceiver, new IntentFilter(AppConstants.BADGE_COUNT_BROADCAST));
    }

    @Override
    public void onPause() {
        // The null check and reset keep a later pause from unregistering a receiver that is no
        // longer registered, which would throw.
        if (badgeCountBroadcastReceiver != null) {
            activity.unregisterReceiver(badgeCountBroadcastReceiver);
            badgeCountBroadcastReceiver = null;
        }
        super.onPause();
    }

    private class BadgeCountBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra sets the badge to 0.
            setNotificationCount(intent.getIntExtra(AppConstants.BADGE_COUNT, 0));
        }
    }

    private class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every click is reported, even one on the item already highlighted.
            menuSelectedListener.onMenuSelected(position);
            showSelectedItem(position);
        }
    }

    /**
     * Selects an item in code: its screen is opened and the item highlighted. Callers that have
     * just opened the screen themselves (onMenuSelected, then setMenuItem) leave the new screen
     * waiting to be added, and it is not opened a second time.
     */
    public void setMenuItem(int position) {
        // E.g. after onMenuSelected(2) has set mContent to a fragment not yet added,
        // setMenuItem(2) only moves the highlight to item 2.
        if (!isScreenPending()) {
            menuSelectedListener.onMenuSelected(position);
        }
        showSelectedItem(position);
    }

    private boolean isScreenPending() {
        // Only PassengerMenuActivity exposes its pending screen; with any other listener nothing
        // is pending and the listener is always called.
        if (menuSelectedListener instanceof PassengerMenuActivity) {
            Fragment content = ((PassengerMenuActivity) menuSelectedListener).mContent;
            // Null content is not pending; content that exists but is not yet added is.
            return content != null && !content.isAdded();
        }
        return false;
    }

    private void showSelectedItem(int position) {
        // Kept even without an adapter, so the next setMenuList highlights it.
        selectedItem = position;
        if (menuListAdapter != null) {
            menuListAdapter.setSelectedItem(selectedItem);
            // Redraws the rows so the old highlight clears and the new one shows.
            menuListAdapter.notifyDataSetChanged();
        }
    }

    public void setNotificationCount(int count) {
        // Stored before the adapter check, so a count that arrives with no menu view is used by
        // the next setMenuList.
        ApplicationController.BADGE_COUNT = count;
        if (menuListAdapter != null) {
            menuListAdapter.setNotificationCount(count);
            menuListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Renames an item, e.g. item 0 between "Book a car" and "Current booking".
     */
    public void setTitle(int index, String title) {
        // Out-of-range indexes are ignored, e.g. index 5 on the five-item operator menu, whose
        // last index is 4.
        if (menuList != null && index >= 0 && index < menuList.size()) {
            menuList.get(index).setItemTitle(title);
            menuListAdapter.notifyDataSetChanged();
        }
    }

    public String getTitle(int index) {
        if (menuList != null && index >= 0 && index < menuList.size()) {
            return menuList.get(index).getItemTitle();
        }
        // Also returned before the list is built.
        return "";
    }

    /**
     * Shows the credit balance stored in preferences, with the currency of the app settings.
     */
    public void updateMenuCredit() {
        // Nothing is shown before onCreateView has found the view.
        if (txtCurrentBalance == null) {
            return;
        }
        String balance = appPreferenceManager.getCreditBalance();
        if (TextUtils.isEmpty(balance)) {
            // No stored balance hides the line rather than showing a currency alone.
            txtCurrentBalance.setVisibility(View.GONE);
            return;
        }
        AppSettingsModel appSettingsModel = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData());
        // Without settings or a symbol the currency is empty; a symbol is trimmed, so " $ " is
        // passed as "$".
        String currency = appSettingsModel != null && appSettingsModel.getCurrencySymbol() != null
                ? appSettingsModel.getCurrencySymbol().trim() : "";
        // The currency and the balance fill the resource's format arguments in that order.
        txtCurrentBalance.setText(getString(R.string.menu_credit_balance, currency, balance));
        txtCurrentBalance.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the stored user's name and photo; without a name the app name is shown.
     */
    public void setProfileData() {
        if (txtUserName == null) {
            return;
        }
        // A null user leaves the name and photo as the layout has them.
        UserModel loginItem = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        if (loginItem != null) {
            // With no first name the app name is shown even if a last name exists; a first name
            // alone is shown as is; both are joined by one space.
            if (TextUtils.isEmpty(loginItem.getFirstName())) {
                txtUserName.setText(getString(R.string.app_name));
            } else if (TextUtils.isEmpty(loginItem.getLastName())) {
                txtUserName.setText(loginItem.getFirstName());
            } else {
                txtUserName.setText(loginItem.getFirstName() + " " + loginItem.getLastName());
            }
            if (!TextUtils.isEmpty(loginItem.getPhotoUrl())) {
                loadProfileImage(loginItem.getPhotoUrl());
            } else {
                // Without a photo path the default picture replaces any photo shown before.
                imgProfilePic.setImageResource(R.drawable.img_profile_pic);
            }
        }
    }

    /**
     * imagePath is a server-relative path, prefixed with the base address and project name.
     */
    private void loadProfileImage(String imagePath) {
        // The parts are joined as they are, with no separator added, so any slash between them
        // must already be in the constants or the path.
        String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imagePath;
        ImageUtils.setPlaceHolderFresco(imgProfilePic);
        imgProfilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
    }

    // Gives every TextView of the layout the menu font
    private void setAllTypeface(View view) {
        // Recurses through groups that have children; an empty group, or a view that is neither a
        // group nor a TextView, is left alone. Buttons, being TextViews, get the font too.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFaceGeoSense);
        }
    }
}
