package com.mitatra.operator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.R;
import com.mitatra.adapter.OperatorBookingHistoryListAdapter;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.model.MessageModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.TourResponseModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.BookingHistoryInvoiceActivity;
import com.mitatra.ui.AbstractFragment;

import java.util.ArrayList;

/**
 * Booking history of an operator or business owner: the bookings made for customers, in pages of
 * 10 (the next page loads when the last row shows), pulled down to reload. A row's cancel button
 * (through OperatorBookingHistoryListAdapter's charges prompt) cancels that booking; tapping a
 * finished booking opens its invoice.
 */
public class OperatorBookingHistoryFragment extends AbstractFragment {

    /**
     * History kind in the path: tours/operator/<start>/10.json.
     */
    private static final String HISTORY_TYPE = "operator";

    private PullToRefreshListView lvHistory;
    private TextView txtMsgHistory;
    private ArrayList<TourDetailModel> tourDetailModels = new ArrayList<TourDetailModel>();
    private OperatorBookingHistoryListAdapter historyListAdapter;
    /**
     * Offset of the last page asked for, equal to the rows loaded before it.
     */
    private int start = 0;
    private boolean loadMore = true;
    /**
     * True when the answer replaces the rows (first load, pull to refresh, after a cancel); false
     * when it is appended (next page).
     */
    private boolean isViewRefreshed = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_operator_booking_history, null);
        initView(view);
        setHeaderTypeface();
        callBookingHistoryTask(true);
        return view;
    }

    public void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getString(R.string.header_my_bookings));
        ibtnRefresh.setVisibility(View.GONE);
        txtMsgHistory = (TextView) view.findViewById(R.id.txt_msg_history);
        lvHistory = (PullToRefreshListView) view.findViewById(R.id.lv_history_details);
        historyListAdapter = new OperatorBookingHistoryListAdapter(getActivity(), tourDetailModels, new TripCancelDelegate());
        lvHistory.setAdapter(historyListAdapter);
        lvHistory.setOnRefreshListener(new HistoryRefreshListener());
        lvHistory.setOnScrollListener(new HistoryScrollListener());
        lvHistory.setOnItemClickListener(new BookingHistoryItemOnClickListener());
    }

    /**
     * Loads the first page again, without a progress dialog; its rows replace the list.
     */
    private void reloadHistory() {
        start = 0;
        isViewRefreshed = true;
        callBookingHistoryTask(false);
    }

    private void callBookingHistoryTask(boolean isProgressBarVisible) {
        ApiCallAsyncTask bookingHistoryApiCallAsyncTask = AsyncTaskForRequest.getCurrentHistoryApiTask(getActivity(),
                HISTORY_TYPE, start, new BookingHistoryApiCallResult());
        bookingHistoryApiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        bookingHistoryApiCallAsyncTask.execute(bookingHistoryApiCallAsyncTask);
    }

    private void showDialog(String message) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(getActivity(), getString(R.string.ok), message, "",
                new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(true);
    }

    private class HistoryRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMore = true;
            reloadHistory();
        }
    }

    private class HistoryScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * Asks for the next page once the last row is on screen and the last page was full.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem + visibleItemCount >= totalItemCount && loadMore
                    && (tourDetailModels.size() - start) > 9) {
                loadMore = false;
                start = tourDetailModels.size();
                isViewRefreshed = false;
                callBookingHistoryTask(true);
            }
        }
    }

    /**
     * Expired and driver-cancelled bookings explain themselves; finished ones open their invoice
     * when one was made.
     */
    private class BookingHistoryItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the pull-to-refresh header takes the first list position
            int index = position - 1;
            if (index < 0 || index >= tourDetailModels.size()) {
                return;
            }
            TourDetailModel tourDetailModel = tourDetailModels.get(index);
            String tripStatus = tourDetailModel.getStatus();
            if ("expired".equalsIgnoreCase(tripStatus)) {
                showDialog(getString(R.string.trip_expired));
            } else if ("cancelled by driver".equalsIgnoreCase(tripStatus)) {
                showDialog(getString(R.string.driver_canceled));
            } else if ("ended".equalsIgnoreCase(tripStatus) || "cancelled by passenger".equalsIgnoreCase(tripStatus)
                    || "passenger unavailable".equalsIgnoreCase(tripStatus)) {
                if (tourDetailModel.isInvoice()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tourId", tourDetailModel.getTourId());
                    bundle.putString("userTourId", tourDetailModel.getUserTourId());
                    goToActivity(getActivity(), BookingHistoryInvoiceActivity.class, bundle);
                } else {
                    showDialog(getString(R.string.no_invoice_generated));
                }
            }
        }
    }

    /**
     * An error answer or an empty first page shows the no-data text; an empty later page only ends
     * the paging.
     */
    private class BookingHistoryApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String response) {
            lvHistory.onRefreshComplete();
            responseParser.setToNoShowErrorToast(true);
            TourResponseModel tourResponseModel = responseParser.getTourResponseModel(response);
            responseParser.setToNoShowErrorToast(false);
            if (isViewRefreshed) {
                tourDetailModels.clear();
            }
            boolean hasRows = tourResponseModel != null && tourResponseModel.getTourList() != null
                    && tourResponseModel.getTourList().size() > 0;
            if (hasRows) {
                tourDetailModels.addAll(tourResponseModel.getTourList());
            }
            loadMore = hasRows;
            historyListAdapter.notifyDataSetChanged();
            txtMsgHistory.setVisibility(tourDetailModels.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A row's cancel, confirmed in the adapter's charges prompt.
     */
    public interface CancelTripDelegate {
        void cancelTripDelegate(int position);
    }

    private class TripCancelDelegate implements CancelTripDelegate {
        @Override
        public void cancelTripDelegate(int position) {
            ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripPassengerApiTask(
                    tourDetailModels.get(position).getTourId(), getActivity(), new CancelTripApiCallResult());
            cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
        }
    }

    /**
     * A cancelled booking shows the server's message and the list reloads with its new status.
     */
    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String response) {
            MessageModel messageModel = responseParser.getSuccessModel(response);
            if (messageModel != null && "SUCCESS".equalsIgnoreCase(messageModel.getType())) {
                showDialog(responseParser.getMessage(messageModel));
                reloadHistory();
            }
        }
    }

    private class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {
        }
    }
}
