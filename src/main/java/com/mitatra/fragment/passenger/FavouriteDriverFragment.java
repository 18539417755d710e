/*
 * Shows the passenger's favourite drivers as a paged, swipeable list and lets them unmark one.
 * onCreateView builds the view, resets the paging state and requests the first page.
 * FavDriverApiResult appends each page to the shared favouriteDriverModels list, and the scroll
 * listener asks for the next page at offset start. A swipe menu's delete item opens a yes/no
 * dialog, and confirming sends an unmark request whose result removes the row by its position. A
 * broadcast whose value is "No Driver" triggers another list request; its receiver is registered
 * in initView and unregistered in onDestroyView.
 */
package com.mitatra.fragment.passenger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.SwipeListView.SwipeMenu;
import com.mitatra.SwipeListView.SwipeMenuCreator;
import com.mitatra.SwipeListView.SwipeMenuItem;
import com.mitatra.SwipeListView.SwipeMenuListView;
import com.mitatra.adapter.FavouriteDriverAdapter;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.model.FavouriteDriverModel;
import com.mitatra.model.MessageModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.ui.SwipeDetector;
import com.mitatra.utils.GPSTracker;

import java.util.ArrayList;

public class FavouriteDriverFragment extends AbstractFragment {

    private SwipeMenuListView lvFavDriverList;
    private FavouriteDriverAdapter favouriteDriverAdapter;
    private ArrayList<FavouriteDriverModel> favouriteDriverModels;
    private TextView txtNoDriverMsg1;
    private SwipeDetector mSwipeDetector;
    private Activity activity;
    /**
     * These stay 0.0 and are sent to the list request as they are when GPSTracker returns no
     * location.
     */
    private double currentLatitude = 0.0, currentLongitude = 0.0;
    /**
     * Paging state: start is the offset sent with each list request, listPosition is the row
     * reselected after a page loads, and loadMore gates the scroll listener.
     */
    private boolean loadMore = true;
    private int listPosition;
    private int start = 0;
    private MessageBroadcastReciever messageReciever;
    private CommonMessageDialog commonMessageDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before initListParent, so the adapter it binds in setAdapter holds a list
        // that initListParent then replaces; FavDriverApiResult rebinds through setAdapter before
        // rows are shown.
        View view = inflater.inflate(R.layout.fragment_fav_driver, null);
        activity = getActivity();
        initView(view);
        setHeaderTypeface();
        initListParent();
        favDriverListApi();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registerReceiver call in initView, so broadcasts stop reaching this
        // fragment once its view is gone.
        activity.unregisterReceiver(messageReciever);
        super.onDestroyView();
    }

    private void initListParent() {
        start = 0;
        listPosition = 0;
        loadMore = true;
        favouriteDriverModels = new ArrayList<>();
    }

    public void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.fav_driver));
        lvFavDriverList = (SwipeMenuListView) view.findViewById(R.id.lv_fav_driver);
        txtNoDriverMsg1 = (TextView) view.findViewById(R.id.txt_no_data_1);
        // The same detector is the list's touch listener and is queried in ListItemSwipeListener,
        // so it records a swipe before the click handler reads it.
        mSwipeDetector = new SwipeDetector(activity);
        lvFavDriverList.setOnTouchListener(mSwipeDetector);
        lvFavDriverList.setOnItemClickListener(new ListItemSwipeListener());
        messageReciever = new MessageBroadcastReciever();
        IntentFilter messageFilter = new IntentFilter("DRIVER_DELETE_BROADCAST");
        activity.registerReceiver(messageReciever, messageFilter);
        ibtnRefresh.setVisibility(View.GONE);
        txtNoDriverMsg1.setVisibility(View.GONE);
        lvFavDriverList.setSwipeDirection(1);
        // Every row gets one menu item, the delete button, which is why MenuItemClickListener
        // handles only index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xD0, 0x02, 0x1B)));
                deleteItem.setWidth(dp2px(100));
                deleteItem.setIcon(R.drawable.icon_delete_white);
                menu.addMenuItem(deleteItem);
            }
        };
        lvFavDriverList.setMenuCreator(creator);
        lvFavDriverList.setOnMenuItemClickListener(new MenuItemClickListener());

        GPSTracker gpsTracker = new GPSTracker(activity);
        Location location = gpsTracker.getLocation();
        if (location != null) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
        }

        lvFavDriverList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
            }

            // Loads the next page once the end of the list is reached and the last page was full
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int nextPosition = firstVisibleItem + 1;
                // True once the last visible row is the last row: with 10 rows, first visible 4
                // and 6 visible, 5 + 6 = 11 > 10.
                if ((nextPosition + visibleItemCount) > totalItemCount
                        && favouriteDriverModels != null && loadMore) {
                    // A new request goes out only when more than nine rows arrived since the last
                    // offset. With a first page of 10 rows, 10 - 0 > 9, so start becomes 10. If
                    // the next page brings 7, 17 - 10 = 7 and paging stops.
                    if ((favouriteDriverModels.size() - start) > 9) {
                        listPosition = nextPosition;
                        start = favouriteDriverModels.size();
                        favDriverListApi();
                        // While false, onScroll issues no further requests; a non-empty result
                        // or initListParent sets it back to true.
                        loadMore = false;
                    }
                }
            }
        });

        favouriteDriverModels = new ArrayList<>();
        setAdapter();
    }

    private int dp2px(int dp) {
        // Converts dp to pixels with the screen density, so 100 dp is 200 px at density 2.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void showTwoButtonDialog(int position, String message, String type, boolean isCancelable) {
        // The TwoButtonDialog callback carries the row position, so the dialog's answer is tied to
        // the row that was swiped.
        commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), message, type, new TwoButtonDialog(position));
        commonMessageDialog.show();
        commonMessageDialog.setCancelable(isCancelable);
    }

    private class ListItemSwipeListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Plain taps do nothing; only a right-to-left swipe marks the row selected and a
            // left-to-right swipe clears it, with the adapter redrawn each time.
            if (mSwipeDetector.swipeDetected()) {
                if (mSwipeDetector.getAction().equals(SwipeDetector.Action.RL)) {
                    favouriteDriverModels.get(position).setSelected(true);
                    favouriteDriverAdapter.notifyDataSetChanged();
                } else if (mSwipeDetector.getAction().equals(SwipeDetector.Action.LR)) {
                    favouriteDriverModels.get(position).setSelected(false);
                    favouriteDriverAdapter.notifyDataSetChanged();
                }

            }
        }

    }

    private void deleteFavDriverCall(String driverId, int position) {
        // The position is captured now and used later to remove the row, so it must still index
        // the same driver when the response arrives.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.unmarkDriverFavApiTask(activity, driverId, new deleteFavDriverApiResult(position));
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.execute(apiCallAsyncTask);

    }

    private class deleteFavDriverApiResult implements ApiCallAsyncTaskDelegate {
        int selectedPosition;

        deleteFavDriverApiResult(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public void apiCallResult(String serverResponce) {
            MessageModel messageModel = new Gson().fromJson(serverResponce, MessageModel.class);
            // Only a parsed response with type SUCCESS changes the list; any other reply leaves
            // the row in place and shows nothing.
            if (messageModel != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                favouriteDriverModels.remove(selectedPosition);
                // Shows the first server message, and the no-driver text once the last row is
                // removed.
                Toast.makeText(activity, "" + messageModel.getMessages()[0], Toast.LENGTH_SHORT).show();
                if (favouriteDriverModels.size() == 0) {
                    txtNoDriverMsg1.setVisibility(View.VISIBLE);
                }
                favouriteDriverAdapter.notifyDataSetChanged();
            }

        }
    }

    private void setAdapter() {
        // Each call builds a new adapter over the current favouriteDriverModels, so the adapter
        // always reflects the list field at the time of the call.
        favouriteDriverAdapter = new FavouriteDriverAdapter(activity, this.favouriteDriverModels);
        lvFavDriverList.setAdapter(favouriteDriverAdapter);
    }

    private class FavDriverApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String serverResponce) {
            // A non-empty page is appended, the adapter is rebuilt, the list jumps back to
            // listPosition so the user keeps their place, and loadMore is re-enabled.
            ArrayList<FavouriteDriverModel> favouriteDriverResponseModels = responseParser.getDriverList(serverResponce);
            if (favouriteDriverResponseModels != null && !favouriteDriverResponseModels.isEmpty()) {
                txtNoDriverMsg1.setVisibility(View.GONE);
                if (favouriteDriverResponseModels != null && favouriteDriverModels != null) {
                    favouriteDriverModels.addAll(favouriteDriverResponseModels);
                }
                setAdapter();
                lvFavDriverList.setSelection(listPosition);
                loadMore = true;
            } else {
                // A null or empty page stops further paging, and shows the no-driver message when
                // no driver is listed.
                if (favouriteDriverModels.size() == 0) {
                    txtNoDriverMsg1.setVisibility(View.VISIBLE);
                }
                loadMore = false;
            }
        }
    }

    private void favDriverListApi() {
        // Sends the current start offset and coordinates; the response reaches FavDriverApiResult,
        // which appends rather than replaces.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getFavDriverApiTask(activity, start, currentLatitude, currentLongitude, new FavDriverApiResult());
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    public class MessageBroadcastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only a "value" extra equal to "No Driver", ignoring case, triggers a request,
                // which uses the current start offset.
                if (bundle.containsKey("value") && bundle.get("value").toString() != null && bundle.get("value").toString().equalsIgnoreCase("No Driver")) {
                    favDriverListApi();
                }
            }
        }
    }

    class MenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Index 0 is the delete item; the dialog opens only while the fragment still holds its
            // activity.
            switch (index) {
                case 0:
                    if (activity != null) {
                        showTwoButtonDialog(position, getString(R.string.unfavourite_this_driver_alert), "call_unfavourite_driver", true);
                    }
                    break;
            }
            return false;
        }
    }

    public class TwoButtonDialog implements CommunicationInterface {
        int position;

        public TwoButtonDialog(int position) {
            this.position = position;
        }

        @Override
        public void setCommunication(String type) {
            // The type matches the string passed by MenuItemClickListener, and the driver id is
            // read from the stored position at the moment the dialog answers.
            if (type.equalsIgnoreCase("call_unfavourite_driver")) {
                deleteFavDriverCall(favouriteDriverModels.get(position).getDriverId(), position);
            }
        }
    }
}
