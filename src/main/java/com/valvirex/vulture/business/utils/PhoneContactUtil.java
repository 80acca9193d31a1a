/*
 * Queries the contacts provider's phone rows once and publishes the result in a static list that
 * other screens read. The list is replaced whole, never edited.
 */
package com.valvirex.vulture.business.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.valvirex.vulture.business.po.UserPhoneContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts that have a number, read when the app starts; the add-friend screens
 * suggest them.
 */
public class PhoneContactUtil {

    /** Null when the contacts could not be read. */
    public static List<UserPhoneContactModel> userPhoneContact;

    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};

    public static void loadContacts(Context context) {
        // This stays null when the query gives no cursor or permission is missing, so readers can
        // tell an unread list from an empty one.
        List<UserPhoneContactModel> contacts = null;
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null)) {
            if (cursor != null) {
                contacts = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Rows without a number are skipped, because the model cannot take a null
                    // number.
                    if (cursor.getString(1) != null) {
                        contacts.add(new UserPhoneContactModel(cursor.getString(0), cursor.getString(1)));
                    }
                }
            }
        } catch (SecurityException e) {
            // READ_CONTACTS is not granted: no suggestions.
        }
        userPhoneContact = contacts;
    }
}
