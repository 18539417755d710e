/*
 * Hosts the driver dashboard: a three-page ViewPager for daily, weekly and monthly summaries,
 * linked to a TabLayout, plus a year spinner in the shared header. Showing a page, reselecting its
 * tab and picking a year all end in the matching child fragment's getDashboardSummaryDetailsApi
 * call, which loads that period's summary. The chosen year does not travel as an argument. The
 * year listener writes it to appPreferenceManager, and DashboardWeeklyFragment reads it from there
 * when it fetches. onCreateView must call initView before setListeners, because the page-change
 * listener is created in initView and only registered afterwards.
 */
package com.mitatra.fragment.driver;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.mitatra.R;
import com.mitatra.adapter.DashboardViewPagerAdapter;
import com.mitatra.application.ApplicationController;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.CommonUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class DashboardTabFragment extends AbstractFragment {

    private ViewPager viewPager;
    /**
     * Pager index read when a year is picked; 0, 1 and 2 map to DAY, WEEK and MONTH.
     */
    private int currentItem;
    private ViewPagerAddOnPageChangeListener pageChangeListener;
    private DashboardViewPagerAdapter dashboardViewPagerAdapter;
    private TabLayout tabLayout;
    private NumberFormat formatter;
    /**
     * summaryType holds the period name derived from the current page in
     * SelectionYearOnClickListener.
     */
    private String selectedYear,summaryType;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_tab, container, false);
        formatter = ApplicationController.getNumberFormatter();
        initView(view);
        setListeners();
        setSpinnerYearAdapter();
        return view;
    }

    /**
     * Posts to the pager's message queue so the fetch runs after pending layout work. It calls the
     * listener directly instead of moving the pager, so it only reloads data for pos. The null
     * check covers a call made before the listener exists.
     */
    private void setCurrentPage(final int pos) {
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (pageChangeListener != null)
                    pageChangeListener.onPageSelected(pos);
            }
        });
    }

    public void setListeners() {
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.addOnTabSelectedListener(new TabSelectedListener());
    }

    public void initView(View view) {
        super.initUI(view);

        txtHeader.setVisibility(View.VISIBLE);
        spnYear.setVisibility(View.VISIBLE);
        txtHeader.setText(getResources().getString(R.string.menu_dashboard));
        ibtnRight.setVisibility(View.GONE);

        viewPager = (ViewPager) view.findViewById(R.id.vp_dashboard);
        tabLayout = (TabLayout) view.findViewById(R.id.tl_dashboard);
        // The tabs are linked here before the pager has an adapter, and linked again below once it
        // has one.
        tabLayout.setupWithViewPager(viewPager);
        spnYear.setOnItemSelectedListener(new SelectionYearOnClickListener());
        setupViewPager(viewPager);

        pageChangeListener = new ViewPagerAddOnPageChangeListener();
        // Runs again now that the pager has an adapter, so the tabs are built from its pages.
        tabLayout.setupWithViewPager(viewPager);
        dashboardViewPagerAdapter.notifyDataSetChanged();
        // A ViewPager does not report onPageSelected for its first page, so the daily summary is
        // requested explicitly.
        setCurrentPage(0);
    }

    private void setupViewPager(ViewPager viewPager) {
        dashboardViewPagerAdapter = new DashboardViewPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(dashboardViewPagerAdapter);
    }

    private class ViewPagerAddOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions 0, 1 and 2 follow the adapter's daily, weekly and monthly order; any other
            // position loads nothing.
            switch (position) {
                case 0:
                    dashboardViewPagerAdapter.getDashboardDailyFragment().getDashboardSummaryDetailsApi();
                    break;
                case 1:
                    dashboardViewPagerAdapter.getDashboardWeeklyFragment().getDashboardSummaryDetailsApi();
                    break;
                case 2:
                    dashboardViewPagerAdapter.getDashboardMonthlyFragment().getDashboardSummaryDetailsApi();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void setSpinnerYearAdapter() {
        ArrayList<String> strYearList = new ArrayList<>();
        // Falls back to 2018 when the settings report no positive deploy year.
        int startDate=2018;
        int deployYear = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getDeployYear();
        if(deployYear>0){
            startDate=deployYear;
        }
        Calendar now = Calendar.getInstance();
        int calendarYear = now.get(Calendar.YEAR);
        // Stores the current year as a default before the spinner's listener replaces it with the
        // text of the selected item.
        appPreferenceManager.setSelectedYear(String.valueOf(calendarYear));
        // Builds one entry per year, including both ends. For example, deploy year 2020 in
        // calendar year 2022 gives 2020, 2021 and 2022, each passed through the shared
        // NumberFormat.
        for (int i = startDate; i <=calendarYear ; i++) {
            String currentYear=Integer.toString(i);
            long s = Long.parseLong(currentYear);
            String formatted = formatter.format(s);
            strYearList.add(formatted);
        }
        // Newest year first, so setSelection(0) selects the current calendar year.
        Collections.reverse(strYearList);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, strYearList);
        spnYear.setAdapter(spinnerArrayAdapter);
        spnYear.setSelection(0);
    }

    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting the visible tab fires no page change, so the same position mapping is
            // repeated here to refresh that page's data.
            switch (tab.getPosition()) {
                case 0:
                    dashboardViewPagerAdapter.getDashboardDailyFragment().getDashboardSummaryDetailsApi();
                    break;
                case 1:
                    dashboardViewPagerAdapter.getDashboardWeeklyFragment().getDashboardSummaryDetailsApi();
                    break;
                case 2:
                    dashboardViewPagerAdapter.getDashboardMonthlyFragment().getDashboardSummaryDetailsApi();
                    break;
                default:
                    break;

            }
        }
    }

    public class SelectionYearOnClickListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Each branch below stores the spinner's text as the selected year, refreshes the
            // adapter and re-runs the fetch for the page the user is on, rather than returning to
            // page 0.
            currentItem = viewPager.getCurrentItem();
            if (currentItem == 0) {
                summaryType = "DAY";
            } else if (currentItem == 1) {
                summaryType = "WEEK";
            } else {
                summaryType = "MONTH";
            }
            if (summaryType.trim().equalsIgnoreCase("DAY")) {
                appPreferenceManager.setSelectedYear(String.valueOf(spnYear.getSelectedItem().toString()));
                selectedYear=appPreferenceManager.getSelectedYear();
                dashboardViewPagerAdapter.notifyDataSetChanged();
                setCurrentPage(0);
            } else if (summaryType.trim().equalsIgnoreCase("WEEK")) {
                appPreferenceManager.setSelectedYear(String.valueOf(spnYear.getSelectedItem().toString()));
                selectedYear=appPreferenceManager.getSelectedYear();
                dashboardViewPagerAdapter.notifyDataSetChanged();
                setCurrentPage(1);
            } else if (summaryType.trim().equalsIgnoreCase("MONTH")) {
                appPreferenceManager.setSelectedYear(String.valueOf(spnYear.getSelectedItem().toString()));
                selectedYear=appPreferenceManager.getSelectedYear();
                dashboardViewPagerAdapter.notifyDataSetChanged();
                setCurrentPage(2);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
