/*
 * Shows the help topic list and opens the chosen topic in HelpScreensActivity. The is_driver
 * intent extra, read in initUI, decides which of two sets of entries stays visible: six rider
 * entries or four driver entries. Every entry shares one click handler. It reads a topic number
 * from the tapped view's tag and passes it as HELP_TYPE.
 */
package com.mitatra;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AppConstants;

public class HelpActivity extends AbstractFragmentActivity implements
		AppConstants {
	private Activity activity;
	private TextView txtGettingStarted;
	private TextView txtCurrentBooking;
	private TextView txtHistoyInvoice;
	private TextView txtCancellation;
	private TextView txtNotificationSetting;
	private TextView txtFareCalculation;
	// only for driver
	private TextView txtDriverGettingStarted;
	private TextView txtDriverCurrentBooking;
	private TextView txtDriverHistoyInvoice;
	private TextView txtDriverNotificationSetting;
	/**
	 * Taken from the is_driver extra; it is false when the extra is absent, which shows the rider
	 * entries.
	 */
	private boolean isDriver;
	/**
	 * One bundle is reused for every click; putInt overwrites HELP_TYPE, so each launch carries
	 * only the latest topic.
	 */
	private Bundle bundle = new Bundle();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_list);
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

	@Override
	public void initUI() {
		super.initUI();
		this.activity = HelpActivity.this;
		this.ibtnRight.setVisibility(View.INVISIBLE);
		setHeaderTypeface();
		this.txtHeader.setText("Help");
		this.isDriver = this.getIntent().getBooleanExtra("is_driver",
				false);
		this.txtCancellation = (TextView) findViewById(R.id.txt_help_cancellation);
		this.txtGettingStarted = (TextView) findViewById(R.id.txt_help_getting_started);
		this.txtFareCalculation = (TextView) findViewById(R.id.txt_help_fare_calculation);
		this.txtCurrentBooking = (TextView) findViewById(R.id.txt_help_current_booking);
		this.txtHistoyInvoice = (TextView) findViewById(R.id.txt_help_history_invoice);
		this.txtNotificationSetting = (TextView) findViewById(R.id.txt_help_notification_settings);
		// Driver TextView
		this.txtDriverGettingStarted = (TextView) findViewById(R.id.txt_help_driver_getting_started);
		this.txtDriverCurrentBooking = (TextView) findViewById(R.id.txt_help_driver_current_booking);
		this.txtDriverHistoyInvoice = (TextView) findViewById(R.id.txt_help_driver_history_invoice);
		this.txtDriverNotificationSetting = (TextView) findViewById(R.id.txt_help_driver_notification_settings);
		// setUI must run after all ten views are looked up, because it hides views from one of the
		// two sets.
		setUI();
		setListeners();
	}

	/**
	 * Sets the UI.
	 */
	private void setUI() {
		// GONE, not INVISIBLE, is used so the hidden set takes no space in the list.
		if (this.isDriver) {
			txtCancellation.setVisibility(View.GONE);
			txtGettingStarted.setVisibility(View.GONE);
			txtFareCalculation.setVisibility(View.GONE);
			txtCurrentBooking.setVisibility(View.GONE);
			txtHistoyInvoice.setVisibility(View.GONE);
			txtNotificationSetting.setVisibility(View.GONE);
		} else {
			txtDriverGettingStarted.setVisibility(View.GONE);
			txtDriverCurrentBooking.setVisibility(View.GONE);
			txtDriverHistoyInvoice.setVisibility(View.GONE);
			txtDriverNotificationSetting.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the listeners.
	 */
	private void setListeners() {
		// Listeners are attached to the hidden entries too, but a GONE view cannot be tapped.
		this.txtGettingStarted
				.setOnClickListener(new GettingStatedOnClickListener());
		this.txtFareCalculation
				.setOnClickListener(new GettingStatedOnClickListener());
		this.txtCurrentBooking
				.setOnClickListener(new GettingStatedOnClickListener());
		this.txtHistoyInvoice
				.setOnClickListener(new GettingStatedOnClickListener());
		this.txtCancellation
				.setOnClickListener(new GettingStatedOnClickListener());
		this.txtNotificationSetting
				.setOnClickListener(new GettingStatedOnClickListener());

		// for driver
		this.txtDriverGettingStarted
				.setOnClickListener(new GettingStatedOnClickListener());
		this.txtDriverCurrentBooking
				.setOnClickListener(new GettingStatedOnClickListener());
		this.txtDriverHistoyInvoice
				.setOnClickListener(new GettingStatedOnClickListener());
		this.txtDriverNotificationSetting
				.setOnClickListener(new GettingStatedOnClickListener());
	}

	private class GettingStatedOnClickListener implements View.OnClickListener {

		/**
		 * Each tag must be a String holding an integer, or the cast or Integer.valueOf throws.
		 * HelpScreensActivity maps the values 1 to 10 to page ranges and gives any other value no
		 * pages.
		 */
		@Override
		public void onClick(final View view) {
			// the view's tag holds the help type number
			bundle.putInt("HELP_TYPE", Integer.valueOf((String) view.getTag()));
			goToActivity(activity, HelpScreensActivity.class, bundle);
		}
	}

}
