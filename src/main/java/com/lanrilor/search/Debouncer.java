/*
 * Coalesces bursts of schedule() calls into one run of a task on a Handler, with a delay that
 * grows when calls come quickly. A single static Timer serves every instance, and that timer posts
 * the work back to each Handler.
 */
package com.lanrilor.search;

import android.os.Handler;

import java.util.Timer;

public final class Debouncer
{

    public Debouncer(String name, Runnable task, Handler handler)
    {
        this(name, task, handler, Clock.instance, sharedTimer);
    }

    private Debouncer(String name, Runnable task, Handler handler, Clock clock, Timer timer)
    {
        this.name = name;
        this.task = task;
        this.clock = clock;
        this.timer = timer;
        this.handler = handler;
        minDelay = 150;
        maxDelay = 2500;
        currentDelay = minDelay;
    }

    public final void schedule()
    {
        // Example: calls at t=0, 100 and 200 ms give delays of 150 and 300, then 600 ms; the first
        // call schedules a task for 150 ms and the second finds it still pending, so it only grows
        // the delay; once that task has fired, the third call schedules a new one for 800 ms.
        long now = Clock.currentTimeMillis();
        // calls less than 500 ms apart double the delay, up to the maximum
        if(now - lastCallTime <= 500L)
        {
            currentDelay = currentDelay * 2;
            if(currentDelay >= maxDelay)
            {
                currentDelay = maxDelay;
            }
        } else
        {
            currentDelay = minDelay;
        }
        lastCallTime = now;
        // While a task is pending, a new delay does not reschedule it, so it affects only the next
        // task.
        if(pendingTask == null)
        {
            pendingTask = new DebounceTask(this);
            timer.schedule(pendingTask, currentDelay);
        }
    }

    private static Timer sharedTimer = new Timer();
    private final Clock clock;
    private int currentDelay;
    final Handler handler;
    private final int maxDelay;
    private final int minDelay;
    private final String name;
    DebounceTask pendingTask;
    final Runnable task;
    private final Timer timer;
    private long lastCallTime;


}
