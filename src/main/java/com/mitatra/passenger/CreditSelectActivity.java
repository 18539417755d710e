/*
 * Lets the user pick one of four fixed top-up amounts and hands the chosen amount to a payment
 * screen. On creation it builds the views, wires the click listeners, starts a background request
 * for the credit balance, and preselects the first option at 2000. Each radio listener first
 * resets all four options through setDefaultRadioButton. It then checks its own button, highlights
 * its label and stores its amount in the shared amount field, which both the continue button's
 * label and the outgoing intent read. When the payment screen returns RESULT_OK for
 * LOW_CREDIT_UPDATE, this screen reports RESULT_OK to its own caller and calls onBackPressed.
 */
package com.mitatra.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitatra.model.CreditApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CreditSelectActivity extends AbstractFragmentActivity 
{
	/**
	 * Holds this same instance so the inner listener and delegate classes can use it as a Context.
	 */
	private Activity						activity;
	private View							view;
	private TextView 						txtAmount1, txtAmount2, txtAmount3, txtAmount4, txtCreditAmount;
	private RadioButton 					rbtnAmount1, rbtnAmount2, rbtnAmount3, rbtnAmount4;
	private Button 							btnContinue;
	private ImageButton						ibtnClearTextField;
	/**
	 * Currently selected top-up in whole units: 2000, 5000, 10000 or 15000, set by the radio
	 * listeners and sent as the "Amount" extra.
	 */
	private int								amount;
	private View fragmentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_credit);
		activity = this;
		initView();
		initListener();
		getCreditApi();
		// The default is set after the balance request has only been started, and the label is
		// built with the same amount_pay_msg format each listener uses.
		amount = 2000;
		btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
	}

	private void initView() 
	{
		super.initUI();
		txtHeader.setText(activity.getResources().getString(R.string.app_credits));
		this.ibtnRight = (ImageButton) findViewById(R.id.ibtn_right);
		this.ibtnRight.setVisibility(View.GONE);
		
		txtAmount1 = (TextView) findViewById(R.id.txt_amount1);
		txtAmount2 = (TextView) findViewById(R.id.txt_amount2);
		txtAmount3 = (TextView) findViewById(R.id.txt_amount3);
		txtAmount4 = (TextView) findViewById(R.id.txt_amount4);
		rbtnAmount1 = (RadioButton) findViewById(R.id.rbtn_first);
		rbtnAmount2 = (RadioButton) findViewById(R.id.rbtn_second);
		rbtnAmount3 = (RadioButton) findViewById(R.id.rbtn_third);
		rbtnAmount4 = (RadioButton) findViewById(R.id.rbtn_fourth);
		txtCreditAmount = (TextView) findViewById(R.id.txt_credit_amount);
		// Shows the balance already stored in preferences, after the trimmed currency symbol and a
		// space; getCreditApi's handler later stores a new value but does not touch this label.
		txtCreditAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + new AppPreferenceManager(activity).getCreditBalance());
		
		btnContinue = (Button) findViewById(R.id.btn_continue);
		btnContinue.setTypeface(createTypeFace("Roboto-Medium.ttf"));
		
		rbtnAmount1.setTag(1);
		rbtnAmount2.setTag(2);
		rbtnAmount3.setTag(3);
		rbtnAmount3.setTag(4);
		
		// The first option starts checked to match the initial amount of 2000 set in onCreate.
		rbtnAmount1.setChecked(true);
		rbtnAmount2.setChecked(false);
		rbtnAmount3.setChecked(false);
		rbtnAmount4.setChecked(false);
	}

	private void initListener() {
		// Each button gets its own listener, and keeping one option selected is done in code:
		// every listener clears all four through setDefaultRadioButton before checking its own.
		rbtnAmount1.setOnClickListener(new RadioButton1OnClickListener());
		rbtnAmount2.setOnClickListener(new RadioButton2OnClickListener());
		rbtnAmount3.setOnClickListener(new RadioButton3OnClickListener());
		rbtnAmount4.setOnClickListener(new RadioButton4OnClickListener());
		btnContinue.setOnClickListener(new ContinueOnClickListener());
	}

	private class RadioButton1OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing first ensures that exactly one button ends up checked and one label
			// highlighted.
			setDefaultRadioButton();
			rbtnAmount1.setChecked(true);
			txtAmount1.setTextColor(getResources().getColor(R.color.credit_amount_color));
			amount = 2000;
			btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
		}
	}

	private class RadioButton2OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setDefaultRadioButton();
			rbtnAmount2.setChecked(true);
			txtAmount2.setTextColor(getResources().getColor(R.color.credit_amount_color));
			amount = 5000;
			btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
		}
	}
	
	private class RadioButton3OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setDefaultRadioButton();
			rbtnAmount3.setChecked(true);
			txtAmount3.setTextColor(getResources().getColor(R.color.credit_amount_color));
			amount = 10000;
			btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
		}
	}
	
	private class RadioButton4OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setDefaultRadioButton();
			rbtnAmount4.setChecked(true);
			txtAmount4.setTextColor(getResources().getColor(R.color.credit_amount_color));
			amount = 15000;
			btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
		}
	}
	
	private class ContinueOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The payment screen receives the amount as an int extra "Amount" plus "isWallet"
			// true; the request code lets onActivityResult recognise the result.
			Intent intent = new Intent(activity, CreditPaymentActivity.class);
			intent.putExtra("Amount", amount);
			intent.putExtra("isWallet", true);
			startActivityForResult(intent, AppConstants.LOW_CREDIT_UPDATE);
		}
	}
	
	/**
	 * function to call Get Credit Api
	 */
	private void getCreditApi()
	{ 
		GetCreditApiResult getCreditApiResult = new GetCreditApiResult();
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, getCreditApiResult);
		// The balance refresh runs without showing a progress bar.
		apiCallAsyncTask.setProgressBarVisible(false);
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}
	
	/**
	 * class to parse credit response
	 */
	private class GetCreditApiResult implements ApiCallAsyncTaskDelegate
	{
		@Override
		public void apiCallResult(String jsonResponse) 
		{ 
			// The error-dialog listener is attached only for this one parse and removed right
			// after, so later parses on the shared parser do not inherit it.
			responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
			CreditApiModel tempModel = responseParser.getCreditBalanceModel(jsonResponse);
			responseParser.setAlertDialogListener(null);
			if(null != tempModel)
			{ 
				// Double.parseDouble throws if the credit value is null or not numeric; otherwise
				// it is rounded to a whole number, e.g. "7.5" becomes "08", and then stored.
				String balance = formatFigureToTwoPlaces(Double.parseDouble(tempModel.getTaxijetCredits()));
				AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
				appPreferenceManager.setCreditBalance(balance);
				if(activity instanceof PassengerMenuActivity)
				{ 
				}
			}
		}
	}
	
	/**
	 * class to listen to alert dialogs ok button
	 */
	private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener
	{
		@Override
		public void onAlertDialogOkButtonListener() 
		{ 
		}
	}
	
	/**
	 * Formats a figure as a whole number with at least two digits
	 * @param figure double
	 * @return formatted string
	 */
	public String formatFigureToTwoPlaces(double figure) 
	{
		Locale.getDefault();
		// Fixed US symbols keep the output independent of the device locale. Pattern "00" gives at
		// least two integer digits and no fraction, using DecimalFormat's default half-even
		// rounding: 12.345 gives "12", 3 gives "03", 2.5 gives "02".
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat myFormatter = new DecimalFormat("00", otherSymbols);
		return myFormatter.format(figure);
	}
	
	private void setDefaultRadioButton()
	{
		// Puts every label back to the unselected colour and unchecks every button; callers then
		// mark a single option.
		txtAmount1.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
		txtAmount2.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
		txtAmount3.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
		txtAmount4.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
		rbtnAmount1.setChecked(false);
		rbtnAmount2.setChecked(false);
		rbtnAmount3.setChecked(false);
		rbtnAmount4.setChecked(false);
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result is handled; a cancelled payment leaves this screen open with
		// its current selection.
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) 
			{
				case AppConstants.LOW_CREDIT_UPDATE:
					// Passing RESULT_OK back lets the screen that opened this one react to the
					// completed top-up.
					setResult(RESULT_OK);
					onBackPressed();
				
				default:
					break;
			}
		}
	}
}
