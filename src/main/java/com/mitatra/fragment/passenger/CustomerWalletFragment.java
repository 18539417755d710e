/*
 * Shows a wallet screen whose tab bar is bound to a view pager, with the pages supplied by
 * CustomerWalletViewPagerAdapter. initView sets up the header, then wires the listeners, then
 * installs the adapter. Page index 1 is the wallet history page. Both selecting that page and
 * reselecting its tab ask the adapter's history fragment to reset and reload. After the adapter is
 * set, page 0 is reported as selected through a posted runnable, so the first page goes through
 * the same listener as later swipes.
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
import com.mitatra.adapter.CustomerWalletViewPagerAdapter;
import com.mitatra.ui.AbstractFragment;

public class CustomerWalletFragment extends AbstractFragment {

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private Toolbar toolbar;
	private CustomerWalletViewPagerAdapter customerWalletViewPagerAdapter;
	/**
	 * Created once and shared by the pager registration and setCurrentPage, so the manual
	 * first-page call takes the same switch as real page changes.
	 */
	private CustomerWalletFragment.ViewPagerAddOnPageChangeListener pageChangeListener = new CustomerWalletFragment.ViewPagerAddOnPageChangeListener();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_customer_wallet, container, false);
		initView(v);
		return v;
	}

	/**
	 * Listeners are added before setupViewPager so the page listener is registered when
	 * setCurrentPage posts its call.
	 */
	public void initView(final View view){
		super.initUI(view);
		txtHeader.setVisibility(View.VISIBLE);
		txtHeader.setText(getResources().getString(R.string.wallet));
		ibtnRight.setVisibility(View.GONE);
		viewPager=(ViewPager)view.findViewById(R.id.vp_wallet_details);
		tabLayout=(TabLayout)view.findViewById(R.id.tl_wallet_details);
		tabLayout.setupWithViewPager(viewPager);
		setListeners();
		setupViewPager();
	}
	public void setListeners() {
		viewPager.addOnPageChangeListener(pageChangeListener);
		tabLayout.addOnTabSelectedListener(new TabSelectedListener());

	}

	private void setupViewPager(){
		customerWalletViewPagerAdapter=new CustomerWalletViewPagerAdapter(getChildFragmentManager(), getActivity());
		viewPager.setAdapter(customerWalletViewPagerAdapter);
		viewPager.setCurrentItem(0);
		setCurrentPage(0);
		customerWalletViewPagerAdapter.notifyDataSetChanged();

	}

	/**
	 * The call is posted because setCurrentItem(0) on the page the pager is already on does not
	 * fire onPageSelected. The listener runs after the current message, once the adapter is in
	 * place.
	 */
	private void setCurrentPage(final int index) {
		viewPager.post(new Runnable() {

			@Override
			public void run() {
				if (pageChangeListener != null)
					pageChangeListener.onPageSelected(index);
			}
		});
	}
	private class ViewPagerAddOnPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Only position 1 reacts. The adapter may not have created the history fragment yet, hence
         * the null check. A found fragment is reloaded from its first page with a progress bar.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                // wallet history page
                case 1:
                    if (customerWalletViewPagerAdapter.getDriverWalletHistoryListFragment() != null) {
						customerWalletViewPagerAdapter.getDriverWalletHistoryListFragment().resetListAndCallHistoryApi(true);
                    }
                    break;
            }

        }
    }
	private class TabSelectedListener implements TabLayout.OnTabSelectedListener {


		@Override
        public void onTabSelected(TabLayout.Tab tab) {
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {

		}

		/**
		 * Reselecting the history tab triggers the same reload as selecting its page, so tapping
		 * the current tab refreshes the list. A first selection is already handled by the pager's
		 * page listener.
		 */
		@Override
		public void onTabReselected(TabLayout.Tab tab) {
			switch (tab.getPosition()) {
				// wallet history page
				case 1:
					if (customerWalletViewPagerAdapter.getDriverWalletHistoryListFragment() != null) {
						customerWalletViewPagerAdapter.getDriverWalletHistoryListFragment().resetListAndCallHistoryApi(true);
					}
					break;
			}

		}
	}

}
