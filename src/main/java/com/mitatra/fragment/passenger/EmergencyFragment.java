/*
 * Keeps the passenger's emergency contacts in step with the server. The list is fetched each time
 * the view is created and bound to the swipe list. Adding runs the permission check, the contact
 * picker, onActivityResult, a confirm dialog and then an add request, and a successful add
 * refetches the whole list. A confirmed delete sends the contact's id and, on success, removes
 * just that entry locally. contactList is shared by all these callbacks and is what list positions
 * index into, so every change to it is followed by setAdapter; each API callback checks isAdded
 * before touching views.
 */
package com.mitatra.fragment.passenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.SwipeListView.DeleteMenuCreator;
import com.mitatra.SwipeListView.SwipeMenu;
import com.mitatra.SwipeListView.SwipeMenuListView;
import com.mitatra.adapter.EmergencyListAdapter;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.delegate.ContactConfirmationInterface;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.dialogs.ConfirmEmergencyContactDialog;
import com.mitatra.model.ContactModel;
import com.mitatra.model.EmergencyModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The passenger's emergency contacts: each row calls the contact or has the server send them an
 * SMS (EmergencyListAdapter), a row's swipe menu deletes it, and the add button picks a contact
 * from the phone, confirmed in ConfirmEmergencyContactDialog.
 */
public class EmergencyFragment extends AbstractFragment {

    /**
     * Tag handed to the delete dialog; DeleteContactDialogDelegate sends the delete only when
     * setCommunication receives this same string.
     */
    private static final String DELETE_CONTACT = "DELETE_CONTACT";

