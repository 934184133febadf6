/*
 * Wraps a DevicePolicyManager and a component naming DeviceAdministratorReceiver, so callers can
 * ask the user to grant admin rights, check whether they are held, and remove them. The component
 * is built once in the constructor from the application context, so every later call refers to the
 * same receiver.
 */
package com.lanrilor.admin.htc.deviceadmin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lanrilor.admin.htc.HtcServiceApp;
import com.lanrilor.admin.htc.R;

/**
 * Class that deals with device administrators.
 * Used to activate or deactivate admin privileges. 
 */

public final class DeviceAdminManager
{

	private ComponentName adminComponent;
	private DevicePolicyManager policyManager;	
	/**
	 * Passed to startActivityForResult so the calling activity can pick this request out in
	 * onActivityResult.
	 */
	private static int REQUEST_CODE = 2;

	public DeviceAdminManager(DevicePolicyManager dpm) 
	{
		policyManager = dpm;
		
		Context appContext = HtcServiceApp.getAppContext();
		adminComponent = new ComponentName(appContext, DeviceAdministratorReceiver.class);
	}

	public final void requestActivation(Activity activity) 
	{
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				activity.getString(R.string.admin_explanation));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public final boolean isActive() 
	{
		return policyManager.isAdminActive(adminComponent);		
	}

	public final void deactivate() 
	{
		policyManager.removeActiveAdmin(adminComponent);
	}

}
