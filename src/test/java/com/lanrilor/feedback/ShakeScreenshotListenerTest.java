/*
 * Drives ShakeScreenshotListener with shadowed accelerometer events. A reading below the shake
 * threshold starts nothing. A strong one saves the current activity's screen as a PNG in the
 * external Feedback Screenshots folder and starts FeedbackActivity with that path, and the
 * activity then shows the image. Later shakes are ignored until reset is called.
 */
package com.lanrilor.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrilor.ui.activity.FeedbackActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class ShakeScreenshotListenerTest {

    @Test
    public void aShakeSavesTheScreenAndOpensTheFeedbackScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Screenshots are written to external storage, so it has to report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // The listener is a static singleton that outlives each test, so it is cleared and
        // getInstance binds a new one to this test's application.
        ShakeScreenshotListener.instance = null;
        ShakeScreenshotListener listener = ShakeScreenshotListener.getInstance(app);
        // This activity is the one whose screen gets captured.
        listener.setActivity(Robolectric.buildActivity(Activity.class).setup().get());

        // This reading is below the threshold, so no activity starts.
        shake(sensors, accelerometer, 9.81f);
        assertNull(shadowOf(app).getNextStartedActivity());
        shake(sensors, accelerometer, 20f);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), opened.getComponent().getClassName());
        File png = new File(opened.getStringExtra("screenshot_path"));
        File folder = new File(Environment.getExternalStorageDirectory(), "Feedback Screenshots");
        assertEquals(folder, png.getParentFile());
        assertTrue(png.getName().endsWith(".png"));
        // Bytes 1 to 3 of the PNG file signature spell PNG, which shows the file holds real PNG
        // data.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "US-ASCII"));

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, opened).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        // Comparing widths ties the bitmap on screen to the file that was saved.
        assertEquals(BitmapFactory.decodeFile(png.getPath()).getWidth(), ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        // After one capture, a further strong shake is ignored until reset re-arms the listener.
        shake(sensors, accelerometer, 20f);
        assertNull(shadowOf(app).getNextStartedActivity());
        listener.reset();
        shake(sensors, accelerometer, 20f);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * One reading (x, 15, 9.81): x = 20 gives about 2.74 g, x = 9.81 about 2.08 g. Sent past the
     * listener's 500 ms (wall clock) after the last one.
     */
    private static void shake(ShadowSensorManager sensors, Sensor accelerometer, float x) throws InterruptedException {
        // The listener measures wall-clock time, so advancing Robolectric's clock would not create
        // the gap. A real sleep is needed.
        Thread.sleep(600);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, 15f, 9.81f}).build());
    }
}
