package com.lorbelia.utility;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Runs the task on the main thread every interval while the owner is resumed. The first run comes
 * one interval after start, not at once.
 */
public class Updater implements LifecycleObserver, Runnable
{
	private final Runnable _runnable;
	private final long _delay;
	private final Handler _handler;

	/* Конструктор */

	public Updater(LifecycleOwner aOwner, Runnable aUpdater, long aIntervalMs)
	{
		_runnable = aUpdater;
		_delay = aIntervalMs;
		_handler = new Handler(Looper.getMainLooper());

		Lifecycle l = aOwner.getLifecycle();
		l.addObserver(this);
		// Starts at once if the owner is already resumed. start clears pending posts first, so a
		// repeated start never stacks runs.
		if (l.getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
		{
			start();
		}
	}

	/* Внутреннее */

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	void onPause(final LifecycleOwner aOwner)
	{
		stop();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	void onResume(final LifecycleOwner aOwner)
	{
		start();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	void onStop(final LifecycleOwner aOwner)
	{
		stop();
	}

	/* IRunnable */

	@Override
	public void run()
	{
		// The next run is posted before the task runs, so a stop or start called inside the task
		// has the last word. Removing before posting keeps at most one pending run.
		_handler.removeCallbacks(this);
		_handler.postDelayed(this, _delay);
		_runnable.run();
	}

	/* Публичное */

	public void start()
	{
		_handler.removeCallbacks(this);
		_handler.postDelayed(this, _delay);
	}

	public void stop()
	{
		_handler.removeCallbacks(this);
	}
	
}
