/*
 * Runs on the Debouncer's Handler thread and fires the debounced task unless it was cancelled.
 */
package com.lanrilor.search;

final class DebounceRunnable implements Runnable
{

	DebounceRunnable(DebounceTask task)
	{
		this.task = task;
	}

	public final void run()
	{
		// Clearing pendingTask first lets the next schedule() start a new timer even while this
		// run is in progress.
		task.debouncer.pendingTask = null;
		if(!task.cancelled)
		{
			task.debouncer.task.run();
		}
	}

	final DebounceTask task;
}
