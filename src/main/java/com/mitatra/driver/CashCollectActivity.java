/*
 * Shows the driver the fare breakdown of a finished trip and the cash to collect, then sends them
 * on to the invoice screen. onCreate parses the end-trip model from the intent JSON, binds the
 * views, reads the trip extras, and fills each amount label with the settings currency symbol plus
 * a two-decimal figure. The shared endTripModel and amountToCollect are read by the click
 * listener, the dialog delegate and the API result handler. The cash-collected button passes the
 * stored trip extras to the invoice screen and marks the tour as ended, and back navigation is
 * blocked.
 */
package com.mitatra.driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.model.EndTripModel;
import com.mitatra.model.EndTripPaymentModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.UiUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CashCollectActivity extends AbstractFragmentActivity
{

	private TextView txtCurrencyAmount, txtTotalInvoice, txtPromocodeDiscount, txtWalletAdjustment;
	private EditText etActualAmount;
	private Button btnCashCollected;
	private Activity activity;
	private TextView txtMinusSymbol, txtRemainingDiscount, txtCardPaymentFailed, txtTotalTax, txtTotalTaxValue;
	/**
	 * Cash figure taken from the end-trip model in onCreate. The dialog delegate and
	 * callCashCollectApi reuse it when they fill a model with the collected amount.
	 */
	private double amountToCollect;
	private DecimalFormat decimalFormat;
	/**
	 * Trip extras read in getValueFromBundle and forwarded in the invoice bundle. tripStatus
	 * becomes an empty string when its extra is missing.
	 */
	private String tripDateTime, tourId, userTourId, tripStatus;
	private DialogCommunicationDelegate dialogCommunicationDelegate;
	private CommonMessageDialog commonMessageDialog;
	private EndTripModel endTripModel;
	/**
	 * Start and destination coordinates. Each one defaults to 0.0 when its extra is absent.
	 */
	private double sLat;
	private double sLng;
	private double dLat;
	private double dLng;
	private String passengerFirstName, passengerLastName;
	private int walletNegative, invoiceTotal, promoCodeDiscount, remainingPromoDiscount;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_cash_collect);

		String jsonModel = getIntent().getStringExtra("END_TRIP_JSON");

		getIntent().getStringExtra("END_TRIP_RESPONSE");
		// The model must be parsed before initUI runs, because initUI reads its payment status
		// code to decide whether the card-failure notice shows.
		endTripModel = new Gson().fromJson(jsonModel, EndTripModel.class);

		// Set before initUI, which passes activity to the typeface loader.
		activity = this;

		initUI();
		setListeners();
		getValueFromBundle();

		dialogCommunicationDelegate = new DialogCommunicationDelegate();

		// Fixing US symbols with a '.' separator keeps the output independent of the device
		// locale. The "0.00" pattern always gives two decimals, so 12.5 becomes "12.50" and 3
		// becomes "3.00".
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
		decimalFormatSymbols.setDecimalSeparator('.');
		decimalFormat = new DecimalFormat("0.00", decimalFormatSymbols);
		decimalFormat.setMaximumFractionDigits(2);

		amountToCollect = endTripModel.getAmountToCollect();
		double invoiceTotal = endTripModel.getInvoiceTotal();
		double promoCodeDiscount = endTripModel.getPromoCodeDiscount();
		double usedCredits = endTripModel.getUsedCredits();
		double remainingPromoCodeDiscount = endTripModel.getRemainingPromoDiscount();

		double walletAmount = endTripModel.getUsedCredits();
		double taxAmount = endTripModel.getTotalTaxAmount();

		txtCurrencyAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + (CommonUtils.formatter(decimalFormat.format(amountToCollect))));

		etActualAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + (CommonUtils.formatter("" + decimalFormat.format(amountToCollect))));

		txtTotalInvoice.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + (CommonUtils.formatter(decimalFormat.format(invoiceTotal))));

		txtPromocodeDiscount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + (CommonUtils.formatter(decimalFormat.format(promoCodeDiscount))));
		txtRemainingDiscount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + (CommonUtils.formatter(decimalFormat.format(remainingPromoCodeDiscount))));

		txtWalletAdjustment.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + (CommonUtils.formatter(decimalFormat.format(walletAmount))));

		// The tax label and value appear only for a positive tax amount; otherwise they keep the
		// visibility set in the layout.
		if (taxAmount > 0)
		{
			txtTotalTax.setVisibility(View.VISIBLE);
			txtTotalTaxValue.setVisibility(View.VISIBLE);
			txtTotalTaxValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + (CommonUtils.formatter(decimalFormat.format(taxAmount))));
		}

		// The sign shows the wallet's effect. A positive used credit such as 5 shows as a "-"
		// deduction of 5.00. A negative one such as -5 is flipped to show "+" with 5.00. Zero
		// hides the sign, and the label keeps showing 0.00.
		if (walletAmount > 0)
		{
			txtMinusSymbol.setText("-");
		}
		else
		{
			txtMinusSymbol.setText("+");
			if (walletAmount != 0)
			{
				double walletAmtNegative = -1 * walletAmount;
				txtWalletAdjustment.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + (CommonUtils.formatter(decimalFormat.format(walletAmtNegative))));
			}
			else
			{
				txtMinusSymbol.setVisibility(View.INVISIBLE);
			}
		}

		endTripModel.setCashToBeCollected(amountToCollect);

		// Puts the cursor after the prefilled currency and amount, so typing continues at the end.
		etActualAmount.setSelection(etActualAmount.getText().length());

		setStatusBar();
	}

	private void getValueFromBundle()
	{
		tourId = getIntent().getStringExtra("tourId");
		userTourId = getIntent().getStringExtra("userTourId");
		tripDateTime = getIntent().getStringExtra("tripDateTime");
		tripStatus = getIntent().getStringExtra("trip_status");
		if (tripStatus == null)
		{
			tripStatus = "";
		}
		passengerFirstName = getIntent().getStringExtra("PASSENGER_FIRST_NAME");
		passengerLastName = getIntent().getStringExtra("PASSENGER_LAST_NAME");
		sLat = getIntent().getDoubleExtra("S_LAT", 0.0);
		sLng = getIntent().getDoubleExtra("S_LNG", 0.0);
		dLat = getIntent().getDoubleExtra("D_LAT", 0.0);
		dLng = getIntent().getDoubleExtra("D_LNG", 0.0);
	}

	private void setListeners()
	{
		btnCashCollected.setOnClickListener(new CashCollectedOnClickListener());
	}

	/**
	 * Navigates first and then records the tour id as "ended" through TourDetailModel. No amount
	 * check runs on this path.
	 */
	private class CashCollectedOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			gotoTourInvoiceActivity(endTripModel);
			TourDetailModel.updateTourStatus(tourId, "ended");
		}
	}

	/**
	 * Handles dialog actions by closing the common message dialog if it is showing. For the
	 * "cash_collect" code with non-blank amount text, it zeroes the amount still to collect,
	 * clears the status code and message, marks cash as received and calls callCashCollectApi. Any
	 * exception raised in this handler is caught and dropped.
	 */
	public class DialogCommunicationDelegate implements CommunicationInterface
	{
		@Override
		public void setCommunication(String actionCode)
		{
			try
			{
				if (commonMessageDialog != null && commonMessageDialog.isShowing())
				{
					commonMessageDialog.dismiss();
				}
				if (actionCode.equalsIgnoreCase("cash_collect"))
				{
					// Whitespace-only text fails the trimmed-length test, so nothing is changed in
					// that case.
					if (etActualAmount.getText().toString() != null && etActualAmount.getText().toString().trim().length() > 0)
					{
						endTripModel.setAmountToCollect(0d);
						endTripModel.setPaymentStatusCode(null);
						endTripModel.setMessage(null);
						endTripModel.setCashToBeCollected(amountToCollect);
						endTripModel.setCashReceived(true);

						callCashCollectApi();
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void initUI()
	{
		super.initUI();
		txtNotificationCount.setVisibility(View.GONE);
		txtCurrencyAmount = (TextView) findViewById(R.id.txt_currency_amount);
		txtTotalInvoice = (TextView) findViewById(R.id.txt_invoice_total_value);
		txtPromocodeDiscount = (TextView) findViewById(R.id.txt_promocode_discount_value);
		txtWalletAdjustment = (TextView) findViewById(R.id.txt_wallet_deduction_value);
		txtRemainingDiscount = (TextView) findViewById(R.id.txt_remaining_promocode_discount_value);
		btnCashCollected = (Button) findViewById(R.id.btn_cash_collected);
		etActualAmount = (EditText) findViewById(R.id.et_actual_amount);
		txtMinusSymbol = (TextView) findViewById(R.id.txt_minus_synbol_view);
		txtCardPaymentFailed = (TextView) findViewById(R.id.txt_card_payment_failed);
		txtTotalTax = (TextView) findViewById(R.id.txt_total_tax);
		txtTotalTaxValue = (TextView) findViewById(R.id.txt_total_tax_value);

		Typeface typeface = UiUtils.getInstance().createTypeFace(activity, "Roboto-Medium.ttf");
		txtCurrencyAmount.setTypeface(typeface);
		ibtnLeft.setVisibility(View.GONE);
		txtHeader.setText(R.string.collect_cash);

		// Status code 400 shows the card-payment-failed notice; 201 and every other code hide it.
		if (endTripModel.getPaymentStatusCode() == 400)
		{
			txtCardPaymentFailed.setVisibility(View.VISIBLE);
		}
		else if (endTripModel.getPaymentStatusCode() == 201)
		{
			txtCardPaymentFailed.setVisibility(View.GONE);
		}
		else
		{
			txtCardPaymentFailed.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a fresh model carrying only the cash fields, with both collected and to-be-collected
	 * set to amountToCollect. Tour id, distance and waiting time are copied from endTripModel.
	 */
	private void callCashCollectApi()
	{
		EndTripModel endTripModelTemp = new EndTripModel();
		endTripModelTemp.setCashCollected(amountToCollect);
		endTripModelTemp.setCashReceived(true);
		endTripModelTemp.setCashToBeCollected(amountToCollect);
		endTripModelTemp.setTourId(endTripModel.getTourId());
		endTripModelTemp.setDistance(endTripModel.getDistance());
		endTripModelTemp.setWaitingTime(endTripModel.getWaitingTime());

	}

	/**
	 * The bundle forwards the trip and passenger extras this screen received, with CARD false to
	 * mark a cash payment. The endTripModel parameter itself is not put in the bundle.
	 */
	private void gotoTourInvoiceActivity(EndTripModel endTripModel)
	{
		Bundle bundle = new Bundle();
		bundle.putString("tripDateTime", tripDateTime);
		bundle.putString("tourId", tourId);
		bundle.putString("userTourId", userTourId);
		bundle.putString("PASSENGER_FIRST_NAME", passengerFirstName);
		bundle.putString("PASSENGER_LAST_NAME", passengerLastName);
		bundle.putDouble("S_LAT", sLat);
		bundle.putDouble("S_LNG", sLng);
		bundle.putDouble("D_LAT", dLat);
		bundle.putDouble("D_LNG", dLng);
		bundle.putBoolean("CARD", false);
		switchToActivity(CashCollectActivity.this, JobHistoryInvoiceActivity.class, bundle);
	}

	/**
	 * Not calling super keeps the screen open, and the toast tells the driver to finish the cash
	 * step instead.
	 */
	@Override
	public void onBackPressed()
	{
		Toast.makeText(this, R.string.please_collect_cash_or_not_received_and_end_trip, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Result handler for the end-trip call. It keeps its own model reference and passes it to
	 * gotoTourInvoiceActivity on success.
	 */
	private class EndTripApiCallResult implements ApiCallAsyncTaskDelegate
	{
		private EndTripModel endTripModel;

		public EndTripApiCallResult(EndTripModel endTripModel)
		{
			this.endTripModel = endTripModel;
		}

		@Override
		public void apiCallResult(String result)
		{
			// A response containing an HTML document header is treated as a server error page and
			// only shows a generic error toast.
			if (result.contains("<!DOCTYPE html><html><head>"))
			{
				Toast.makeText(CashCollectActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
			}
			else
			{
				MessageModel messageModel = responseParser.getSuccessModel(result);

				if (messageModel != null)
				{
					// Once the success check passes, the raw result is parsed a second time as a
					// payment model. Only payment status 200 shows the server message, opens the
					// invoice and marks the tour ended; other codes do nothing.
					EndTripPaymentModel endTripPaymentModel = new Gson().fromJson(result, EndTripPaymentModel.class);
					if (endTripPaymentModel.getPaymentStatusCode() == 200)
					{
						Toast.makeText(CashCollectActivity.this, endTripPaymentModel.getMessage(), Toast.LENGTH_SHORT).show();
						gotoTourInvoiceActivity(endTripModel);
						TourDetailModel.updateTourStatus(tourId, "ended");
					}
				}
			}

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

}
