/*
 * Binds a list of passenger bookings (TourDetailModel) to rows of a ListView. The constructor
 * loads the fonts, the user model and the number formats once. getView inflates a row on first
 * use, or reuses one through its tagged ViewHolder, then fills in the date, driver, photo, booking
 * type, amount and addresses. It then branches on the status string to choose the status text,
 * whether the amount is shown and the trip id. The cancel button and the two dialog callbacks pass
 * a row index to the fragment's CancelTripDelegate and then call notifyDataSetChanged so the list
 * redraws from the data the caller holds.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.fragment.passenger.BookingHistoryListFragment;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.UserModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ResponseParser;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DateUtils;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * The list is kept as the caller's own reference, so changes the caller makes to it appear after
 * notifyDataSetChanged.
 */
public class BookingHistoryListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Row index that both dialog callbacks pass to cancelTripDelegate; they use whatever value it
	 * holds when the dialog message arrives.
	 */
	int selectedPosition;
	private LayoutInflater inflater;
	private DialogCommunicationDelegate dialogCommunicationDelegate;
	/**
	 * Shared formatter from ApplicationController; it is applied after decimalFormat has already
	 * rounded the charge to two places.
	 */
	private NumberFormat formatter;
	private final UserModel userModel;
	private ResponseParser responseParser;
	private Typeface typefaceSemiBold, typefaceBold;
	/**
	 * Assigned on the inflation path of getView, which runs before the amount lines that read the
	 * currency symbol from it.
	 */
	private AppPreferenceManager appPreferenceManager;
	/**
	 * typeFaceMyriad is the default font that setAllTypeface applies to every TextView in a
	 * freshly inflated row.
	 */
	private Typeface typeFaceMyriad, typeFaceGeosansLight;
	private List<TourDetailModel> passengerBookingHistoryList;
	private BookingHistoryListFragment.CancelTripDelegate cancelTripDelegate;
	private DialogDelegate dialogDelegate;
	private int defaultImageWidth;
	/**
	 * Uses Locale.US symbols so its output always has '.' as the decimal point, which
	 * Double.parseDouble in getView needs even when the device locale uses ','.
	 */
	private final DecimalFormat decimalFormat;

	/**
	 * The activity must be a SlidingFragmentActivity, because the font loading below casts to it
	 * and would throw ClassCastException otherwise.
	 */
	public BookingHistoryListAdapter (Activity activity,
			List<TourDetailModel> passengerBookingHistoryList,
			BookingHistoryListFragment.CancelTripDelegate cancelTripDelegate) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.passengerBookingHistoryList = passengerBookingHistoryList;
		this.cancelTripDelegate = cancelTripDelegate;
		dialogCommunicationDelegate = new DialogCommunicationDelegate();
		typeFaceMyriad = ((SlidingFragmentActivity) activity).createTypeFace("Roboto-Regular.ttf");
		typefaceSemiBold = ((SlidingFragmentActivity) activity).createTypeFace("Roboto-Medium.ttf");
		typefaceBold = ((SlidingFragmentActivity) activity).createTypeFace("Roboto-Bold.ttf");
		responseParser = new ResponseParser(activity);
		dialogDelegate = new DialogDelegate();
		Gson gson=new Gson();
		// Reads the stored user JSON from preferences and parses it with Gson into a UserModel.
		userModel = gson.fromJson(new AppPreferenceManager(activity).getUserData(), UserModel.class);
		formatter=ApplicationController.getNumberFormatter();
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		// Pattern "0.00" always prints two decimals: 7.5 becomes "7.50" and 3 becomes "3.00".
		decimalFormat = new DecimalFormat("0.00",otherSymbols);
		decimalFormat.setMaximumFractionDigits(2);
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list gives zero rows.
		return passengerBookingHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return passengerBookingHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the list is reordered or shrinks.
		return position;
	}

	/**
	 * Called by the ListView for each visible row. Every branch below sets visibility explicitly,
	 * because a recycled row still holds the state of the booking it showed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// On reuse this fresh holder is replaced by the one stored in the row's tag.
		ViewHolder holder = new ViewHolder ();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_booking_history_list, null);
			// Runs before the explicit setTypeface calls below, so the button, amount and rental
			// label end up semi-bold or bold over the default regular font.
			setAllTypeface(convertView);
			holder.txtDateAndTime = (TextView) convertView.findViewById(R.id.txt_datetime_value);
			holder.txtDriverName = (TextView) convertView.findViewById(R.id.txt_driver_name);
			holder.txtPickUp = (TextView) convertView.findViewById(R.id.txt_pickup_value);
			holder.txtDestination = (TextView) convertView.findViewById(R.id.txt_destination_value);
			holder.txtCancelled = (TextView) convertView.findViewById(R.id.txt_status_cancel);
			holder.driverImage = (SimpleDraweeView) convertView.findViewById(R.id.img_profile_pic_driver);
			holder.txtAmount = (TextView) convertView.findViewById(R.id.txt_actual_amount);
			typeFaceGeosansLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"Roboto-Regular.ttf");
			holder.txtTripId = (TextView) convertView.findViewById(R.id.txt_trip_id_driver);
			holder.txtTripIdValue = (TextView) convertView.findViewById(R.id.txt_trip_id_value);
			holder.btnCancelTrip = (Button) convertView.findViewById(R.id.btn_cancel_trip);
			holder.txtRentalBooking = (TextView) convertView.findViewById(R.id.txt_rental_booking);
			holder.btnCancelTrip.setTypeface(typefaceSemiBold);
			holder.txtAmount.setTypeface(typefaceBold);
			holder.txtRentalBooking.setTypeface(typefaceBold);
			appPreferenceManager = new AppPreferenceManager(activity);
			// Storing the holder in the tag lets later calls skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TourDetailModel bookingHistoryModel = passengerBookingHistoryList.get(position);
		// A null, empty or "null" date shows "----". Any other value is parsed as epoch
		// milliseconds with Long.valueOf, so a non-numeric string throws NumberFormatException.
		holder.txtDateAndTime.setText(((bookingHistoryModel.getDateTime() != null) 
				? ((bookingHistoryModel.getDateTime() != null && (bookingHistoryModel.getDateTime().equals("") || bookingHistoryModel.getDateTime().equals("null"))) ? "----" 
						: DateUtils.getInstance().getDateFromLong(Long.valueOf(bookingHistoryModel.getDateTime()), "MM/dd/yyyy,\nhh:mm aa")) : "----"));
		// Both first and last name must be present, but only the first name is displayed.
		if((!TextUtils.isEmpty(bookingHistoryModel.getFirstName()) && !TextUtils.isEmpty(bookingHistoryModel.getLastName()))){
			holder.txtDriverName.setText(bookingHistoryModel.getFirstName());	
		}else{
			holder.txtDriverName.setText("----");
		}


		// With no photo path the default drawable is set. This is needed so a recycled row does
		// not keep the previous driver's picture.
		if((!TextUtils.isEmpty(bookingHistoryModel.getPhotoUrl()))){
			loadDriverImage(bookingHistoryModel.getPhotoUrl(), holder.driverImage);
		}else{
			holder.driverImage.setImageResource(R.drawable.icon_driver_profile_pic);
		}

		// Rental bookings hide the destination and show the rental label. Outstation bookings show
		// both the destination and the outstation label. Any other booking hides the label.
		if(bookingHistoryModel.isRental()){
			holder.txtRentalBooking.setVisibility(View.VISIBLE);
			holder.txtDestination.setVisibility(View.GONE);
			holder.txtRentalBooking.setText(activity.getResources().getString(R.string.rental_booking));
		}else if (bookingHistoryModel.isOutstation()) {
			holder.txtRentalBooking.setVisibility(View.VISIBLE);
			holder.txtDestination.setVisibility(View.VISIBLE);
			holder.txtRentalBooking.setText(activity.getResources().getString(R.string.outstation_booking));
		}else {
			holder.txtRentalBooking.setVisibility(View.GONE);
			holder.txtDestination.setVisibility(View.VISIBLE);
		}
		// The charge is converted once here and reused by each status branch below.
		Double finalAmount = Double.valueOf(bookingHistoryModel.getCharges());

		// Default amount text: trimmed currency symbol plus the charge rounded by decimalFormat
		// and then formatted by formatter. For example, 7.5 becomes "7.50", which is parsed back
		// to 7.5 and then passed to formatter. The status branches below may hide it or overwrite
		// it.
		holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+ formatter.format(Double.parseDouble(decimalFormat.format(finalAmount))));
		holder.txtPickUp.setText(bookingHistoryModel.getSourceAddress());

		// If either coordinate is exactly 0.0, the destination counts as undefined and the
		// not_defined string is shown.
		if(bookingHistoryModel.getDestinationLatitude()==0.0 || bookingHistoryModel.getDestinationLongitude()==0.0){
			holder.txtDestination.setText(activity.getResources().getString(R.string.not_defined));   
		}else{
			holder.txtDestination.setText(bookingHistoryModel.getDestinationAddress());	
		}
		// The formatted trip id is shown for any status outside these five. For the five listed
		// statuses it is blanked here, but each of those has its own branch below that sets the
		// trip id again.
		if(!bookingHistoryModel.getStatus().equalsIgnoreCase("ended") 
				&& !bookingHistoryModel.getStatus().equalsIgnoreCase("passenger unavailable") 
				&& !bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by passenger")
				&& !bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by driver") 
				&& !bookingHistoryModel.getStatus().equalsIgnoreCase("expired")){
			holder.txtTripId.setVisibility(View.VISIBLE);
			holder.txtTripIdValue.setVisibility(View.VISIBLE);
			holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(bookingHistoryModel.getUserTourId()));
		}else{
			holder.txtTripId.setVisibility(View.VISIBLE);
			holder.txtTripIdValue.setText(R.string.blank_space);
		}

		// The button is hidden by default and shown only for pending, new or assigned bookings, so
		// a recycled row never shows it for another status.
		holder.btnCancelTrip.setVisibility(View.GONE);
		// getStatus must be non-null, because equalsIgnoreCase is called on it. Order matters: the
		// invoiced "cancelled by passenger" case has to be tested before the plain one further
		// down.
		if (bookingHistoryModel.getStatus().equalsIgnoreCase("pending") 
				|| bookingHistoryModel.getStatus().equalsIgnoreCase("new")
				|| bookingHistoryModel.getStatus().equalsIgnoreCase("assigned")) {

			// Blanks the driver name that was set above, and hides the amount, for bookings that
			// can still be cancelled.
			holder.txtDriverName.setText(activity.getResources().getString(R.string.blank_space));
			holder.btnCancelTrip.setVisibility(View.VISIBLE);  					// cancel trip
			holder.txtCancelled.setVisibility(View.GONE); 
			holder.txtAmount.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(bookingHistoryModel.getUserTourId()));
			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));   
			}

		}
		
		else if (bookingHistoryModel.getStatus().equalsIgnoreCase("accepted")) {
			holder.txtCancelled.setVisibility(View.VISIBLE);                                             //driver accept trip
			holder.txtCancelled.setText(activity.getResources().getString(R.string.driver_accept_status_passenger_side));
			holder.txtAmount.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(bookingHistoryModel.getUserTourId()));
			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));   
			}

		}
		
		else if (bookingHistoryModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
			holder.txtCancelled.setVisibility(View.VISIBLE);                                             //driver arrived & waiting
			holder.txtCancelled.setText(activity.getResources().getString(R.string.passenger_status_driver_arrive_waiting));
			holder.txtAmount.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(bookingHistoryModel.getUserTourId()));
			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));   
			}

		}
		
		else if (bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by driver")) {
			holder.txtCancelled.setVisibility(View.VISIBLE);                                             // driver cancel trip
			holder.txtCancelled.setText(activity.getResources().getString(R.string.driver_cancel));
			if(!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(bookingHistoryModel.getUserTourId()));
			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));   
			}

			holder.txtAmount.setVisibility(View.GONE);
		}
		
		else if (bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by passenger") && bookingHistoryModel.isInvoice()) {
			holder.txtCancelled.setVisibility(View.VISIBLE);                                             // passenger cancel trip
			holder.txtCancelled.setText(activity.getResources().getString(R.string.you_cancel));
			holder.txtAmount.setVisibility(View.VISIBLE);
			// The text set here has a space after the currency symbol; the assignment inside the
			// try that follows replaces it with text that has no space.
			holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +" "+ formatter.format(Double.parseDouble(decimalFormat.format(finalAmount))));
			try {

				holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+ formatter.format(Double.parseDouble(decimalFormat.format(finalAmount))));
			} catch (Exception e) {
				holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +formatter.format(Double.parseDouble(decimalFormat.format(finalAmount))));  
			}
			if(!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(bookingHistoryModel.getUserTourId());
			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));   
			}
	
		}else if (bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by passenger")) {
			holder.txtCancelled.setVisibility(View.VISIBLE);                                             // passenger cancel trip
			holder.txtCancelled.setText(activity.getResources().getString(R.string.you_cancel));
			holder.txtAmount.setVisibility(View.VISIBLE);
			holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + formatter.format(Double.parseDouble(decimalFormat.format(finalAmount))));
			try {

				holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+  formatter.format(Double.parseDouble(decimalFormat.format(finalAmount))));
			} catch (Exception e) {
				// If the formatting throws, this fallback shows decimalFormat's two-decimal string
				// without passing it through the shared formatter.
				holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+ decimalFormat.format(finalAmount));
			}
			if(!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(bookingHistoryModel.getUserTourId()));
			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));   
			}

		}else if(bookingHistoryModel.getStatus().equalsIgnoreCase("expired")){
			holder.txtCancelled.setVisibility(View.VISIBLE);                                      // booking expired
			holder.txtCancelled.setText(activity.getResources().getString(R.string.booking_expired));
			if(!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(bookingHistoryModel.getUserTourId()));
			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));   
			}

			holder.txtAmount.setVisibility(View.GONE);
		}else if (bookingHistoryModel.getStatus().equalsIgnoreCase("started")) {
			holder.txtCancelled.setVisibility(View.VISIBLE);                                             // trip in progress
			holder.txtCancelled.setText(activity.getResources().getString(R.string.trip_progress));
			holder.txtAmount.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(bookingHistoryModel.getUserTourId()));
			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));   
			}

		}else if (bookingHistoryModel.getStatus().equalsIgnoreCase("ended")) {
			holder.txtCancelled.setVisibility(View.VISIBLE);                                             // finished trip
			holder.txtCancelled.setText(activity.getResources().getString(R.string.tap_invoice));
			holder.txtAmount.setVisibility(View.VISIBLE);
			holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+formatter.format(Double.parseDouble(decimalFormat.format(finalAmount)))); 
			try {

				holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+formatter.format(Double.parseDouble(decimalFormat.format(finalAmount))));
			} catch (Exception e) {
				holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+formatter.format(Double.parseDouble(decimalFormat.format(finalAmount))));
			}
			if(!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(bookingHistoryModel.getUserTourId()));
			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));   
			}
		
		}else if (bookingHistoryModel.getStatus().equalsIgnoreCase("passenger unavailable")) {
			holder.txtCancelled.setVisibility(View.VISIBLE);                                             // passenger unavailable
			holder.txtCancelled.setText(activity.getResources().getString(R.string.cancel_your_absence));
			holder.txtAmount.setVisibility(View.VISIBLE);
			holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + formatter.format(Double.parseDouble(decimalFormat.format(finalAmount))));
			try {

				holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+  formatter.format(Double.parseDouble(decimalFormat.format(finalAmount))));
			} catch (Exception e) {
				holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+ formatter.format(Double.parseDouble(decimalFormat.format(finalAmount))));
			}
			if(!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())){
				// Logs whether a tour id was present; the text is only for debugging.
				Logger.debug("tourid present"+bookingHistoryModel.getUserTourId());
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(bookingHistoryModel.getUserTourId()));
			}else{
				Logger.debug("tourid absent"+bookingHistoryModel.getUserTourId());
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));   
			}
			
		}else {
			holder.txtCancelled.setVisibility(View.GONE);
			holder.txtAmount.setVisibility(View.GONE);
		}
		
		// For Rental Booking
		if (bookingHistoryModel.isRental() && (bookingHistoryModel.getDestinationLatitude() == 0.0	&& bookingHistoryModel.getDestinationLongitude() == 0.0))
			holder.txtDestination.setVisibility(View.INVISIBLE);
		// A new listener is created on each bind so that it carries the row's current position.
		// Without it, a recycled button would cancel the booking it showed before.
		holder.btnCancelTrip.setOnClickListener(new CancelTripOnClickListener(position));
		return convertView;
	}


	/** Cancel Trip button on click */
	private class CancelTripOnClickListener implements View.OnClickListener {

		/**
		 * Captured when the row is bound and not updated afterwards.
		 */
		private int position;

		public CancelTripOnClickListener (int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Hands the position to the fragment's delegate, then redraws the list so that any
			// change the delegate made to the list appears.
			cancelTripDelegate.cancelTripDelegate(position);
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Builds the full image URL by joining the server base address, the project name and the
	 * relative path. It sets the Fresco placeholder before loading the network URI. Nothing is
	 * done when the path is empty.
	 */
	private void loadDriverImage(String imageUrl, SimpleDraweeView imgDriver){
		String photoUrl = AbstractApiModel.SERVER_BASE_IP+AbstractApiModel.SERVER_BASE_PROJECT_NAME+imageUrl;
		if(!TextUtils.isEmpty(imageUrl)) 
		{
			String imageName = photoUrl;
			ImageUtils.setPlaceHolderFresco(imgDriver);
			imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(imageName));
		}
	}

	/**
	 * Holds the row's views so they are looked up only once per inflated row. getView fills only
	 * some of these fields; the rest stay null.
	 */
	class ViewHolder {
		TextView txtDateAndTime;
		TextView txtDriverName;
		TextView txtPickUp;
		TextView txtDestination;
		TextView txtCancelled;
		TextView txtAmount;
		TextView carName,txtTripId,txtTripIdValue;
		ImageView carImage;
		TextView txtDriverNo;
		TextView txtDriverNoValue;
		TextView txtCharges;
		TextView txtChargesValue;
		Button btnCallDriver;
		Button btnCancelTrip;
		LinearLayout rltLayoutBookingHistoryButtons;
		SimpleDraweeView driverImage;
		TextView txtRentalBooking ;
	}


	/**
	 * Walks the view tree depth-first and gives each leaf TextView (Buttons included, since Button
	 * extends TextView) the regular font. A ViewGroup with children only recurses and returns.
	 */
	private void setAllTypeface (View v) {
		if (v instanceof ViewGroup) {    
			// A ViewGroup with no children has nothing to recurse into, so only the instanceof
			// TextView check applies to it.
			if (((ViewGroup) v).getChildCount() != 0) {  
				for (int i = 0; i < ((ViewGroup) v).getChildCount();  i++) {
					setAllTypeface (((ViewGroup) v).getChildAt(i));
				}
				return;
			} else {
				if (v instanceof TextView) {
					((TextView) v).setTypeface(typeFaceMyriad);
					return;
				}
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(typeFaceMyriad);
		} 
	}

	/**
	 * Receives dialog messages and ignores all of them.
	 */
	public class DialogDelegate implements CommunicationInterface {
		@Override
		public void setCommunication(String message) {
		}
	}

	/**
	 * Only a "CANCEL_TRIP" message (case-insensitive) cancels the trip at selectedPosition, but
	 * the list is redrawn for every message.
	 */
	public class DialogCommunicationDelegate implements CommunicationInterface {
		@Override
		public void setCommunication(String message) {
			if (message.equalsIgnoreCase("CANCEL_TRIP")) {
				cancelTripDelegate.cancelTripDelegate(selectedPosition);                                                                 // Call Cancel Trip Delegate
			}
			notifyDataSetChanged();                                                                                                      // Notify Changes
		}
	}

	/** Two Button Dialog Call Cancel Trip */
	public class TwoButtonDialog implements CommunicationInterface {
		/**
		 * Only "call_cancel_trip" (case-insensitive) triggers a cancel and a redraw; any other
		 * message leaves the list untouched.
		 */
		@Override
		public void setCommunication(String message) {
			if (message.equalsIgnoreCase("call_cancel_trip")) {
				cancelTripDelegate.cancelTripDelegate(selectedPosition);
				notifyDataSetChanged();
			}
		}
	}
	

	/**
	 * Builds a confirmation dialog with No and Yes labels and a TwoButtonDialog callback. Whether
	 * it can be cancelled is set after show.
	 */
	private void showTwoButtonDialog(String message, String action, boolean isCancelable) {
		CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity,activity.getResources().getString(R.string.no),
				activity.getResources().getString(R.string.yes), message, action,new TwoButtonDialog());
		commonMessageDialog.show();
		commonMessageDialog.setCancelable(isCancelable);
	}	

}
