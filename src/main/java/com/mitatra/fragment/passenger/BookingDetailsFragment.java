/*
 * Hosts two booking lists as tabs of a ViewPager, the history list at index 0 and the
 * advance-booking list at index 1, and makes each tab reload its list when it is shown. Selecting
 * a page or reselecting a tab calls resetListAndCallHistoryApi on the matching fragment got from
 * BookingDetailViewPagerAdapter, and skips it while the adapter returns null. Listeners are
 * attached before the adapter is set. The first page is chosen from the static flag
 * ApplicationController.IS_RIDE_LATER_BOOKING.
 */
package com.mitatra.fragment.passenger;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatra.R;
import com.mitatra.adapter.BookingDetailViewPagerAdapter;
import com.mitatra.application.ApplicationController;
import com.mitatra.ui.AbstractFragment;

public class BookingDetailsFragment extends AbstractFragment {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAddOnPageChangeListener pageChangeListener;
    private BookingDetailViewPagerAdapter bookingDetailViewPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_booking_details, container, false);

        initView(v);
        return v;
    }

    public void initView(View view) {
        super.initUI(view);

        pageChangeListener = new ViewPagerAddOnPageChangeListener();

        txtHeader.setVisibility(View.VISIBLE);
        txtHeader.setText(getResources().getString(R.string.header_my_bookings));

        viewPager = (ViewPager) view.findViewById(R.id.vp_booking_details);
        tabLayout = (TabLayout) view.findViewById(R.id.tl_booking_details);
        tabLayout.setupWithViewPager(viewPager);

        // Listeners are added before setupViewPager so that the page change made there reaches
        // pageChangeListener.
        setListeners();

        setupViewPager();
    }

    /**
     * helper function to set the view pager
     */
    private void setupViewPager() {
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        bookingDetailViewPagerAdapter = new BookingDetailViewPagerAdapter(getChildFragmentManager(),getActivity());
        viewPager.setAdapter(bookingDetailViewPagerAdapter);

        // The flag opens the advance-booking tab once and is then cleared. When this screen is
        // built again, it opens on the history tab unless the flag has been set again.
        if(ApplicationController.IS_RIDE_LATER_BOOKING) {
            viewPager.setCurrentItem(1);
            setCurrentPage(1);
            ApplicationController.IS_RIDE_LATER_BOOKING = false;
        } else {
            viewPager.setCurrentItem(0);
            setCurrentPage(0);
        }
        bookingDetailViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * helper function to set listeners for the view pager and the tab layout
     */
    public void setListeners(){
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.addOnTabSelectedListener(new TabSelectedListener());
    }

    /**
     * onPageSelected is called directly because setCurrentItem(0) on a pager already at 0 reports
     * no page change, so the first page would otherwise never load. The 100 ms delay gives the
     * pager time to add its page fragments; one that is still missing is skipped by the null
     * checks.
     */
    private void setCurrentPage(final int index) {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(index);
                }
            }
        }, 100);
    }

    /**
     * A page change resets and reloads the list of the tab that became current.
     */
    private class ViewPagerAddOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // No implementation
        }

        @Override
        public void onPageSelected(int position) {
            // Index 0 is the history list and index 1 the advance-booking list; any other index
            // does nothing.
            switch (position){
                case 0:
                    if (bookingDetailViewPagerAdapter.getBookingHistoryListFragment() != null)
                        bookingDetailViewPagerAdapter.getBookingHistoryListFragment().resetListAndCallHistoryApi();
                    break;
                case 1:
                    if (bookingDetailViewPagerAdapter.getAdvanceBookingListFragment() != null)
                        bookingDetailViewPagerAdapter.getAdvanceBookingListFragment().resetListAndCallHistoryApi();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // No implementation
        }
    }

    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // No implementation
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // No implementation
        }

        /**
         * Tapping the tab that is already selected reloads its list, just as a page change does.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            switch (tab.getPosition()) {
                case 0:
                    if (bookingDetailViewPagerAdapter.getBookingHistoryListFragment() != null)
                        bookingDetailViewPagerAdapter.getBookingHistoryListFragment().resetListAndCallHistoryApi();
                    break;
                case 1:
                    if (bookingDetailViewPagerAdapter.getAdvanceBookingListFragment() != null)
                        bookingDetailViewPagerAdapter.getAdvanceBookingListFragment().resetListAndCallHistoryApi();
                    break;
            }
        }
    }

    /**
     * Forwards only to the advance-booking list; the history tab is left as it is.
     */
    public void showNoDataMessage(){

        if(bookingDetailViewPagerAdapter.getAdvanceBookingListFragment() != null)
            bookingDetailViewPagerAdapter.getAdvanceBookingListFragment().showNoDataMessage();
    }
}
