/*
 * Shows two pages of driver jobs in a ViewPager whose pages come from JobDetailViewPagerAdapter.
 * Page 0 is the job history list and page 1 is the advance job list. The screen opens on page 1
 * once when the static ApplicationController.IS_RIDE_LATER_DRIVER flag is set, and clears the flag
 * so later opens start on page 0. Selecting a page, or reselecting its tab, makes that page's
 * fragment clear its list and reload from the start through resetListAndCallHistoryApi(true).
 */
package com.mitatra.fragment.driver;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatra.R;
import com.mitatra.adapter.JobDetailViewPagerAdapter;
import com.mitatra.application.ApplicationController;
import com.mitatra.ui.AbstractFragment;

public class JobDetailsFragment extends AbstractFragment {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private JobDetailViewPagerAdapter jobDetailViewPagerAdapter;
    /**
     * The same instance is registered on the pager and also called directly by setCurrentPage, so
     * both routes run the same per-page reload.
     */
    private ViewPagerAddOnPageChangeListener pageChangeListener = new ViewPagerAddOnPageChangeListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_job_details, container, false);
        initView(v);

        return v;
    }

    public void initView(View view) {
        super.initUI(view);

        txtHeader.setVisibility(View.VISIBLE);
        txtHeader.setText(getResources().getString(R.string.header_my_jobs));
        ibtnRight.setVisibility(View.GONE);

        viewPager = (ViewPager) view.findViewById(R.id.vp_job_details);
        tabLayout = (TabLayout) view.findViewById(R.id.tl_job_details);
        // The tabs are linked to the pager here, before setupViewPager gives the pager its
        // adapter.
        tabLayout.setupWithViewPager(viewPager);

        setListeners();
        setupViewPager();
    }

    public void setListeners() {
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.addOnTabSelectedListener(new TabSelectedListener());
    }

    private void setupViewPager() {
        jobDetailViewPagerAdapter = new JobDetailViewPagerAdapter(
                getChildFragmentManager(), getActivity());
        viewPager.setAdapter(jobDetailViewPagerAdapter);

        // A one-shot flag: it is reset to false right after use, so only the first open after it
        // is set lands on page 1.
        if (ApplicationController.IS_RIDE_LATER_DRIVER) {
            viewPager.setCurrentItem(1);
            // setCurrentItem may not report a selection for a freshly set adapter. setCurrentPage
            // therefore also runs the page listener for the chosen index.
            setCurrentPage(1);
            ApplicationController.IS_RIDE_LATER_DRIVER = false;
        } else {
            viewPager.setCurrentItem(0);
            setCurrentPage(0);
        }

        jobDetailViewPagerAdapter.notifyDataSetChanged();
    }

    private void setCurrentPage(final int index) {
        // Posted to the pager so the listener runs after the pager's pending work, when the
        // adapter may have created the page fragments. The listener still null-checks each page in
        // case it has not.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (pageChangeListener != null)
                    pageChangeListener.onPageSelected(index);
            }
        });
    }

    /**
     * Passes the count to the advance job list page. It does nothing while the adapter has no such
     * fragment.
     */
    public void showNoDataMessage(int count) {
        if (jobDetailViewPagerAdapter.getAdvanceJobListFragment() != null)
            jobDetailViewPagerAdapter.getAdvanceJobListFragment().showNoDataMessage(count);
    }

    /**
     * Only reselection does work here. Picking a different tab changes the pager page, which
     * already reloads through onPageSelected.
     */
    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Tapping the tab of the page already shown reloads that page from offset 0, with the
            // same page mapping as onPageSelected.
            switch (tab.getPosition()) {
                case 0:
                    if (jobDetailViewPagerAdapter.getJobHistoryListFragment() != null)
                        jobDetailViewPagerAdapter.getJobHistoryListFragment().resetListAndCallHistoryApi(true);
                    break;

                case 1:
                    if (jobDetailViewPagerAdapter.getAdvanceJobListFragment() != null)
                        jobDetailViewPagerAdapter.getAdvanceJobListFragment().resetListAndCallHistoryApi(true);
                    break;

                default:
                    break;
            }
        }
    }

    private class ViewPagerAddOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions follow the adapter order: 0 reloads job history and 1 reloads advance
            // jobs. Any other position is ignored.
            switch (position) {
                case 0:
                    if (jobDetailViewPagerAdapter.getJobHistoryListFragment() != null)
                        jobDetailViewPagerAdapter.getJobHistoryListFragment().resetListAndCallHistoryApi(true);

                    break;

                case 1:
                    if (jobDetailViewPagerAdapter.getAdvanceJobListFragment() != null)
                        jobDetailViewPagerAdapter.getAdvanceJobListFragment().resetListAndCallHistoryApi(true);

                    break;

                default:
                    break;
            }
        }
    }
}
