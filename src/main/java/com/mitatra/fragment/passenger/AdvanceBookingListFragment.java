/*
 * Shows the passenger's advance bookings in a pull-to-refresh list that fetches further pages as
 * the user scrolls near its end, and lets a booking be cancelled. Each fetch goes through
 * callBookingHistoryTask with the offset held in start. BookingHistoryApiCallResult appends the
 * returned tours to tourDetailModels, rebuilds the adapter over that list and re-arms paging
 * through loadMore. A pull, or a call to resetListAndCallHistoryApi from the parent pager, empties
 * the list and starts again at offset 0. A successful cancellation broadcasts a cancelled status,
 * shows the server message and fetches again.
 */
package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.R;
import com.mitatra.adapter.AdvanceBookingListAdapter;
import com.mitatra.adapter.BookingHistoryListAdapter;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.model.DriverLocationModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.TourResponseModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple fragment class
 */
@SuppressLint("InflateParams")
public class AdvanceBookingListFragment extends AbstractFragment {

    private PullToRefreshListView lvMyHistory;
    private BookingHistoryListAdapter passengerBookingHistoryAdapter;
    private List<TourDetailModel> bookingHistoryList;
    private TextView txtMessage;
    /**
     * Offset of the page requested next; it is set to the list size at the moment a further page
     * is asked for.
     */
    private int start = 0;
    private ArrayList<TourDetailModel> tourDetailModels;
    /**
     * Gate for scroll paging: it is false while a page request is in flight and after an empty
     * page, and true again when a page arrives, so a burst of onScroll calls sends only one
     * request.
     */
    private boolean loadMore = true;
    private ApiCallAsyncTask bookingHistoryApiCallAsyncTask;
    /**
     * Row to select after a later page arrives, saved when that page was requested.
     */
    private int listPosition;
    /**
     * Lets setListPosition choose between jumping back to the top (refresh) and returning to
     * listPosition (paging).
     */
    private boolean isFromPullToRefresh = true;
    private ApiCallAsyncTask cancelTripApiCallAsyncTask;

    /**
     * Default constructor is required
     */

    public AdvanceBookingListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, the layout params on the root view of the XML are not applied; the
        // lint warning for this is suppressed on the class.
        View view = inflater.inflate(R.layout.fragment_advance_job_history, null);

