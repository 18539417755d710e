/*
 * Shows the driver's weekly dashboard summaries as a paged list for the year held in
 * appPreferenceManager. getDashboardSummaryDetailsApi sends one request using the current start
 * offset and page size. DashboardSummaryApiCallResult then parses the reply, switches between the
 * list and the no-data text, appends the rows and rebuilds the adapter. The scroll listener asks
 * for the next page near the bottom of the list, and the year spinner clears it. start, loadMore,
 * listPosition and the row list are shared by all these paths; creating the view only resets them,
 * and rows appear once getDashboardSummaryDetailsApi is called.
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

public class DashboardWeeklyFragment extends AbstractFragment {
    private View view;
    private Activity activity;
    private ListView lvSummary;
    private ArrayList<DashboardSummaryModel> dashboardSummaryListModel;
    private DashboardSummaryAdapter dashboardSummaryAdapter;
    private TextView txtNoData;
    /**
     * start is the offset of the next request and length its page size; listPosition is the row
     * reselected after each adapter rebuild.
     */
    private int listPosition=0,length=10,start=0;
    /**
     * Allows one scroll-triggered request at a time; it is cleared when a request is sent and set
     * again by a non-empty response or a reset.
     */
    private boolean loadMore=true;
    private String selectedYear,summaryType,summaryTitleDateFormat;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_summary_dashboard, null);
        activity = getActivity();
        dashboardSummaryListModel=new ArrayList<>();
        summaryType="WEEK";
        initView(view);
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
        ibtnRight.setVisibility(View.GONE);
        ibtnRefresh.setVisibility(View.GONE);
        spnYear.setVisibility(View.VISIBLE);

    }

    private void setListeners() {
        lvSummary.setOnScrollListener(new SummaryListScrollListener());
        spnYear.setOnItemSelectedListener(new SelectionYearOnClickListener());
    }

    /**
     * Sets the period and the date pattern passed to the adapter, then clears paging; it sends no
     * request.
     */
    private void DashboardSummary() {
        summaryType="WEEK";
        summaryTitleDateFormat="MMMM dst, yyyy ";
        resetSummaryList();
    }

    /**
     * The no-data branch resets paging and clears the list; the other does so only for the first
     * page (start 0) and re-enables paging. The caller then appends the new rows.
     */
    private void hideViews(boolean noData) {
        if (noData) {
            resetSummaryList();
            txtNoData.setVisibility(View.VISIBLE);
            lvSummary.setVisibility(View.GONE);
        }else{
            if (start == 0)
                resetSummaryList();
            loadMore = true;
            txtNoData.setVisibility(View.GONE);
            lvSummary.setVisibility(View.VISIBLE);
        }
    }

    public void getDashboardSummaryDetailsApi() {
        // The year is read at every call, so a year just stored by the tab fragment's spinner
        // applies to this request.
        selectedYear=appPreferenceManager.getSelectedYear();
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDashboardSummaryApiTask(start, length,summaryType,selectedYear,activity, new DashboardSummaryApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void setAdapter() {
        // A new adapter is built after every response, so listPosition restores the scroll
        // position the user had before the page was appended.
        dashboardSummaryAdapter = new DashboardSummaryAdapter(activity, dashboardSummaryListModel,summaryTitleDateFormat);
        lvSummary.setAdapter(dashboardSummaryAdapter);
        lvSummary.setSelection(listPosition);
    }

    private void resetSummaryList() {
        start = 0;
        loadMore = true;
        listPosition=0;
        if(dashboardSummaryListModel!=null)
            dashboardSummaryListModel.clear();
    }

    private class DashboardSummaryApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                // A reply containing an HTML page head is treated as a server error page; only a
                // toast is shown, and the list and paging state are left as they were.
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                }else {
                    DashboardModel dashboardModelList = responseParser.getDriverDashboardModel(result);
                    ArrayList<DashboardSummaryModel> tempSummaryDetails = dashboardModelList.getDashboardSummary();
                    // A missing summary array stops paging and leaves the list unchanged.
                    if (tempSummaryDetails == null) {
                        loadMore = false;
                    } else {
                        // An empty page at a later offset takes the else branch. The rows stay,
                        // and the next scroll check fails because size minus start is 0, which is
                        // not above 9.
                        if (tempSummaryDetails.size() == 0 && start == 0) {
                            hideViews(true);
                        } else {
                            hideViews(false);
                        }
                        dashboardSummaryListModel.addAll(tempSummaryDetails);
                        setAdapter();
                    }
                }
            }
        }
    }

    private class SummaryListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * Requests the next page near the bottom of the list, but only when the rows past start
         * fill at least a full page. For example, start 0 with 10 rows gives 10 > 9, so the next
         * request uses start 10. A short page stops paging. loadMore blocks repeat requests until
         * the next response or reset.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int lastPosition = firstVisibleItem + 1;
            if ((lastPosition + visibleItemCount > totalItemCount) && dashboardSummaryListModel != null && loadMore && ((dashboardSummaryListModel.size() - start) > (length - 1))) {
                // Remembers a position near the bottom so that setAdapter can return there after
                // the next page arrives.
                listPosition = lastPosition ;
                start = dashboardSummaryListModel.size();
                getDashboardSummaryDetailsApi();
                loadMore = false;
            }
        }
    }

    /**
     * Reads Spinner's private mPopup field by reflection and sets the dropdown height to 500
     * pixels. If the field is absent or is not a ListPopupWindow, the exception is swallowed and
     * the height is left unchanged.
     */
    public void setSpinnerYearHeight() {
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spnYear);
            popupWindow.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }
    }

    public class SelectionYearOnClickListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Clears the list and resets paging so the next request starts at offset 0; the
            // request itself is sent by whoever calls getDashboardSummaryDetailsApi.
            if (summaryType.trim().equalsIgnoreCase("WEEK")) {
                DashboardSummary();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
