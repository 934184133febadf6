/*
 * Listens for the HTC device-policy error-status broadcast and keeps the active sync device id
 * from it in a static field, which getActiveSyncDeviceId returns to any caller; the field keeps
 * its initial value until a broadcast with error code 3 arrives.
 */
package com.lanrilor.admin.htc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrilor.admin.util.Logger;

public class SyncIdReceiver extends BroadcastReceiver {

  private static String activeSyncDeviceId = "";
  
  public static String getActiveSyncDeviceId() {
    return activeSyncDeviceId;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("com.htc.app.admin.dpm.action.DPM_ERROR_STATUS")) {
      // An intent without the extra yields -1, so it matches neither branch and is ignored.
      int error = intent.getIntExtra("com.htc.app.admin.dpm.extra.ERROR_CODE", -1);
      // 3 carries the active sync device id
      if (error == 3) {
        activeSyncDeviceId = intent.getStringExtra("com.htc.app.admin.dpm.extra.ACTIVE_SYNC_DEVICE_ID");
        Logger.debug("HTC active sync id: " + activeSyncDeviceId);
      } else if (error == -200) {
        Logger.logError("HTC service failed to get active sync id");
      }
    }
  }

}
