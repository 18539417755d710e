/*
 * Binds a list of tour bookings to reusable rows for an operator and drives trip cancellation from
 * a row's button. getView fills each row from its TourDetailModel, then a chain of
 * case-insensitive status checks decides which buttons and labels show. A cancel click stores the
 * row index in selectedPosition and starts a cancellation-charges request. A non-null parsed reply
 * opens a yes/no dialog. Its "call_cancel_trip" answer hands selectedPosition to the fragment's
 * CancelTripDelegate and refreshes the list. The constructor loads typefaces, the stored user JSON
 * and the shared number formatter before any row is bound.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.model.ChargesModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.UserModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.operator.OperatorBookingHistoryFragment;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the operator's booking history list.
 */
public class OperatorBookingHistoryListAdapter extends BaseAdapter
{

    /**
     * The inflater.
     */
    private LayoutInflater inflater;

    /**
     * The passenger booking history list.
     */
    private List<TourDetailModel> passengerBookingHistoryList;

    /**
     * The activity.
     */
    private Activity activity;

    /**
     * The type face geosans light.
     */
    private Typeface typeFaceGeosansLight;
    /**
     * Owner callback that receives the list index of a booking to cancel; every cancel path in
     * this adapter ends by calling it.
     */
    private OperatorBookingHistoryFragment.CancelTripDelegate cancelTripDelegate;

    private AppPreferenceManager appPreferenceManager;
    /**
     * Built once in the constructor by parsing the user JSON stored in preferences.
     */
    private final UserModel userModel;
    private DialogDelegate dialogDelegate;
    /**
     * Shared formatter from ApplicationController, used for both the trip id and the charge total.
     */
    private NumberFormat formatter;


    /**
     * The activity must be a SlidingFragmentActivity, because the typeface loading casts it. The
     * list is stored by reference, so changes the owner makes show up after notifyDataSetChanged.
     */
    public OperatorBookingHistoryListAdapter(Activity activity, List<TourDetailModel> passengerBookingHistoryList, OperatorBookingHistoryFragment.CancelTripDelegate cancelTripDelegate) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.passengerBookingHistoryList = passengerBookingHistoryList;
        this.cancelTripDelegate = cancelTripDelegate;
        dialogCommunicationDelegate = new DialogCommunicationDelegate();

