package com.lorbelia.ui.main.modules.friends.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lorbelia.ui.main.modules.friends.model.ContactEntry;
import com.lorbelia.ui.main.modules.friends.model.PhoneEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device contacts that have phone numbers, sorted by display name, each with all of its
 * numbers. The caller must hold READ_CONTACTS; reading runs on the calling thread.
 */
public class ContactsLoader {
    private static final String[] sPROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    private final Context mContext;
    private List<ContactEntry> mContacts;

    public ContactsLoader(Context context) {
        mContext = context;
    }

    /**
     * Queries the phone numbers and groups them by contact. On failure getContacts returns null.
     */
    public ContactsLoader load() {
        mContacts = null;

        final Cursor cursor;
        try {
            cursor = mContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    sPROJECTION,
                    null,
                    null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY + " ASC");
        } catch (SecurityException e) {
            return this;
        }

        if (cursor == null)
            return this;

        final LinkedHashMap<Long, ContactEntry> contacts = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(0);
                ContactEntry contact = contacts.get(id);

                if (contact == null) {
                    final String photo = cursor.getString(3);
                    contact = new ContactEntry(id, cursor.getString(1), cursor.getString(2),
                            photo == null ? null : Uri.parse(photo));
                    contacts.put(id, contact);
                }

                final String number = cursor.getString(4);
                if (number != null)
                    contact.getPhones().add(new PhoneEntry(number));
            }
        } finally {
            cursor.close();
        }

        mContacts = new ArrayList<>(contacts.values());
        return this;
    }

    /**
     * The contacts of the last load, or null if it failed or never ran.
     */
    public List<ContactEntry> getContacts() {
        return mContacts;
    }
}
