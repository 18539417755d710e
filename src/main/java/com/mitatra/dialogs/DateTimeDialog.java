/*
 * Shows a two-step picker that asks first for a date and then, through the same OK button, for a
 * time, and passes the result to the ConfirmLaterBookingActivity that opened it. When the dialog
 * is created, initTime fixes the allowed window, counted from the current time, using the fare
 * estimate's minimum and maximum booking minutes. On the second OK, validateDate builds the chosen
 * moment into selectedDate. Only a moment inside the window is formatted and sent to the activity,
 * after which the dialog closes; otherwise an info dialog shows the allowed range.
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
import com.mitatra.passenger.ConfirmLaterBookingActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeDialog extends AlertDialog{
	// Selected date parts
	private int mYear;
	private int mMonth;
	private int mDay; 
	
	// Selected time parts
	private int mHour;
	private int mMinute;
	
	private DatePicker datePicker;
	private TimePicker timePicker;
	private Button btnOk;
	private ImageButton ibtnBack;
	private TextView txtHeader;
	/**
	 * True while the date step is showing; OK and Back both read it to decide whether to advance,
	 * go back or close.
	 */
	private boolean isFirst = true;
	private ConfirmLaterBookingActivity activity;
	private EstimateFareResponseModel estimateFareResponseModel;
	
	private String maxTime,minTime;
	/**
	 * These bounds are set once by initTime and do not move while the dialog stays open.
	 */
	private Date rideLaterMaxTime;
	private Date rideLaterMinTime;
	/**
	 * Written by validateDate and read immediately afterwards by the OK handler, so validateDate
	 * must run first.
	 */
	private Date selectedDate;
	private DateTimeModel dateTimeModel;
	
	public DateTimeDialog(Activity activity,EstimateFareResponseModel estimateFareResponseModel){
		super(activity);
		// The cast throws a ClassCastException unless the caller is a ConfirmLaterBookingActivity,
		// whose setDateTime receives the result.
		this.activity = (ConfirmLaterBookingActivity)activity;
		this.estimateFareResponseModel = estimateFareResponseModel;
	}
	
	public class DialogDelegate implements CommunicationInterface{

		@Override
		public void setCommunication(String response) {

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date_time);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		iniUI();
		initTime();
	}
	
	/**
	 * initalizes all UI elements and assign listeners
	 */
	private void iniUI(){
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		// Only the date picker shows at first; the first OK swaps it for the time picker.
		timePicker.setVisibility(View.GONE);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		btnOk=(Button)findViewById(R.id.btn_okay);
		ibtnBack=(ImageButton)findViewById(R.id.ibtn_back);
		txtHeader = (TextView)findViewById(R.id.txt_header);
		txtHeader.setText(activity.getString(R.string.select_date));
		initListener();
	}

	private void initListener(){
		ibtnBack.setOnClickListener(new backClickListener());
		btnOk.setOnClickListener(new okClickListener());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The date picker opens on the current date.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker datePicker, int yr, int month, int day) {
				mYear = yr;
				mMonth = month;
				mDay = day;
			}
		});
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
				mHour = hour;
				mMinute = minute;
			}
		});
	}
	
	private class okClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			if(isFirst){
				isFirst = false;
				datePicker.setVisibility(View.GONE);
				timePicker.setVisibility(View.VISIBLE);
				txtHeader.setText(activity.getString(R.string.select_time));
			}else{
				// DatePicker months are zero-based, hence the +1. The parts are not zero-padded,
				// so month index 2, day 5, hour 14 and minute 7 give "3-5-<year> 14:7:0". This raw
				// string is passed unchanged as the second argument of setDateTime.
				String dateTime  = (datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth()+"-"+datePicker.getYear()+" "+timePicker.getCurrentHour()+":"+timePicker.getCurrentMinute()+":"+"0";
				if(validateDate(dateTime)){
					// The pattern uses a 12-hour clock with an AM/PM marker in the default locale,
					// so 14:07 in an English locale shows as "02:07 PM".
					DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy, hh:mm aa");
					String tempDateTime = dateTime;
					dateTime = dateFormat.format(selectedDate);
					activity.setDateTime(dateTime,tempDateTime);
					dismiss();	
				}
			}
		}
	}

	private class backClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// On the date step Back closes the dialog; on the time step it returns to the date
			// step, and the time picker keeps its value.
			if(isFirst){
				dismiss();
			}else{
				isFirst=true;
				datePicker.setVisibility(View.VISIBLE);
				timePicker.setVisibility(View.GONE);
				txtHeader.setText(activity.getString(R.string.select_date));
			}
		}
	}
	
	private boolean validateDate(String dateTime){
		boolean isValid = true;
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy,\nhh:mm aa",Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		// This overload leaves seconds and milliseconds, so they are cleared here. before/after are
		// strict, so a time exactly on either bound passes.
		cal.set(datePicker.getYear(), datePicker.getMonth(),datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		selectedDate = cal.getTime();
		SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy,\nhh:mm aa");
		// Both out-of-range cases show the same message, built by replacing the "mintym" and
		// "maxtym" tokens in the string resource with the two formatted bounds.
		if(selectedDate.before(rideLaterMinTime)){
			isValid=false;
			showDialog(String.format(activity.getString(R.string.date_time_between).replace("mintym", displayFormat.format(rideLaterMinTime)).replace("maxtym", displayFormat.format(rideLaterMaxTime))),"",true);
		}else if(selectedDate.after(rideLaterMaxTime)){
			isValid=false;
			showDialog(String.format(activity.getString(R.string.date_time_between).replace("mintym", displayFormat.format(rideLaterMinTime)).replace("maxtym", displayFormat.format(rideLaterMaxTime))),"",true);
		}
		return isValid;
	}
	private void initTime() {
		Calendar cal = Calendar.getInstance();
		Date currentLocalTime = cal.getTime();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Seconds are cleared before the offset is added, so at 10:00:45 with a minimum of 30
		// minutes the earliest allowed moment is 10:30:00.
		cal.add(Calendar.MINUTE,estimateFareResponseModel.getMinBookingTime());
		rideLaterMinTime  = cal.getTime();
		cal = Calendar.getInstance();
		currentLocalTime = cal.getTime();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// The same steps are repeated on a fresh Calendar, so a maximum of 1440 minutes at
		// 10:00:45 gives 10:00:00 on the next day.
		cal.add(Calendar.MINUTE, estimateFareResponseModel.getMaxBookingTime());
		rideLaterMaxTime = cal.getTime();
	}
	
	private void showDialog(String msg, String title,boolean cancelable) {
		CommonInfoDialog vaildateMsgDialog = new CommonInfoDialog(
				activity,
				activity.getResources().getString(R.string.ok),
				msg, title, new DialogDelegate());
		vaildateMsgDialog.show();
		// setCancelable is applied after show, and the DialogDelegate passed in has an empty
		// callback.
		vaildateMsgDialog.setCancelable(cancelable);
	}
}
