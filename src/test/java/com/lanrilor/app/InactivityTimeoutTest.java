/*
 * Checks that activities built on InactivityActivity and InactivityFragmentActivity restart their
 * pending inactivity timeout on every touch rather than keeping the first deadline.
 */
package com.lanrilor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InactivityTimeoutTest {

    public static class Timed extends InactivityActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set after super.onCreate, giving the 5-second timeout the checks below measure.
            timeoutValue = 5;
            timeUnit = TimeUnit.SECONDS;
        }
    }

    public static class TimedFragments extends InactivityFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            timeoutValue = 5;
            timeUnit = TimeUnit.SECONDS;
        }
    }

    @Test
    public void eachInteractionRestartsThePendingTimeout() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (Class<? extends Activity> type : Arrays.asList(Timed.class, TimedFragments.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            Activity activity = controller.get();
            // Idling first runs the work queued during setup, so the next scheduled task is the
            // one the touch schedules.
            looper.idle();

            touch(activity);
            long start = SystemClock.uptimeMillis();
            // A touch at time start schedules the timeout 5 seconds later, at start + 5000 ms on
            // the looper's uptime clock.
            assertEquals(start + 5000, looper.getNextScheduledTaskTime().toMillis());
            looper.idleFor(Duration.ofSeconds(3));
            touch(activity);
            // After 3 seconds a second touch moves it to start + 3000 + 5000 = start + 8000;
            // keeping the first deadline would leave start + 5000.
            assertEquals(start + 8000, looper.getNextScheduledTaskTime().toMillis());
            controller.destroy();
        }
    }

    private static void touch(Activity activity) {
        // An ACTION_DOWN at (0, 0) sent through dispatchTouchEvent is enough to count as user
        // interaction.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }
}
