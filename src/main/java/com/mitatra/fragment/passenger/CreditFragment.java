package com.mitatra.fragment.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.model.CreditApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.CreditPaymentActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * This Fragment class is used to call credit api,
 * store the received balance and let the passenger choose an amount to pay.
 */
public class CreditFragment extends AbstractFragment implements AppConstants {
	
	/** The argument key for param1. */
	private static final String ARG_PARAM1 = "param1";
	
	/** The argument key for param2. */
	private static final String ARG_PARAM2 = "param2";
	
	/** The m param1. */
	private String mParam1;
	
	/** The m param2. */
	private String mParam2;
	
	/** The activity. */
	private Activity activity;
	
	/** The view. */
	private View view;
	
	/** The fragment view. */
	private View fragmentView;

	/** The ibtn menu. */
	private ImageButton ibtnMenu;
	
	/** The ibtn right. */
	private ImageButton ibtnRight;

	/** The ibtn clear text field. */
	private ImageButton ibtnClearTextField;

	/** The ibtn refresh. */
	private ImageButton ibtnRefresh;
	
	/** The sliding fragment activity. */
	private SlidingFragmentActivity slidingFragmentActivity;
	
	/** The rbtn amount1. */
	private RadioButton rbtnAmount1;
	
	/** The rbtn amount2. */
	private RadioButton rbtnAmount2;
	
	/** The rbtn amount3. */
	private RadioButton rbtnAmount3;
	
	/** The rbtn amount4. */
	private RadioButton rbtnAmount4;
	
	/** The txt amount1. */
	private TextView txtAmount1;
	
	/** The txt amount2. */
	private TextView txtAmount2;
	
	/** The txt amount3. */
	private TextView txtAmount3;
	
	/** The txt amount4. */
	private TextView txtAmount4;
	
	/** The amount. */
	private int amount;
	
	/** The txt credit amount. */
	private TextView txtCreditAmount;
	
	/** The btn continue. */
	private Button btnContinue;

	/**
	 * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 the param1
     * @param param2 the param2
     * @return the credit fragment
	 */
	public static CreditFragment newInstance(String param1, String param2) {
		// Arguments go through a Bundle so they survive the system recreating the fragment, and
		// onCreate reads them back under the same keys.
		CreditFragment fragment = new CreditFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Instantiates a new credit fragment.
	 */
	public CreditFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent when the no-argument constructor is used directly, which leaves
		// both params null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initView fills the fields that initListener and the amount lines below
		// use, so it must run first.
		view = inflater.inflate(R.layout.fragment_credit, container, false);
		activity = getActivity();
		initView(view);
		initListener();
		// The balance request runs in the background, so the balance label set in initView shows
		// the value already stored in preferences.
		getCreditApi();
		
		// 2000 matches the first radio button, which initView leaves checked, so the label and the
		// selection agree before any click.
		amount = 2000;
		btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
		return view;
	}

