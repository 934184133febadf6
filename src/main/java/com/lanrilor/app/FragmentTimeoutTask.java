/*
 * Each run reposts the fragment activity's timeoutRunnable on its handler after timeoutValue,
 * converted from timeUnit to milliseconds.
 */
package com.lanrilor.app;

final class FragmentTimeoutTask implements Runnable
{

	final InactivityFragmentActivity activity;
	
	FragmentTimeoutTask(InactivityFragmentActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public final void run() 
	{
		activity.handler.postDelayed(activity.timeoutRunnable, activity.timeUnit.toMillis(activity.timeoutValue));
	}
}
