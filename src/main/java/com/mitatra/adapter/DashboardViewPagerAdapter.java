/*
 * Supplies the three pages of a dashboard pager, in order daily, weekly and monthly, with tab
 * titles from string resources through the stored Context. Each getItem call builds a new fragment
 * for its position and records it in the matching field, so the getters return the latest instance
 * the pager asked for. They return null until that page has been built. The setters replace those
 * references without affecting the pager itself.
 */
package com.mitatra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mitatra.R;
import com.mitatra.fragment.driver.DashboardDailyFragment;
import com.mitatra.fragment.driver.DashboardMonthlyFragment;
import com.mitatra.fragment.driver.DashboardWeeklyFragment;
import com.mitatra.ui.AbstractFragment;

public class DashboardViewPagerAdapter extends FragmentPagerAdapter
{
	private Context context;

	private DashboardDailyFragment dashboardDailyFragment;
	private DashboardWeeklyFragment dashboardWeeklyFragment;
	private DashboardMonthlyFragment dashboardMonthlyFragment;


	public DashboardViewPagerAdapter(final FragmentManager fm, final Context context)
	{
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(final int position)
	{
		// Remains null for positions other than 0, 1 or 2; getCount returning 3 keeps requests
		// within that range.
		AbstractFragment mainDashboardFragment = null;

		if (position == 0) {
			dashboardDailyFragment = new DashboardDailyFragment();
			mainDashboardFragment = dashboardDailyFragment;
		} else if (position == 1) {
			dashboardWeeklyFragment = new DashboardWeeklyFragment();
			mainDashboardFragment = dashboardWeeklyFragment;
		} else if (position == 2) {
			dashboardMonthlyFragment = new DashboardMonthlyFragment();
			mainDashboardFragment = dashboardMonthlyFragment;
		}

		return mainDashboardFragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		if(position == 0) {
			return context.getResources().getString(R.string.daily);
		} else if (position == 1) {
			return context.getResources().getString(R.string.weekly);
		} else if (position == 2) {
			return context.getResources().getString(R.string.monthly);
		}

		// An unknown position gets an empty title rather than null.
		return "";
	}

	/**
	 * Null until getItem has been called for position 0.
	 */
	public DashboardDailyFragment getDashboardDailyFragment() {
		return dashboardDailyFragment;
	}

	public void setDashboardDailyFragment(DashboardDailyFragment dashboardDailyFragment) {
		this.dashboardDailyFragment = dashboardDailyFragment;
	}

	public DashboardWeeklyFragment getDashboardWeeklyFragment() {
		return dashboardWeeklyFragment;
	}

	public void setDashboardWeeklyFragment(DashboardWeeklyFragment dashboardWeeklyFragment) {
		this.dashboardWeeklyFragment = dashboardWeeklyFragment;
	}

	public DashboardMonthlyFragment getDashboardMonthlyFragment() {
		return dashboardMonthlyFragment;
	}

	public void setDashboardMonthlyFragment(DashboardMonthlyFragment dashboardMonthlyFragment) {
		this.dashboardMonthlyFragment = dashboardMonthlyFragment;
	}

	/**
	 * The same Context that getPageTitle uses to read title strings.
	 */
	public Context getContext() {
		return context;
	}
}
