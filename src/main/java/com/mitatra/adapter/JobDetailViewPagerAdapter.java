/*
 * Supplies the two pages of the driver's job screen to a ViewPager, with history at position 0 and
 * upcoming jobs at position 1. getItem creates a new fragment for the requested position and
 * remembers it in a field, and the getters return those references. FragmentPagerAdapter calls
 * getItem only when the fragment manager does not already hold a fragment for that position. The
 * getters can therefore return null until getItem has run, for example after the fragments were
 * restored, unless the setters have filled the fields.
 */
package com.mitatra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mitatra.R;
import com.mitatra.fragment.driver.AdvanceJobListFragment;
import com.mitatra.fragment.driver.JobHistoryListFragment;
import com.mitatra.ui.AbstractFragment;

/**
 * Job Detail View pager adapter
 * This adapter class used to manage pages in job detail
 */
public class JobDetailViewPagerAdapter extends FragmentPagerAdapter {

    private AdvanceJobListFragment advanceJobListFragment;
    private JobHistoryListFragment jobHistoryListFragment;
    private Context context;

    public JobDetailViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 are ever requested, because getCount returns 2. Any other
        // position would return null.
        AbstractFragment fragment = null;
        if (position == 0) {
            jobHistoryListFragment = new JobHistoryListFragment();
            fragment = jobHistoryListFragment;
        } else if (position == 1) {
            advanceJobListFragment = new AdvanceJobListFragment();
            fragment = advanceJobListFragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay in step with the position branches in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Starts empty, so a position outside 0 and 1 gets a blank tab title instead of failing.
        String title = "";

        if (position == 0)
            title = context.getResources().getString(R.string.txt_history);
        else if (position == 1)
            title = context.getResources().getString(R.string.txt_upcoming);
        return title;
    }

    public JobHistoryListFragment getJobHistoryListFragment() {
        return jobHistoryListFragment;
    }

    public void setJobHistoryListFragment(JobHistoryListFragment jobHistoryListFragment) {
        this.jobHistoryListFragment = jobHistoryListFragment;
    }

    public AdvanceJobListFragment getAdvanceJobListFragment() {
        return advanceJobListFragment;
    }

    public void setAdvanceJobListFragment(AdvanceJobListFragment advanceJobListFragment) {
        this.advanceJobListFragment = advanceJobListFragment;
    }
}
