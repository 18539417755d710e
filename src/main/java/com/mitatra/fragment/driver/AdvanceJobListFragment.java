/*
 * Shows a driver's advance bookings in a pull-to-refresh list that is fetched from the server one
 * page at a time. A pull-to-refresh calls resetListAndCallHistoryApi, which zeroes the paging
 * state and requests the first page. The scroll listener requests the next page from start once
 * the last row is visible. JobHistoryApiCallResult appends each page to tourDetailModels, rebuilds
 * the adapter over that same list, switches between the list and the message view and restores the
 * scroll position. The passenger-unavailable and cancel-trip delegates send a request for the row
 * at a given position in driverJobHistoryList, and their result handlers then refetch the history.
 */
package com.mitatra.fragment.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.R;
import com.mitatra.adapter.AdvanceJobListAdapter;
import com.mitatra.adapter.JobHistoryListAdapter;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.model.MessageModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.TourResponseModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class AdvanceJobListFragment extends AbstractFragment {

    private Activity activity;

    private TextView txtMessage;
    private PullToRefreshListView lvMyHistory;
    private JobHistoryListAdapter driverJobHistoryAdapter;
    /**
     * Offset of the next page to request: 0 for a fresh load, otherwise the row count at the
     * moment a page load began.
     */
    private int start = 0;
    /**
     * Row to select once a scroll-triggered page arrives, saved as the first visible index plus
     * one.
     */
    private int listPosition = 0;
    /**
     * Blocks duplicate page requests. It is cleared when a page request starts or when the server
     * returns no rows, and set again when a page arrives.
     */
    private boolean loadMore = true;
    /**
     * Rows collected from every page so far; it stays null until the first reset, and while it is
     * null the scroll listener never pages.
     */
    private ArrayList<TourDetailModel> tourDetailModels;
    /**
     * After setAdapter this is the same list object as tourDetailModels, so the position-based
     * callbacks index the rows currently on screen.
     */
    private List<TourDetailModel> driverJobHistoryList;
    private ApiCallAsyncTask jobHistoryApiCallAsyncTask;
    /**
     * Chooses where setListPosition scrolls after a response: the top for a refresh, listPosition
     * for a page load.
     */
    private boolean isFromPullToRefresh = true;
    private ApiCallAsyncTask cancelTripApiCallAsyncTask;

    /**
     * Hands a row position to PassUnavailableDelegate, which sends the passenger-unavailable
     * request for that row's tour id.
     */
    public interface PassengerUnavailableDelegate {
        public void passengerUnavailableDelegate(int position);
    }

    /**
     * Hands a row position to TripCancelDelegate, which sends the driver cancel request for that
     * row's tour id.
     */
    public interface DriverCancelTripDelegate {
        public void cancelTripDelegate(int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();

        View view = inflater
                .inflate(R.layout.fragment_advance_job_history, null);
        initView(view);
        return view;

    }

    public void initView(View view) {
        super.initUI(view);

        txtHeader.setText(activity.getResources().getString(R.string.my_advance_jobs));

        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        lvMyHistory = (PullToRefreshListView) view
                .findViewById(R.id.lv_history);

        lvMyHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Set before the request so the response handler scrolls back to the top instead
                // of to a saved paging position.
                isFromPullToRefresh = true;
                resetListAndCallHistoryApi(true);
            }
        });

        lvMyHistory.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // load the next page once the end is reached and the last page was full
                int last = firstVisibleItem + 1;
                // Example: with first 12, visible 8 and total 20, 13 + 8 = 21 > 20, so the last
                // row is showing. With 20 rows and start 10, 20 - 10 = 10 > 9, so start becomes 20
                // and the request asks for rows from offset 20.
                if (last + visibleItemCount > totalItemCount
                        && tourDetailModels != null
                        && loadMore
                        && (tourDetailModels.size() - start) > 9) {

                    listPosition = last;
                    start = tourDetailModels.size();
                    isFromPullToRefresh = false;
                    callJobHistoryAsyncTask(true);
                    // Cleared right after the request starts, so the further onScroll calls made
                    // while it runs cannot queue the same page again.
                    loadMore = false;
                }
            }
        });

        driverJobHistoryList = new ArrayList<TourDetailModel>();
        setAdapter();
    }

    private void setAdapter() {

        // The adapter is given tourDetailModels itself rather than a copy, so rows appended to it
        // later belong to the adapter's data as well.
        driverJobHistoryList = tourDetailModels;

        if (driverJobHistoryList == null) {
            driverJobHistoryList = new ArrayList<TourDetailModel>();
        }

        // A new adapter is built on every call, so each response replaces the previous adapter
        // instead of notifying it.
        AdvanceJobListAdapter advanceJobListAdapter = new AdvanceJobListAdapter(activity, driverJobHistoryList);
        lvMyHistory.setAdapter(advanceJobListAdapter);
    }

    private void callJobHistoryAsyncTask(boolean isProgressBarVisible) {

        // When the stored after-time preference is "0", the local history table is emptied before
        // the new request is sent.
        if (appPreferenceManager.getAfterTime().equalsIgnoreCase("0")) {
            TourDetailModel.clearHistoryTable();
        }

        jobHistoryApiCallAsyncTask = AsyncTaskForRequest.getAdvanceBookingApiTask(getActivity(), start, new JobHistoryApiCallResult());
        jobHistoryApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.book_history_wait));
        jobHistoryApiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        jobHistoryApiCallAsyncTask.execute(jobHistoryApiCallAsyncTask);
    }

    private class JobHistoryApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String response) {

            // Ends the pull-to-refresh spinner on every response, including an empty or unparsable
            // one.
            lvMyHistory.onRefreshComplete();

            responseParser.setToShowErrorDialog(false);
            responseParser.setToNoShowErrorToast(true);
            // While a first-page response arrives with rows still on screen, no error text view is
            // given to the parser; otherwise txtMessage receives it.
            responseParser
                    .setTxtErrorMsg(((driverJobHistoryList != null && start == 0) && driverJobHistoryList
                            .size() > 0) ? null : txtMessage);

            TourResponseModel tourResponseModel = responseParser
                    .getTourResponseModel(response);
            // The list counts as empty when a first-page response fails to parse, or when a parsed
            // response has a null or empty tour list. Paging then stops, and on the first page the
            // list is hidden.
            if ((tourResponseModel == null && start == 0)
                    || (tourResponseModel != null && (tourResponseModel
                    .getTourList() == null || (tourResponseModel
                    .getTourList() != null && tourResponseModel
                    .getTourList().size() == 0)))) {
                // Only the first page swaps the list for the message; an empty later page keeps
                // the rows already shown and just stops paging.
                if (start == 0) {
                    lvMyHistory.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.VISIBLE);
                }

                loadMore = false;

            } else {
                // A later page whose response failed to parse also lands here: nothing is
                // appended, but the adapter is rebuilt and paging is allowed again.
                if (tourDetailModels != null && tourResponseModel != null) {
                    tourDetailModels.addAll(tourResponseModel.getTourList());
                }
                setAdapter();
                lvMyHistory.setVisibility(View.VISIBLE);
                txtMessage.setVisibility(View.GONE);

                loadMore = true;

                setListPosition(listPosition);
            }
        }
    }

    private void showDialog(String message, String from, boolean isCancleable) {
        // The OK label and message are passed to CommonInfoDialog, and cancelability is set only
        // after the dialog is shown.
        CommonInfoDialog obj = new CommonInfoDialog(
                getActivity(),
                getActivity().getResources()
                        .getString(R.string.ok), message, from,
                new DialogDelegate());
        // initiating the dialog

        obj.show();
        obj.setCancelable(isCancleable);
    }

    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String communication) {

        }
    }

    /**
     * A size of 0 shows the data-unavailable text; any other size hides the message view.
     */
    public void showNoDataMessage(int dataSize) {
        if (0 == dataSize) {
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(getActivity().getResources().getString(
                    R.string.data_unavailable));
        } else {
            txtMessage.setVisibility(View.GONE);
        }

    }

    /**
     * The new empty tourDetailModels is not attached to the adapter until the response arrives, so
     * the old rows stay visible during the request.
     */
    public void resetListAndCallHistoryApi(boolean isProgressbarVisible) {
        this.start = 0;
        this.listPosition = 0;
        this.loadMore = true;
        this.tourDetailModels = new ArrayList<TourDetailModel>();
        callJobHistoryAsyncTask(isProgressbarVisible);
    }

    public void setListPosition(int activityPendingList) {
        // A pull-to-refresh returns to the top. A scroll-triggered load selects the position
        // saved when that load began.
        if (isFromPullToRefresh) {
            lvMyHistory.getRefreshableView().setSelection(0);
        } else {
            lvMyHistory.getRefreshableView().setSelection(activityPendingList);
        }
    }

    private class PassengerUnavailableApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * Row index captured when the request was sent, and read against driverJobHistoryList when
         * the response comes back.
         */
        int position;

        public PassengerUnavailableApiCallResult(int postion) {
            this.position = postion;
        }

        @Override
        public void apiCallResult(String response) {

            responseParser.setToShowErrorDialog(true);
            MessageModel messageModel = responseParser.getSuccessModel(response);
            if (messageModel != null && messageModel.getType() != null) {
                // Only a case-insensitive SUCCESS type clears the stored tour id to "" and
                // refetches the page at the current start.
                if (messageModel.getType().
                        equalsIgnoreCase("SUCCESS")) {
                    final HashMap<String, String> map = new HashMap<String, String>();
                    map.put("trip_id", driverJobHistoryList.get(position).getUserTourId());
                    map.put("passenger_name", driverJobHistoryList.get(position).getFirstName() + " " + driverJobHistoryList.get(position).getLastName());
                    map.put("pickup", driverJobHistoryList.get(position).getSourceAddress());
                    map.put("destination", driverJobHistoryList.get(position).getDestinationAddress());
                    appPreferenceManager.setTourId("");
                    callJobHistoryAsyncTask(true);
                }
            }
        }
    }

    private class PassUnavailableDelegate implements PassengerUnavailableDelegate {

        @Override
        public void passengerUnavailableDelegate(int position) {
            // This request is executed without setting a progress message or progress-bar
            // visibility.
            ApiCallAsyncTask pUnavailableApiCallAsyncTask = AsyncTaskForRequest
                    .getpassengerUnavailableApiTask(driverJobHistoryList.get(position).getTourId(), getActivity(), new PassengerUnavailableApiCallResult(position));

            pUnavailableApiCallAsyncTask.execute(pUnavailableApiCallAsyncTask);
        }
    }

    private class TripCancelDelegate implements DriverCancelTripDelegate {

        @Override
        public void cancelTripDelegate(int position) {
            cancelTripApiCallAsyncTask = AsyncTaskForRequest
                    .getCancelTripDriverApiTask(driverJobHistoryList.get(position).getTourId(), getActivity(), new CancelTripApiCallResult(position));
            cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
        }
    }

    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {

        int position;

        public CancelTripApiCallResult(int postion) {
            this.position = postion;
        }

        @Override
        public void apiCallResult(String response) {

            responseParser.setToShowErrorDialog(false);
            MessageModel messageModel = responseParser.getSuccessModel(response);
            // A response that yields no message type is ignored entirely, with no local deletion
            // and no refetch.
            if (messageModel != null && messageModel.getType() != null) {
                if (messageModel.getType().
                        equalsIgnoreCase("SUCCESS")) {
                    final HashMap<String, String> map = new HashMap<String, String>();
                    map.put("trip_id", driverJobHistoryList.get(position).getUserTourId());
                    map.put("passenger_name", driverJobHistoryList.get(position).getFirstName() + " " + driverJobHistoryList.get(position).getLastName());
                    map.put("pickup", driverJobHistoryList.get(position).getSourceAddress());
                    map.put("destination", driverJobHistoryList.get(position).getDestinationAddress());
                    // On SUCCESS the cancelled tour is deleted from the local table by its tour
                    // id, and the shown list is refilled from that table in place.
                    TourDetailModel.deleteJobDetail(driverJobHistoryList.get(position).getTourId());
                    ArrayList<TourDetailModel> tourDetailModels = TourDetailModel.getTourDetailList();
                    if (tourDetailModels != null) {
                        driverJobHistoryList.clear();
                        driverJobHistoryList.addAll(tourDetailModels);
                        driverJobHistoryAdapter.notifyDataSetChanged();
                    }
                }

                // This reload, the refetch and the message display run for any typed reply,
                // whether or not it is SUCCESS.
                ArrayList<TourDetailModel> tourDetailModels = TourDetailModel.getTourDetailList();
                if (tourDetailModels != null) {
                    driverJobHistoryList.clear();
                    driverJobHistoryList.addAll(tourDetailModels);
                    driverJobHistoryAdapter.notifyDataSetChanged();
                }
                callJobHistoryAsyncTask(true);
                responseParser.showSuccessMsg(response);
            }
        }
    }
}
