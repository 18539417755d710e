/*
 * Shows a driver's dashboard summaries in a paged list, grouped by day, week or month for a year
 * picked in a spinner. Each of the three buttons stores its type, date format and the spinner's
 * year, highlights itself, clears the list and requests the first page. Picking a year replays the
 * click of whichever type is current. The scroll listener asks for further pages, and
 * DashboardSummaryApiCallResult appends each reply to the shared list and rebuilds the adapter.
 * requestGeneration ties each callback to the reset it followed, so replies for an earlier type or
 * year are dropped.
 */
package com.mitatra.fragment.driver;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.mitatra.utils.CommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class DashboardSummaryFragment extends AbstractFragment {

    // Getting Common Resources...
    private View view;
    private Activity activity;

    // Dashboard Summary List & Adapter...
    private ArrayList<DashboardSummaryModel> dashboardSummaryListModel;
    private DashboardSummaryAdapter dashboardSummaryAdapter;

    /**
     * Grouping sent to the API, one of DAY, WEEK or MONTH; the year listener compares it without
     * regard to case to pick which button click to replay.
     */
    private String summaryType;
    /**
     * Pattern passed to DashboardSummaryAdapter for row titles, set together with summaryType in
     * each button handler.
     */
    private String summaryTitleDateFormat;
    /**
     * Copied from the spinner's selected item in every button handler, so each request uses the
     * year shown when that button ran.
     */
    private String selectedYear;

    // Daily, Weekly & Monthly Buttons...
    private Button btnDaily;
    private Button btnWeekly;
    private Button btnMonthly;

    // Daily, Weekly & Monthly Views...
    private View viewDaily;
    private View viewWeekly;
    private View viewMonthly;

    // Summary Components...
    private ListView lvSummary;
    private TextView txtNoData;

    // Pagination...
    private int start = 0;
    /**
     * Cleared while a page request is pending. resetSummaryList and a page response set it back to
     * true.
     */
    private boolean loadMore = true;
    /**
     * Row restored by setAdapter after a page arrives; set to the row after the first visible one
     * when a page is requested, and 0 after a reset.
     */
    private int listPosition = 0;
    /**
     * Rows per page; a reply shorter than this makes the scroll check treat it as the last page.
     */
    private int length = 10;
    // Bumped on every list reset, so responses for an earlier selection can be told apart.
    private int requestGeneration = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_summary_dashboard, null);

        activity = getActivity();
        dashboardSummaryListModel = new ArrayList<>();

        // Initial type, so a year selection made before any button press replays the weekly
        // button.
        summaryType = "WEEK";

        initView(view);
        setSpinnerYearAdapter();
        setListeners();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    // Initializing Views...
    public void initView(View view) {
        super.initUI(view);

        // Summary Daily, Weekly & Monthly Buttons...
        btnDaily = (Button) view.findViewById(R.id.btn_daily);
        btnWeekly = (Button) view.findViewById(R.id.btn_weekly);
        btnMonthly = (Button) view.findViewById(R.id.btn_monthly);

        // Summary ListView & No data message textView...
        lvSummary = (ListView) view.findViewById(R.id.lv_summary);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);

        // Daily, Weekly & Monthly Views...
        viewDaily = view.findViewById(R.id.view_daily);
        viewMonthly = view.findViewById(R.id.view_monthly);
        viewWeekly = view.findViewById(R.id.view_weekly);

        txtHeader.setText(getResources().getString(R.string.menu_dashboard));

        // These header widgets come from initUI; the year spinner is shown while the refresh and
        // right buttons are hidden.
        ibtnRight.setVisibility(View.GONE);
        ibtnRefresh.setVisibility(View.GONE);
        spnYear.setVisibility(View.VISIBLE);
    }

    // Set Listeners...
    private void setListeners() {
        lvSummary.setOnScrollListener(new SummaryListScrollListener());
        btnDaily.setOnClickListener(new ButtonDailySummaryClick());
        btnWeekly.setOnClickListener(new ButtonWeeklySummaryClick());
        btnMonthly.setOnClickListener(new ButtonMonthlySummaryClick());
        spnYear.setOnItemSelectedListener(new SelectionYearOnClickListener());
    }

    // Set Spinner Year Adapter...
    private void setSpinnerYearAdapter() {
        ArrayList<String> years = new ArrayList<>();
        int thisYear;

        // The year range starts at 2018 unless the settings data carries a positive deploy year,
        // which then replaces it.
        int startYear = 2018;
        int deployYear = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getDeployYear();
        if (deployYear > 0) {
            startYear = deployYear;
        }


        thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Adds every year from the start year through the current calendar year, both included.
        for (int i = startYear; i <= thisYear; i++) {
            years.add(Integer.toString(i));
        }

        // Reversed so the newest year comes first, and selecting index 0 below picks the current
        // year.
        Collections.reverse(years);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_dropdown_item, years);

        spnYear.setAdapter(adapter);
        spnYear.setSelection(0);
    }

    // Hide Views...
    private void hideViews(boolean isDataNotAvailable) {
        if (isDataNotAvailable) {
            // An empty first page also clears the list and paging state, which bumps
            // requestGeneration too.
            resetSummaryList();
            txtNoData.setVisibility(View.VISIBLE);
            lvSummary.setVisibility(View.GONE);
        } else {
            txtNoData.setVisibility(View.GONE);
            lvSummary.setVisibility(View.VISIBLE);
        }
    }

    // Get Dashboard Summary API...
    private void getDashboardSummaryDetailsApi() {

        // Sends whatever start, type and year are stored, so callers set them first; the callback
        // object built here records the requestGeneration current at this moment.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDashboardSummaryApiTask(start, length,
                summaryType, selectedYear, activity, new DashboardSummaryApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    // Set Adapter method...
    private void setAdapter() {
        // A new adapter over the same list is built for every page, which resets the ListView to
        // the top; setSelection then restores listPosition.
        dashboardSummaryAdapter = new DashboardSummaryAdapter(activity, dashboardSummaryListModel,
                summaryTitleDateFormat);
        lvSummary.setAdapter(dashboardSummaryAdapter);

        lvSummary.setSelection(listPosition);
    }

    // Reset Summary Adapter...
    private void resetSummaryList() {
        // Incrementing here makes every callback created before this reset stale, including one
        // still waiting for a reply for the old type or year.
        requestGeneration++;
        start = 0;
        loadMore = true;
        listPosition = 0;

        if (dashboardSummaryListModel != null) {
            dashboardSummaryListModel.clear();
        }
    }

    // Highlight Daily, Weekly & Monthly...
    private void highlightSummaryButton(boolean isDailyClicked, boolean isWeeklyClicked, boolean isMonthlyClicked) {
        // Only the first true flag takes effect, and if all are false nothing changes; the chosen
        // tab gets its indicator view, the main text color and bold type, and the other two get
        // the light color and normal type.
        if (isDailyClicked) {
            viewDaily.setVisibility(View.VISIBLE);
            viewWeekly.setVisibility(View.GONE);
            viewMonthly.setVisibility(View.GONE);

            btnDaily.setTextColor(getResources().getColor(R.color.color_text));
            btnWeekly.setTextColor(getResources().getColor(R.color.secondary_heading_light_text_color));
            btnMonthly.setTextColor(getResources().getColor(R.color.secondary_heading_light_text_color));

            btnDaily.setTypeface(typefaceRegularRound, Typeface.BOLD);
            btnWeekly.setTypeface(typefaceRegularRound, Typeface.NORMAL);
            btnMonthly.setTypeface(typefaceRegularRound, Typeface.NORMAL);
        } else if (isWeeklyClicked) {
            viewDaily.setVisibility(View.GONE);
            viewWeekly.setVisibility(View.VISIBLE);
            viewMonthly.setVisibility(View.GONE);

            btnDaily.setTextColor(getResources().getColor(R.color.secondary_heading_light_text_color));
            btnWeekly.setTextColor(getResources().getColor(R.color.color_text));
            btnMonthly.setTextColor(getResources().getColor(R.color.secondary_heading_light_text_color));

            btnDaily.setTypeface(typefaceRegularRound, Typeface.NORMAL);
            btnWeekly.setTypeface(typefaceRegularRound, Typeface.BOLD);
            btnMonthly.setTypeface(typefaceRegularRound, Typeface.NORMAL);
        } else if (isMonthlyClicked) {
            viewDaily.setVisibility(View.GONE);
            viewWeekly.setVisibility(View.GONE);
            viewMonthly.setVisibility(View.VISIBLE);

            btnDaily.setTextColor(getResources().getColor(R.color.secondary_heading_light_text_color));
            btnWeekly.setTextColor(getResources().getColor(R.color.secondary_heading_light_text_color));
            btnMonthly.setTextColor(getResources().getColor(R.color.color_text));

            btnDaily.setTypeface(typefaceRegularRound, Typeface.NORMAL);
            btnWeekly.setTypeface(typefaceRegularRound, Typeface.NORMAL);
            btnMonthly.setTypeface(typefaceRegularRound, Typeface.BOLD);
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

    // Click on Daily Summary Button...
    private class ButtonDailySummaryClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            summaryType = "DAY";
            summaryTitleDateFormat = "MMMM d, yyyy ";
            selectedYear = spnYear.getSelectedItem().toString();

            highlightSummaryButton(true, false, false);
            // The reset must come before the request, so start is 0 and the new callback records
            // the bumped generation; reversed, the reply would be dropped as stale.
            resetSummaryList();
            getDashboardSummaryDetailsApi();
        }
    }

    // Click on Weekly Summary Button...
    private class ButtonWeeklySummaryClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            summaryType = "WEEK";
            summaryTitleDateFormat = "MMMM dst, yyyy ";
            selectedYear = spnYear.getSelectedItem().toString();

            highlightSummaryButton(false, true, false);
            // Same order as the daily handler: reset first, so the new request carries the current
            // generation.
            resetSummaryList();
            getDashboardSummaryDetailsApi();
        }
    }

    // Click on Monthly Summary Button...
    private class ButtonMonthlySummaryClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            summaryType = "MONTH";
            summaryTitleDateFormat = "MMMM, yyyy ";
            selectedYear = spnYear.getSelectedItem().toString();

            highlightSummaryButton(false, false, true);
            // Same order as the daily handler: reset first, so the new request carries the current
            // generation.
            resetSummaryList();
            getDashboardSummaryDetailsApi();
        }
    }

    // Summary List Scroll Listener...
    private class SummaryListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // DO nothing...
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int nextItem = firstVisibleItem + 1;

            // True only when the last row is on screen, e.g. 10 rows, first visible 3, 7 visible:
            // 4 + 7 = 11 > 10.
            if (nextItem + visibleItemCount > totalItemCount) {
                if (dashboardSummaryListModel != null) {
                    // Fetches again only after a full page: 10 rows from start 0 gives 10 > 9, so
                    // start becomes 10; a next page of 4 gives 14 - 10 = 4, and paging ends.
                    if (loadMore && (dashboardSummaryListModel.size() - start > length - 1)) {
                        listPosition = nextItem;
                        start = dashboardSummaryListModel.size();
                        getDashboardSummaryDetailsApi();
                        // Clearing the flag stops later scroll events from requesting the same
                        // page again before the reply arrives.
                        loadMore = false;
                    }
                }
            }
        }
    }

    // Spinner Year Item Selection Listener...
    public class SelectionYearOnClickListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Replaying the current type's click rereads the newly picked year from the spinner,
            // resets the list and fetches page one again.
            if (summaryType.trim().equalsIgnoreCase("DAY")){
                btnDaily.performClick();
            } else if (summaryType.trim().equalsIgnoreCase("WEEK")){
                btnWeekly.performClick();
            } else if (summaryType.trim().equalsIgnoreCase("MONTH")){
                btnMonthly.performClick();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    // Getting Dashboard Summary Response...
    private class DashboardSummaryApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * This initialiser runs when getDashboardSummaryDetailsApi constructs the callback, so it
         * holds the generation of the reset that came before the request.
         */
        private final int generation = requestGeneration;

        @Override
        public void apiCallResult(String result) {

            // A reset since the request was sent, from a button, a year pick or an empty first
            // page, makes this reply stale, so it is ignored and the list is left as it is.
            if (generation != requestGeneration) {
                return;
            }

            if (result != null) {
                // An HTML error page shows a toast; loadMore is not set back, so paging stays
                // paused until the next reset.
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    DashboardModel dashboardModelList = responseParser.getDriverDashboardModel(result);
                    ArrayList<DashboardSummaryModel> tempModels = dashboardModelList.getDashboardSummary();

                    // A missing summary array stops paging until the next reset.
                    if (tempModels == null) {
                        loadMore = false;
                    } else {
                        // No-data is shown only for an empty first page; an empty later page adds
                        // nothing, and because size minus start is then 0 the scroll check stops
                        // paging.
                        if (tempModels.size() == 0 && start == 0) {
                            hideViews(true);
                        } else {
                            hideViews(false);
                        }

                        // Rows are appended so earlier pages stay, and the adapter is rebuilt
                        // before loadMore lets the scroll listener ask for the next page.
                        dashboardSummaryListModel.addAll(tempModels);
                        setAdapter();
                        loadMore = true;
                    }
                }

            }
        }
    }
}
