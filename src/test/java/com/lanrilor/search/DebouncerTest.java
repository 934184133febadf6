/*
 * Builds a Debouncer through its private constructor with a Timer whose schedule records each
 * delay and runs the task at once, so the delay sequence is captured without waiting; the Runnable
 * counts the runs.
 */
package com.lanrilor.search;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DebouncerTest {

    @Test
    public void closeCallsDoubleTheDelayUpToTheCapAndAPauseResetsIt() throws Exception {
        List<Long> delays = new ArrayList<Long>();
        // The override runs the task on the calling thread instead of the timer thread.
        Timer timer = new Timer(true) {
            @Override
            public void schedule(TimerTask task, long delay) {
                delays.add(delay);
                task.run();
            }
        };
        AtomicInteger runs = new AtomicInteger();
        Constructor<Debouncer> constructor = Debouncer.class.getDeclaredConstructor(
                String.class, Runnable.class, Handler.class, Clock.class, Timer.class);
        constructor.setAccessible(true);
        Debouncer debouncer = constructor.newInstance("test", (Runnable) runs::incrementAndGet, new Handler(getMainLooper()), Clock.instance, timer);

        // Two calls in a row give one timer delay of 150 and one run.
        debouncer.schedule();
        debouncer.schedule();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(150L), delays);
        assertEquals(1, runs.get());

        for (int i = 0; i < 5; i++) {
            debouncer.schedule();
            shadowOf(getMainLooper()).idle();
        }
        // Each later close call multiplies the delay, 600, 1200 and 2400, until it is held at
        // 2500.
        assertEquals(Arrays.asList(150L, 600L, 1200L, 2400L, 2500L, 2500L), delays);
        // A pause of 510 ms is enough for the delay to drop back to 150.
        Thread.sleep(510);
        debouncer.schedule();
        assertEquals(Long.valueOf(150L), delays.get(delays.size() - 1));
        shadowOf(getMainLooper()).idle();
        // Seven runs: one for the first pair, five in the loop, one after the pause.
        assertEquals(7, runs.get());
    }
}
