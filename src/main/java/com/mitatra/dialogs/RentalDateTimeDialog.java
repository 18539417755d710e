/*
 * Lets the user pick a ride time for a later rental booking in two steps inside one dialog: a date
 * picker first, then a time picker, switched by the OK and back buttons through the isFirst flag.
 * When the dialog is created it fixes a booking window from the fare estimate's minimum and
 * maximum booking minutes. On the final OK the picked moment is checked against that window, and
 * only an in-range choice is passed to the hosting activity's setDateTime before the dialog
 * closes. An out-of-range choice keeps the dialog on the time step and shows an info dialog naming
 * both bounds.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.model.DateTimeModel;
import com.mitatra.model.EstimateFareResponseModel;
import com.mitatra.passenger.ConfirmLaterRentalBookingActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RentalDateTimeDialog extends AlertDialog {

    private ConfirmLaterRentalBookingActivity activity;
    private EstimateFareResponseModel estimateFareResponseModel;
    /**
     * True while the date step is shown; OK and back flip it to move between the date step and the
     * time step.
     */
    private boolean isFirst = true;
    /**
     * Earliest and latest allowed pickup moments, computed once in initTime and compared against
     * in validateDate.
     */
    private Date rideLaterMinTime;
    private Date rideLaterMaxTime;
    private String minTime;
    private String maxTime;
    private DateTimeModel dateTimeModel;
    /**
     * Moment built from both pickers by validateDate; the OK handler formats it, so it only holds
     * the current choice after validateDate has run.
     */
    private Date selectedDate;

    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView txtHeader;
    private ImageButton ibtnBack;
    private Button btnOk;

    public RentalDateTimeDialog(Activity activity, EstimateFareResponseModel estimateFareResponseModel) {
        super(activity);
        // The caller must be a ConfirmLaterRentalBookingActivity because setDateTime is called on
        // it; any other activity makes this cast throw ClassCastException.
        this.activity = (ConfirmLaterRentalBookingActivity) activity;
        this.estimateFareResponseModel = estimateFareResponseModel;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_time);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        iniUI();
        // The window is taken from the clock at creation time, so its bounds do not move while the
        // dialog stays open.
        initTime();

    }

    private void iniUI() {
        timePicker = findViewById(R.id.timePicker);
        // The time picker starts hidden so that the dialog opens on the date step.
        timePicker.setVisibility(View.GONE);
        datePicker = findViewById(R.id.datePicker);
        btnOk = findViewById(R.id.btn_okay);
        ibtnBack = findViewById(R.id.ibtn_back);
        txtHeader = findViewById(R.id.txt_header);
        txtHeader.setText(activity.getString(R.string.select_date));

        initListener();

    }


    private void initListener() {
        ibtnBack.setOnClickListener(new backClickListener());
        btnOk.setOnClickListener(new okClickListener());
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Starts the date picker on today; no minimum or maximum date is set on it, so any day can
        // be picked and out-of-window days are rejected only by validateDate.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {

                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;
                    }
                });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
            }
        });

    }

    private class okClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isFirst) {
                isFirst = false;
                datePicker.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);
                txtHeader.setText(activity.getString(R.string.select_time));
            } else {
                // DatePicker months are zero-based, hence the plus one; getCurrentHour gives 0 to
                // 23 without padding, so 9:05 PM yields "21:5:0" as the time part.
                String dateTime = (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth()
                        + "-" + datePicker.getYear() + " " + timePicker.getCurrentHour() + ":"
                        + timePicker.getCurrentMinute() + ":0";
                // validateDate also fills selectedDate, which the lines below format, so it must
                // run before them.
                if (validateDate(dateTime)) {
                    final DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, hh:mm aa");
                    String dateTime_resp = dateTime;
                    dateTime = sdf.format(selectedDate);
                    // The first argument is the 12-hour display form ending in, for example,
                    // "09:05 PM"; the second is the raw picker string built above.
                    activity.setDateTime(dateTime, dateTime_resp);
                    dismiss();
                }
            }
        }
    }

    private class backClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // On the date step back closes the dialog; on the time step it returns to the date
            // step and keeps the picked date.
            if (isFirst) {
                dismiss();
            } else {
                isFirst = true;
                datePicker.setVisibility(View.VISIBLE);
                timePicker.setVisibility(View.GONE);
                txtHeader.setText(activity.getString(R.string.select_date));
            }
        }
    }

    private boolean validateDate(String dateTime) {
        boolean flag = true;

        SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy,\nhh:mm aa", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        // set() with five fields leaves the seconds and milliseconds, so they are cleared here.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        selectedDate = calendar.getTime();

        final DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy,\nhh:mm aa");
        // before and after are strict, so a choice exactly on either bound passes. Both branches
        // show the same message, with its "mintym" and "maxtym" placeholders replaced by the
        // formatted bounds.
        if (selectedDate.before(rideLaterMinTime)) {
            flag = false;
            showDialog(String.format(activity.getString(R.string.date_time_between).replace("mintym", sdf.format(rideLaterMinTime)).replace("maxtym", sdf.format(rideLaterMaxTime))), "", true);
        } else if (selectedDate.after(rideLaterMaxTime)) {
            flag = false;
            showDialog(String.format(activity.getString(R.string.date_time_between).replace("mintym", sdf.format(rideLaterMinTime)).replace("maxtym", sdf.format(rideLaterMaxTime))), "", true);
        }

        return flag;
    }

    private void initTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.getTime();
        // Seconds and milliseconds are zeroed before the minutes are added so each bound falls on
        // a whole minute; at 10:07:45 with a minimum of 30 minutes the earliest time is 10:37:00.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, estimateFareResponseModel.getMinBookingTime());
        rideLaterMinTime = calendar.getTime();
        calendar = Calendar.getInstance();
        calendar.getTime();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, estimateFareResponseModel.getMaxBookingTime());
        rideLaterMaxTime = calendar.getTime();
    }

    private void showDialog(String message, String requestType, boolean isCancel) {
        // The info dialog gets a delegate that ignores its callback, so it only informs; it is
        // made cancelable after being shown when isCancel is true.
        final CommonInfoDialog dialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, requestType, new DialogDelegate());
        dialog.show();
        dialog.setCancelable(isCancel);
    }

    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String str) {
        }
    }
}