        // Regular face for every text view in a row, and medium face for the two buttons.
        typeFaceMyriad = ((SlidingFragmentActivity) activity).createTypeFace(STR_ROBOTO_REGULAR);
        typefaceSemiBold = ((SlidingFragmentActivity) activity).createTypeFace(STR_ROBOTO_MEDIUM);
        responseParser = new ResponseParser(activity);
        dialogDelegate = new DialogDelegate();
        permissionUtil = new PermissionUtil();
        Gson gson = new Gson();
        // Read once here, so later changes to the stored user data are not reflected in this
        // adapter.
        userModel = gson.fromJson(new AppPreferenceManager(activity).getUserData(),UserModel.class);
        formatter = ApplicationController.getNumberFormatter();

    }

    /**
     * Index shared between the cancel click and the dialog reply; a second click before the reply
     * arrives overwrites it, and the reply then acts on the newer row.
     */
    int selectedPosition;

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Row count follows the backing list directly; an empty list gives an empty view.
        return passengerBookingHistoryList.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return passengerBookingHistoryList.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across list changes.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh holder is made on every call but is replaced by the tagged one when a row is
        // recycled.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_corporate_booking_history_list, null);
            // Applied only on inflation, since recycled rows already carry the faces.
            setAllTypeface(convertView);

            // Preferences are created only when a new row is inflated. The charges line reads this
            // field, and its catch turns any failure there into "----".
            appPreferenceManager = new AppPreferenceManager(activity);
            holder.txtTripId = (TextView) convertView.findViewById(R.id.txt_trip_id_value);
            holder.txtDateAndTime = (TextView) convertView.findViewById(R.id.txt_datetime_value);
            holder.txtDriverName = (TextView) convertView.findViewById(R.id.txt_driver_name);
            holder.txtDriverNoValue = (TextView) convertView.findViewById(R.id.txt_driver_no_value);
            holder.txtPassengerName = (TextView) convertView.findViewById(R.id.txt_passenger_name);
            holder.txtPassengerMobile = (TextView) convertView.findViewById(R.id.txt_passenger_no_value);
            holder.txtPickUp = (TextView) convertView.findViewById(R.id.txt_pickup_value);
            holder.txtDestination = (TextView) convertView.findViewById(R.id.txt_destination_value);
            holder.txtCancelled = (TextView) convertView.findViewById(R.id.txt_status_cancel);
            holder.txtCharges = (TextView) convertView.findViewById(R.id.txt_charges_value);
            holder.txtNoRating = (TextView) convertView.findViewById(R.id.txt_rating_value);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_trip_status);
            holder.txtPassengerEmail = (TextView) convertView.findViewById(R.id.txt_passenger_email_value);
            holder.txtCarNo = (TextView) convertView.findViewById(R.id.txt_car_no_value);
            holder.txtCarType = (TextView) convertView.findViewById(R.id.txt_car_type_value);
            holder.txtStatusValue = (TextView) convertView.findViewById(R.id.txt_trip_status_value);
            holder.btnCancelTrip = ((Button) convertView.findViewById(R.id.btn_cancle_trip));
            holder.btnCallDriver = ((Button) convertView.findViewById(R.id.btn_call_driver));
            holder.rbDriver = (RatingBar) convertView.findViewById(R.id.rb_driver);
            holder.rltLayoutBookingHistoryButtons = (LinearLayout) convertView.findViewById(R.id.rlt_layout_booking_history_buttons);
            // Loaded from app assets by file name on each new row.
            typeFaceGeosansLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), STR_ROBOTO_REGULAR);
            // Buttons are TextViews, so setAllTypeface first gave them the regular face; these
            // calls replace it with the medium face.
            holder.btnCallDriver.setTypeface(typefaceSemiBold);
            holder.btnCancelTrip.setTypeface(typefaceSemiBold);
            // Tagging the holder lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TourDetailModel bookingHistoryModel = passengerBookingHistoryList.get(position);

        // The tour id must be an integer string; Integer.parseInt throws on anything else, and
        // nothing here catches it.
        holder.txtTripId.setText(formatter.format(Integer.parseInt(bookingHistoryModel.getUserTourId())));
        // Timestamp is a numeric string of epoch millis; null, empty or "null" shows "----",
        // otherwise it is formatted as date, comma, newline, 12-hour time.
        holder.txtDateAndTime.setText(bookingHistoryModel.getDateTime() != null && (bookingHistoryModel.getDateTime() != null && (!bookingHistoryModel.getDateTime().equals("") && !bookingHistoryModel.getDateTime().equals(STR_NULL))) ? DateUtils.getInstance().getDateFromLong(Long.valueOf(bookingHistoryModel.getDateTime()), "MM/dd/yyyy,\nhh:mm aa") : "----");

        // Both names must be non-null and differ from "null" in any case; otherwise "----" is
        // shown. Pending-type statuses below overwrite this anyway.
        if (bookingHistoryModel.getFirstName() != null && !bookingHistoryModel.getFirstName().equalsIgnoreCase(STR_NULL) && bookingHistoryModel.getLastName() != null && !bookingHistoryModel.getLastName().equalsIgnoreCase(STR_NULL))
            holder.txtDriverName.setText(bookingHistoryModel.getFirstName() + " " + bookingHistoryModel.getLastName());
        else
            holder.txtDriverName.setText("----");
        // A rating of -1 marks an unrated trip, which shows the text label instead of the bar.
        if(bookingHistoryModel.getRating() == -1){
            holder.txtNoRating.setVisibility(View.VISIBLE);
            holder.rbDriver.setVisibility(View.GONE);
        }else{
            holder.txtNoRating.setVisibility(View.GONE);
            holder.rbDriver.setVisibility(View.VISIBLE);
            holder.rbDriver.setRating(bookingHistoryModel.getRating());
        }

        holder.txtPassengerName.setText(bookingHistoryModel.getpFirstName());
        holder.txtPassengerEmail.setText(bookingHistoryModel.getpEmail());
        holder.txtPassengerMobile.setText(bookingHistoryModel.getpPhone());
        holder.txtStatusValue.setText(bookingHistoryModel.getStatus());
        // Example: make "Honda", model "City", colour "White" gives "Honda City (White)".
        holder.txtCarType.setText(bookingHistoryModel.getMake() + " " + bookingHistoryModel.getModelName() + " (" + bookingHistoryModel.getCarColor() + ")");
        holder.txtCarNo.setText(bookingHistoryModel.getCarPlateNo());
        // Trimmed currency symbol, a space, then the total parsed with Double.valueOf. A null
        // or non-numeric total shows "----" instead.
        try {
            holder.txtCharges.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + formatter.format(Double.valueOf(bookingHistoryModel.getTotal())));
        } catch (Exception e) {
            holder.txtCharges.setText("----");
        }

        // Shows "----" only when the phone is non-null and equals "null" ignoring case; otherwise
        // the raw value is set.
        String phoneNum = passengerBookingHistoryList.get(position).getPhone();
        holder.txtDriverNoValue.setText(null != phoneNum && passengerBookingHistoryList.get(position).getPhone().equalsIgnoreCase(STR_NULL) ? "----" : passengerBookingHistoryList.get(position).getPhone());
        holder.txtPickUp.setText(bookingHistoryModel.getSourceAddress());

        // Both coordinates must be non-zero; if either is exactly 0.0, the destination counts as
        // undefined and the not_defined string is shown.
        if (bookingHistoryModel.getDestinationLatitude() != 0.0 && bookingHistoryModel.getDestinationLongitude() != 0.0)
            holder.txtDestination.setText(bookingHistoryModel.getDestinationAddress());
        else
            holder.txtDestination.setText(activity.getResources().getString(R.string.not_defined));

        // Rows are reused, so the status labels are shown again before the terminal statuses hide them.
        holder.txtStatusValue.setVisibility(View.VISIBLE);
        holder.txtStatus.setVisibility(View.VISIBLE);

        // Status is compared ignoring case and must be non-null, or equalsIgnoreCase throws. Each
        // branch sets the visibility it needs, because recycled rows keep the previous row's
        // state.
        if (bookingHistoryModel.getStatus().equalsIgnoreCase("pending") || bookingHistoryModel.getStatus().equalsIgnoreCase("new") || bookingHistoryModel.getStatus().equalsIgnoreCase("assigned")) {

            // No driver is set for these statuses yet, so the name from above is masked.
            holder.txtDriverName.setText(" ---- ");
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.VISIBLE);
            holder.btnCallDriver.setVisibility(View.GONE);
            holder.btnCancelTrip.setVisibility(View.VISIBLE);
            holder.txtCancelled.setVisibility(View.GONE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("accepted")) {

            holder.rltLayoutBookingHistoryButtons.setVisibility(View.VISIBLE);
            holder.btnCallDriver.setVisibility(View.VISIBLE);
            holder.btnCancelTrip.setVisibility(View.VISIBLE);
            holder.txtCancelled.setVisibility(View.GONE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("arrived & waiting")) {

            holder.rltLayoutBookingHistoryButtons.setVisibility(View.VISIBLE);
            holder.btnCallDriver.setVisibility(View.VISIBLE);
            holder.btnCancelTrip.setVisibility(View.VISIBLE);
            holder.txtCancelled.setVisibility(View.GONE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by driver")) {

            // Terminal statuses hide the whole button container, so the individual buttons keep
            // whatever visibility they last had.
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.driver_cancel));
            holder.txtStatusValue.setVisibility(View.GONE);
            holder.txtStatus.setVisibility(View.GONE);
        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by passenger")&& bookingHistoryModel.isInvoice()) {

            // Passenger cancellations show the same text and layout whether or not an invoice
            // exists.
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.you_cancel));
            holder.txtStatusValue.setVisibility(View.GONE);
            holder.txtStatus.setVisibility(View.GONE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by passenger")) {

            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.you_cancel));
            holder.txtStatusValue.setVisibility(View.GONE);
            holder.txtStatus.setVisibility(View.GONE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("expired")) {

            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.booking_expired));
            holder.txtStatusValue.setVisibility(View.GONE);
            holder.txtStatus.setVisibility(View.GONE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("started")) {

            // A started trip keeps the status labels visible and adds the in-progress text,
            // offering call but not cancel.
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.VISIBLE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.trip_progress));
            holder.btnCallDriver.setVisibility(View.VISIBLE);
            holder.btnCancelTrip.setVisibility(View.GONE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("ended")) {

            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.tap_invoice));
            holder.txtStatusValue.setVisibility(View.GONE);
            holder.txtStatus.setVisibility(View.GONE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("passenger unavailable")) {

            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.cancel_your_absence));
            holder.txtStatusValue.setVisibility(View.GONE);
            holder.txtStatus.setVisibility(View.GONE);

        }else {

            // An unknown status hides both the buttons and the extra label but leaves the status
            // labels visible.
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.GONE);

        }

        // Listeners are rebuilt on each bind so a recycled row never keeps the previous booking's
        // phone or position.
        holder.btnCallDriver.setOnClickListener(new CallDriverOnClickListener(bookingHistoryModel.getPhone()));

        holder.btnCancelTrip.setOnClickListener(new CancelTripOnClickListener(position,holder.rltLayoutBookingHistoryButtons));

        return convertView;
    }

    /**
     * Always uses '.' as the decimal mark whatever the device locale, with at least two integer
     * and exactly two fraction digits. For example 5.5 gives "05.50" and 123.456 gives "123.46"
     * under DecimalFormat's default half-even rounding.
     */
    public String formatFigureToTwoPlaces(double value){
        Locale locale = Locale.getDefault();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat myFormatter = new DecimalFormat("00.00",otherSymbols);
        String output = myFormatter.format(value);

        return output;
    }

    /**
     * Starts the cancel flow for one row; the layout argument is accepted but not stored.
     */
    private class CancelTripOnClickListener implements View.OnClickListener {

        private int position;

        public CancelTripOnClickListener(int position, LinearLayout rltLayoutBookingHistoryButtons) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Must be set before the request starts, because the dialog reply reads this field
            // rather than a captured index.
            selectedPosition = position;
            getCancellationChargesApi();
        }
    }

    /**
     * The Class CallDriverOnClickListener is used to handle click event on call driver button in history view
     *
     *
     */
    private class CallDriverOnClickListener implements View.OnClickListener {

        /**
         * The tel num.
         */
        private String telNum;

        /**
         * Instantiates a new call driver on click listener.
         *
         * @param tel the tel
         */
        public CallDriverOnClickListener(String tel) {
            // Captured at bind time from the booking's phone.
            telNum = tel;
        }

        @Override
        public void onClick(View view) {
            // Null or empty numbers do nothing.
            if (telNum != null && !telNum.equalsIgnoreCase(STR_EMPTY_STRING)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only requests the permission; no call is placed
                    if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(108)) != PackageManager.PERMISSION_GRANTED) {
                        // The same request code 108 is used both to look up the permission name
                        // and to request it; the result goes to the activity.
                        permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(108), 108);
                    } else {
                        if (!TextUtils.isEmpty(telNum)) {
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(telNum)) {
                    }
                }
            }
        }
    }


    /**
     * The Class ViewHolder is used to store child view of list item..
     *
     *
     */
    class ViewHolder {

        /**
         * The txt trip id.
         */
        TextView txtTripId;

        /**
         * The txt date time.
         */
        TextView txtDateAndTime;

        /**
         * The txt driver name.
         */
        TextView txtDriverName;

        /**
         * The txt driver no value.
         */
        TextView txtDriverNoValue;

        /**
         * The txt status.
         */
        TextView txtStatus;

        /**
         * The txt passenger name.
         */
        TextView txtPassengerName;

        /**
         * The txt passenger mobile.
         */
        TextView txtPassengerMobile;

        /**
         * The txt passenger email.
         */
        TextView txtPassengerEmail;

        /**
         * The txt pick up.
         */
        TextView txtPickUp;

        /**
         * The txt destination.
         */
        TextView txtDestination;

        /**
         * The txt no rating.
         */
        TextView txtNoRating;

        /**
         * The txt car type.
         */
        TextView txtCarType;

        /**
         * The txt car no.
         */
        TextView txtCarNo;

        /**
         * The txt charges.
         */
        TextView txtCharges;

        /**
         * The txt cancelled.
         */
        TextView txtCancelled;

        /**
         * The txt status value.
         */
        TextView txtStatusValue;

        /**
         * The btn cancel trip.
         */
        Button btnCancelTrip;

        /**
         * The btn call driver.
         */
        Button btnCallDriver;

        /**
         * The rb driver.
         */
        RatingBar rbDriver;

        /**
         * The rlt layout booking history buttons.
         */
        LinearLayout rltLayoutBookingHistoryButtons;
    }

    //*******************************************************************************************************************
    //***************************************** Two button dialog related Start ***************************************
    //*******************************************************************************************************************

    /**
     * The dialog communication delegate.
     */
    private DialogCommunicationDelegate dialogCommunicationDelegate;

    /**
     * The Class DialogCommunicationDelegate.
     */
    public class DialogCommunicationDelegate implements CommunicationInterface {

        /*
         * (non-Javadoc)
         *
         * @see
         * com.mitatra.delegate.CommunicationInterface#setCommunication(java.
         * lang.String)
         */
        @Override
        public void setCommunication(String message) {
            // Only the "CANCEL_TRIP" message cancels, using the shared selectedPosition; every
            // message refreshes the list.
            if (message.equalsIgnoreCase(STR_CANCEL_TRIP)) {
                cancelTripDelegate.cancelTripDelegate(selectedPosition);
            }
            notifyDataSetChanged();


        }
    }

    /**
     * The Class DialogDelegate.
     */
    public class DialogDelegate implements CommunicationInterface {

        /*
         * (non-Javadoc)
         *
         * @see
         * com.mitatra.delegate.CommunicationInterface#setCommunication(java.
         * lang.string)
         */
        @Override
        public void setCommunication(String message) {
        }
    }
    //*******************************************************************************************************************
    //***************************************** Two button dialog related ends ****************************************
    //*******************************************************************************************************************



    static final String STR_ROBOTO_REGULAR = "Roboto-Regular.ttf";
    static final String STR_ROBOTO_MEDIUM = "Roboto-Medium.ttf";
    /**
     * Action string matched by DialogCommunicationDelegate.
     */
    private static final String STR_CANCEL_TRIP = "CANCEL_TRIP";
    /**
     * Literal text some fields may carry in place of a real null, checked throughout getView.
     */
    private static final String STR_NULL = "null";
    private static final String STR_EMPTY_STRING  ="";

    /**
     * The typeface semi bold.
     */
    private Typeface typeFaceMyriad, typefaceSemiBold;

    /**
     * The response parser.
     */
    private ResponseParser responseParser;
    /**
     * Maps the numeric request code to a permission name and performs the runtime request.
     */
    private PermissionUtil permissionUtil;

    /**
     * Callback passed to the confirmation dialog; it matches the action string that
     * showTwoButtonDialog receives from the charges result.
     */
    public class TwoButtonDialog implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {
            // Any other message leaves the list untouched and does not refresh it.
            if (message.equalsIgnoreCase("call_cancel_trip")) {
                cancelTripDelegate.cancelTripDelegate(selectedPosition);
                OperatorBookingHistoryListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    private class CancellationChargesApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // The raw response is handed to the parser; a null model means no dialog and no
            // cancellation, and selectedPosition stays as it was.
            ChargesModel cancellationChargeModel = responseParser.getChargesModel(result);

            if (cancellationChargeModel != null) {
                // The server's message becomes the dialog text, so the user sees it before
                // confirming.
                showTwoButtonDialog(cancellationChargeModel.getMessage(), "call_cancel_trip", true);
            }
        }
    }

    /**
     * Runs asynchronously; the row index travels only through selectedPosition, not through the
     * request.
     */
    private void getCancellationChargesApi() {
        ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancellationChargesApiTask(
                activity, new CancellationChargesApiCallResult());
        // The task is passed as its own execute argument.
        cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
    }

    /**
     * Recurses through the view tree; a leaf is any non-group or an empty group, and only TextView
     * leaves (buttons included) get the regular face.
     */
    private void setAllTypeface(View view) {
        if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0) {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeFaceMyriad);
            }
        } else {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));
            }
        }
    }
    /**
     * Shows the dialog with two buttons
     */
    private void showTwoButtonDialog(String message, String action,boolean cancellable) {

        // The "no" and "yes" strings are the two button labels; the action string and the
        // TwoButtonDialog callback decide what a confirmation does.
        CommonMessageDialog dialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), message, action, new TwoButtonDialog());
        dialog.show();
        // Set after show, so the back-key and outside-touch behaviour follows the cancellable
        // argument.
        dialog.setCancelable(cancellable);

    }

    /**
     * Cancels a position fixed when the listener is built, unlike TwoButtonDialog, which reads
     * selectedPosition when the reply arrives.
     */
    private class CancelTripOkButtonListener implements AlertDialogMessage.AlertDialogListener
    {
        /**
         * Position of clicked item
         */
        private int position;

        /**
         * Instantiates a new cancel trip ok button listener.
         *
         * @param position the position
         */
        public CancelTripOkButtonListener(int position)
        {
            this.position = position;
        }

        /* (non-Javadoc)
         * @see com.mitatra.utils.AlertDialogMessage.AlertDialogListener#onAlertDialogOkButtonListener()
         */
        @Override
        public void onAlertDialogOkButtonListener()
        {
            // Tells the owner first, then refreshes so the rows reflect any list change it made.
            cancelTripDelegate.cancelTripDelegate(position);
            notifyDataSetChanged();
        }
    }
}
