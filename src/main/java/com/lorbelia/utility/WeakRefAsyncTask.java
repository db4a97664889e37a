/*
 * Base AsyncTask that holds its owner through a weak reference; getOwner returns null once the
 * owner is collected, so subclasses must check.
 */
package com.lorbelia.utility;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakRefAsyncTask<Params, Progress, Result, T> extends AsyncTask<Params, Progress, Result>
{
	private final WeakReference<T> mRef;

	/* Constructor */

	public WeakRefAsyncTask(T aRef)
	{
		mRef = new WeakReference<>(aRef);
	}

	/* Interface */

	protected T getOwner() { return mRef.get(); }

}
