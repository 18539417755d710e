/*
 * Shows emergency contacts as rows with a name, a number and a phone button that places a call to
 * that row's number. The constructor copies the contacts; getView binds each row and gives its
 * button a new PhoneClickListener holding that row's number. On Android 6.0 and later the listener
 * first checks a runtime permission obtained from PermissionUtil. If that permission is not
 * granted, the tap hands off to PermissionUtil.checkSelfPermission instead of calling.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.model.ContactModel;
import com.mitatra.permissions.PermissionUtil;

import java.util.ArrayList;

public class EmergencyCallListAdapter extends BaseAdapter
{
    private Activity activity;
    private LayoutInflater mLayoutInflater;
    private boolean[] itemChecked;
    private boolean hideSMS;
    
    private ArrayList<ContactModel> contactList = new ArrayList<ContactModel>();
    private PermissionUtil permissionUtil;
    
    public EmergencyCallListAdapter(Activity activity, ArrayList<ContactModel> contactList) 
    {
        this.activity = activity;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies the caller's contacts so this adapter's rows do not change when the caller's list
        // does.
        this.contactList.addAll(contactList);
        itemChecked = new boolean[contactList.size()];
        permissionUtil = new PermissionUtil();
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public ContactModel getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) 
        {
            // Inflated with a null parent, so root layout params in item_emergency_call are not
            // applied.
            convertView = mLayoutInflater.inflate(R.layout.item_emergency_call, null);
            holder = new ViewHolder();
            holder.txtEmergencyName = (TextView) convertView.findViewById(R.id.txt_emergency_name);
            holder.ibtnPhone = (ImageButton) convertView.findViewById(R.id.ibtn_phone);
            holder.txtEmergencyNnumber = (TextView) convertView.findViewById(R.id.txt_emergency_number);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtEmergencyName.setText(contactList.get(position).getContactName());
        holder.txtEmergencyNnumber.setText(contactList.get(position).getContactNumber());
        
        // A new listener is set on every bind, so a recycled row calls the number of the position
        // it now shows, not the one it showed before.
        holder.ibtnPhone.setOnClickListener(new PhoneClickListener(contactList.get(position).getContactNumber()));

        return convertView;
    }

    private static class ViewHolder
    {
        private TextView txtEmergencyName;
        private ImageButton ibtnPhone;
        private TextView txtEmergencyNnumber;
    }
    
    /**
     * Captures the number at bind time; an empty or null number makes the tap do nothing.
     */
    private class PhoneClickListener implements android.view.View.OnClickListener
	{
    	String contactNumber = "";
    	
    	public PhoneClickListener(String _contactNumber) {
			contactNumber = _contactNumber;
		}
		
		@Override
		public void onClick(View v)
		{
			
			if(!TextUtils.isEmpty(contactNumber))
			{
				//From 6.0 on, check the runtime permission on call and proceed
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					//If permission is denied request for it
					if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(108))
							!= PackageManager.PERMISSION_GRANTED)
					{
						// No call is placed on this tap; after permission is granted, the user
						// must tap again to dial.
						permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(108), 108);
					}
					else
					{
						if(!TextUtils.isEmpty(contactNumber))
						{
							// ACTION_CALL with a tel: URI starts the call directly instead of
							// opening the dialer for confirmation.
							Intent callIntent = new Intent(Intent.ACTION_CALL); 
							callIntent.setData(Uri.parse("tel:"+contactNumber));
							activity.startActivity(callIntent);
						}
					}
				}
				else
				{
					// Before Android 6.0, permissions are granted at install, so the call is
					// placed without a runtime check.
					if(!TextUtils.isEmpty(contactNumber))
					{
						Intent callIntent = new Intent(Intent.ACTION_CALL); 
						callIntent.setData(Uri.parse("tel:"+contactNumber));
						activity.startActivity(callIntent);
					}
				}
			}
		}
	}
    
    private void showDialog(String message, String title, boolean isSuccess)
	{
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, title, new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(isSuccess);
	}

	public class DialogDelegate implements CommunicationInterface 
	{
		@Override
		public void setCommunication(String message) 
		{
			
		}
	}
}
