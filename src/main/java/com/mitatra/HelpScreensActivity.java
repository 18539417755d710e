/*
 * Pages through the help images for one topic. getHelpType maps the HELP_TYPE extra to a title and
 * to a window of global page numbers, set by startPage and numPages. The pager adapter reads this
 * window, so pager position p shows ScreenSlidePageFragment for page startPage + p. The adapter
 * also listens for page changes and enables or disables the previous and next buttons at the ends
 * of the window. Those buttons move the pager by one page.
 */
package com.mitatra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitatra.ui.AbstractFragmentActivity;

public class HelpScreensActivity extends AbstractFragmentActivity {

	/**
	 * The pager widget, which handles animation and allows swiping horizontally
	 * to access previous and next help pages.
	 */
	private ViewPager mPager;
	private ImageButton ibtnGoNext;
	private ImageButton ibtnGoPrevious;
	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private ScreenSlidePagerAdapter mPagerAdapter;
	private TextView txtHelpType;
	private int helpType;
	/**
	 * Number of pages in the window; it stays 0 for an unknown help type, which gives the pager no
	 * pages.
	 */
	private int numPages;
	private int startPage;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// getHelpType must run before initUI, because setting the adapter asks getCount for
		// numPages. It also runs after setContentView, because it looks up txtHelpType.
		getHelpType();
		initUI();
		setStatusBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reads the help type and sets the page range and title for it.
	 */
	private void getHelpType() {
		// For example, type 2 gives startPage 5 and numPages 7, so positions 0 to 6 show pages 5
		// to 11. Types 7 to 10 use windows starting at page 40. Any other value, including the
		// default 0 when the extra is missing, falls to default, keeps both fields at 0 and sets
		// no title.
		this.helpType = getIntent().getIntExtra("HELP_TYPE", 0);
		this.txtHelpType = (TextView) findViewById(R.id.txt_help_type);
		switch (this.helpType) {
		case 1:
			this.startPage = 0;
			this.numPages = 5;
			this.txtHelpType.setText("Getting Started");
			break;

		case 2:
			this.startPage = 5;
			this.numPages = 7;
			this.txtHelpType.setText("Car Booking and Fare Calculation");
			break;
		case 3:
			this.startPage = 14;
			this.numPages = 4;
			this.txtHelpType.setText("Current Booking");
			break;
		case 4:
			this.startPage = 18;
			this.numPages = 5;
			this.txtHelpType.setText("Booking History, Invoice and Rating");
			break;
		case 5:
			this.startPage = 23;
			this.numPages = 3;
			this.txtHelpType.setText("Trip Cancellation");
			break;
		case 6:
			this.startPage = 26;
			this.numPages = 3;
			this.txtHelpType.setText("Notifications and Settings");
			break;
		case 7:
			this.startPage = 40;
			this.numPages = 5;
			this.txtHelpType.setText("Getting Started");
			break;

		case 8:
			this.startPage = 45;
			this.numPages = 10;
			this.txtHelpType.setText("Current Booking");
			break;
		case 9:
			this.startPage = 55;
			this.numPages = 5;
			this.txtHelpType.setText("History, Cancellation and Invoice");
			break;
		case 10:
			this.startPage = 60;
			this.numPages = 3;
			this.txtHelpType.setText("Notifications and Settings");
			break;

		default:
			break;
		}

	}

	@Override
	public void initUI() {
		super.initUI();
		setHeaderTypeface();
		this.txtHeader.setText("Help");
		// Instantiate a ViewPager and a PagerAdapter.
		this.mPager = (ViewPager) findViewById(R.id.pager);
		this.mPager.setPageMargin(10);
		this.ibtnGoPrevious = (ImageButton) findViewById(R.id.ibtn_help_image_left);
		// The pager opens at position 0, so previous starts disabled; onPageSelected updates it
		// after that.
		this.ibtnGoPrevious.setEnabled(false);
		this.ibtnGoNext = (ImageButton) findViewById(R.id.ibtn_help_image_right);
		this.mPagerAdapter = new ScreenSlidePagerAdapter(
				getSupportFragmentManager());
		mPager.setAdapter(this.mPagerAdapter);
		// Because the adapter is also the page-change listener, the button states follow swipes as
		// well as button taps.
		this.mPager.setOnPageChangeListener(this.mPagerAdapter);
		this.ibtnRight.setVisibility(View.INVISIBLE);
		setListeners();

	}

	private void setListeners() {
		this.ibtnGoNext.setOnClickListener(new NextImageOnClickListener());
		this.ibtnGoPrevious
				.setOnClickListener(new PreviousImageOnClickListener());
	}

	/**
	 * A pager adapter that represents numPages ScreenSlidePageFragment objects,
	 * in sequence, beginning at startPage.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
			implements ViewPager.OnPageChangeListener {

		public ScreenSlidePagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			return ScreenSlidePageFragment.create(startPage + position);
		}

		@Override
		public int getCount() {
			return numPages;
		}

		@Override
		public void onPageScrollStateChanged(final int state) {

		}

		@Override
		public void onPageScrolled(final int arg0, final float arg1,
				final int arg2) {

		}

		@Override
		public void onPageSelected(final int position) {
			// With numPages 5, selecting position 4 disables next and selecting position 0
			// disables previous; every position in between enables both.
			if (position + 1 == numPages) {
				ibtnGoNext.setEnabled(false);
			} else {
				ibtnGoNext.setEnabled(true);
			}
			if (position + 1 == 1) {
				ibtnGoPrevious.setEnabled(false);
			} else {
				ibtnGoPrevious.setEnabled(true);
			}

		}
	}

	private class PreviousImageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			// Moves one page back; the page change then runs onPageSelected, which refreshes both
			// button states.
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			mPagerAdapter.notifyDataSetChanged();

		}
	}

	private class NextImageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			// Moves one page forward, and the button states update through onPageSelected in the
			// same way.
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			mPagerAdapter.notifyDataSetChanged();
		}
	}
}
