package com.mitatra;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's contacts, holding the one contact a test gives: the row the contacts picker hands back, and the phone
 * and e-mail rows the booking screens look up by its id.
 */
public class PhoneContacts extends ContentProvider {

    private static String name;
    private static String number;
    private static String email;

    /** The phone holds this contact alone (id 7); its provider answers for the contacts authority. */
    public static void hold(String contactName, String contactNumber, String contactEmail) {
        name = contactName;
        number = contactNumber;
        email = contactEmail;
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The contact's row with the columns asked for (all when none are); an e-mail row's data is the address. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(ContactsContract.Contacts._ID, "7");
        row.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        row.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, "1");
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, uri.getPath().startsWith("/data/emails") ? email : number);
        String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = row.get(columns[i]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
