/*
 * Lists emergency contacts in a dialog and places a phone call to the one tapped. The constructor
 * makes the dialog ignore back presses and outside touches, so inside it only the close icon and a
 * contact tap dismiss it. onCreate inflates the layout, applies the Roboto typeface, binds the
 * contact list through EmergencyCallListAdapter and then wires the listeners. A tapped contact's
 * number goes to callPoliceNumber. That method dismisses the dialog and either starts the call or,
 * on Android M and later without the call permission, requests it instead.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.adapter.EmergencyCallListAdapter;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.delegate.CommunicationInterfaceBoth;
import com.mitatra.model.ContactModel;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.ui.ActivityHelper;
import com.mitatra.ui.ActivityHelperImpl;

import java.util.ArrayList;

public class EmergencyCallDialog extends Dialog {
	private ListView lvContactNumbers;
	private EmergencyCallListAdapter contactNumberListAdapter;
	/**
	 * The same list is given to the adapter and indexed by click position, so a row position maps
	 * straight to its contact.
	 */
	private ArrayList<ContactModel> contactList;
	private Activity activity;
	private String actionType;
	private RelativeLayout rltLayoutRoot;
	private ActivityHelper ah;
	private ImageView imgClose;
	private TextView txtHeader, txtSubHeader;
	private Typeface typeFaceMyriad;
	CommunicationInterfaceBoth communicationInterface;
	private PermissionUtil permissionUtil;

	public EmergencyCallDialog(Activity activity,CommunicationInterfaceBoth communicationInterface,
			ArrayList<ContactModel> contactList) {
		super(activity);
		this.activity = activity;
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		this.contactList = contactList;
		this.ah = new ActivityHelperImpl(activity);
		this.typeFaceMyriad = ah.createTypeFace("Roboto-Regular.ttf");
		this.communicationInterface = communicationInterface;
		this.permissionUtil = new PermissionUtil();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_emergency_call);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		iniUI();
		super.onCreate(savedInstanceState);
	}

	private void iniUI() {
		rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);

		lvContactNumbers = (ListView) findViewById(R.id.lv_contact_numbers);
		imgClose = (ImageView) findViewById(R.id.img_close);
		txtHeader = (TextView) findViewById(R.id.txt_header);
		txtSubHeader = (TextView) findViewById(R.id.txt_sub_header);
		txtHeader.setTypeface(typeFaceMyriad);
		setAllTypeface(rltLayoutRoot);

		// Re-applies the sub-header's current typeface, just set by setAllTypeface, with bold
		// style added.
		txtSubHeader.setTypeface(txtSubHeader.getTypeface(), Typeface.BOLD);

		setAdapter();
		setListeners();
	}

	private void setListeners() {
		lvContactNumbers.setOnItemClickListener(new ListItemClickedListener());
		imgClose.setOnClickListener(new DialogCloseListener());

	}

	private void setAllTypeface(View view) {
		if (view instanceof ViewGroup
				&& ((ViewGroup) view).getChildCount() != 0) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				setAllTypeface(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(typeFaceMyriad);
		}
	}

	/**
	 * Passes an empty message together with actionType to the delegate supplied by the caller.
	 */
	public void sendMessage() {
		communicationInterface.setCommunication( "",actionType);

	}

	private void setAdapter() {
		contactNumberListAdapter = new EmergencyCallListAdapter(activity,
				contactList);
		lvContactNumbers.setAdapter(contactNumberListAdapter);
	}

	// dialog close listener
	private class DialogCloseListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	}

	private class ListItemClickedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactModel mcontactModel = contactList.get(position);
			callPoliceNumber(mcontactModel.getContactNumber());
		}
	}

	public class DialogDelegate implements CommunicationInterface {
		@Override
		public void setCommunication(String message) {

		}
	}

	private void callPoliceNumber(String policeNumber) {
		// A null or empty number does nothing, and the dialog stays open.
		if (!TextUtils.isEmpty(policeNumber)) {
			// The dialog is dismissed before either branch runs, so it is gone whether the call
			// starts or permission is requested.
			dismiss();
			// Runtime permission checks exist only from API 23. On older versions the permission
			// is granted at install, so the call starts directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// 108 is the permission request code used for placing calls
				if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(108))
						!= PackageManager.PERMISSION_GRANTED) {
					// This path only requests the permission and starts no call. The dialog is
					// already dismissed, so the user must open it again to call after granting.
					permissionUtil.checkSelfPermission(activity,permissionUtil.getPermissionName(108),108);

				} else {
					if (!TextUtils.isEmpty(policeNumber)) {
						// ACTION_CALL dials at once without a confirmation screen, which is why it
						// needs the call permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + policeNumber));
						activity.startActivity(callIntent);
					}
				}
			} else {

				if (!TextUtils.isEmpty(policeNumber)) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + policeNumber));
					activity.startActivity(callIntent);
				}

			}
		}
	}
}
