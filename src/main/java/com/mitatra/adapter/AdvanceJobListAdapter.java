/*
 * Backs a list of scheduled (ride-later) trips, building each row from a TourDetailModel and
 * letting the user accept or cancel a trip. A row button attaches a
 * CancelAcceptTripOnClickListener, which stores the row and action in adapter fields and opens a
 * yes/no dialog. The dialog answers through DialogCommunicationDelegate, which starts an accept or
 * cancel API task. That task's result handler updates or removes the job in the shared list,
 * refreshes the adapter and tells the hosting DriverMenuActivity how many jobs remain. The
 * constructor casts the activity to both DriverMenuActivity and SlidingFragmentActivity, so the
 * activity passed in must be both.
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
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.model.MessageModel;
import com.mitatra.model.RentalFareDetailsModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.UserModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AdvanceJobListAdapter extends BaseAdapter implements AppConstants {

	private LayoutInflater inflater;
	private List<TourDetailModel> jobHistoryList;
	private Activity activity;
	private AppPreferenceManager appPreferenceManager;
	/**
	 * One holder field shared by all rows; each getView call overwrites it, so it only reflects
	 * the row bound most recently.
	 */
	private ViewHolder holder;
	private ResponseParser responseParser;
	private DialogCommunicationDelegate dialogCommunicationDelegate;
	/**
	 * Action label (the localized cancel or accept string) of the row whose confirmation dialog
	 * was opened last; DialogCommunicationDelegate reads it.
	 */
	private String tripAction;
	private Typeface typeFaceGeosansLight, typefaceSemiBold;
	private Typeface typeFaceMyriad;
	/**
	 * Row index paired with tripAction: set when a row button is clicked and read when the dialog
	 * answers.
	 */
	int selectedPosition;
	private UserModel userModel;
	private NumberFormat formatter;
	private String localeCode;
	/**
	 * The same object as activity, cast once so the API result handlers can report the remaining
	 * job count.
	 */
	private DriverMenuActivity driverMenuActivity;

	public AdvanceJobListAdapter(Activity activity,
			List<TourDetailModel> jobHistoryList) {

		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.jobHistoryList = jobHistoryList;
		driverMenuActivity = (DriverMenuActivity) activity;
		// This font goes to every text view of a newly inflated row through setAllTypeface, and to
		// toasts.
		typeFaceMyriad = ((SlidingFragmentActivity) activity)
				.createTypeFace("Roboto-Regular.ttf");
		responseParser = new ResponseParser(activity);
		Gson gson = new Gson();
		// One delegate instance serves every confirmation dialog this adapter opens.
		dialogCommunicationDelegate = new DialogCommunicationDelegate();
		// User data is kept as JSON in preferences and parsed once here.
		userModel = gson.fromJson(new AppPreferenceManager(activity)
				.getUserData(), UserModel.class);
		formatter = ApplicationController.getNumberFormatter();

	}

	@Override
	public int getCount() {
		return jobHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return jobHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when a job is removed from the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on every call, but for a recycled view it is replaced by the one
		// stored in the view's tag.
		holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_advance_job, null);
			// Runs before the explicit setTypeface calls below, so those fonts override this
			// default: regular for the car type, medium for the buttons, the amount and the
			// booking tags.
			setAllTypeface(convertView);
			// Assigned only when a row is inflated; the charge line below reads it for every row,
			// so it depends on this having run at least once.
			appPreferenceManager = new AppPreferenceManager(activity);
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
			holder.txtStatus = (TextView) convertView
					.findViewById(R.id.txt_status);
			holder.btnReject = (Button) convertView
					.findViewById(R.id.btn_reject);
			holder.btnCancel = (Button) convertView
					.findViewById(R.id.btn_cancel);
			holder.btnAccept = (Button) convertView
					.findViewById(R.id.btn_accept);
			holder.txtEstimatedCharges = (TextView) convertView
					.findViewById(R.id.txt_estimated_charges);
			holder.rltLayoutBookingHistoryButtons = (LinearLayout) convertView
					.findViewById(R.id.rlt_layout_booking_history_buttons);

			typeFaceGeosansLight = Typeface.createFromAsset(activity
					.getApplicationContext().getAssets(), "Roboto-Regular.ttf");
			typefaceSemiBold = Typeface.createFromAsset(activity
					.getApplicationContext().getAssets(), "Roboto-Medium.ttf");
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
			holder.txtCarType.setTypeface(typeFaceGeosansLight);
			holder.btnAccept.setTypeface(typefaceSemiBold);
			holder.txtCharges.setTypeface(typefaceSemiBold);
			holder.btnReject.setTypeface(typefaceSemiBold);
			holder.txtRentalBooking.setTypeface(typefaceSemiBold);
			holder.txtOutstationBooking.setTypeface(typefaceSemiBold);
			// The stored holder lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Raw status text; for the known ride-later statuses it is replaced below by a localized
		// label.
		holder.txtStatus.setText(jobHistoryList.get(position).getStatus());
		// Amounts are always shown with a dot separator and two decimals
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		// US symbols force a dot separator. Example: charges "12.5" with currency symbol "$ "
		// gives "$ 12.50", and "7" gives "7.00". A charge string that parseDouble cannot read
		// throws.
		DecimalFormat decimalFormat = new DecimalFormat("0.00", otherSymbols);
		holder.txtCharges.setText(CommonUtils
				.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
				.getCurrencySymbol()
				.trim()
				+ " "
				+ decimalFormat.format(Double.parseDouble(jobHistoryList
						.get(position).getCharges())));

		// The pattern puts a line break after the comma, so the date and the time show on two
		// lines.
		String dateTime = DateUtils.getInstance().getDateFromLong(
				jobHistoryList.get(position).getRideLaterPickupTime(),
				"MM/dd/yyyy,\nhh:mm aa");
		String destinationAddress = jobHistoryList.get(position)
				.getDestinationAddress();

		boolean isRentalBooking = jobHistoryList.get(position).isRental();
		boolean isOutstationBooking = jobHistoryList.get(position).isOutstation();
		holder.txtDateAndTime.setText("" + dateTime);

		// With no destination, the fare estimate is hidden but keeps its space (INVISIBLE), and a
		// placeholder destination text is set.
		if (TextUtils.isEmpty(jobHistoryList.get(position)
				.getDestinationAddress())) {
			holder.txtEstimatedCharges.setVisibility(View.INVISIBLE);
			holder.txtCharges.setVisibility(View.INVISIBLE);
			holder.txtDestination.setText("Not Defined");
		} else {
			holder.txtEstimatedCharges.setVisibility(View.VISIBLE);
			holder.txtCharges.setVisibility(View.VISIBLE);
			holder.txtDestination.setText(jobHistoryList.get(position)
					.getDestinationAddress());
		}
		holder.txtPickUp.setText(jobHistoryList.get(position)
				.getSourceAddress());

		// This second check decides whether the destination line and its icon are shown; with an
		// empty address, both are removed from the layout (GONE).
		if (!TextUtils.isEmpty(destinationAddress)) {
			holder.txtDestination.setText(destinationAddress);
			holder.txtDestination.setVisibility(View.VISIBLE);
			holder.imgDestination.setVisibility(View.VISIBLE);
		} else {
			holder.txtDestination.setVisibility(View.GONE);
			holder.imgDestination.setVisibility(View.GONE);
		}

		if (isRentalBooking) {
			// The five rental fields are copied into a fresh model, and the label's listener keeps
			// that model for the package dialog.
			RentalFareDetailsModel rentalFareDetailModel = new RentalFareDetailsModel();
			rentalFareDetailModel.setRentalHours(jobHistoryList.get(position)
					.getRentalHours());
			rentalFareDetailModel.setRentalKilometer(jobHistoryList.get(
					position).getRentalKilometer());
			rentalFareDetailModel.setRentalCharges(jobHistoryList.get(position)
					.getRentalCharges());
			rentalFareDetailModel
					.setRentalAdditionalKilometerCharges(jobHistoryList.get(
							position).getRentalAdditionalKilometerCharges());
			rentalFareDetailModel.setRentalAdditionalMinuteCharges(jobHistoryList
					.get(position).getRentalAdditionalMinuteCharges());

			holder.txtRentalBooking.setVisibility(View.VISIBLE);
			holder.txtRentalBooking
					.setOnClickListener(new RentalPackageInfoOnClickListener(
							rentalFareDetailModel));
		} else {
			holder.txtRentalBooking.setVisibility(View.GONE);
		}

		if (isOutstationBooking) {
			holder.txtOutstationBooking.setVisibility(View.VISIBLE);
			holder.txtOutstationBooking.setText(activity.getResources()
					.getString(R.string.outstation_booking));
		} else {
			holder.txtOutstationBooking.setVisibility(View.GONE);
		}

		// A null or empty first name shows "----"; otherwise the last name is appended as it is.
		if (!(jobHistoryList.get(position).getFirstName() == null || jobHistoryList
				.get(position).getFirstName().equalsIgnoreCase(""))) {
			holder.txtName.setText(jobHistoryList.get(position).getFirstName()
					+ " " + jobHistoryList.get(position).getLastName());
		} else {
			holder.txtName.setText("----");
		}

		holder.txtTripId.setText(activity.getString(R.string.trip_id) + " "
				+ jobHistoryList.get(position).getUserTourId());
		// Ids are compared after trimming; an id outside "1" to "5" leaves the image and the label
		// as they are.
		if (!TextUtils.isEmpty(jobHistoryList.get(position).getCarTypeId())) {
			if (jobHistoryList.get(position).getCarTypeId().trim().equals("1")) {
				holder.ivCarType.setImageResource(R.drawable.img_booking_vehicle_type_1);
				holder.txtCarType.setText(activity.getResources().getString(
						R.string.cartype_1));

			} else if (jobHistoryList.get(position).getCarTypeId().trim()
					.equals("2")) {
				holder.ivCarType.setImageResource(R.drawable.img_booking_vehicle_type_2);
				holder.txtCarType.setText(activity.getResources().getString(
						R.string.cartype_2));
			} else if (jobHistoryList.get(position).getCarTypeId().trim()
					.equals("3")) {
				holder.ivCarType.setImageResource(R.drawable.img_booking_vehicle_type_3);
				holder.txtCarType.setText(activity.getResources().getString(
						R.string.cartype_3));
			} else if (jobHistoryList.get(position).getCarTypeId().trim()
					.equals("4")) {
				holder.ivCarType.setImageResource(R.drawable.img_booking_vehicle_type_4);
				holder.txtCarType.setText(activity.getResources().getString(
						R.string.cartype_4));
			} else if (jobHistoryList.get(position).getCarTypeId().trim()
					.equals("5")) {
				holder.ivCarType.setImageResource(R.drawable.img_booking_vehicle_type_5);
				holder.txtCarType.setText(activity.getResources().getString(
						R.string.cartype_5));
			}
		}
		// Statuses are compared case-insensitively. "rl-new" shows Reject and Accept; assigned or
		// reassigned shows the same buttons with a different label; accepted shows only Cancel;
		// expired hides all three. Any other status leaves the buttons as they were.
		if (jobHistoryList.get(position).getStatus()
				.equalsIgnoreCase("rl-new")) {

			holder.txtStatus.setText(R.string.pending);
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnAccept.setVisibility(View.VISIBLE);
			holder.btnReject.setVisibility(View.VISIBLE);
			// Reject carries the cancel action, so confirming it goes through the same cancel API
			// call as the Cancel button.
			holder.btnReject
					.setOnClickListener(new CancelAcceptTripOnClickListener(
							position, activity.getString(R.string.cancel),
							activity.getString(R.string.trip_cancel_msg)));
			holder.btnAccept
					.setOnClickListener(new CancelAcceptTripOnClickListener(
							position, activity.getString(R.string.accept),
							activity.getString(R.string.trip_accept_msg)));
		} else if (jobHistoryList.get(position).getStatus()
				.equalsIgnoreCase("rl-assigned")
				|| jobHistoryList.get(position).getStatus()
						.equalsIgnoreCase("rl-reassigned")) {
			holder.txtStatus.setText(R.string.assigned_to_you);
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnAccept
					.setOnClickListener(new CancelAcceptTripOnClickListener(
							position, activity.getString(R.string.accept),
							activity.getString(R.string.trip_accept_msg)));
			holder.btnReject
					.setOnClickListener(new CancelAcceptTripOnClickListener(
							position, activity.getString(R.string.cancel),
							activity.getString(R.string.trip_cancel_msg)));
			holder.btnAccept.setVisibility(View.VISIBLE);
			holder.btnReject.setVisibility(View.VISIBLE);
		} else if (jobHistoryList.get(position).getStatus()
				.equalsIgnoreCase("rl-accepted")) {
			holder.txtStatus.setText(R.string.accepted_by_you);
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.btnCancel
					.setOnClickListener(new CancelAcceptTripOnClickListener(
							position, activity.getString(R.string.cancel),
							activity.getString(R.string.trip_cancel_msg)));
		} else if (jobHistoryList.get(position).getStatus()
				.equalsIgnoreCase("expired")) {
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			// Overrides the name set earlier for this row.
			holder.txtName.setText("----");
		}

		return convertView;
	}

	/**
	 * Recurses depth-first through view groups that have children. Any leaf TextView gets
	 * typeFaceMyriad, and this includes Buttons, since Button extends TextView.
	 */
	private void setAllTypeface(View v) {

		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0) {

			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				setAllTypeface(((ViewGroup) v).getChildAt(i));
			}

		} else if (v instanceof TextView) {

			((TextView) v).setTypeface(typeFaceMyriad);
		}
	}

	/**
	 * The outcome is handled by CancelTripApiCallResult, which acts on the position passed here
	 * when the response arrives.
	 */
	public void cancelTripDelegate(int position) {
		// The tour id is read now, and the result handler captures the job object at the same
		// position.
		ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest
				.getCancelRideLaterTripDriverApiTask(jobHistoryList.get(
						position).getTourId(), activity,
						new CancelTripApiCallResult(position));

		cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
	}

	/**
	 * Builds and starts the accept request, passing an AcceptTripApiCallResult for the same
	 * position.
	 */
	public void acceptTripDelegate(int position) {
		ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest
				.getAcceptRidelaterApiTask(jobHistoryList.get(position)
						.getTourId(), activity, new AcceptTripApiCallResult(
						position));

		cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
	}

	/**
	 * Caches the child views of one row so that binding a recycled row needs no lookups.
	 */
	class ViewHolder {
		TextView txtDateAndTime;
		TextView txtName;
		TextView txtPickUp;
		TextView txtDestination;
		TextView txtCharges;
		TextView txtStatus;
		TextView txtTripId;
		Button btnCancel;
		Button btnReject;
		Button btnAccept;
		TextView txtEstimatedCharges;
		TextView txtCarType;
		TextView txtRentalBooking;
		ImageView ivCarType;
		LinearLayout rltLayoutBookingHistoryButtons;
		ImageView imgDestination;
		TextView txtOutstationBooking;
	}

	/**
	 * Acts on the job it was made for. On SUCCESS the row becomes
	 * "rl-accepted" and shows only Cancel. On a 400 error the row is removed and the new count is
	 * reported to the activity.
	 */
	private class AcceptTripApiCallResult implements ApiCallAsyncTaskDelegate {
		int position;
		/**
		 * Removal and status changes use this captured object, not the stored position, so the
		 * right job is still changed if rows shifted before the response.
		 */
		TourDetailModel job;

		public AcceptTripApiCallResult(int position) {
			this.position = position;
			this.job = jobHistoryList.get(position);
		}

		@Override
		public void apiCallResult(String apiRsult) {
			responseParser.setToShowErrorDialog(true);
			MessageModel messageModal = responseParser
					.getSuccessModel(apiRsult);
			// A null success model means an error response; only status 400 changes the list, and
			// any other error leaves it as it is.
			if (messageModal == null) {
				if (responseParser.getErrorModel(apiRsult).getStatusCode() == 400) {
					jobHistoryList.remove(job);
					notifyDataSetChanged();
					if (driverMenuActivity != null) {
						driverMenuActivity
								.showAdvanceTripMessage(jobHistoryList.size());
					}
				}
			} else if (messageModal.getType().equalsIgnoreCase("SUCCESS")) {
				// Changes the shared model, so the next getView shows the accepted state; the
				// first message is shown as a toast.
				job.setStatus("rl-accepted");
				showToast(messageModal.getMessages()[0]);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Records the row and action in adapter-wide fields before showing the dialog. The dialog
	 * callback reads them back, so only the most recent confirmation is tracked.
	 */
	private class CancelAcceptTripOnClickListener implements View.OnClickListener {
		private int position;
		private String status;
		private String message;

		public CancelAcceptTripOnClickListener(int position, String status,
				String message) {
			this.position = position;
			this.status = status;
			this.message = message;
		}

		@Override
		public void onClick(View v) {

			// These writes go to adapter fields; opening another dialog before answering the first
			// one replaces them.
			selectedPosition = position;
			tripAction = status;
			// The dialog gets "no" and "yes" labels, the message and the action; it later hands a
			// status string back to the shared delegate.
			CommonMessageDialog commonMessageDialog = new CommonMessageDialog(
					activity,
					activity.getResources().getString(R.string.no),
					activity.getResources().getString(R.string.yes), message,
					status, dialogCommunicationDelegate);

			commonMessageDialog.show();

		}
	}

	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String status) {

		}

	}

	public class DialogCommunicationDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String status) {
			// The cancel path is chosen from the stored tripAction, whatever status the dialog
			// passes; the accept path instead checks the status that is passed. Either way, the
			// list redraws at once, before the API responds.
			if (tripAction.equalsIgnoreCase(activity
					.getString(R.string.cancel))) {
				cancelTripDelegate(selectedPosition);
				notifyDataSetChanged();
			} else {
				if (status.equalsIgnoreCase(activity
						.getString(R.string.accept))) {
					acceptTripDelegate(selectedPosition);
					notifyDataSetChanged();
				}
			}

		}

	}

	public void showToast(String msg) {
		Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
		// Relies on the default toast view being a LinearLayout with the text view as its first
		// child.
		LinearLayout toastLayout = (LinearLayout) toast.getView();
		TextView toastTV = (TextView) toastLayout.getChildAt(0);
		toastTV.setTypeface(typeFaceMyriad);
		toast.show();
	}

	/**
	 * Works on the job it was made for too. Both SUCCESS and a 400 error remove the row and report
	 * the remaining count.
	 */
	private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
		int position;
		TourDetailModel job;

		public CancelTripApiCallResult(int position) {
			this.position = position;
			this.job = jobHistoryList.get(position);
		}

		@Override
		public void apiCallResult(String apiRsult) {
			responseParser.setToShowErrorDialog(true);
			MessageModel messageModal = responseParser
					.getSuccessModel(apiRsult);
			if (messageModal == null) {
				if (responseParser.getErrorModel(apiRsult).getStatusCode() == 400) {
					// Uses the same 400 handling as the accept result: the captured job is dropped
					// and the remaining count is reported.
					jobHistoryList.remove(job);
					notifyDataSetChanged();
					if (driverMenuActivity != null) {
						driverMenuActivity
								.showAdvanceTripMessage(jobHistoryList.size());
					}
				}
			} else if (messageModal.getType().equalsIgnoreCase("SUCCESS")) {
				// Unlike accept, success also removes the job and reports the new count to the
				// activity.
				jobHistoryList.remove(job);
				showToast(messageModal.getMessages()[0]);
				notifyDataSetChanged();
				if (driverMenuActivity != null) {
					driverMenuActivity
							.showAdvanceTripMessage(jobHistoryList.size());
				}
			}
		}
	}

	/**
	 * @param rentalFareDetailModel
	 */
	private void showRentalPackageInfoDialog(
			RentalFareDetailsModel rentalFareDetailModel) {

		RentalPackageInfoDialog packageInfoDialog = new RentalPackageInfoDialog(
				activity, rentalFareDetailModel);
		packageInfoDialog.show();
		// Set after show; afterwards the dialog can't be dismissed with back or an outside touch.
		packageInfoDialog.setCancelable(false);
	}

	/**
	 * Click listener that shows the rental package details
	 */
	private class RentalPackageInfoOnClickListener implements
			View.OnClickListener {

		private RentalFareDetailsModel rentalFareDetailModel;

		public RentalPackageInfoOnClickListener(
				RentalFareDetailsModel rentalFareDetailModel) {
			this.rentalFareDetailModel = rentalFareDetailModel;
		}

		@Override
		public void onClick(View v) {
			// Skips the dialog when no package model was supplied.
			if (rentalFareDetailModel != null) {
				showRentalPackageInfoDialog(rentalFareDetailModel);
			}
		}
	}
}
