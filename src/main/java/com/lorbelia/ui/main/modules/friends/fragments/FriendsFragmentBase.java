/*
 * Shared state and lookups for the friends screens: contacts read from the device in mContactData
 * and normalized numbers known to the server in mKnownPhones, which subclasses fill.
 * tryReadContacts checks READ_CONTACTS, shows an explanatory dialog before requesting it, loads
 * contacts through ContactsLoader and then calls the onContactsUpdated hook. A refused or
 * cancelled permission reaches subclasses through onPermissionDenied. Every lookup runs numbers
 * through UI.normalizePhone before comparing, so differently formatted numbers match.
 */
package com.lorbelia.ui.main.modules.friends.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.Scopes;
import com.lorbelia.api.accounts.SharedAccountsAPI;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.ui.main.modules.friends.model.ContactEntry;
import com.lorbelia.ui.main.modules.friends.model.PhoneEntry;
import com.lorbelia.ui.main.modules.friends.utility.ContactsLoader;
import com.lorbelia.utility.UI;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragmentBase extends MainFragmentBase implements UI.IPhoneToNameResolver
{
	/**
	 * Scopes of both SharedAccountsAPI and UserAPI, computed once when the class loads and sent
	 * with every friend request.
	 */
	public static final String sDefaultScopes = Scopes.fromClass(SharedAccountsAPI.class, UserAPI.class).toString();
	protected List<String> mKnownPhones = new ArrayList<>();
	protected List<ContactEntry> mContactData = new ArrayList<>();

	/**
	 * Returns the first of the contact's numbers, in getPhones order, whose normalized form is in
	 * mKnownPhones, or null if none is.
	 */
	public String findKnownNumber(ContactEntry contact)
	{
		for (PhoneEntry number : contact.getPhones())
		{
			final String normalized = UI.normalizePhone(number.getNumber());
			if (mKnownPhones.contains(normalized))
				return normalized;
		}
		return null;
	}

	public ContactEntry findUserByNumber(String number)
	{
		// Null or empty input returns null before normalization is attempted.
		if (number == null || number.isEmpty())
			return null;

		number = UI.normalizePhone(number);

		// Linear scan over all contacts and phones; when two contacts share a number the first in
		// mContactData wins.
		for (ContactEntry contact : mContactData)
		{
			for (PhoneEntry phone : contact.getPhones())
			{
				final String otherNumber = UI.normalizePhone(phone.getNumber());
				if (number.equals(otherNumber))
					return contact;
			}
		}

		return null;
	}

	/**
	 * Gets contact data for given user
	 *
	 * @param user - user to get data for
	 * @return contact entry
	 */
	public ContactEntry getContactData(@NonNull Account user)
	{
		// Falls back to the login when the account has no phone, e.g. phone "" and login "+4912"
		// looks up "+4912"; null if both are missing.
		String number = user.getPhone();
		if (number == null || number.isEmpty())
			number = user.getLogin();

		if (number == null || number.isEmpty())
			return null;

		return findUserByNumber(number);
	}

	public boolean isKnown(ContactEntry contact)
	{
		return null != findKnownNumber(contact);
	}

	private void requestContactsPermission()
	{
		final FragmentActivity activity = requireActivity();
		final LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogLayout = inflater.inflate(R.layout.view_contacts_permission, null);

		// Tapping the dialog body opens the privacy policy.
		dialogLayout.setOnClickListener(v -> UI.openPrivacyPolicy(activity));

		// Cancel reports denial through the hook; OK asks the system for READ_CONTACTS with
		// request code 1 after a 500 ms delay on the main looper.
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
			.setTitle(R.string.page_friends)
			.setView(dialogLayout)
			.setNegativeButton(android.R.string.cancel, (d, b) -> onPermissionDenied())
			.setPositiveButton(android.R.string.ok, (d, b) -> new Handler(Looper.getMainLooper())
				.postDelayed(() -> requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1), 500));

		alertDialog.show();
	}

	public boolean isKnownNumber(String number)
	{
		number = UI.normalizePhone(number);
		return mKnownPhones.contains(number);
	}

	protected void onContactsUpdated()
	{
	}

	protected void onPermissionDenied()
	{
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The current permission state is checked instead of grantResults, so any refusal calls
		// onPermissionDenied whatever the request code.
		if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS))
			onPermissionDenied();
	}

	@Override
	public String resolve(String phone)
	{
		ContactEntry contact = findUserByNumber(phone);
		return contact == null ? null : contact.getName();
	}

	/**
	 * Tries to access & read the Contacts list
	 *
	 * @param forceRequest - whether to request permission even when no rationale is needed
	 * @return whether the contacts were read
	 */
	protected boolean tryReadContacts(boolean forceRequest)
	{
		final FragmentActivity activity = getActivity();
		final int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);

		if (permission != PackageManager.PERMISSION_GRANTED)
		{
			// With forceRequest true the explanatory dialog is always shown; otherwise only when
			// the system says a rationale should be shown.
			final boolean shouldRequest = forceRequest || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
			if (shouldRequest)
				requestContactsPermission();

			// False whether or not a dialog was shown; contacts are not read until a later call
			// finds the permission granted.
			return false;
		}

		final List<ContactEntry> data = new ContactsLoader(App.get()).load().getContacts();
		// A null result keeps the previously loaded contacts and skips the hook.
		if (data != null)
		{
			mContactData = data;
			onContactsUpdated();
		}

		return data != null;
	}
}
