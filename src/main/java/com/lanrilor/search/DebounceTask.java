/*
 * A TimerTask that fires on the shared Timer thread and hands the actual work to the Debouncer's
 * Handler thread.
 */
package com.lanrilor.search;

import java.util.TimerTask;

final class DebounceTask extends TimerTask
{

    DebounceTask(Debouncer debouncer)
    {
        this.debouncer = debouncer;
    }

    public final boolean cancel()
    {
        // Setting the flag before super.cancel() also stops a run that has already been posted to
        // the Handler.
        cancelled = true;
        return super.cancel();
    }

    public final void run()
    {
    	// Only the hop to the Handler happens on the Timer thread.
    	debouncer.handler.post(new DebounceRunnable(this));
    }

    final Debouncer debouncer;
    boolean cancelled;
}
