/*
 * Shows emergency contacts in a ListView, each row with a name, a number and two buttons. Rows
 * keep their looked-up views in a cached holder, and each bind attaches a call listener carrying
 * the contact's number and an SMS listener carrying the contact's personal id. Tapping call checks
 * a runtime permission on Android 6.0 and later and then places a direct phone call. Tapping SMS
 * runs a network task whose response is parsed with Gson, and when that response lists at least
 * one contact the user sees a success dialog that cannot be cancelled.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.model.ContactModel;
import com.mitatra.model.EmergencyModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.utils.UiUtils;

import java.util.ArrayList;

public class EmergencyListAdapter extends BaseAdapter {

    private Typeface typefaceSemiBold;
    private LayoutInflater mLayoutInflater;
    private Activity activity;
    /**
     * The constructor copies the caller's contacts into this list, so later adds or removes on the
     * caller's list do not change what this adapter shows.
     */
    private ArrayList<ContactModel> contactList = new ArrayList<>();
    private Typeface typefaceRegular;
    private PermissionUtil permissionUtil;
    private boolean[] itemChecked;


    public EmergencyListAdapter(Activity activity, ArrayList<ContactModel> contactList) {
        this.activity = activity;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contactList.addAll(contactList);
        itemChecked = new boolean[contactList.size()];

        permissionUtil = new PermissionUtil();
    }

    public int getCount() {
        return contactList.size();
    }

    public ContactModel getItem(int position) {
        return contactList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_emergency_contact, null);
            holder = new ViewHolder();
            holder.txtEmergencyName = (TextView) view.findViewById(R.id.txt_emergency_name);
            holder.ibtnPhone = (ImageButton) view.findViewById(R.id.ibtn_phone);
            holder.ibtnSms = (ImageButton) view.findViewById(R.id.ibtn_sms);
            holder.txtEmergencyNnumber = (TextView) view.findViewById(R.id.txt_emergency_number);
            typefaceSemiBold=UiUtils.getInstance().createTypeFace(activity, "Roboto-Medium.ttf");
            typefaceRegular=UiUtils.getInstance().createTypeFace(activity,"Roboto-Regular.ttf");
            holder.txtEmergencyName.setTypeface(typefaceSemiBold);
            holder.txtEmergencyNnumber.setTypeface(typefaceRegular);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both listeners are replaced on every bind; otherwise a recycled row would still act on
        // the contact it showed before.
        holder.txtEmergencyName.setText(contactList.get(position).getContactName());
        holder.ibtnPhone.setOnClickListener(new PhoneClickListener(contactList.get(position).getContactNumber()));
        holder.ibtnSms.setOnClickListener(new SMSClickListener(contactList.get(position).getEmergencyNumberPersonalId()));
        holder.txtEmergencyNnumber.setText(contactList.get(position).getContactNumber());
        return view;
    }

    private void sendSMS(String contactId) {
        // The result string is delivered to a new SendSMSApiCallResult, and sendSMS returns at
        // once without waiting for it.
        ApiCallAsyncTask sendSmsApiTask = AsyncTaskForRequest.sendSMSApiTask(activity, contactId, new SendSMSApiCallResult());
        sendSmsApiTask.execute(sendSmsApiTask);
    }

    private class SendSMSApiCallResult implements ApiCallAsyncTaskDelegate{
        @Override
        public void apiCallResult(String strResponse) {
            // A null response ends here with no message. Otherwise the body is read as an
            // EmergencyModel, and the success dialog appears only when its contact list has one or
            // more entries, so an empty list gives the user no feedback.
            if(strResponse!=null) {
                // An HTML page instead of JSON means the server returned an error page
                if(strResponse.contains("<!DOCTYPE html><html><head>")){
                    Toast.makeText(activity,activity.getResources().getString(R.string.something_went_wrong),Toast.LENGTH_LONG).show();
                    return;
                }
                Gson gson = new Gson();
                EmergencyModel emergencyModel = gson.fromJson(strResponse, EmergencyModel.class);
                if(emergencyModel.getmContactModel().size()>0){

                    showDialog(activity.getResources().getString(R.string.sms_sent_success),"",false);

             }
            }

        }
    }

    /**
     * type is passed to setCancelable, so false, as used for the SMS success message, keeps the
     * dialog open until its OK button is pressed. The title is empty for that message.
     */
    private void showDialog(final String message, String title, boolean type) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, title, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(type);
    }

    /**
     * Receives the dialog's result and ignores it, because the dialog only informs the user.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String result) {

        }
    }

    private static class ViewHolder {
        private TextView txtEmergencyName;
        private TextView txtEmergencyNnumber;
        private ImageButton ibtnPhone;
        private ImageButton ibtnSms;
    }

    private class SMSClickListener implements View.OnClickListener {
        String contactId = "";

        public SMSClickListener(String contactId) {
            this.contactId = contactId;
        }

        @Override
        public void onClick(View v) {
            // A null or empty id sends nothing and shows nothing.
            if (!TextUtils.isEmpty(contactId)) {

                sendSMS(contactId);

            }
        }
    }

    private class PhoneClickListener implements View.OnClickListener {
        String contactNumber = "";

        public PhoneClickListener(String contactNumber) {
            this.contactNumber = contactNumber;
        }

        @Override
        public void onClick(View v) {
            // An empty number does nothing. On API 23 and later, if the permission returned for
            // code 108 is not granted, it is requested with request code 108 and the click ends
            // without calling, so the user must tap again after granting it. With the permission
            // in place, or on older versions where permissions are granted at install, ACTION_CALL
            // is fired with a URI such as tel:100, which dials at once instead of opening the
            // dialer.
            if (!TextUtils.isEmpty(contactNumber)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(108)) != PackageManager.PERMISSION_GRANTED) {
                        permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(108),
                                108);
                        return;
                    } else {
                        if (!TextUtils.isEmpty(contactNumber)) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + contactNumber));
                            activity.startActivity(callIntent);
                        }
                    }

                } else {
                    if (!TextUtils.isEmpty(contactNumber)) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + contactNumber));
                        activity.startActivity(callIntent);

                    }
                }
            }
        }
    }
}
