package com.lorbelia.ui.main.modules.friends.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * One device contact with its phone numbers, read by ContactsLoader.
 */
public class ContactEntry {
    private final long mId;
    private final String mLookupKey;
    private final String mName;
    private final Uri mPhotoUri;
    private final List<PhoneEntry> mPhones = new ArrayList<>();

    /**
     * @param photoUri null when the contact has no photo
     */
    public ContactEntry(long id, String lookupKey, String name, Uri photoUri) {
        mId = id;
        mLookupKey = lookupKey;
        mName = name;
        mPhotoUri = photoUri;
    }

    /**
     * The ContactsContract.Contacts._ID of the contact.
     */
    public long getId() {
        return mId;
    }

    public String getLookupKey() {
        return mLookupKey;
    }

    public String getName() {
        return mName;
    }

    /**
     * Null when the contact has no photo.
     */
    public Uri getPhotoUri() {
        return mPhotoUri;
    }

    /**
     * Never null; empty when the contact has no number.
     */
    public List<PhoneEntry> getPhones() {
        return mPhones;
    }
}
