/*
 * Shows a one-time prompt asking the user to review notification setup, with OK opening the
 * devices screen in setup mode. A shared-preferences flag records that the prompt was shown. Used
 * as a Runnable, it holds the activity weakly and skips the check when the activity is gone or
 * finishing, so a delayed post cannot show a dialog over a closing screen.
 */
package com.lorbelia.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.lorbelia.R;
import com.lorbelia.ui.settings.MessagingHostActivity;
import com.lorbelia.ui.settings.fragments.DevicesManagementFragment;

import java.lang.ref.WeakReference;

public class NotificationsSetupChecker implements Runnable
{
	/* Константы */

	private static final String sNOTIFICATION_WIZARD_SHOWN = "notification_wizard_shown";

	/* Инстанция */

	private final WeakReference<Activity> mActivity;

	/* Конструктор */

	public NotificationsSetupChecker(Activity aActivity)
	{
		mActivity = new WeakReference<>(aActivity);
	}

	/* Внутреннее */

	public static void check(final Activity aActivity)
	{
		// The flag lives in its own preferences file, separate from the app's main preferences.
		final SharedPreferences prefs = aActivity.getSharedPreferences("NotificationsSetupChecker", Context.MODE_PRIVATE);
		if (prefs.getBoolean(sNOTIFICATION_WIZARD_SHOWN, false))
		{
			return;
		}

		// The flag is written before the dialog appears, so dismissing without pressing OK still
		// counts as shown, and the prompt never returns.
		prefs.edit().putBoolean(sNOTIFICATION_WIZARD_SHOWN, true).apply();

		final AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
		builder.setTitle(R.string.msg_review_notification_settings);
		builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> launchSettings(aActivity));
		builder.show();
	}

	private static void launchSettings(final Activity aActivity)
	{
		// Opens the devices screen in its setup mode: register this device, then connect push
		aActivity.startActivity(new Intent(aActivity, MessagingHostActivity.class).putExtra(DevicesManagementFragment.sSETUP_MODE, true));
	}

	/* IRunnable */

	@Override
	public void run()
	{
		final Activity activity = mActivity.get();
		if (activity == null || activity.isFinishing())
		{
			return;
		}

		check(activity);
	}
}
