package com.lorbelia.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lorbelia.core.utility.logging.Logger;

/**
 * Opens device contacts in the Contacts app.
 */
public class Contacts
{
	private static final String sTAG = "Contacts";

	/**
	 * Opens the contact with the given lookup key. Does nothing for an empty key.
	 */
	public static void openContact(final Context aContext, final String aLookupKey)
	{
		if (aLookupKey == null || aLookupKey.isEmpty())
		{
			return;
		}

		open(aContext, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, aLookupKey));
	}

	/**
	 * Opens the contact with the given ContactsContract.Contacts._ID.
	 */
	public static void openContact(final Context aContext, final long aContactId)
	{
		open(aContext, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, aContactId));
	}

	private static void open(final Context aContext, final Uri aUri)
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, aUri);
		if (!(aContext instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		try
		{
			aContext.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Logger.e(sTAG, e);
		}
	}
}
