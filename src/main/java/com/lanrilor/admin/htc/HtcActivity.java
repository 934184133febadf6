package com.lanrilor.admin.htc;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lanrilor.admin.htc.deviceadmin.DeviceAdminManager;
import com.lanrilor.admin.util.Logger;
import com.htc.app.admin.mdmapi.HtcMdmApi;
import com.htc.support.HtcBuild;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * HtcActivity checks whether the device can be managed, shows the version
 * information and handles activation of the deviceAdminManager before
 * starting the service.
 */
public class HtcActivity extends Activity {

  private boolean htcDevice = false;
  private DevicePolicyManager devicePolicyManager = null;
  private boolean hideError = false;
  /**
   * Prefers HtcBuild and falls back to reading the ro.build.sense.version system property through
   * reflection, since SystemProperties is not public API. Returns null, or "" from an unset property,
   * when neither source gives a value.
   */
  private static String getSenseVersion() {
    String senseVersion = HtcBuild.getSenseVersion();
    if (senseVersion == null) {
    Class<?> systemPropertiesClass = null;
      try {
        systemPropertiesClass = Class.forName("android.os.SystemProperties");
      } catch (ClassNotFoundException e) {
        Logger.error("Can't find System properties when checking Sense version", e);
      }

    Method get = null;
      try {
        get = systemPropertiesClass.getDeclaredMethod("get", String.class);
      } catch (NoSuchMethodException e) {
        Logger.error("Can't get method required for checking Sense version", e);
      }

      try {
        senseVersion = (String) get.invoke(null, "ro.build.sense.version");
      } catch (IllegalAccessException e) {
        Logger.error("Not allowed to access Sense version", e);
      } catch (IllegalArgumentException e) {
        Logger.error("Passed wrong arguments while checking Sense version", e);
      } catch (InvocationTargetException e) {
        Logger.error("Exception invoking check for Sense version", e);
      }
    }
    return senseVersion;
  }

  /**
   * Initializes the activity and checks the HTC service compatibility of the
   * device
   * 
   * @param savedInstanceState
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    try {
      // set the versionString
      String appVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
      String versionString = getString(R.string.version_prefix) + " " + appVersionName;

      ((TextView) this.findViewById(R.id.versionText)).setText(versionString);
    } catch (PackageManager.NameNotFoundException e) {
      Logger.logError("Unable to get package version name. " + e.getMessage());
    }

    String message = null;
    try {
      // A missing policy manager is treated as an unsupported device.
      devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
      if (devicePolicyManager == null) {
        Logger.info("This is not an HTC device.");
      } else {
        Logger.info("This is an HTC device.");
        htcDevice = true;
        try {
          HtcMdmApi htcAdminAPI = new HtcMdmApi(devicePolicyManager);
          message = htcAdminAPI.getEdmVersion();

          // A working MDM API is not enough: without a Sense version the device is rejected.
          String senseVersion = getSenseVersion();
          if (senseVersion == null || senseVersion.length() == 0) {
            Logger.logError("Not a Sense HTC device, cannot manage");
            htcDevice = false;
            devicePolicyManager = null;
          }
        } catch (Error ex) {
          // The HtcMdmApi could not be used, so the device cannot be managed.
          htcDevice = false;
          // Clearing the manager keeps onResume from requesting admin activation.
          devicePolicyManager = null;
          Logger.logError("Could not create HtcMdmApi");
        }
      }

    } catch (Exception ex) {
      Logger.logError("Exception initializing HTC Service App: " + ex.getMessage());
    }

    TextView infoText = (TextView) findViewById(R.id.infoText);
    if (!htcDevice) {
      // Callers can pass HIDE_ERROR to suppress the on-screen message; the broadcast below is sent
      // either way.
      hideError = getIntent().getBooleanExtra("HIDE_ERROR", false);
      if (!hideError) {
        message = getString(R.string.device_not_supported);
        infoText.setText(message);
      }
      // Also broadcast that the service is not supported.
      Intent response = new Intent("notifyEnrollComplete");
      response.putExtra("serviceNotSupported", true);
      // The DEFAULT category lets receivers whose filters declare it match this broadcast.
      response.addCategory(Intent.CATEGORY_DEFAULT);
      sendBroadcast(response);
    } else {
      // On a managed device the EDM version is shown, but only if it was obtained.
      if (message != null) {
        infoText.setText(message);
      }
    }

  }

  /**
   * onResume requests device administrator activation for this application
   * and starts the service once it is active
   */
  @Override
  public void onResume() {
    super.onResume();

    // Both conditions hold only when onCreate accepted the device.
    if (htcDevice && devicePolicyManager != null) {
      DeviceAdminManager deviceAdmin = new DeviceAdminManager(
          devicePolicyManager);

      // Activation is re-checked rather than assumed, so the service starts only once admin rights
      // are actually held, possibly on a later resume.
      if (!deviceAdmin.isActive()) {
        deviceAdmin.requestActivation(this);
      }

      if (deviceAdmin.isActive()) {
        Intent serviceIntent = new Intent(this, HtcService.class);
        startService(serviceIntent);
      }
    }
  }
}
