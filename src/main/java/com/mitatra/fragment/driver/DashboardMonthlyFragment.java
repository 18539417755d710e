/*
 * Shows a driver's dashboard summaries grouped by month in a paged list, with a year spinner in
 * the shared header. onCreateView inflates the layout, binds the views and listeners, then sets
 * the summary type and date format and clears the paging state. Further pages are requested from
 * the scroll listener, which sends start, length, type and the stored year through
 * AsyncTaskForRequest. DashboardSummaryApiCallResult parses each reply, appends it to the shared
 * list and rebuilds the adapter. The fields start, loadMore and listPosition carry paging state
 * between the scroll listener, the callback and resetSummaryList.
 */
package com.mitatra.fragment.driver;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.adapter.DashboardSummaryAdapter;
import com.mitatra.model.DashboardModel;
import com.mitatra.model.DashboardSummaryModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DashboardMonthlyFragment extends AbstractFragment {

    // Getting Common Resources...
    private View view;
    private Activity activity;

    // Dashboard Summary List & Adapter...
    private ArrayList<DashboardSummaryModel> dashboardSummaryListModel;
    private DashboardSummaryAdapter dashboardSummaryAdapter;

    /**
     * Grouping key sent to the API; in this class it is only ever set to MONTH.
     */
    private String summaryType;
    /**
     * Pattern handed to DashboardSummaryAdapter for each row title.
     */
    private String summaryTitleDateFormat;
    /**
     * Reread from appPreferenceManager before every request, so a year stored elsewhere applies
     * from the next page fetch.
     */
    private String selectedYear;

    // Summary Components...
    private ListView lvSummary;
    private TextView txtNoData;

    /**
     * Cleared once a page request is issued so later scroll events don't send another one. It is
     * set back to true by resetSummaryList and when a page arrives.
     */
    private boolean loadMore = true;
    /**
     * Row the list jumps back to after setAdapter swaps in a new adapter; it is set when a page is
     * requested and returns to 0 on reset.
     */
    private int listPosition = 0;

    // Pagination...
    private int length = 10;
    /**
     * Pages hold length rows (10); start is the offset of the page being fetched, equal to the
     * list size when that page was requested, and 0 after a reset.
     */
    private int start = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_summary_dashboard, null);

        activity = getActivity();
        dashboardSummaryListModel = new ArrayList<>();

        summaryType = "MONTH";

        initView(view);
        setListeners();
        // Only sets the type and format and clears the paging state; no request is sent here.
        DashboardSummary();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    // Initializing Views...
    public void initView(View view) {
        super.initUI(view);

        lvSummary = (ListView) view.findViewById(R.id.lv_summary);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);

        txtHeader.setText(getResources().getString(R.string.menu_dashboard));

        // These header widgets come from initUI; the year spinner is shown while the refresh and
        // right buttons are hidden.
        ibtnRight.setVisibility(View.GONE);
        ibtnRefresh.setVisibility(View.GONE);
        spnYear.setVisibility(View.VISIBLE);

        selectedYear = appPreferenceManager.getSelectedYear();
    }

    // Set Listeners...
    private void setListeners() {
        lvSummary.setOnScrollListener(new SummaryListScrollListener());
        spnYear.setOnItemSelectedListener(new SelectionYearOnClickListener());
    }

    // Prepare Monthly Summary...
    private void DashboardSummary() {
        summaryType = "MONTH";
        summaryTitleDateFormat = "MMMM, yyyy ";

        // Clearing the list and paging state makes any later page start again from offset 0.
        resetSummaryList();
    }

    // Hide Views...
    private void hideViews(boolean isDataNotAvailable) {
        if (isDataNotAvailable) {
            // An empty first page also clears the list and paging state before the no-data message
            // replaces the list.
            resetSummaryList();
            txtNoData.setVisibility(View.VISIBLE);
            lvSummary.setVisibility(View.GONE);
        } else {
            txtNoData.setVisibility(View.GONE);
            lvSummary.setVisibility(View.VISIBLE);
        }
    }

    // Get Dashboard Summary API...
    public void getDashboardSummaryDetailsApi() {
        selectedYear = appPreferenceManager.getSelectedYear();

        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDashboardSummaryApiTask(start, length,
                summaryType, selectedYear, activity, new DashboardSummaryApiCallResult());
        // The task is passed to its own execute call as the single argument.
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    // Set Adapter method...
    private void setAdapter() {
        // A new adapter over the same list is built for every page, which puts the ListView back
        // at the top; setSelection then restores listPosition so the rows already seen stay in
        // view.
        dashboardSummaryAdapter = new DashboardSummaryAdapter(activity, dashboardSummaryListModel,
                summaryTitleDateFormat);
        lvSummary.setAdapter(dashboardSummaryAdapter);

        lvSummary.setSelection(listPosition);
    }

    // Reset Summary Adapter...
    private void resetSummaryList() {
        start = 0;
        loadMore = true;
        listPosition = 0;

        if (dashboardSummaryListModel != null) {
            dashboardSummaryListModel.clear();
        }
    }

    // Set Spinner Year Height...
    public void setSpinnerYearHeight(){
        final Field popup;
        try {
            // Reflection reads the Spinner's private mPopup field and sets that popup's height to
            // 500 pixels; if the field is missing, inaccessible or not a ListPopupWindow, the
            // spinner keeps its default popup.
            popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            final ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spnYear);
            popupWindow.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
    }

    // Spinner Year Item Selection Listener...
    public class SelectionYearOnClickListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Any year pick restarts the monthly list from its first page, since summaryType is
            // MONTH here.
            if (summaryType.trim().equalsIgnoreCase("MONTH")){

                DashboardSummary();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    // Summary Monthly Scroll Listener...
    private class SummaryListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // DO nothing...
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int nextItem = firstVisibleItem + 1;

            // nextItem plus visibleItemCount exceeds totalItemCount only when the last row is on
            // screen, e.g. 10 rows, first visible 3, 7 visible: 4 + 7 = 11 > 10.
            if (nextItem + visibleItemCount > totalItemCount) {
                if (dashboardSummaryListModel != null) {
                    // Another page is fetched only if the last one was full: after a first page of
                    // 10, size 10 minus start 0 is 10 > 9, so start becomes 10; a following page
                    // of 4 leaves 14 - 10 = 4, so paging ends.
                    if (loadMore && (dashboardSummaryListModel.size() - start > length - 1)) {
                        listPosition = nextItem;
                        start = dashboardSummaryListModel.size();
                        getDashboardSummaryDetailsApi();
                        // Clearing the flag keeps scroll events that arrive before the reply from
                        // sending the same page again.
                        loadMore = false;
                    }
                }
            }
        }
    }

    // Dashboard Monthly summary...
    private class DashboardSummaryApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

            if (result != null) {
                // A reply that contains an HTML document header is treated as a server error page,
                // and the list is left untouched.
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    DashboardModel dashboardModelList = responseParser.getDriverDashboardModel(result);
                    ArrayList<DashboardSummaryModel> tempModels = dashboardModelList.getDashboardSummary();

                    if (tempModels == null) {
                        // A missing summary array stops paging until the next reset.
                        loadMore = false;
                    } else {
                        // No-data is shown only when the very first page is empty; an empty later
                        // page simply adds nothing.
                        if (tempModels.size() == 0 && start == 0) {
                            hideViews(true);
                        } else {
                            hideViews(false);
                        }

                        dashboardSummaryListModel.addAll(tempModels);
                        loadMore = true;
                        setAdapter();
                    }
                }

            }
        }
    }
}
