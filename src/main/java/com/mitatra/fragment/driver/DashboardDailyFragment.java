/*
 * Shows the driver's dashboard summaries by day in a list that is fetched from the server ten rows
 * at a time. onCreateView inflates the layout, wires the scroll listener and resets the paging
 * state via DashboardSummary. getDashboardSummaryDetailsApi sends a request for start and length
 * with the DAY type and the stored year, and DashboardSummaryApiCallResult appends the rows,
 * switches between list and no-data views through hideViews, and rebuilds the adapter at
 * listPosition. Within this class, only the scroll listener calls getDashboardSummaryDetailsApi,
 * and only after at least ten rows are present.
 */
package com.mitatra.fragment.driver;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.adapter.DashboardSummaryAdapter;
import com.mitatra.model.DashboardModel;
import com.mitatra.model.DashboardSummaryModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragment;

import java.util.ArrayList;

public class DashboardDailyFragment extends AbstractFragment {

    private View view;
    private Activity activity;
    private ListView lvSummary;
    private TextView txtNoData;
    /**
     * Offset sent with the next request: 0 for a fresh list, otherwise the row count when paging
     * began.
     */
    private int start = 0;
    private int listPosition = 0;
    /**
     * Page size sent to the server; the scroll listener's check that more than 9 rows were added
     * depends on this being 10.
     */
    private int length = 10;
    /**
     * Stops repeated requests: cleared when a request starts or when the server returns no summary
     * list, and set again by hideViews(false).
     */
    private boolean loadMore = true;
    private String summaryType;
    private String summaryTitleDateFormat;
    private DashboardSummaryAdapter dashboardSummaryAdapter;
    /**
     * Created once in onCreateView and only cleared in place afterwards, so the adapter's list
     * stays the same object.
     */
    private ArrayList<DashboardSummaryModel> dashboardSummaryListModel;
    private String selectedYear;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_summary_dashboard, null);
        activity = getActivity();

        dashboardSummaryListModel = new ArrayList<DashboardSummaryModel>();
        initView(view);

        summaryType = "DAY";
        setListeners();

        DashboardSummary();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void initView(View view) {
        super.initUI(view);


        lvSummary = (ListView) view.findViewById(R.id.lv_summary);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);

        txtHeader.setText(getResources().getString(R.string.menu_dashboard));

        // The right and refresh buttons are hidden and the year spinner is shown for this screen.
        ibtnRight.setVisibility(View.GONE);
        ibtnRefresh.setVisibility(View.GONE);

        spnYear.setVisibility(View.VISIBLE);
    }

    private void setListeners() {

        lvSummary.setOnScrollListener(new SummaryListScrollListener());
    }

    private void DashboardSummary() {
        summaryType = "DAY";
        // Date pattern handed to the adapter for row titles, matching the DAY summary type.
        summaryTitleDateFormat = "MMMM d, yyyy ";
        resetSummaryList();
    }

    private class SummaryListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // load the next page once the end is reached and the last page was full
            int last = firstVisibleItem + 1;
            // Example: with 10 rows and start 0, 10 - 0 = 10 > 9, so start becomes 10 and rows
            // from offset 10 are requested. A page of 4 would leave 14 - 10 = 4, and paging would
            // stop there.
            if (last + visibleItemCount > totalItemCount
                    && dashboardSummaryListModel != null
                    && loadMore
                    && (dashboardSummaryListModel.size() - start) > 9) {

                listPosition = last;
                start = dashboardSummaryListModel.size();

                getDashboardSummaryDetailsApi();
                loadMore = false;
            }
        }
    }

    private void hideViews(boolean isVisibility) {

        if (isVisibility) {

            // This branch clears the list and resets start, loadMore and listPosition. The other
            // does so only for the first page (start 0), keeps earlier rows for a later page and
            // allows the next page to be requested.
            resetSummaryList();
            txtNoData.setVisibility(View.VISIBLE);
            lvSummary.setVisibility(View.GONE);

        } else {
            if (start == 0)
                resetSummaryList();
            loadMore = true;
            txtNoData.setVisibility(View.GONE);
            lvSummary.setVisibility(View.VISIBLE);
        }
    }

    public void getDashboardSummaryDetailsApi() {

        // The year is read from preferences on each request, so every page uses whatever year is
        // stored at that moment.
        selectedYear = appPreferenceManager.getSelectedYear();

        ApiCallAsyncTask driverDashboardSummaryApiCallAsyncTask = AsyncTaskForRequest.getDashboardSummaryApiTask(start, length,
                summaryType,selectedYear, activity, new DashboardSummaryApiCallResult());
        driverDashboardSummaryApiCallAsyncTask.execute(driverDashboardSummaryApiCallAsyncTask);
    }

    private class DashboardSummaryApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String response) {

            if (response != null) {
                // An HTML page instead of a data response produces a generic error toast and
                // leaves the list and paging state untouched.
                if (response.contains("<!DOCTYPE html>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {

                    DashboardModel dashboardModelList = responseParser
                            .getDriverDashboardModel(response);

                    ArrayList<DashboardSummaryModel> summaryTempList = dashboardModelList
                            .getDashboardSummary();
                    // A missing summary list stops paging but keeps the rows and views as they
                    // were.
                    if (summaryTempList == null) {
                        loadMore = false;

                    } else {
                        if (summaryTempList.size() == 0
                                && start == 0) {
                            hideViews(true);
                        } else {
                            // For a first-page reload, hideViews(false) clears the old rows before
                            // the new page is appended, so the reload replaces them.
                            hideViews(false);
                        }
                        dashboardSummaryListModel.addAll(summaryTempList);

                        setAdapter();
                    }
                }
            }
        }
    }

    private void setAdapter() {

        // A new adapter is built after every page, and the selection then jumps to the row saved
        // when that page was requested, or to 0 after a reset.
        dashboardSummaryAdapter = new DashboardSummaryAdapter(activity, dashboardSummaryListModel, summaryTitleDateFormat);
        lvSummary.setAdapter(dashboardSummaryAdapter);
        lvSummary.setSelection(listPosition);
    }

    private void resetSummaryList() {

        start = 0;
        loadMore = true;
        listPosition = 0;

        if (dashboardSummaryListModel != null) {
            dashboardSummaryListModel.clear();
        }
    }
}
