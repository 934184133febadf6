package com.lanrilor.app;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.TimeUnit;

/**
 * This class can be extended when we want routine inactivity timeout checks in an activity.
 */

public abstract class InactivityActivity extends Activity
{

	/** The handler used to schedule the inactivity timeout. */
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
	final ActivityTimeoutTask timeoutRunnable = new ActivityTimeoutTask(this);

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Drops the pending timeout so the self-reposting task stops once the activity is
		// destroyed.
		handler.removeCallbacks(timeoutRunnable);
	}

	/**
	 * This is where we reset the inactivity timer.
	 */
	@Override
    public void onUserInteraction()
	{
        super.onUserInteraction();
        
        // Removing first keeps a single pending timeout, and each interaction restarts the full
        // delay. timeUnit must be set before the first interaction.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, timeUnit.toMillis(timeoutValue));
    }

}
