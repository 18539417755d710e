/*
 * Shows a passenger's scheduled (ride-later) bookings in a list and lets the passenger cancel the
 * ones still open. getView binds each TourDetailModel to a recycled row through a ViewHolder,
 * choosing status text, car-type artwork and button visibility from the booking's fields. A Cancel
 * click stores its row in selectedPosition and opens a yes/no dialog; confirming reaches
 * TwoButtonDialog, which calls cancelTripDelegate to run the cancel API task.
 * CancelTripApiCallResult then removes that booking from the list on a SUCCESS reply and refreshes
 * the view. The list is held by reference, so those removals change the caller's list as well.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.dialogs.RentalPackageInfoDialog;
import com.mitatra.model.MessageModel;
import com.mitatra.model.RentalFareDetailsModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.UserModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AdvanceBookingListAdapter extends BaseAdapter implements AppConstants {

	/**
	 * Same list object the caller passed in; cancellation removes entries from it directly.
	 */
	private List<TourDetailModel> bookingHistoryList;
	private LayoutInflater inflater;
	private Typeface typeFaceMyriad,typeFaceGeosansLight,typefaceSemiBold;
	private ResponseParser responseParser;
	private AppPreferenceManager appPreferenceManager;
	private String localeCode;
	/**
	 * Reassigned on every getView call, so it only describes the row currently being bound.
	 */
	private ViewHolder holder;
	/**
	 * Written by CancelTripOnClickListener before the dialog opens and read by TwoButtonDialog on
	 * confirmation; it is one shared value, so it always holds the last row whose Cancel was
	 * clicked.
	 */
	int selectedPosition;
	private Activity activity;
	private UserModel userModel;
	private NumberFormat formatter;
	private PassengerMenuActivity passengerMenuActivity;

	/**
	 * The activity must be both a PassengerMenuActivity and a SlidingFragmentActivity, since it is
	 * cast to each below; any other Activity throws ClassCastException here.
	 */
	public AdvanceBookingListAdapter(Activity activity,
			List<TourDetailModel> bookingHistoryList) {
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.bookingHistoryList = bookingHistoryList;
		this.passengerMenuActivity = (PassengerMenuActivity) activity;
		responseParser = new ResponseParser(activity);
		Gson gson = new Gson();
		// The stored user data is a JSON string that Gson parses into a UserModel.
		userModel = gson.fromJson(new AppPreferenceManager(activity)
				.getUserData(), UserModel.class);
		formatter = ApplicationController.getNumberFormatter();
		typeFaceMyriad = ((SlidingFragmentActivity) activity).createTypeFace("Roboto-Regular.ttf");

	}

	@Override
	public int getCount() {
		return bookingHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookingHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		holder = new ViewHolder();
		if (convertView == null) {

			// Inflated with a null parent, so the row is not attached here; the ListView attaches
			// the returned view.
			convertView = inflater.inflate(R.layout.item_advance_booking, null);
			// Runs before the per-view fonts set below, so those later setTypeface calls override
			// the Regular font on the buttons, charges, car type and booking-type labels.
			setAllTypeface(convertView);
			holder.txtTripId = (TextView) convertView
					.findViewById(R.id.txt_trip_id);
			holder.txtDateAndTime = (TextView) convertView
					.findViewById(R.id.txt_time);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtPickUp = (TextView) convertView
					.findViewById(R.id.txt_source);
			holder.txtDestination = (TextView) convertView
					.findViewById(R.id.txt_destination);
			holder.txtCharges = (TextView) convertView
					.findViewById(R.id.txt_amount);
			holder.txtEstimatedCharges = (TextView) convertView
					.findViewById(R.id.txt_estimated_charges);
			holder.txtStatus = (TextView) convertView
					.findViewById(R.id.txt_status);
			holder.btnReject = (Button) convertView
					.findViewById(R.id.btn_reject);
			holder.btnCancel = (Button) convertView
					.findViewById(R.id.btn_cancel);
			holder.btnAccept = (Button) convertView
					.findViewById(R.id.btn_accept);
			holder.rltLayoutBookingHistoryButtons = (LinearLayout) convertView
					.findViewById(R.id.rlt_layout_booking_history_buttons);

			holder.txtCarType = (TextView) convertView
					.findViewById(R.id.txt_car_type);
			holder.ivCarType = (ImageView) convertView
					.findViewById(R.id.iv_car_type);
			holder.txtRentalBooking = (TextView) convertView
					.findViewById(R.id.txt_rental_booking);
			holder.imgDestination = (ImageView) convertView
					.findViewById(R.id.img_destination);
			holder.txtOutstationBooking = (TextView) convertView
					.findViewById(R.id.txt_outstation_booking);

			typeFaceGeosansLight = Typeface.createFromAsset(activity
					.getApplicationContext().getAssets(),
					"Roboto-Regular.ttf");
			typefaceSemiBold = Typeface.createFromAsset(activity
					.getApplicationContext().getAssets(),
					"Roboto-Medium.ttf");

			// Created only when a row is first inflated, yet read on every bind for the currency
			// symbol.
			appPreferenceManager = new AppPreferenceManager(activity);
			holder.btnAccept.setTypeface(typefaceSemiBold);
			holder.btnReject.setTypeface(typefaceSemiBold);
			holder.txtCharges.setTypeface(typefaceSemiBold);
			holder.txtCarType.setTypeface(typeFaceGeosansLight);
			holder.txtRentalBooking.setTypeface(typefaceSemiBold);
			holder.txtOutstationBooking.setTypeface(typefaceSemiBold);
			// Stored on the row so a recycled view skips the findViewById lookups and reuses its
			// holder.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Raw server status; the status branches further down overwrite it with a localized label
		// for known values.
		holder.txtStatus.setText(bookingHistoryList.get(position).getStatus());

		// US symbols force a dot as decimal separator whatever the device locale, and "0.00" keeps
		// exactly two decimals: charges "12.5" become the currency symbol followed by "12.50".
		// Charges that are not numeric make parseDouble throw NumberFormatException.
		final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(
				Locale.US);
		DecimalFormat decimalFormat = new DecimalFormat("0.00", otherSymbols);

		holder.txtCharges.setText(CommonUtils
				.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
				.getCurrencySymbol().trim()
				+ decimalFormat.format(Double.parseDouble((bookingHistoryList
						.get(position).getCharges()))));

		// The pattern has a newline after the comma, so the date shows on one line and the 12-hour
		// time with AM/PM on the next.
		String dateTime = DateUtils.getInstance().getDateFromLong(
				bookingHistoryList.get(position).getRideLaterPickupTime(),
				"MM/dd/yyyy,\nhh:mm aa");

		String destinationAddress = bookingHistoryList.get(position)
				.getDestinationAddress();
		boolean isRentalBooking = bookingHistoryList.get(position).isRental();
		boolean isOutstationBooking = bookingHistoryList.get(position).isOutstation();

		holder.txtDateAndTime.setText("" + dateTime);
		// With no destination the fare is unknown, so both charge labels become INVISIBLE, keeping
		// their space so the row layout does not shift.
		if (TextUtils.isEmpty(bookingHistoryList.get(position)
				.getDestinationAddress())) {
			holder.txtEstimatedCharges.setVisibility(View.INVISIBLE);
			holder.txtCharges.setVisibility(View.INVISIBLE);
			holder.txtDestination.setText("Not Defined");
		} else {
			holder.txtEstimatedCharges.setVisibility(View.VISIBLE);
			holder.txtCharges.setVisibility(View.VISIBLE);
			holder.txtDestination.setText(bookingHistoryList.get(position)
					.getDestinationAddress());
		}

		holder.txtPickUp.setText(bookingHistoryList.get(position)
				.getSourceAddress());

		// Second check on the same address: an empty destination also removes the destination text
		// and its icon entirely with GONE.
		if (!TextUtils.isEmpty(destinationAddress)) {
			holder.txtDestination.setText(destinationAddress);
			holder.txtDestination.setVisibility(View.VISIBLE);
			holder.imgDestination.setVisibility(View.VISIBLE);
		} else {
			holder.txtDestination.setVisibility(View.GONE);
			holder.imgDestination.setVisibility(View.GONE);
		}

		// The five fare fields are copied into a fresh RentalFareDetailsModel, and a new listener
		// is attached on each bind so a recycled row opens the package of the booking it now
		// shows.
		if (isRentalBooking) {
			RentalFareDetailsModel rentalFareDetailModel = new RentalFareDetailsModel();
			rentalFareDetailModel.setRentalHours(bookingHistoryList.get(
					position).getRentalHours());
			rentalFareDetailModel.setRentalKilometer(bookingHistoryList.get(
					position).getRentalKilometer());
			rentalFareDetailModel.setRentalCharges(bookingHistoryList.get(
					position).getRentalCharges());
			rentalFareDetailModel.setRentalAdditionalKilometerCharges(bookingHistoryList
					.get(position).getRentalAdditionalKilometerCharges());
			rentalFareDetailModel.setRentalAdditionalMinuteCharges(bookingHistoryList
					.get(position).getRentalAdditionalMinuteCharges());
			holder.txtRentalBooking.setVisibility(View.VISIBLE);
			holder.txtRentalBooking
					.setOnClickListener(new RentalPackageInfoOnClickListener(
							rentalFareDetailModel));

		} else {
			holder.txtRentalBooking.setVisibility(View.GONE);
		}
		
		if(isOutstationBooking){
			holder.txtOutstationBooking.setVisibility(View.VISIBLE);
			holder.txtOutstationBooking.setText(activity.getResources().getString(R.string.outstation_booking));
		} else {
			holder.txtOutstationBooking.setVisibility(View.GONE);
		}

		// Treats the literal text "null", in any case, like a missing name and shows dashes
		// instead.
		if (TextUtils.isEmpty(bookingHistoryList.get(position).getFirstName())
				|| bookingHistoryList.get(position).getFirstName()
						.equalsIgnoreCase("null")) {
			holder.txtName.setText("---");
		} else
			holder.txtName.setText(bookingHistoryList.get(position)
					.getFirstName()
					+ " "
					+ bookingHistoryList.get(position).getLastName());

		holder.txtTripId.setText(activity.getString(R.string.trip_id) + " "
				+ bookingHistoryList.get(position).getUserTourId());

		// Car type ids "1" to "5", compared after trimming, each select a matching image and
		// label; an empty or other id leaves both untouched on the view.
		if (!TextUtils.isEmpty(bookingHistoryList.get(position).getCarTypeId())) {
			if (bookingHistoryList.get(position).getCarTypeId().trim()
					.equals("1")) {
				holder.ivCarType
						.setImageResource(R.drawable.img_booking_vehicle_type_1);
				holder.txtCarType.setText(activity.getResources().getString(
						R.string.cartype_1));
			} else if (bookingHistoryList.get(position).getCarTypeId().trim()
					.equals("2")) {
				holder.ivCarType
						.setImageResource(R.drawable.img_booking_vehicle_type_2);
				holder.txtCarType.setText(activity.getResources().getString(
						R.string.cartype_2));
			}else if(bookingHistoryList.get(position).getCarTypeId().trim().equals("3")){
				holder.ivCarType.setImageResource(R.drawable
						.img_booking_vehicle_type_3);
				holder.txtCarType.setText(activity.getResources().getString(R.string.cartype_3));
			}else if(bookingHistoryList.get(position).getCarTypeId().trim().equals("4")){
				holder.ivCarType.setImageResource(R.drawable
						.img_booking_vehicle_type_4);
				holder.txtCarType.setText(activity.getResources().getString(R.string.cartype_4));
			}
			else if(bookingHistoryList.get(position).getCarTypeId().trim().equals("5")){
				holder.ivCarType.setImageResource(R.drawable
						.img_booking_vehicle_type_5);
				holder.txtCarType.setText(activity.getResources().getString(R.string.cartype_5));
			}
		}

		// Statuses compare case-insensitively. rl-new, rl-assigned, rl-accepted and rl-reassigned
		// keep Cancel visible; passenger-cancelled and expired hide all three buttons; Accept and
		// Reject are hidden in every listed case, and any other status leaves button visibility as
		// it was.
		if (bookingHistoryList.get(position).getStatus()
				.equalsIgnoreCase("rl-new")) {
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.txtName.setText(R.string.not_assigned_yet);
			holder.txtStatus.setText(R.string.pending);
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			// The listener captures this bind's position, which becomes selectedPosition when
			// clicked.
			holder.btnCancel.setOnClickListener(new CancelTripOnClickListener(
					position));
		} else if (bookingHistoryList.get(position).getStatus()
				.equalsIgnoreCase("rl-assigned")) {
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.txtStatus.setText(R.string.assigned_to_driver);
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setOnClickListener(new CancelTripOnClickListener(
					position));
		} else if (bookingHistoryList.get(position).getStatus()
				.equalsIgnoreCase("cancelled by passenger")) {
			holder.txtName.setText(R.string.not_assigned);
			holder.txtStatus.setText(R.string.you_cancel_booking);
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);

		} else if (bookingHistoryList.get(position).getStatus()
				.equalsIgnoreCase("rl-accepted")) {
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.txtStatus.setText(R.string.accepted_by_driver);
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setOnClickListener(new CancelTripOnClickListener(
					position));
		} else if (bookingHistoryList.get(position).getStatus()
				.equalsIgnoreCase("expired")) {
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.txtName.setText("----");
		} else if (bookingHistoryList.get(position).getStatus()
				.equalsIgnoreCase("rl-reassigned")) {
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.txtName.setText(R.string.not_assigned);
			holder.txtStatus.setText(R.string.reassigned_to_driver);
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setOnClickListener(new CancelTripOnClickListener(
					position));
		}
		return convertView;
	}

	/**
	 * Walks the view tree recursively: a ViewGroup with children recurses into each child, while a
	 * leaf TextView (buttons included, being TextView subclasses) gets the Regular font; empty
	 * groups and other leaves are left alone.
	 */
	private void setAllTypeface(View view) {
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setAllTypeface(((ViewGroup) view).getChildAt(i));
			}
		} else {
			if (view instanceof TextView) {
				((TextView) view).setTypeface(typeFaceMyriad);

			}
		}
	}

	// Show Dialog With two Buttons
	private void showTwoButtonDialog(String message, String action,
			boolean cancelable) {
		// The buttons read No and Yes; the action string is handed back to TwoButtonDialog when
		// the dialog reports a choice.
		CommonMessageDialog commonMessageDialog = new CommonMessageDialog(
				activity, activity.getResources().getString(R.string.no),
				activity.getResources().getString(R.string.yes), message,
				action, new TwoButtonDialog());
		commonMessageDialog.show();
		// Applied after show(), so it controls whether back or an outside touch can dismiss the
		// dialog while it is open.
		commonMessageDialog.setCancelable(cancelable);
	}

	/**
	 * Caches row views so a recycled row is rebound without searching its layout again.
	 */
	class ViewHolder {
		TextView txtTripId;
		TextView txtDateAndTime;
		TextView txtName;
		TextView txtPickUp;
		TextView txtDestination;
		TextView txtCharges;
		TextView txtStatus;
		Button btnReject;
		Button btnCancel;
		Button btnAccept;
		TextView txtEstimatedCharges;
		LinearLayout rltLayoutBookingHistoryButtons;

		TextView txtCarType;
		ImageView ivCarType;
		TextView txtRentalBooking;
		ImageView imgDestination;
		TextView txtOutstationBooking;
	}

	// Communication between adapter and dialog
	public class DialogDelegate implements CommunicationInterface {

		/**
		 * Ignores every status it receives.
		 */
		@Override
		public void setCommunication(String status) {

		}
	}

	public class TwoButtonDialog implements CommunicationInterface {

		@Override
		public void setCommunication(String action) {
			// Only the "call_cancel_trip" action triggers a cancel; any other action string does
			// nothing.
			if (action.equalsIgnoreCase("call_cancel_trip")) {
				// Uses selectedPosition rather than a captured position, so it cancels whichever
				// row was last clicked.
				cancelTripDelegate(selectedPosition);
				notifyDataSetChanged();
			}
		}
	}

	private class CancelTripOnClickListener implements View.OnClickListener {

		private int position;

		public CancelTripOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			selectedPosition = position;
			showTwoButtonDialog(activity.getString(R.string.trip_cancel_msg),
					"call_cancel_trip", true);
		}

	}

	/**
	 * Looks up the booking's tour id and starts the cancel request; the reply goes to a
	 * CancelTripApiCallResult built for this same position. A position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void cancelTripDelegate(int position) {
		ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest
				.getCancelRideLaterTripPassengerApiTask(
						bookingHistoryList.get(position).getTourId(), activity,
						new CancelTripApiCallResult(position));
		cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
	}

	private class CancelTripApiCallResult implements
			ApiCallAsyncTaskDelegate {
		int position;
		TourDetailModel booking;

		public CancelTripApiCallResult(int position) {
			this.position = position;
			// The booking object is captured now, so the later removal finds it by object rather
			// than by index, even if rows shift while the request runs.
			this.booking = bookingHistoryList.get(position);
		}

		@Override
		public void apiCallResult(String result) {
			// Lets the parser show its own error dialog for a failed or error response.
			responseParser.setToShowErrorDialog(true);
			MessageModel successModel = responseParser.getSuccessModel(result);
			// A null model or missing type ends here silently, leaving the list unchanged.
			if (null != successModel && successModel.getType() != null) {
				if (successModel.getType().equalsIgnoreCase("SUCCESS")) {
					// Status is set before removal, so any other reference to this object sees the
					// cancelled state.
					booking.setStatus(
							"cancelled by passenger");
					// List.remove(Object) drops the first matching entry, after which
					// notifyDataSetChanged redraws the rows.
					bookingHistoryList.remove(booking);
					notifyDataSetChanged();
					// Only the first of the returned messages is shown.
					showToast(successModel.getMessages()[0]);
					if(passengerMenuActivity != null){
						// Skipped when the activity reference is null; otherwise the host activity
						// is told an advance trip changed.
						passengerMenuActivity.showAdvanceTripMessage();
					}
				}
			}
		}
	}

	/**
	 * Relies on the toast's default view being a LinearLayout whose first child is the TextView,
	 * so the Regular font can be applied before showing.
	 */
	public void showToast(String message) {
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		LinearLayout toastLayout = (LinearLayout) toast.getView();
		TextView toastTV = (TextView) toastLayout.getChildAt(0);
		toastTV.setTypeface(typeFaceMyriad);
		toast.show();

	}
	
	
	private class RentalPackageInfoOnClickListener implements View.OnClickListener{
		private RentalFareDetailsModel rentalFareDetailModel;
		public RentalPackageInfoOnClickListener(RentalFareDetailsModel rentalFareDetailModel){
			this.rentalFareDetailModel = rentalFareDetailModel;
		}

		@Override
		public void onClick(View v) {
			// A null fare model opens no dialog.
			if(rentalFareDetailModel != null){
				showRentalPackageInfoDialog(rentalFareDetailModel);
			}
		}
		
	}
	
	// Show dialog for rental fare info
	private void showRentalPackageInfoDialog(
			RentalFareDetailsModel rentalFareDetailModel) {

		RentalPackageInfoDialog rentalPackageInfoDialog = new RentalPackageInfoDialog(
				activity, rentalFareDetailModel);

		rentalPackageInfoDialog.show();
		// Not cancelable, so the rental info dialog closes only through its own controls.
		rentalPackageInfoDialog.setCancelable(false);

	}
}
