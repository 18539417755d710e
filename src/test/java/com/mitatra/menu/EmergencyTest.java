/*
 * Robolectric tests for the passenger's emergency contacts screen, menu position 6. Before each
 * test one phone contact is held for the pick that pickContact simulates. open() opens the menu,
 * grants contacts and call permissions, chooses the fragment and waits until the list shows as
 * many rows as the server stores for that user. pickContact clicks add, answers the pick request
 * with a phone content URI and returns the confirmation dialog. The tests cover adding, calling,
 * sending an SMS and deleting a contact; the SOS button with no contacts; and the dialog's input
 * checks and the server's refusal of a duplicate number.
 */
package com.mitatra.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.PhoneContacts;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fragment.passenger.EmergencyFragment;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.standin.MenuApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Emergency contacts (menu item 6): listed, added from the phone's contacts, called, deleted. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

    /**
     * Set by open() and read by pickContact and the tests.
     */
    private PassengerMenuActivity menu;
    private EmergencyFragment emergency;
    private ListView list;

    @Before
    public void phoneContacts() {
        // This contact is what the confirmation dialog shows after the pick; the tests expect its
        // number as "712345678", then "+255712345678".
        PhoneContacts.hold("Mama Zawadi", "0712 345 678", null);
    }

    private void open(JsonObject user) {
        menu = Menus.openMenu(user);
        // Granted before the fragment is chosen, as the screen reads the phone's contacts and
        // places calls.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        emergency = StandIn.choose(menu, 6);
        list = (ListView) emergency.getView().findViewById(R.id.lv_emergency_contact);
        // Comparing with the server's stored list makes this wait work both for a new user, where
        // the count is 0, and for a seeded contact, where it is 1.
        Menus.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == MenuApi.emergencyContactsOf(user).size());
    }

    // Picks the phone's contact and returns the confirmation dialog showing it
    private Dialog pickContact() {
        emergency.getView().findViewById(R.id.btn_add_contact).performClick();
        // The add button must start a pick for a result; its ACTION_PICK is checked before the
        // result is returned.
        Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result points at row "1" of the phone numbers table, and the held contact answers
        // that query.
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void contactFromThePhoneIsAddedCalledAndDeleted() {
        JsonObject user = Menus.newPassenger("Zawadi");
        open(user);
        // With no contacts the no-data view is visible, and it hides once a contact is added.
        View noData = emergency.getView().findViewById(R.id.txt_no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());

        Dialog confirm = pickContact();
        // the leading zero goes, the country code of the settings comes first
        assertEquals("712345678", ((EditText) confirm.findViewById(R.id.et_mobile)).getText().toString());
        confirm.findViewById(R.id.btn_add).performClick();
        Menus.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mama Zawadi", text(row, R.id.txt_emergency_name));
        assertEquals("+255712345678", text(row, R.id.txt_emergency_number));
        assertEquals(View.GONE, noData.getVisibility());

        row.findViewById(R.id.ibtn_phone).performClick();
        // nextScreen skips permission requests; the call goes to the stored number with its
        // country code.
        Intent call = Menus.nextScreen(menu);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+255712345678", call.getDataString());

        // the server sends this contact an SMS
        row.findViewById(R.id.ibtn_sms).performClick();
        // Passing the confirmation dialog makes the wait return the new SMS message dialog.
        Dialog sent = Menus.awaitMessageDialog(confirm);
        assertEquals(menu.getString(R.string.sms_sent_success), Menus.message(sent));
        sent.dismiss();

        // the delete button the swipe uncovers, then Yes
        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
        Dialog ask = Menus.awaitMessageDialog(sent);
        assertEquals(menu.getString(R.string.delete_emergency_contact_msg), Menus.message(ask));
        ask.findViewById(R.id.btn_okay).performClick();
        Menus.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // The contact is also gone from the server's store, not only from the list.
        assertEquals(0, MenuApi.emergencyContactsOf(user).size());
    }

    @Test
    public void sosWithoutContactsOpensThisScreen() {
        menu = Menus.openMenu(Menus.newPassenger("Imani"));
        // mContent is the menu's current fragment; for a new user it holds the SOS image.
        View sos = menu.mContent.getView().findViewById(R.id.img_emergency);
        assertEquals(menu.getString(R.string.add_contact_send_sms), Menus.clickForToast(sos));
        // With no contacts, SOS shows a toast and switches the content to an EmergencyFragment in
        // its empty state.
        StandIn.waitFor(() -> menu.mContent instanceof EmergencyFragment && menu.mContent.isAdded()
                && menu.mContent.getView().findViewById(R.id.txt_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void confirmDialogChecksAndTheServerRefusesANumberAlreadyListed() {
        JsonObject user = Menus.newPassenger("Baraka");
        // One contact is seeded directly into the server's store, under the store's lock, with the
        // same number that the phone contact gives after formatting.
        synchronized (StandIn.server().store) {
            JsonObject contact = new JsonObject();
            contact.addProperty("emergencyNumberPersonalId", StandIn.server().store.nextId());
            contact.addProperty("name", "Mama");
            contact.addProperty("phoneNo", "+255712345678");
            MenuApi.emergencyContactsOf(user).add(contact);
        }
        open(user);
        assertEquals(1, list.getAdapter().getCount());

        Dialog confirm = pickContact();
        EditText name = (EditText) confirm.findViewById(R.id.et_name);
        EditText mobile = (EditText) confirm.findViewById(R.id.et_mobile);
        // Each row holds a name, a number and the expected toast: a blank name, too few digits, a
        // typed country code and a non-digit character.
        String[][] cases = {
                {" ", "712345678", menu.getString(R.string.msg_user_name)},
                {"Mama Zawadi", "12345", menu.getString(R.string.invalid_mobile)},
                {"Mama Zawadi", "+255712345678", menu.getString(R.string.invalid_mobile_country_code)},
                {"Mama Zawadi", "71234567x", menu.getString(R.string.invalid_mobile_digits_only)},
        };
        for (String[] c : cases) {
            name.setText(c[0]);
            mobile.setText(c[1]);
            confirm.findViewById(R.id.btn_add).performClick();
            // The typed number is the assertion message, so a failure names its case.
            assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // leading zeros typed into the number are dropped
        mobile.setText("00712345678");
        // The field removes leading zeros as text is set, so "00712345678" reads back as
        // "712345678".
        assertEquals("712345678", mobile.getText().toString());

        // Input that passes the dialog's checks reaches the server, which refuses a number already
        // listed, shown as a toast.
        assertEquals("+255712345678 is already one of your emergency contacts.", Menus.clickForToast(confirm.findViewById(R.id.btn_add)));
        // After the refusal the list and the server's store still hold exactly the seeded contact.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, MenuApi.emergencyContactsOf(user).size());
    }
}
