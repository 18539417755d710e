/*
 * Supplies the two pages of a customer wallet pager: page 0 is the top-up fragment and page 1 the
 * history list, with tab titles read from string resources through the stored Context. Each
 * getItem call builds a new fragment and records it in the matching field, so the getters return
 * the most recently built instance, or null before the pager has requested that page.
 * FragmentPagerAdapter calls getItem only when it holds no fragment for a page, so a fragment it
 * restores itself is not recorded in these fields.
 */
package com.mitatra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mitatra.R;
import com.mitatra.fragment.passenger.CustomerWalletHistoryListFragment;
import com.mitatra.fragment.passenger.CustomerWalletTopUpFragment;
import com.mitatra.ui.AbstractFragment;

public class CustomerWalletViewPagerAdapter extends FragmentPagerAdapter
{
	private Context context;
	private CustomerWalletHistoryListFragment driverWalletHistoryListFragment;
	private CustomerWalletTopUpFragment driverWalletTopUpFragment;


	public CustomerWalletViewPagerAdapter(final FragmentManager fm, final Context context)
	{
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(final int position)
	{
		// Stays null for any position other than 0 or 1; getCount returning 2 keeps the pager from
		// asking for one.
		AbstractFragment customerWalletHistoryListFragmentAbstractFragment = null;

		if (position == 0) {
			driverWalletTopUpFragment = new CustomerWalletTopUpFragment();
			customerWalletHistoryListFragmentAbstractFragment = driverWalletTopUpFragment;
		} else if (position == 1) {
			driverWalletHistoryListFragment = new CustomerWalletHistoryListFragment();
			customerWalletHistoryListFragmentAbstractFragment = driverWalletHistoryListFragment;
		} 

		return customerWalletHistoryListFragmentAbstractFragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		if(position == 0) {
			return context.getResources().getString(R.string.customer_wallet_topup);
		} else if (position == 1) {
			return context.getResources().getString(R.string.customer_wallet_history);
		}

		// An out-of-range position gets an empty title instead of null.
		return "";
	}

	/**
	 * Null until getItem has been called for position 1.
	 */
	public CustomerWalletHistoryListFragment getDriverWalletHistoryListFragment() {
		return driverWalletHistoryListFragment;
	}

	public void setDriverWalletHistoryListFragment(CustomerWalletHistoryListFragment driverWalletHistoryListFragment) {
		this.driverWalletHistoryListFragment = driverWalletHistoryListFragment;
	}

	public CustomerWalletTopUpFragment getDriverWalletTopUpFragment() {
		return driverWalletTopUpFragment;
	}

	public void setDriverWalletTopUpFragment(CustomerWalletTopUpFragment driverWalletTopUpFragment) {
		this.driverWalletTopUpFragment = driverWalletTopUpFragment;
	}
}