    private Activity activity;
    private SwipeMenuListView lvEmergencyContact;
    private TextView txtNoData;
    /**
     * Contacts in the order the adapter shows them; starts empty, is replaced by each list fetch
     * and loses one entry per successful delete.
     */
    private ArrayList<ContactModel> contactList = new ArrayList<>();
    private PermissionUtil permissionUtil;
    /**
     * Held so ContactConfirmedListener can dismiss it after a complete confirmation; a new dialog
     * replaces it for each picked contact.
     */
    private ConfirmEmergencyContactDialog confirmEmergencyContactDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emergency, null);
        activity = getActivity();
        permissionUtil = new PermissionUtil();
        initView(view);
        setHeaderTypeface();
        // Runs on every view creation, so coming back to this screen reloads the contacts from the
        // server.
        callEmergencyContactListApi();
        return view;
    }

    private void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getString(R.string.label_emergency_contact));
        lvEmergencyContact = (SwipeMenuListView) view.findViewById(R.id.lv_emergency_contact);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
        Button btnAddContact = (Button) view.findViewById(R.id.btn_add_contact);
        btnAddContact.setOnClickListener(new AddContactClickListener());

        // Rows slide left to show the menu DeleteMenuCreator builds; a click on it goes to
        // DeleteMenuItemClickListener, which asks before deleting.
        lvEmergencyContact.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        lvEmergencyContact.setMenuCreator(new DeleteMenuCreator(activity.getApplicationContext()));
        lvEmergencyContact.setOnMenuItemClickListener(new DeleteMenuItemClickListener());
    }

    private void callEmergencyContactListApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getEmergencyCallAsyncTask(activity, new EmergencyContactListApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class EmergencyContactListApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            EmergencyModel emergencyModel = responseParser.getEmergencyModel(result);
            // With a null model, or once the fragment is detached, the list and views stay as they
            // were.
            if (emergencyModel != null && isAdded()) {
                // A response without a contact array counts as an empty list, so setAdapter shows
                // the no-data text instead of failing on null.
                contactList = emergencyModel.getmContactModel() != null
                        ? emergencyModel.getmContactModel() : new ArrayList<ContactModel>();
                setAdapter();
            }
        }
    }

    /**
     * EmergencyListAdapter copies the list it is given, so every change binds a new adapter.
     */
    private void setAdapter() {
        lvEmergencyContact.setAdapter(new EmergencyListAdapter(activity, contactList));
        // The no-data text shows only for an empty list, e.g. right after the last contact is
        // deleted.
        txtNoData.setVisibility(contactList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class AddContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without READ_CONTACTS the permission is asked for; PassengerMenuActivity calls
            // setContactPermission once it is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PermissionUtil.PERMISSION_REQUEST_READ_CONTACTS))
                    != PackageManager.PERMISSION_GRANTED) {
                permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PermissionUtil.PERMISSION_REQUEST_READ_CONTACTS),
                        PermissionUtil.PERMISSION_REQUEST_READ_CONTACTS);
            } else {
                // Before Android M, or with the permission already granted, the picker opens at
                // once.
                setContactPermission();
            }
        }
    }

    /**
     * Reading contacts is allowed: opens the phone's contact picker. The activity hands its
     * result (CONTACT_SUCCESS) to this fragment.
     */
    public void setContactPermission() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // Started through the activity, whose request code is passed back unchanged, so the
        // CONTACT_SUCCESS check in onActivityResult can match it.
        activity.startActivityForResult(pickIntent, AppConstants.CONTACT_SUCCESS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled picker or an answer without a URI is ignored.
        if (requestCode == AppConstants.CONTACT_SUCCESS && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            showPickedContact(data);
        }
    }

    // Reads the picked phone entry and asks the user to confirm it
    private void showPickedContact(Intent data) {
        String name = "";
        String number = "";
        // Only two columns are asked for, so index 0 is DISPLAY_NAME and index 1 is NUMBER.
        Cursor cursor = activity.getContentResolver().query(data.getData(), new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        // A null cursor or an empty result leaves both strings empty and ends in the toast below.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
                number = cursor.getString(1);
            }
            cursor.close();
        }
        // A blank number cannot be added, so the user is asked to pick a valid contact and no
        // dialog opens.
        if (TextUtils.isEmpty(number)) {
            displayToastMessage(getString(R.string.valid_contact));
            return;
        }
        confirmEmergencyContactDialog = new ConfirmEmergencyContactDialog(activity, name, number, new ContactConfirmedListener());
        confirmEmergencyContactDialog.show();
    }

    /**
     * The dialog's Add passes the name and full number; its Cancel passes empty strings.
     */
    private class ContactConfirmedListener implements ContactConfirmationInterface {
        @Override
        public void setContactDetails(String name, String phoneNumber) {
            // Cancel's empty strings stop here, and so does a contact with an empty name; only a
            // complete pair reaches the server.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phoneNumber)) {
                return;
            }
            confirmEmergencyContactDialog.dismiss();
            // The add request takes a list of maps; here it always holds one map with the keys
            // name and phoneNo.
            List<HashMap<String, Object>> contactNumberList = new ArrayList<>();
            HashMap<String, Object> contact = new HashMap<>();
            contact.put("name", name);
            contact.put("phoneNo", phoneNumber);
            contactNumberList.add(contact);
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.addEmergencyContactApiTask(activity, contactNumberList,
                    new AddEmergencyContactApiResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    private class AddEmergencyContactApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (responseParser.getSuccessModel(result) != null && isAdded()) {
                // The whole list is fetched again rather than appended to, so contactList holds
                // the server's record, with the id a later delete sends.
                callEmergencyContactListApi();
            }
        }
    }

    private class DeleteMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The row's model is captured now, so the delete request targets the contact that was
            // swiped, whatever the list holds when the user answers.
            CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, getString(R.string.no),
                    getString(R.string.yes), getString(R.string.delete_emergency_contact_msg), DELETE_CONTACT,
                    new DeleteContactDialogDelegate(contactList.get(position)));
            commonMessageDialog.show();
            return false;
        }
    }

    private class DeleteContactDialogDelegate implements CommunicationInterface {
        private ContactModel contactModel;

        DeleteContactDialogDelegate(ContactModel contactModel) {
            this.contactModel = contactModel;
        }

        @Override
        public void setCommunication(String msg) {
            // Any other message leaves the contact untouched.
            if (DELETE_CONTACT.equals(msg)) {
                // The server deletes by the contact's personal id; the same model goes to the
                // result callback for the local removal.
                ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.deleteEmergencyContactApiTask(activity,
                        contactModel.getEmergencyNumberPersonalId(), new DeleteEmergencyContactApiResult(contactModel));
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }
    }

    private class DeleteEmergencyContactApiResult implements ApiCallAsyncTaskDelegate {
        private ContactModel contactModel;

        DeleteEmergencyContactApiResult(ContactModel contactModel) {
            this.contactModel = contactModel;
        }

        @Override
        public void apiCallResult(String result) {
            if (responseParser.getSuccessModel(result) != null && isAdded()) {
                // Removed by object, not by position, then rebound because the adapter holds its
                // own copy of the list.
                contactList.remove(contactModel);
                setAdapter();
            }
        }
    }
}
