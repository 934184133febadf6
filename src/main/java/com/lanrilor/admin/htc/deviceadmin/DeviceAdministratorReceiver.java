/*
 * Receives the system callbacks when this app's device admin rights are granted or removed, and
 * announces each change with a broadcast. On removal it also opens the system uninstall screen for
 * its own package, so losing admin rights leads straight to an uninstall prompt.
 */
package com.lanrilor.admin.htc.deviceadmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrilor.admin.htc.HtcServiceApp;
import com.lanrilor.admin.util.Logger;

public class DeviceAdministratorReceiver extends DeviceAdminReceiver 
{

	@Override
	public void onDisabled(Context context, Intent intent) 
	{
        Logger.debug("HtcService is no longer device administrator!");
        
        Intent intentToSend = new Intent("com.lanrilor.enterprise.SERVICE_DEACTIVATED");
        context.sendBroadcast(intentToSend);
		
		Logger.traceEntry("AppInstallActivity packageUnInstaller");
		try
		{
			// extract package name and form a uri
			String packageName = HtcServiceApp.getAppContext().getPackageName();
			Uri packageUri = Uri.parse("package:" + packageName);
			Logger.debug(String.format("AppInstallActivity uninstalling %s" , packageName));
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
			// The receiver's context is not an activity, so starting an activity from it needs a
			// new task.
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uninstallIntent);
		}
        catch (Exception e) 
		{
        	// A failure to start the uninstall screen is logged and swallowed, so onDisabled still
        	// returns normally.
        	Logger.error(new StringBuilder().append("Uninstall service exception: ").append(e.toString()).toString(),e);
		}
	}

	@Override
	public void onEnabled(Context context, Intent intent) 
	{
        
		Logger.debug("HtcService has been made device administrator!");
        Intent intentToSend = new Intent("com.lanrilor.enterprise.SERVICE_READY");
        context.sendBroadcast(intentToSend);
	}
}