	/**
	 * Init view.
	 *
	 * @param view the view
	 */
	private void initView(View view) {
		// This runs before the inherited txtHeader and appPreferenceManager are used below.
		super.initUI(view);
		fragmentView = view;
		txtHeader.setText(activity.getResources().getString(R.string.app_credits));
		
		ibtnMenu = (ImageButton) view.findViewById(R.id.ibtn_left);
		ibtnMenu.setVisibility(View.VISIBLE);
		// While a low credit notice is pending, the left button acts as back, matching the branch
		// in MenuButtonOnClickListener.
		if (appPreferenceManager.getLowCreditStatus()) {
			ibtnMenu.setImageResource(R.drawable.btn_back);
		}
		
		ibtnRight = (ImageButton) view.findViewById(R.id.ibtn_right);
		ibtnRight.setVisibility(View.GONE);
		
		ibtnClearTextField = (ImageButton) view.findViewById(R.id.ibtn_clear_text_field);
		
		ibtnRefresh = (ImageButton) view.findViewById(R.id.ibtn_refresh);
		ibtnRefresh.setVisibility(View.GONE);

		// The host activity must be a SlidingFragmentActivity or this cast throws.
		slidingFragmentActivity = (SlidingFragmentActivity) getActivity();
		
		txtAmount1 = (TextView) view.findViewById(R.id.txt_amount1);
		txtAmount2 = (TextView) view.findViewById(R.id.txt_amount2);
		txtAmount3 = (TextView) view.findViewById(R.id.txt_amount3);
		txtAmount4 = (TextView) view.findViewById(R.id.txt_amount4);
		
		rbtnAmount1 = (RadioButton) view.findViewById(R.id.rbtn_first);
		rbtnAmount2 = (RadioButton) view.findViewById(R.id.rbtn_second);
		rbtnAmount3 = (RadioButton) view.findViewById(R.id.rbtn_third);
		rbtnAmount4 = (RadioButton) view.findViewById(R.id.rbtn_fourth);
		
		txtCreditAmount = (TextView) view.findViewById(R.id.txt_credit_amount);
		txtCreditAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager
				.getAppSettingsData()).getCurrencySymbol().trim()
				+ " "
				+ new AppPreferenceManager(activity).getCreditBalance());
		
		btnContinue  = (Button) view.findViewById(R.id.btn_continue);
		btnContinue.setTypeface(createTypeFace("Roboto-Medium.ttf"));
		
		rbtnAmount1.setTag(1);
		rbtnAmount2.setTag(2);
		rbtnAmount3.setTag(3);
		rbtnAmount4.setTag(4);
		
		rbtnAmount1.setChecked(true);
		rbtnAmount2.setChecked(false);
		rbtnAmount3.setChecked(false);
		rbtnAmount4.setChecked(false);		
	}

	/**
	 * Inits the listener.
	 */
	private void initListener() {
		ibtnMenu.setOnClickListener(new MenuButtonOnClickListener());		
		rbtnAmount1.setOnClickListener(new RadioButton1OnClickListener());
		rbtnAmount2.setOnClickListener(new RadioButton2OnClickListener());
		rbtnAmount3.setOnClickListener(new RadioButton3OnClickListener());
		rbtnAmount4.setOnClickListener(new RadioButton4OnClickListener());
		btnContinue.setOnClickListener(new ContinueOnClickListener());
	}

	/**
	 * Calls the credit balance api without a progress bar.
	 */
	private void getCreditApi() {
				
		GetCreditApiResult getCreditApiResult = new GetCreditApiResult();
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.getCreditBalanceApiTask(activity, getCreditApiResult);
		apiCallAsyncTask.setProgressBarVisible(false);
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * Format figure with the "00" pattern using US symbols.
	 *
	 * @param value the value
	 * @return the formatted value
	 */
	public String formatFigureToTwoPlaces(double value) {

		Locale.getDefault();
		final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');

		// The "00" pattern prints no fraction, pads to two digits and rounds half-even, so 5 gives
		// "05" and 123.4 gives "123". US symbols keep the output the same on every device locale.
		DecimalFormat myFormatter = new DecimalFormat("00", otherSymbols);
		String output = myFormatter.format(value);

		return output;
	}	

	/**
	 * Handles the ok button of an api error dialog; does nothing.
	 */
	private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {		

		@Override
		public void onAlertDialogOkButtonListener() {
			
		}
	}

	/**
	 * This inner class is used to get the response of the credit balance api and handle according to it.
	 * 
	 */
	private class GetCreditApiResult implements ApiCallAsyncTaskDelegate {

		/**
		 * This method is used to get the response of api and store the credit balance.
		 *
		 * @param json the json
		 */
		@Override
		public void apiCallResult(String json) {
			CreditApiModel tempModel;
			// show error dialogs with this listener while parsing
			responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());

			// parse the credit balance model from the json string
			tempModel = responseParser.getCreditBalanceModel(json);

			// The listener is cleared so later parses on the shared parser do not call back into
			// this fragment.
			responseParser.setAlertDialogListener(null);

			// A null model leaves the stored balance unchanged. A null or non-numeric credit value
			// in the model makes parseDouble throw.
			if (tempModel != null) {

				// format value and store locally
				String balance = formatFigureToTwoPlaces(Double
						.parseDouble(tempModel.getTaxijetCredits()));

				AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);

				// The balance is stored as formatted text, and initView reads it back for the
				// balance label the next time the view is built.
				appPreferenceManager.setCreditBalance(balance);
				
				if (activity instanceof PassengerMenuActivity) {
				}
			}
		}
	}

	/**
	 * Sets the default radio button.
	 */
	private void setDefaultRadioButton() {
		// This resets all four amounts to the unselected colour and state. Each listener then
		// checks and highlights only its own, so exactly one stays selected.
		txtAmount1.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
		txtAmount2.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
		txtAmount3.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
		txtAmount4.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
		
		rbtnAmount1.setChecked(false);
		rbtnAmount2.setChecked(false);
		rbtnAmount3.setChecked(false);
		rbtnAmount4.setChecked(false);
	}
	
	/**
	 * Selects the fourth amount.
	 */
	private class RadioButton4OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			setDefaultRadioButton();
			
			rbtnAmount4.setChecked(true);
			txtAmount4.setTextColor(getResources().getColor(R.color.credit_amount_color));
			// ContinueOnClickListener sends amount, so it must change together with the checked
			// button.
			amount = 15000;
			// The amount_pay_msg placeholder must accept an int.
			btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
		}
	}
	
	/**
	 * Selects the third amount.
	 */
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
	
	/**
	 * Selects the second amount.
	 */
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

	/**
	 * Selects the first amount.
	 */
	private class RadioButton1OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			setDefaultRadioButton();
			
			rbtnAmount1.setChecked(true);
			txtAmount1.setTextColor(getResources().getColor(R.color.credit_amount_color));
			amount = 2000;
			btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
		}
	}
	
	/**
	 * Opens the payment screen for the selected amount.
	 */
	private class ContinueOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent bundle = new Intent(activity, CreditPaymentActivity.class);
			// Extras go under these exact keys, "Amount" as an int and "isWallet" as a boolean, so
			// the receiver must use the same keys and types.
			bundle.putExtra("Amount", amount);
			bundle.putExtra("isWallet", true);
			// This is started from the host activity, so the result for request code 9090 arrives
			// in the activity's onActivityResult, not in this fragment's.
			activity.startActivityForResult(bundle, PAYMENT_PROCESS_RESULT);
		}
	}
	
	/**
	 * Goes back to the first menu item after a low credit notice, otherwise toggles the menu.
	 */
	private class MenuButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Both low credit flags are cleared, so the next build of this screen shows the menu
			// icon again.
			if (appPreferenceManager.getLowCreditStatus()) {
				appPreferenceManager.setLowCreditStatus(false);
				appPreferenceManager.setIsLowCreditUpdate(false);
				// Only a PassengerMenuActivity host switches to menu item 0. Other hosts get no
				// navigation from this branch.
				if (activity instanceof PassengerMenuActivity) {
					((PassengerMenuActivity) activity).onMenuSelected(0);
					((PassengerMenuActivity) activity).setMenuItem(0);
				}
			} else {
				slidingFragmentActivity.toggle();
			}
		}
	}	
}
