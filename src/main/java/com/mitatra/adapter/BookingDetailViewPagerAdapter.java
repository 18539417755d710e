/*
 * Supplies a two-page pager: page 0 holds a booking history list and page 1 an advance booking
 * list, with titles taken from string resources. getItem builds a new fragment and keeps it in a
 * field, so callers can reach the page fragments through the getters. A getter returns null until
 * its page has been created, and the setters replace those references.
 */
package com.mitatra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mitatra.R;
import com.mitatra.fragment.passenger.AdvanceBookingListFragment;
import com.mitatra.fragment.passenger.BookingHistoryListFragment;
import com.mitatra.ui.AbstractFragment;

public class BookingDetailViewPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	private BookingHistoryListFragment bookingHistoryListFragment;
	private AdvanceBookingListFragment advanceBookingListFragment;
	
	public BookingDetailViewPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions other than 0 and 1 return null; getCount keeps the pager to these two.
		AbstractFragment fragment = null;
		if (position == 0) {
			bookingHistoryListFragment = new BookingHistoryListFragment();
			fragment = bookingHistoryListFragment;
		}else if (position == 1) {
			advanceBookingListFragment = new AdvanceBookingListFragment();
			fragment = advanceBookingListFragment;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return context.getResources()
					.getString(R.string.txt_history);
		} else if (position == 1) {
			return context.getResources()
					.getString(R.string.txt_upcoming);
		}		
		// Any other position gets an empty title.
		return "";

	}
	
	public BookingHistoryListFragment getBookingHistoryListFragment() {
		return bookingHistoryListFragment;
	}

	public void setBookingHistoryListFragment(
			BookingHistoryListFragment bookingHistoryListFragment) {
		this.bookingHistoryListFragment = bookingHistoryListFragment;
	}
	
	public AdvanceBookingListFragment getAdvanceBookingListFragment() {
		return advanceBookingListFragment;
	}

	public void setAdvanceBookingListFragment(
			AdvanceBookingListFragment advanceBookingListFragment) {
		this.advanceBookingListFragment = advanceBookingListFragment;
	}

}
