package com.lanrilor.app;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import java.util.concurrent.TimeUnit;

/**
 * FragmentActivity counterpart of InactivityActivity. Subclasses set timeoutValue and timeUnit
 * before the first user interaction.
 */
public abstract class InactivityFragmentActivity extends FragmentActivity 
{
	/**
	 * The handler used to schedule the inactivity timeout.
	 */
	final Handler handler = new Handler();

	/**
	 * The timeout value.
	 */
	protected long timeoutValue;

	/**
	 * The unit of the timeout value.
	 */
	protected TimeUnit timeUnit;

	/**
	 * Runnable run when the timeout period elapses; it schedules itself again.
	 */
	final FragmentTimeoutTask timeoutRunnable = new FragmentTimeoutTask(this);

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		// Stops the self-reposting task so it no longer runs after destroy.
		handler.removeCallbacks(timeoutRunnable);
	}

	/**
	 * This is where we reset the inactivity timer.
	 */
	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();

		handler.removeCallbacks(timeoutRunnable);
		// Restarts the delay from now; for example, 5 with TimeUnit.MINUTES posts 300000 ms ahead.
		handler.postDelayed(timeoutRunnable, timeUnit.toMillis(timeoutValue));
	}
}
