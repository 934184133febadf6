/*
 * Detects a shake from accelerometer readings and captures the current activity's window as a PNG
 * in a folder on external storage, then starts FeedbackActivity with the file path. The shared
 * instance starts listening as soon as it is created. setActivity supplies the window to capture,
 * and the capturing flag blocks further captures until reset is called.
 */
package com.lanrilor.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.lanrilor.core.StringResIds;
import com.lanrilor.ui.activity.FeedbackActivity;
import com.lanrilor.util.LanriLorLog;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public final class ShakeScreenshotListener implements SensorEventListener
{
    private String screenshotPath;
    private String folderName = "Feedback Screenshots";
    private Context context;
    
    /**
     * Created lazily; the Context from the first getInstance call is kept, and contexts passed to
     * later calls are ignored.
     */
    public static ShakeScreenshotListener instance;
    
    public static ShakeScreenshotListener getInstance(Context context)
    {
        if(instance==null)
            instance = new ShakeScreenshotListener(context);
        
        return instance;
    }
    
    /**
     * Set on a capture attempt and cleared only by reset, so at most one capture happens between
     * resets however many shakes arrive.
     */
    private boolean capturing = false;
    
    public final void reset()
    {
        this.capturing = false;
    }
    
    private WeakReference activityRef;
    private boolean enabled = false;
    private String email;
    private Sensor accelerometer;
    private SensorManager sensorManager;

    public final void setActivity(Activity activity)
    {
        activityRef = new WeakReference(activity);
    }
    
    /**
     * Returns the stored address only when it matches the platform email pattern; otherwise it
     * returns null.
     */
    public final String getEmail()
    {
        if(email!=null && Patterns.EMAIL_ADDRESS.matcher(email).matches())
            return email;
            
        return null;
    }
    
    public final boolean isEnabled()
    {
        return enabled;
    }
    
    private ShakeScreenshotListener(Context context)
    {
        this.context = context;
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    private int shakeCount;
    private long lastShakeTime;
    
  /* these two functions implement the SensorEventListener interface */
 public void onAccuracyChanged(Sensor sensor, int accuracy){}
 
 public void onSensorChanged(SensorEvent event)
  {
      float ax = event.values[0];
      float ay = event.values[1];
      float az = event.values[2];
      
      // Dividing each axis by standard gravity expresses it in g; a device at rest reads about 1 g
      // in total.
      float gX = ax / SensorManager.GRAVITY_EARTH;
      float gY = ay / SensorManager.GRAVITY_EARTH;
      float gZ = az / SensorManager.GRAVITY_EARTH;
 
      float gForce = (float) Math.sqrt(gX*gX + gY*gY + gZ*gZ);
 
      // Example: readings of 20, 15 and 9.8 m/s² give about 2.74 g and pass; a device lying still,
      // at about 1 g, does not.
      if(gForce > 2.7f)
      {
          long now = System.currentTimeMillis();

          // Readings within 500 ms of the last accepted shake are ignored and do not move
          // lastShakeTime, so one physical shake counts once.
          if(lastShakeTime + 500 > now) {
              return;
          }

          // A gap of more than 4000 ms restarts the count; because lastShakeTime starts at 0, the
          // very first shake always takes this branch.
          if(lastShakeTime + 4000 < now) 
          {
              shakeCount = 0;
          }

          lastShakeTime = now;
          shakeCount++;        

          // shakeCount is at least 1 after the increment, so any accepted shake reaches the
          // capture step.
          if(shakeCount > 0) 
          {
              if(!capturing)
              {
                  // Set before any check, so an attempt with no activity or no mounted storage
                  // still blocks later shakes until reset.
                  capturing = true;

                  if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
                  {
                      File directory = new File(Environment.getExternalStorageDirectory(),folderName);
                      // An existing folder is first deleted with its contents. An IOException there
                      // is only printed, and capture continues.
                      if(directory.exists())
                      {
                          try 
                          {
                        	  FileUtils.deleteDirectory(directory);
                          }
                          catch (IOException ioe) 
                          {
                              ioe.printStackTrace();
                          }
                      }
                  }

                  if(activityRef != null && activityRef.get() != null) 
                  {
                      Toast.makeText(context , context.getResources().getString(StringResIds.screenshotToast) ,Toast.LENGTH_SHORT).show();
                      // getRootView climbs from the content view to the window's top view, and its
                      // drawing cache is copied into a new bitmap before the cache is turned off
                      // again.
                      View rootView = ((Activity)activityRef.get()).getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
                      rootView.setDrawingCacheEnabled(true);
                      Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                      rootView.setDrawingCacheEnabled(false);

                      ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
                      bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, pngStream);
                      byte[] pngData = pngStream.toByteArray();

                      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                      {
                          File directory = new File(Environment.getExternalStorageDirectory(),folderName);
                          if(!directory.exists())
                              directory.mkdir();

                          File screenshotFile = new File(directory,System.currentTimeMillis()+".png");
                          screenshotPath = screenshotFile.getAbsolutePath();

                          // The file is closed however the write ends.
                          try (FileOutputStream out = new FileOutputStream(screenshotFile))
                          {
                              out.write(pngData);
                              out.flush();
                          }
                          catch (IOException e) 
                          {
                              // A failed write is only logged; FeedbackActivity is still started
                              // with the path.
                              LanriLorLog.error("Exception while taking Screenshot for Feedback", e.getMessage());
                          }

                          Intent intent = new Intent(context,FeedbackActivity.class);
                          // The stored context need not be an activity, so a new task is needed to
                          // start the activity from it.
                          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          intent.putExtra("screenshot_path", screenshotPath);
                          context.startActivity(intent);
                      }
                  }
              }
          }
      }
  }
}
