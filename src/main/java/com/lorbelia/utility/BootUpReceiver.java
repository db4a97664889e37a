/*
 * Broadcast receiver that hands every broadcast delivered to it to App's onBootup, ignoring the
 * intent's action and extras.
 */
package com.lorbelia.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbelia.App;

public class BootUpReceiver extends BroadcastReceiver
{
	/* IBroadcastReceiver */

	@Override
	public void onReceive(Context context, Intent intent)
	{
		App.get().onBootup();
	}
}
