package com.lanrilor.admin.htc;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.lanrilor.admin.util.Logger;
import com.lanrilor.sdk.SDKBaseContextService;
import com.lanrilor.sdk.context.SdkContextImpl;
import com.lanrilor.sdk.context.SdkContextProvider;
import com.lanrilor.storage.PreferencesClient;
import com.lanrilor.storage.SettingsTables;

/**
 * The app's SDK context service: the SDK sends it actionInitialized, actionConfigured (with the
 * settings XML) and actionError. A configuration is kept as "sdkConfiguration" in the secure
 * preferences, where SdkSettings.load reads it, and the SDK context becomes CONFIGURED.
 */
public class LanriLorSDKContextService extends SDKBaseContextService {

  @Override
  protected void onHandleIntent(Intent intent) {
    String messageType = intent == null ? null : intent.getStringExtra("messageType");
    if ("actionConfigured".equals(messageType)) {
      SdkContextImpl sdkContext = (SdkContextImpl) SdkContextProvider.getInstance();
      // The client refuses an SDK context that is not initialized, and sets the authority.
      sdkContext.getStorage();
      Uri settings = Uri.parse("content://" + PreferencesClient.authority + "/sdkSettingsTable");
      ContentValues values = new ContentValues();
      values.put(SettingsTables.keyColumn, "sdkConfiguration");
      values.put(SettingsTables.valueColumn, intent.getStringExtra("sdkConfigurationString"));
      String[] key = { "sdkConfiguration" };
      if (getContentResolver().update(settings, values, SettingsTables.keySelection, key) == 0) {
        getContentResolver().insert(settings, values);
      }
      sdkContext.setConfigured();
    } else if ("actionError".equals(messageType)) {
      Logger.logError("SDK error " + intent.getStringExtra("errorCode") + ": " + intent.getStringExtra("errorMessage"));
    } else {
      Logger.info("SDK message: " + messageType);
    }
  }
}
