/*
 * Keeps one growing list that the adapter shows. Each page the server returns is appended, pageNo
 * and totalPages track what has been fetched, and isLoading stops the scroll listener from asking
 * again while a request is out. Deleting a row or clearing all changes the list only after the
 * server's success answer. Every change ends in showListState, which switches between the empty
 * text and the clear button.
 */
package com.mitatra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.SwipeListView.DeleteMenuCreator;
import com.mitatra.SwipeListView.SwipeMenu;
import com.mitatra.SwipeListView.SwipeMenuListView;
import com.mitatra.adapter.NotificationHistoryListAdapter;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.model.MessageModel;
import com.mitatra.model.NotificationHistoryModel;
import com.mitatra.model.NotificationModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.Logger;

import java.util.ArrayList;

/**
 * The user's notifications (passenger and driver menus), loaded page by page as the list is
 * scrolled. Opening the screen resets the unread count and the menu badge. A row is deleted from
 * its swipe menu; the clear button removes them all.
 */
public class NotificationFragment extends AbstractFragment {

    /**
     * Rows requested per page.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Tag given to the confirmation dialog and checked in its callback, so only that answer starts
     * the clear.
     */
    private static final String CLEAR_ALL = "CLEAR_ALL";

    private Activity activity;
    private SwipeMenuListView lvNotification;
    private TextView txtNoData;
    private Button btnClearAll;
    private ArrayList<NotificationModel> notificationList;
    private NotificationHistoryListAdapter notificationHistoryListAdapter;
    /**
     * The last page requested, starting at 1. It rises on scroll, drops back when a page fails,
     * and returns to 1 after a clear.
     */
    private int pageNo = 1;
    /**
     * Taken from each answer. Starting at 1 means no second page is asked for before the first
     * answer arrives.
     */
    private int totalPages = 1;
    /**
     * True from a list request until its answer, so scrolling meanwhile requests nothing.
     */
    private boolean isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, null);
        activity = getActivity();
        // Reset with each new view because initView builds a new, empty list.
        pageNo = 1;
        totalPages = 1;
        initView(view);
        setHeaderTypeface();
        // The list request and the badge reset start together; neither waits for the other.
        callNotificationListApi();
        resetNotificationCount();
        return view;
    }

    private void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getString(R.string.menu_notifications));
        lvNotification = (SwipeMenuListView) view.findViewById(R.id.lv_notification);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
        btnClearAll = (Button) view.findViewById(R.id.btn_clear_all);
        btnClearAll.setOnClickListener(new ClearAllClickListener());

        lvNotification.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        lvNotification.setMenuCreator(new DeleteMenuCreator(activity.getApplicationContext()));
        lvNotification.setOnMenuItemClickListener(new DeleteMenuItemClickListener());
        lvNotification.setOnScrollListener(new LoadMoreScrollListener());

        // The adapter holds this same list, so changing it and calling notifyDataSetChanged
        // updates the rows.
        notificationList = new ArrayList<>();
        notificationHistoryListAdapter = new NotificationHistoryListAdapter(activity, notificationList);
        lvNotification.setAdapter(notificationHistoryListAdapter);
    }

    private void callNotificationListApi() {
        isLoading = true;
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getPaginationNotificationApiTask(activity,
                new NotificationListApiResult(), pageNo, PAGE_SIZE);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class NotificationListApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // Cleared even when the fragment is detached, so a late answer never leaves loading
            // set.
            isLoading = false;
            if (!isAdded()) {
                return;
            }
            NotificationHistoryModel notificationHistoryModel = responseParser.getNotificationHistoryModel(result);
            if (notificationHistoryModel != null) {
                // Each answer replaces the page count; rows are appended, never replaced.
                totalPages = notificationHistoryModel.getTotalPages();
                if (notificationHistoryModel.getNotificationList() != null) {
                    notificationList.addAll(notificationHistoryModel.getNotificationList());
                }
                notificationHistoryListAdapter.notifyDataSetChanged();
            } else if (pageNo > 1) {
                pageNo--;
            }
            showListState();
        }
    }

    /**
     * The empty message shows when there is nothing to list, the clear button otherwise.
     */
    private void showListState() {
        boolean isEmpty = notificationList.isEmpty();
        txtNoData.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        btnClearAll.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    // Asks for the next page once the last row is on screen and more pages exist
    private class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last row is visible. With 10 rows and rows 4 to 9 shown, 4 + 6 = 10,
            // and with totalPages 3 page 2 is requested. totalItemCount > 0 keeps an empty list
            // from triggering it.
            if (!isLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                    && pageNo < totalPages) {
                pageNo++;
                callNotificationListApi();
            }
        }
    }

    /**
     * Tells the server the notifications were seen, then clears the menu badge.
     */
    private void resetNotificationCount() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.resetNotificationCountApiTask(activity,
                new ResetNotificationCountApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class ResetNotificationCountApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.debug("Notification count reset: " + result);
            // The badge is cleared only on a success answer, and then the host menu activity
            // redraws its count.
            if (responseParser.getSuccessModel(result) != null) {
                ApplicationController.BADGE_COUNT = 0;
                if (activity instanceof PassengerMenuActivity) {
                    ((PassengerMenuActivity) activity).setPassengerMenuNotificationCount();
                } else if (activity instanceof DriverMenuActivity) {
                    ((DriverMenuActivity) activity).setDriverMenuNotificationCount();
                }
            }
        }
    }

    private class DeleteMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The row stays in the list until the server confirms, and the callback keeps the
            // model itself rather than the position.
            NotificationModel notificationModel = notificationList.get(position);
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDeleteNotificationMessageApiTask(
                    notificationModel.getApnsNotificationMessageId(), activity, new DeleteNotificationApiResult(notificationModel));
            apiCallAsyncTask.execute(apiCallAsyncTask);
            return false;
        }
    }

    private class DeleteNotificationApiResult implements ApiCallAsyncTaskDelegate {
        private NotificationModel notificationModel;

        DeleteNotificationApiResult(NotificationModel notificationModel) {
            this.notificationModel = notificationModel;
        }

        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && isAdded()) {
                // Removed by object rather than position because rows can shift while the request
                // is out, through an appended page or another delete.
                notificationList.remove(notificationModel);
                notificationHistoryListAdapter.notifyDataSetChanged();
                showListState();
            }
        }
    }

    private class ClearAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The dialog gets the "no" and "yes" labels, the message and the CLEAR_ALL tag that
            // ClearAllDialogDelegate checks.
            CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, getString(R.string.no),
                    getString(R.string.yes), getString(R.string.clear_all_notifications_msg), CLEAR_ALL,
                    new ClearAllDialogDelegate());
            commonMessageDialog.show();
        }
    }

    private class ClearAllDialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String msg) {
            // Only a callback carrying CLEAR_ALL starts the clear request.
            if (CLEAR_ALL.equals(msg)) {
                ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.clearNotificationApiTask(activity,
                        new ClearNotificationsApiResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }
    }

    private class ClearNotificationsApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && isAdded()) {
                notificationList.clear();
                // With the list empty, paging starts over at page 1 of 1, and the empty list gives
                // the scroll listener nothing to trigger on.
                pageNo = 1;
                totalPages = 1;
                notificationHistoryListAdapter.notifyDataSetChanged();
                showListState();
            }
        }
    }
}
