/*
 * Shows a paged, pull-to-refresh list of wallet top-up history entries.
 * callDriverWalletHistoryListApi requests one page from offset start.
 * DriverWalletHistoryListApiCallResult parses the reply, appends it to driverTopUpHistoryModels or
 * replaces the contents after a refresh, rebuilds the adapter and positions the list. The refresh
 * listener, the scroll listener, resetListAndCallHistoryApi and the result handler share start,
 * loadMore, isViewRefreshed and isFromPullToRefresh, and these decide which path runs.
 * onCreateView fetches nothing, so the first load comes from pull-to-refresh or from
 * resetListAndCallHistoryApi.
 */
package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.R;
import com.mitatra.model.DriverTopUpHistoryModel;
import com.mitatra.model.DriverWalletHistoryResponseModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CustomerWalletHistoryListFragment extends AbstractFragment {

    private DriverWalletHistoryListAdapter driverJobHistoryAdapter;
    private PullToRefreshListView lvHistory;
    private Activity activity;
    /**
     * The list the current adapter was built on. The result handler checks its size to choose
     * where parse errors are shown.
     */
    private List<DriverTopUpHistoryModel> driverTopUpHistoryList;
    /**
     * Entries collected across pages. It is replaced by a new list on refresh or reset, and the
     * adapter keeps its old list until setAdapter runs again.
     */
    private ArrayList<DriverTopUpHistoryModel> driverTopUpHistoryModels;
    private TextView txtMessage;
    private RelativeLayout rlHistoryDetails;
    /**
     * Offset sent with the next request: 0 on refresh or reset, and the current entry count before
     * a load-more call.
     */
    private int start = 0;
    private int listPosition = 0;
    /**
     * Cleared while a load-more is in flight and after an empty reply, which stops scroll paging
     * until a non-empty reply or a reset sets it true.
     */
    private boolean loadMore = true;
    /**
     * When true, the next non-empty reply replaces the list contents instead of appending.
     */
    private boolean isViewRefreshed;
    /**
     * Chooses the scroll target in setListPosition: the top after a refresh, or the first row of
     * the new page after a load-more.
     */
    private boolean isFromPullToRefresh = true;
    private LinearLayout linHeaderRecycler;

    public CustomerWalletHistoryListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_customer_wallet_history, null);
        initView(view);
        // This list is created after initView, so the adapter built there gets the empty fallback
        // list from setAdapter instead.
        driverTopUpHistoryModels = new ArrayList<>();
        return view;
    }

    public void initView(View view) {
        super.initUI(view);
        txtHeader.setText(activity.getResources().getString(R.string.wallet));
        txtMessage = (TextView) view.findViewById(R.id.txt_msg_history);
        rlHistoryDetails = (RelativeLayout) view.findViewById(R.id.rlt_layout_history_detail);
        lvHistory = (PullToRefreshListView) view.findViewById(R.id.lv_wallet_history_list);

        linHeaderRecycler = (LinearLayout) view.findViewById(R.id.lin_header_recycler);

        lvHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                isViewRefreshed = true;
                driverTopUpHistoryModels = new ArrayList<>();
                start = 0;
                // Runs without a progress bar because the pull-to-refresh header is already
                // showing. The result handler stops it with onRefreshComplete.
                callDriverWalletHistoryListApi(false);
                isFromPullToRefresh = true;
            }
        });

        lvHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // load the next page once the end of the list is reached and the last page was full
                int listPositionPreviouse = firstVisibleItem + 1;
                // True once the last visible row reaches the end. For example, 12 rows with
                // firstVisibleItem 5 and 7 visible gives 6 + 7 = 13 > 12.
                if (listPositionPreviouse + visibleItemCount > totalItemCount) {
                    if (driverTopUpHistoryModels != null && loadMore) {
                        // Loads more only if the last request added at least 10 entries. With
                        // start 0 and 10 entries, 10 > 9 requests offset 10. A page of 8 fails the
                        // test and is treated as the last.
                        if (driverTopUpHistoryModels.size() - start > 9) {
                            listPosition = listPositionPreviouse;
                            isViewRefreshed = false;
                            start = driverTopUpHistoryModels.size();
                            callDriverWalletHistoryListApi(true);
                            loadMore = false;
                            isFromPullToRefresh = false;
                        }
                    }
                }
            }
        });

        driverTopUpHistoryList = new ArrayList<>();
        setAdapter();
    }

    private void setAdapter() {
        // The adapter shares this list object, so addAll in the result handler changes its data. A
        // new adapter is still built for each reply.
        driverTopUpHistoryList = driverTopUpHistoryModels;
        if (driverTopUpHistoryList == null) {
            driverTopUpHistoryList = new ArrayList<>();
        }
        driverJobHistoryAdapter = new DriverWalletHistoryListAdapter(activity, driverTopUpHistoryList);
        lvHistory.setAdapter(driverJobHistoryAdapter);
    }

    private void callDriverWalletHistoryListApi(boolean isProgressBarVisible) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverWalletHistoryListApiCall(activity, start, new DriverWalletHistoryListApiCallResult());
        apiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class DriverWalletHistoryListApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            lvHistory.onRefreshComplete();
            responseParser.setToShowErrorDialog(false);
            // Errors are routed to txtMessage only while the shown list is empty. With rows on
            // screen, no target view is passed.
            responseParser.setTxtErrorMsg(driverTopUpHistoryList.size() > 0 ? null : txtMessage);
            DriverWalletHistoryResponseModel driverWalletHistoryResponseModel = responseParser.getDriverWalletHistoryResponseModel(json);
            if ((driverWalletHistoryResponseModel != null) && driverWalletHistoryResponseModel.getDriverTopUpHistoryModels() != null
                    && driverWalletHistoryResponseModel.getDriverTopUpHistoryModels().size() != 0) {
                lvHistory.setVisibility(View.VISIBLE);
                txtMessage.setVisibility(View.GONE);
                if (driverTopUpHistoryModels != null) {
                    // A pull-to-refresh reply replaces the contents, while a load-more or reset
                    // reply is appended.
                    if (!isViewRefreshed) {
                        driverTopUpHistoryModels.addAll(driverWalletHistoryResponseModel.getDriverTopUpHistoryModels());
                    } else {
                        driverTopUpHistoryModels.clear();
                        driverTopUpHistoryModels.addAll(driverWalletHistoryResponseModel.getDriverTopUpHistoryModels());
                    }
                }

                setAdapter();
                setListPosition(driverTopUpHistoryModels.size());
                loadMore = true;
                if (driverTopUpHistoryModels.size() == 0) {
                    linHeaderRecycler.setVisibility(View.GONE);
                } else {
                    linHeaderRecycler.setVisibility(View.VISIBLE);
                }
            } else {
                // The empty message replaces the list only when nothing has been loaded. Once the
                // list is hidden it can't be pulled, so only resetListAndCallHistoryApi fetches
                // again.
                if (driverTopUpHistoryModels == null || driverTopUpHistoryModels.size() == 0) {
                    lvHistory.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.VISIBLE);
                }
                loadMore = false;
            }

        }

    }

    /**
     * Selects row 0 after a refresh, otherwise row start. After loading from offset 10, row 10 is
     * selected. dataListSize does not affect the result.
     */
    public void setListPosition(final int dataListSize) {
        if (isFromPullToRefresh) {
            lvHistory.getRefreshableView().setSelection(0);
        } else {
            lvHistory.getRefreshableView().setSelection(start);
        }
    }

    /**
     * Starts paging over from offset 0 with a fresh list and re-enables load-more. Any reply lands
     * in the new empty list.
     */
    public void resetListAndCallHistoryApi(boolean isProgressbarVisible) {
        driverTopUpHistoryModels = new ArrayList<>();
        start = 0;
        listPosition = 0;
        loadMore = true;
        callDriverWalletHistoryListApi(isProgressbarVisible);
    }

}
