/*
 * Binds a driver's trip history, held as a list of TourDetailModel, into list rows, one per trip.
 * getView inflates or reuses a row and fills in the passenger name and photo, date, addresses,
 * charges, booking type, a status label and the trip id, and shows or hides the cancel and
 * passenger-unavailable buttons from the trip status. A button click stores its row in
 * selectedPosition and opens a CommonMessageDialog tagged with an action string. When the dialog
 * reports that string back to DialogCommunicationDelegate, it calls the fragment's cancel or
 * unavailable delegate with the stored row and refreshes the list. The click must therefore come
 * before the callback.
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
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.fragment.driver.JobHistoryListFragment;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.UserModel;
import com.mitatra.networking.AbstractApiModel;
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

public class JobHistoryListAdapter extends BaseAdapter {
    /**
     * Row of the button whose dialog is pending. It is written by
     * TripActionOnClickListener.onClick and read by DialogCommunicationDelegate, because the
     * dialog passes back only the action string. A second click before answering overwrites it.
     */
    int selectedPosition;
    private Activity activity;
    private LayoutInflater inflater;
    private List<TourDetailModel> driverJobHistoryList;
    private Typeface typeFaceMyriad, typeFaceGeosans, typefaceBold;
    /**
     * Assigned in getView only when a fresh row is inflated, then kept and used to read the app
     * settings JSON for the currency symbol.
     */
    private AppPreferenceManager appPreferenceManager;
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    private DialogDelegate dialogDelegate;
    private JobHistoryListFragment.PassengerUnavailableDelegate passengerUnavailableDelegate;
    private JobHistoryListFragment.DriverCancelTripDelegate cancelTripDelegate;
    private final UserModel userModel;
    private NumberFormat formatter;
    /**
     * Uses US symbols so the decimal separator is always '.', which lets its output be parsed back
     * with Double.parseDouble in getView. The "0.00" pattern always gives two decimals, so 7.5
     * becomes "7.50".
     */
    private final DecimalFormat decimalFormat;

    /**
     * The list reference is stored as given, so a caller that changes that list and then calls
     * notifyDataSetChanged sees the change in the rows. The activity must be a
     * SlidingFragmentActivity, because it is cast to one for typefaces.
     */
    public JobHistoryListAdapter(Activity activity,
                                 List<TourDetailModel> passengerBookingHistoryList,
                                 JobHistoryListFragment.DriverCancelTripDelegate cancelTripDelegate,
                                 JobHistoryListFragment.PassengerUnavailableDelegate passengerUnavailableDelegate) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.driverJobHistoryList = passengerBookingHistoryList;
        this.passengerUnavailableDelegate = passengerUnavailableDelegate;
        this.cancelTripDelegate = cancelTripDelegate;
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        // The cast throws ClassCastException if the activity is any other Activity type.
        typeFaceMyriad = ((SlidingFragmentActivity) activity).createTypeFace("Roboto-Regular.ttf");
        typeFaceGeosans = ((SlidingFragmentActivity) activity).createTypeFace("Roboto-Regular.ttf");
        typefaceBold = ((SlidingFragmentActivity) activity).createTypeFace("Roboto-Bold.ttf");
        dialogDelegate = new DialogDelegate();
        Gson gson = new Gson();

        userModel = gson.fromJson(new AppPreferenceManager(activity).getUserData(), UserModel.class);
        formatter = ApplicationController.getNumberFormatter();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);

        decimalFormat = new DecimalFormat("0.00", otherSymbols);
        decimalFormat.setMaximumFractionDigits(2);
    }

    @Override
    public int getCount() {
        return driverJobHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return driverJobHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        // A new holder is made on every call but is thrown away and replaced by the row's tag when
        // convertView is recycled.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {


            // With a null parent, the layout_* attributes on the row's root element are ignored
            // when it is inflated.
            convertView = inflater.inflate(R.layout.item_my_job_history_list,
                    null);
            // Must run before the bold typefaces below. The recursion gives every TextView,
            // buttons included, the regular face, and would otherwise overwrite the bold ones.
            setAllTypeface(convertView);
            appPreferenceManager = new AppPreferenceManager(activity);
            holder.txtDateAndTime = (TextView) convertView
                    .findViewById(R.id.txt_datetime_value);

            holder.txtPassengerName = (TextView) convertView
                    .findViewById(R.id.txt_driver_name);

            holder.driverImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.img_profile_pic_passenger);

            holder.txtPickUp = (TextView) convertView
                    .findViewById(R.id.txt_pickup_value);
            holder.txtDestination = (TextView) convertView
                    .findViewById(R.id.txt_destination_value);
            holder.txtTripId = (TextView) convertView
                    .findViewById(R.id.txt_trip_id_driver);
            holder.txtTripIdValue = (TextView) convertView
                    .findViewById(R.id.txt_trip_id_value);
            holder.txtAmount = (TextView) convertView.findViewById(R.id.txt_actual_amount);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status_cancel);
            holder.txtRentalBooking = (TextView) convertView.findViewById(R.id.txt_rental_booking);
            holder.btnCancelTrip = (Button) convertView.findViewById(R.id.btn_cancel_trip);
            holder.btnPassengerUnavailable = (Button) convertView.findViewById(R.id.btn_passenger_unavailable);
            holder.txtAmount.setTypeface(typefaceBold);
            holder.txtRentalBooking.setTypeface(typefaceBold);

            // The holder stored as the tag is what lets a recycled convertView skip the
            // findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Logger.debug("nameval" + driverJobHistoryList.get(position).getTotal());
        if (!TextUtils.isEmpty(driverJobHistoryList.get(position).getFirstName())) {
            holder.txtPassengerName.setText(driverJobHistoryList.get(position).getFirstName());
        } else {
            holder.txtPassengerName.setText(activity.getResources().getString(R.string.blank_space));
        }


        // Hidden first because a recycled row may still show the previous item's amount. It
        // becomes visible again only for invoiced trips with non-empty charges.
        holder.txtAmount.setVisibility(View.GONE);
        if (driverJobHistoryList.get(position).isInvoice()) {
            if (!TextUtils.isEmpty(driverJobHistoryList.get(position).getCharges())) {
                // Charges arrive as a string; a non-numeric value throws NumberFormatException
                // here.
                double charges = Double.parseDouble(driverJobHistoryList.get(position).getCharges());
                holder.txtAmount.setVisibility(View.VISIBLE);
                // The amount is rounded to two decimals as text ("250" gives 250.0, then
                // "250.00"), parsed back to a double and formatted by the app-wide NumberFormat.
                // The trimmed currency symbol from the stored settings is placed in front.
                holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + formatter.format(Double.parseDouble(decimalFormat.format(charges))));
            }
        }


        // Rental is checked first, so a trip flagged both rental and outstation shows as rental.
        // Every branch sets both views because rows are recycled.
        if (driverJobHistoryList.get(position).isRental()) {
            holder.txtRentalBooking.setVisibility(View.VISIBLE);
            holder.txtDestination.setVisibility(View.GONE);
            holder.txtRentalBooking.setText(activity.getResources().getString(R.string.rental_booking));
        } else if (driverJobHistoryList.get(position).isOutstation()) {
            holder.txtRentalBooking.setVisibility(View.VISIBLE);
            holder.txtDestination.setVisibility(View.VISIBLE);
            holder.txtRentalBooking.setText(activity.getResources().getString(R.string.outstation_booking));
        } else {
            holder.txtRentalBooking.setVisibility(View.GONE);
            holder.txtDestination.setVisibility(View.VISIBLE);
        }


        if (!TextUtils.isEmpty(driverJobHistoryList.get(position).getPhotoUrl())) {
            loadPassengerImage(driverJobHistoryList.get(position).getPhotoUrl(), holder.driverImage);
        } else {
            holder.driverImage.setImageResource(R.drawable.img_profile_pic);
        }

        // The pattern contains a newline, so the date and the time show on two lines, for example
        // "03/14/2021," then "09:05 PM".
        holder.txtDateAndTime.setText("" + DateUtils.getInstance().getDateFromLong(Long.valueOf(driverJobHistoryList.get(position).getDateTime()), "MM/dd/yyyy,\nhh:mm aa"));

        // The address is shown only when both coordinates are nonzero. A destination with either
        // coordinate exactly 0 shows the not_defined text instead.
        if (driverJobHistoryList.get(position).getDestinationLatitude() != 0 && driverJobHistoryList.get(position).getDestinationLongitude() != 0) {
            holder.txtDestination.setText(driverJobHistoryList.get(position).getDestinationAddress());

        } else {
            holder.txtDestination.setText(activity.getResources().getString(R.string.not_defined));

        }


        holder.txtPickUp.setText(driverJobHistoryList.get(position).getSourceAddress());

        // The trip id is shown here unless the status is one of five final ones. For those it is
        // blanked, but the status chain below writes it again for "ended", "cancelled by …" and
        // "passenger unavailable" whenever an id exists, so in practice only "expired" stays
        // blank. getStatus() must not be null, or each equalsIgnoreCase call here throws.
        if (!driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("ended") && !driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("passenger unavailable") && !driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("cancelled by passenger") && !driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("cancelled by driver") && !driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("expired")) {
            holder.txtTripId.setVisibility(View.VISIBLE);
            holder.txtTripIdValue.setVisibility(View.VISIBLE);
            holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(driverJobHistoryList.get(position).getUserTourId()));
        } else {
            holder.txtTripId.setVisibility(View.VISIBLE);
            holder.txtTripIdValue.setText(R.string.blank_space);
        }
        // Status label and trip id per trip status
        if (driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("cancelled by passenger")) {
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.txtStatus.setText(activity.getResources().getString(R.string.passenger_cancel));
            if (driverJobHistoryList.get(position).getUserTourId() != null && !driverJobHistoryList.get(position).getUserTourId().isEmpty()) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(driverJobHistoryList.get(position).getUserTourId()));
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }

        } else if (driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("accepted")) {
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.txtStatus.setText(activity.getResources().getString(R.string.driver_accept_trip_txt));
            holder.txtAmount.setVisibility(View.GONE);
            if (driverJobHistoryList.get(position).getUserTourId() != null && !driverJobHistoryList.get(position).getUserTourId().isEmpty()) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(driverJobHistoryList.get(position).getUserTourId()));
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
        } else if (driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("arrived & waiting")) {
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.txtStatus.setText(activity.getResources().getString(R.string.driver_status__arrived_and_waiting));
            holder.txtAmount.setVisibility(View.GONE);
            if (driverJobHistoryList.get(position).getUserTourId() != null && !driverJobHistoryList.get(position).getUserTourId().isEmpty()) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(driverJobHistoryList.get(position).getUserTourId()));
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
        } else if (driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("cancelled by driver")) {
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.txtStatus.setText(activity.getResources().getString(R.string.you_cancel));
            holder.txtAmount.setVisibility(View.GONE);
            if (driverJobHistoryList.get(position).getUserTourId() != null && !driverJobHistoryList.get(position).getUserTourId().isEmpty()) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(driverJobHistoryList.get(position).getUserTourId()));
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
        } else if (driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("passenger unavailable")) {
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.txtStatus.setText(activity.getResources().getString(R.string.cancel_passenger_absence));
            if (driverJobHistoryList.get(position).getUserTourId() != null && !driverJobHistoryList.get(position).getUserTourId().isEmpty()) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(driverJobHistoryList.get(position).getUserTourId()));
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
        } else if (driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("started")) {
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.txtStatus.setText(activity.getResources().getString(R.string.trip_progress));
            if (driverJobHistoryList.get(position).getUserTourId() != null && !driverJobHistoryList.get(position).getUserTourId().isEmpty()) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(driverJobHistoryList.get(position).getUserTourId()));
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
        } else if (driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("ended")) {
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.txtStatus.setText(activity.getResources().getString(R.string.invoice_generated));
            if (driverJobHistoryList.get(position).getUserTourId() != null && !driverJobHistoryList.get(position).getUserTourId().isEmpty()) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(driverJobHistoryList.get(position).getUserTourId()));
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
        } else {
            holder.txtStatus.setVisibility(View.GONE);
            holder.txtAmount.setText(R.string.blank_space);
        }
        // "assigned" falls into the else branch above, so its trip id is set here, after the
        // chain. TextUtils.isEmpty treats null and "" alike, so a missing id shows the blank
        // string.
        if (driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("assigned")) {
            if (!TextUtils.isEmpty(driverJobHistoryList.get(position).getUserTourId())) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(CommonUtils.formatterForLongValue(driverJobHistoryList.get(position).getUserTourId()));
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
        }

        // A trip not started yet can be cancelled from its row, and while the driver waits the
        // passenger can be marked unavailable; each asks first (DialogCommunicationDelegate).
        String rowStatus = driverJobHistoryList.get(position).getStatus();
        // Matching ignores case. Example: "Arrived & Waiting" shows both buttons, "accepted" shows
        // only cancel, and any other status shows neither.
        boolean isWaiting = rowStatus.equalsIgnoreCase("arrived & waiting");
        holder.btnCancelTrip.setVisibility(isWaiting || rowStatus.equalsIgnoreCase("accepted") ? View.VISIBLE : View.GONE);
        holder.btnPassengerUnavailable.setVisibility(isWaiting ? View.VISIBLE : View.GONE);
        // New listeners are made on every bind so that a recycled row's buttons carry the position
        // of the item now shown, not the one they were created for.
        holder.btnCancelTrip.setOnClickListener(new TripActionOnClickListener(position, "TRIP_ACTION", R.string.trip_cancel_msg));
        holder.btnPassengerUnavailable.setOnClickListener(new TripActionOnClickListener(position, "UNAVAILABLE",
                R.string.current_job_passenger_unavailable_msg));

        // Resets the destination to visible for every row, overriding the GONE set earlier for
        // rental trips. A rental row is then hidden again only when both destination coordinates
        // are exactly 0.
        holder.txtDestination.setVisibility(View.VISIBLE);
        if (!driverJobHistoryList.get(position).getDestinationAddress().equalsIgnoreCase(activity.getString(R.string.not_defined)) && driverJobHistoryList.get(position).getDestinationLatitude() == 0.0 && driverJobHistoryList.get(position).getDestinationLongitude() == 0.0) {
        }
        if (driverJobHistoryList.get(position).isRental()) {

            if (driverJobHistoryList.get(position).getDestinationLatitude() == 0.0 && driverJobHistoryList.get(position).getDestinationLongitude() == 0.0) {
                // INVISIBLE keeps the view's space in the layout, unlike GONE, so rental rows
                // without a destination keep the same height as rows with one.
                holder.txtDestination.setVisibility(View.INVISIBLE);
            }
        }


        return convertView;
    }

    /**
     * Builds an absolute URL by joining the server base address, the project name and the relative
     * media path. It sets the Fresco placeholder before starting the load, and does nothing for an
     * empty path.
     */
    private void loadPassengerImage(String userMedia, SimpleDraweeView imgPassenger) {
        String imageName = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + userMedia;
        if (!TextUtils.isEmpty(userMedia)) {
            ImageUtils.setPlaceHolderFresco(imgPassenger);
            imgPassenger.setImageURI(ImageUtils.setImageUriNetworkUrl(imageName));
        }
    }

    /**
     * Walks the view tree depth-first, recursing into every ViewGroup that has children and giving
     * each TextView leaf the regular typeface. Because Button extends TextView, buttons are
     * included. A ViewGroup with no children is not a TextView, so it is skipped.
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
     * Receives the action string that TripActionOnClickListener gave the dialog and matches it
     * ignoring case. "TRIP_ACTION" goes to the cancel delegate and "UNAVAILABLE" to the
     * passenger-unavailable delegate, each with selectedPosition, and the list is then rebound.
     * Any other string is ignored.
     */
    public class DialogCommunicationDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String fromDialog) {

            if (fromDialog.equalsIgnoreCase("TRIP_ACTION")) {
                cancelTripDelegate.cancelTripDelegate(selectedPosition);
                notifyDataSetChanged();
            } else if (fromDialog.equalsIgnoreCase("UNAVAILABLE")) {

                passengerUnavailableDelegate.passengerUnavailableDelegate(selectedPosition);

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Carries the row position, the action tag sent back through the dialog, and the string
     * resource used as the dialog's message.
     */
    private class TripActionOnClickListener implements View.OnClickListener {
        private final int position;
        private final String action;
        private final int messageId;

        TripActionOnClickListener(int position, String action, int messageId) {
            this.position = position;
            this.action = action;
            this.messageId = messageId;
        }

        @Override
        public void onClick(View v) {
            // Stored before the dialog opens, because the callback receives only the action string
            // and reads the row from this field.
            selectedPosition = position;
            // The dialog gets "no" and "yes" labels, the confirmation message and the action tag,
            // and it reports back through the adapter's shared DialogCommunicationDelegate.
            new CommonMessageDialog(activity, activity.getString(R.string.no), activity.getString(R.string.yes),
                    activity.getString(messageId), action, dialogCommunicationDelegate).show();
        }
    }

    /**
     * Caches the row's subviews after their single findViewById lookup when the row is inflated,
     * and travels with the row as its tag.
     */
    class ViewHolder {
        SimpleDraweeView driverImage;
        TextView txtPickUp;
        TextView txtDestination;
        TextView txtPassenger;
        TextView txtPassengerName;
        TextView txtDateAndTime;
        TextView txtChargesValue;
        TextView txtDestinationValue;
        TextView txtPassengerNo;
        TextView txtChargesCharges;
        Button btnCallDriver;
        Button btnCancelTrip;
        Button btnPassengerUnavailable;
        ImageView carImage;
        TextView carName;
        TextView txtPassengerNoValue;
        LinearLayout rltLayoutJobHistoryItemButton;
        TextView txtTripId, txtTripIdValue, txtStatus, txtRentalBooking;
        TextView txtAmount;

    }

    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String fromDialog) {

        }

    }

}