        initView(view);
        setHeaderTypeface();
        return view;
    }

    public void initView(View view) {
        super.initUI(view);

        txtHeader.setText(getResources().getString(R.string.my_advance_booking));
        lvMyHistory = (PullToRefreshListView) view.findViewById(R.id.lv_history);
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);

        lvMyHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                isFromPullToRefresh = true;
                resetListAndCallHistoryApi();
            }
        });

        // The header's refresh button is hidden, so refreshing here is done only by pulling the
        // list.
        ibtnRefresh.setVisibility(View.GONE);

        lvMyHistory.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Passes when the last rows are in view: with firstVisibleItem 5, visibleItemCount
                // 6 and totalItemCount 11, the sum 12 > 11 passes.
                if ((firstVisibleItem + 1) + visibleItemCount > totalItemCount) {
                    // More than 9 items since start means the last page came back full. With start
                    // 0 and 10 items, 10 > 9, so start becomes 10 and the next page is fetched. If
                    // a later page brings 7 items, 17 - 10 = 7 and paging stops.
                    if (tourDetailModels != null && loadMore
                            && ((tourDetailModels.size() - start) > 9)) {

                        listPosition = firstVisibleItem + 1;
                        start = tourDetailModels.size();

                        isFromPullToRefresh = false;
                        callBookingHistoryTask(false);
                        // The request runs asynchronously, so scroll events that arrive before the
                        // answer see false and send nothing.
                        loadMore = false; // stop fetching
                    }
                }
            }

        });

        bookingHistoryList = new ArrayList<TourDetailModel>();

        setAdapter();
    }

    private void setAdapter() {
        // The adapter is built over the same list object that later pages are appended to. Until
        // the first reset, tourDetailModels is null and an empty list is shown instead.
        bookingHistoryList = tourDetailModels;

        if (bookingHistoryList == null) {
            bookingHistoryList = new ArrayList<TourDetailModel>();
        }

        // A new adapter is created on each call, so the whole list is redrawn after every page.
        AdvanceBookingListAdapter advanceBookingListAdapter = new AdvanceBookingListAdapter(getActivity(), bookingHistoryList);

        lvMyHistory.setAdapter(advanceBookingListAdapter);

    }

    private void callBookingHistoryTask(boolean isProgressBarVisible) {

        // When the stored after-time preference is "0", the local history table is cleared before
        // the request.
        if (appPreferenceManager.getAfterTime().equalsIgnoreCase("0"))
            TourDetailModel.clearHistoryTable();

        // start is sent as the paging offset, and the answer is handled by
        // BookingHistoryApiCallResult.
        bookingHistoryApiCallAsyncTask = AsyncTaskForRequest.getAdvanceBookingApiTask(getActivity(), start, new BookingHistoryApiCallResult());
        bookingHistoryApiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        bookingHistoryApiCallAsyncTask.execute(bookingHistoryApiCallAsyncTask);
    }

    private class BookingHistoryApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

            // Ends the pull indicator whatever the response turns out to be.
            lvMyHistory.onRefreshComplete();
            responseParser.setToShowErrorDialog(false);
            responseParser.setToNoShowErrorToast(true);
            // When the first page already shows rows, the parser gets no message view, so an error
            // then does not write into txtMessage over a visible list.
            responseParser.setTxtErrorMsg((bookingHistoryList != null && start == 0 && bookingHistoryList.size() > 0) ? null : txtMessage);

            TourResponseModel tourResponseModel = responseParser.getTourResponseModel(result);
            // Counts as no data: a null response on the first page, or any response whose tour
            // list is null or empty. On the first page this swaps the list for the message view.
            // On later pages it only stops paging.
            if ((tourResponseModel == null && start == 0) || (tourResponseModel != null && ((tourResponseModel.getTourList() == null) || ((tourResponseModel.getTourList() != null && tourResponseModel.getTourList().size() == 0))))) {
                if (start == 0) {
                    lvMyHistory.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.VISIBLE);
                }
                loadMore = false;
            } else {
                lvMyHistory.setVisibility(View.VISIBLE);
                txtMessage.setVisibility(View.GONE);
                // Pages are appended only after a reset has created tourDetailModels.
                if (tourDetailModels != null && tourResponseModel != null)
                    tourDetailModels.addAll(tourResponseModel.getTourList());

                setAdapter();

                loadMore = true;
                // Goes back to the top after a refresh, or to the row saved when paging began.
                setListPosition(listPosition);
            }
        }

    }

    /**
     * isToFinish is passed to setCancelable, so it decides whether the dialog can be cancelled
     * without pressing its button.
     */
    private void showDialog(String message, String cancelButtonText, boolean isToFinish) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(getActivity(),
                getActivity().getResources().getString(R.string.ok),
                message, cancelButtonText, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isToFinish);
    }

    /**
     * Dialog callback with an empty body; answering the dialog has no further effect here.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String isCashReceived) {

        }
    }

    /**
     * Shows the data-unavailable text only when the list backing the adapter exists and is empty;
     * otherwise the message view is hidden.
     */
    public void showNoDataMessage() {

        if (bookingHistoryList != null && bookingHistoryList.size() == 0) {
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(getActivity().getResources().getString(R.string.data_unavailable));
        } else
            txtMessage.setVisibility(View.GONE);
    }

    /**
     * Starts paging over with a new empty list, offset 0, paging allowed and a visible progress
     * bar. It is called on pull-to-refresh and by BookingDetailsFragment when its tab is selected
     * or reselected.
     */
    public void resetListAndCallHistoryApi() {
        tourDetailModels = new ArrayList<TourDetailModel>();
        start = 0;
        listPosition = 0;
        loadMore = true;
        callBookingHistoryTask(true);
    }

    public void setListPosition(int position) {

        if (isFromPullToRefresh)
            lvMyHistory.getRefreshableView().setSelection(0);
        else
            lvMyHistory.getRefreshableView().setSelection(position);
    }

    /**
     * Callback carrying the index of the row whose trip should be cancelled.
     */
    public interface CancelTripDelegate {
        void cancelTripDelegate(int id);
    }

    private class TripCancelDelegate implements CancelTripDelegate {

        @Override
        public void cancelTripDelegate(int position) {

            // position indexes bookingHistoryList, and the same index is handed to the result
            // handler, which reads that row again.
            cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripPassengerApiTask(bookingHistoryList.get(position).getTourId(), getActivity(), new CancelTripApiCallResult(position));
            cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
        }
    }

    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {

        int position;

        public CancelTripApiCallResult(int position) {
            this.position = position;
        }

        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && (messageModel == null || messageModel.getType() != null)) {
                // Only a message whose type is SUCCESS, in any letter case, leads to the
                // broadcast, the dialog and the reload.
                if (messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                    HashMap<String, String> gaEventLabel = new HashMap<String, String>();
                    gaEventLabel.put("trip_id", bookingHistoryList.get(position).getUserTourId());
                    gaEventLabel.put("passenger_name", appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName());

                    // A message containing "sorry" or "Sorry" skips the broadcast but is still
                    // shown in the dialog.
                    if(!responseParser.getMessage(messageModel).contains("sorry") && !responseParser.getMessage(messageModel).contains("Sorry")) {

                        Intent intent = new Intent();
                        intent.setAction("com.mitatra.passenger.PassengerCurrentBookingBrodcast");

                        // Every coordinate is set to -1.0 and the status text is set; receivers
                        // get this model as JSON under PASSENGER_CURRENT_BOOKING_JSON.
                        DriverLocationModel driverLocationModel = new DriverLocationModel();
                        driverLocationModel.setLatitude(-1.0);
                        driverLocationModel.setLongitude(-1.0);
                        driverLocationModel.setSlatitude(-1.0);
                        driverLocationModel.setSlongitude(-1.0);
                        driverLocationModel.setStatus("cancelled by passenger");

                        intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", new Gson().toJson(driverLocationModel));
                        getActivity().sendBroadcast(intent);
                        // The same intent is also passed to DeviceUtils.sendOreoBroadcast after
                        // the plain sendBroadcast.
                        DeviceUtils.sendOreoBroadcast(getActivity(), intent);
                    }
                    showDialog(responseParser.getMessage(messageModel), "", true);

                    // Fetches again from the current start offset with a progress bar; the list is
                    // not reset first.
                    callBookingHistoryTask(true);
                }
            }
        }
    }
}
