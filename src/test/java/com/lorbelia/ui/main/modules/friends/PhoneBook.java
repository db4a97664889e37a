/*
 * An in-memory ContentProvider registered under the contacts authority, holding phone rows as
 * ContactsContract columns. add() writes through the application's ContentResolver, which reaches
 * this provider's insert only after install() has registered it. query() returns every stored row
 * sorted by display name, with the projection's columns filled from each row and the URI,
 * selection, arguments and sort order ignored. Delete and update change nothing.
 */
package com.lorbelia.ui.main.modules.friends;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's address book for tests: the phone rows of ContactsContract, inserted and read
 * through the ContentResolver as the Contacts app would hold them.
 */
public class PhoneBook extends ContentProvider {
    /**
     * Rows are kept in insertion order; the synchronized insert and query guard this list.
     */
    private final List<ContentValues> mRows = new ArrayList<>();

    /** Registers the address book under the contacts authority. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with its numbers, one phone row each. */
    public static void add(long contactId, String name, String... numbers) {
        for (String number : numbers) {
            ContentValues row = new ContentValues();
            row.put(Phone.CONTACT_ID, contactId);
            // The lookup key is built from the contact id, e.g. contact 7 gets "lookup7" on every
            // one of its numbers.
            row.put(Phone.LOOKUP_KEY, "lookup" + contactId);
            row.put(Phone.DISPLAY_NAME_PRIMARY, name);
            row.put(Phone.NUMBER, number);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, row);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        mRows.add(values);
        // The returned URI ends in the 1-based row count, e.g. the first insert gives the content
        // URI followed by "/1".
        return Uri.withAppendedPath(uri, String.valueOf(mRows.size()));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Sorting a copy leaves the stored rows in insertion order, so the ids handed out by
        // insert still match.
        List<ContentValues> rows = new ArrayList<>(mRows);
        // A row stored without a display name would make this comparison throw a
        // NullPointerException; rows made by add() each have one.
        rows.sort((a, b) -> a.getAsString(Phone.DISPLAY_NAME_PRIMARY).compareTo(b.getAsString(Phone.DISPLAY_NAME_PRIMARY)));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted; 0 rows are reported.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is updated; 0 rows are reported.
        return 0;
    }
}
