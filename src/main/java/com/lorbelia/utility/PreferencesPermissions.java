/*
 * Links app preferences to the runtime permissions they depend on, and switches a preference to
 * its off value when those permissions are missing. sPrefPermissions is the single table that
 * handleResult, requestPreferencePermissions and updatePreferences all read. handleResult reacts
 * to a permission-request result. requestPreferencePermissions asks for permissions when a
 * preference is on. updatePreferences re-checks granted permissions in the background and shows a
 * toast if it turned anything off. A separate pair of helpers handles the permissions needed for
 * audio recording.
 */
package com.lorbelia.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lorbelia.Defines;
import com.lorbelia.R;
import com.lorbelia.core.utility.Permissions;

import java.util.Arrays;

public class PreferencesPermissions
{
	/**
	 * One table row: the preference key, the permissions it needs, and the value that means off.
	 */
	public static class PrefPermissions
	{
		public String preference;
		public String[] permissions;
		public Object offValue; // boolean, String, or null

		public PrefPermissions(String aPreference, String[] aPermissions, Object aOffValue)
		{
			preference = aPreference;
			permissions = aPermissions;
			offValue = aOffValue;
		}

		public PrefPermissions(String aPreference, String aPermission, Object aOffValue)
		{
			preference = aPreference;
			permissions = new String[]{aPermission};
			offValue = aOffValue;
		}
	}

	/**
	 * Only geo tracking of this device is gated here; adding a row makes all three table-driven
	 * methods cover the new preference.
	 */
	private static final PrefPermissions[] sPrefPermissions = new PrefPermissions[]
		{
			new PrefPermissions(
				"geo_track_this_device",
				Permissions.sGeoPermissions,
				Boolean.FALSE)
		};

	public static void askRecord(final Activity aActivity, int aRequestCode)
	{
		Permissions.requestPermissions(
			aActivity,
			new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
			aRequestCode);
	}

	/**
	 * True only when both recording and external-storage write permissions are granted, matching
	 * what askRecord requests.
	 */
	public static boolean canRecord(Context aContext)
	{
		return Permissions.checkPermission(aContext, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Reuses the caller's editor, or opens one on first use, so several changes can be committed
	 * with a single apply. An offValue that is neither Boolean nor String leaves the editor
	 * unchanged.
	 */
	private static SharedPreferences.Editor disablePreference(final Context aContext,
	                                                          SharedPreferences.Editor aEditor,
	                                                          final PrefPermissions aPrefPermissions)
	{
		if (aEditor == null)
		{
			aEditor = getPreferences(aContext).edit();
		}

		if (aPrefPermissions.offValue instanceof Boolean)
		{
			final boolean offValue = (Boolean) aPrefPermissions.offValue;
			aEditor.putBoolean(aPrefPermissions.preference, offValue);
		}
		else if (aPrefPermissions.offValue instanceof String)
		{
			final String offValue = (String) aPrefPermissions.offValue;
			aEditor.putString(aPrefPermissions.preference, offValue);
		}
		return aEditor;
	}

	private static SharedPreferences getPreferences(final Context aContext)
	{
		return aContext.getSharedPreferences(Defines.PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Expects aGrantResults to be at least as long as aPermissions, pairing them by index. Each
	 * denied permission turns off every table row that lists it, so denying one geo permission is
	 * enough to disable geo tracking even if others were granted.
	 */
	public static void handleResult(final Context aContext,
	                                final String[] aPermissions,
	                                final int[] aGrantResults)
	{
		SharedPreferences.Editor editor = null;

		for (int i = 0; aPermissions.length != i; ++i)
		{
			if (aGrantResults[i] == PackageManager.PERMISSION_GRANTED)
			{
				continue;
			}

			for (final PrefPermissions prefPermissions : sPrefPermissions)
			{
				if (Arrays.asList(prefPermissions.permissions).contains(aPermissions[i]))
				{
					editor = disablePreference(aContext, editor, prefPermissions);
				}
			}
		}

		// The editor is null when nothing was denied or matched, so nothing is written in that
		// case.
		if (editor != null)
		{
			editor.apply();
		}
	}

	/**
	 * A preference counts as enabled when its stored value differs from the off value. A missing
	 * key reads as the off value, so it counts as disabled. For example, with off value FALSE, a
	 * stored true means enabled and an absent key means disabled. A null off value always means
	 * disabled.
	 */
	private static boolean isPreferenceEnabled(final SharedPreferences aPrefs, final PrefPermissions aPrefPermissions)
	{
		if (aPrefPermissions.offValue instanceof Boolean)
		{
			final boolean offValue = (Boolean) aPrefPermissions.offValue;
			return offValue != aPrefs.getBoolean(aPrefPermissions.preference, offValue);
		}
		else if (aPrefPermissions.offValue instanceof String)
		{
			final String offValue = (String) aPrefPermissions.offValue;
			return !offValue.equals(aPrefs.getString(aPrefPermissions.preference, offValue));
		}

		return false;
	}

	public static void requestPreferencePermissions(final Activity aContext, final String aPreference)
	{
		final SharedPreferences prefs = getPreferences(aContext);
		for (final PrefPermissions prefPermissions : PreferencesPermissions.sPrefPermissions)
		{
			if (!prefPermissions.preference.equals(aPreference))
			{
				continue;
			}

			if (isPreferenceEnabled(prefs, prefPermissions))
			{
				// Request code 0 is fixed here, so the calling activity's result handler sees 0
				// for these requests.
				Permissions.requestPermissions(aContext, prefPermissions.permissions, 0);
			}
			// Only the first row whose key matches is considered.
			break;
		}
	}

	/**
	 * Unlike handleResult, this checks the permissions currently granted, so revoking a permission
	 * in system settings is picked up on the next call.
	 */
	public static void updatePreferences(final Context aContext)
	{
		// Runs on AsyncTask's shared pool, so a call leaves no idle thread of its own behind.
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... aParams)
			{
				SharedPreferences.Editor editor = null;
				final SharedPreferences prefs = getPreferences(aContext);

				for (final PrefPermissions rec : sPrefPermissions)
				{
					if (!isPreferenceEnabled(prefs, rec))
					{
						continue;
					}

					boolean disable;

					disable = false;
					// A row is disabled as soon as any one of its permissions is not granted.
					for (final String p : rec.permissions)
					{
						if (ContextCompat.checkSelfPermission(aContext, p) != PackageManager.PERMISSION_GRANTED)
						{
							disable = true;
							break;
						}
					}
					if (disable)
					{
						editor = disablePreference(aContext, editor, rec);
					}
				}

				if (editor != null)
				{
					editor.apply();
				}

				// The result is true exactly when at least one preference was changed, and it
				// drives the toast.
				return editor != null;
			}

			@Override
			protected void onPostExecute(Boolean aResult)
			{
				// onPostExecute runs on the main thread, so the toast is shown there after the
				// background check finishes.
				if (aResult)
				{
					Toast.makeText(aContext, R.string.msg_permissions_changed, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
