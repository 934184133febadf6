package com.lanrilor.search;

import java.util.TimerTask;

final class DebounceTask extends TimerTask
{

    private DebounceTask(Debouncer debouncer)
    {
        this.debouncer = debouncer;
    }

    DebounceTask(Debouncer debouncer, byte byte0)
    {
        this(debouncer);
    }

    public final boolean cancel()
    {
        // DebounceRunnable reads this flag, so a search is skipped even if cancel comes after the
        // post.
        cancelled = true;
        return super.cancel();
    }

    public final void run()
    {
    	// This runs on the Timer thread, so the work is posted to the handler's thread.
    	debouncer.handler.post(new DebounceRunnable(this, (byte) 0));
    }

    final Debouncer debouncer;
    boolean cancelled;
}
