package com.lanrilor.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanrilor.util.LanriLorLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Identifying information about the current device including operating system version.
 */
public class LanriLorDevice
{
	private static String deviceUid;

	/**
	 * Loads the native library behind getSeedValue and getDeviceSalt. If the load fails, this
	 * class cannot be initialized.
	 */
	static
	{
		System.loadLibrary("coredevice");
	}
	
	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * Gets the device UID. The IMEI is used when possible, otherwise Android ID or serial/model are used as a fallback. The return value is a hexadecimal MD5 hash of the unique identifier. This value is consistent between device reboots as it is stored in the shared preferences.
	 */	
	public static String getDeviceUid(Context context) 
	{
		String id = "";
		// After the first successful lookup the value is served from this static field.
		if((deviceUid != null) && (deviceUid.length() > 0))
		{
			id = deviceUid;
		}
		else
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			id = preferences.getString("deviceUID", "");
			if (id.length() > 0) 
			{
				deviceUid = id;
			}
			else
			{
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null)
					id = telephonyManager.getDeviceId();
				// An IMEI of "0" counts as missing.
				if ((id != null) && id.equals("0"))
					id = "";
				if (id == null)
					id = "";
				// Fallbacks are tried in order: Android ID, then ro.serialno, then "uid:" plus the
				// model name.
				if ((id == null) || (id.length() == 0)) 
				{
					id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					if((id == null) || (id.length() == 0))
					{
						id = readSerialProperty();
					}
					if((id == null) || (id.length() == 0))
					{
						id = "uid:" + Build.MODEL;
					}					
				}
				// Only the 32-character lowercase MD5 hex of the chosen source is kept and stored.
				deviceUid = md5Hex(id);
				try
				{
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("deviceUID", deviceUid);
					editor.commit();
					id = deviceUid;
				}
				catch(Exception e)
				{
					LanriLorLog.errorWithThrowable("Unable to persist device UID.", e);
				}
				// Returns the hash even if saving failed; the next process then derives it again.
				id = deviceUid;
			}
		}
		return id;
	}

	private static String md5Hex(String value) 
	{
		// Null or empty input returns "" without hashing. If hashing fails, the input is returned
		// unchanged.
		if ((value == null) || (value.length() == 0))
			return "";
		try 
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(value.getBytes());
			byte[] digest = md.digest();
			StringBuilder hex = new StringBuilder(32);
			for (int i = 0; i < digest.length; i++) 
			{
				// Masking with 0xff maps a negative byte into 0-255, for example -1 becomes ff.
				// Single digits get a leading zero, so 16 bytes always give 32 characters.
				String hexByte = Integer.toHexString(digest[i] & 0xff);
				if (hexByte.length() < 2)
					hex.append('0');
				hex.append(hexByte);
			}
			value = hex.toString();
		}
		catch(NoSuchAlgorithmException e)
		{
			LanriLorLog.errorWithThrowable("Unable to format UID.", e);
		}
		catch(Exception e)
		{
			LanriLorLog.errorWithThrowable("Unable format UID.", e);
		}
		return value;
	}

	private static String readSerialProperty()
	{
		String id = "";
		try
		{
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			java.lang.reflect.Method get = systemProperties.getMethod("get", String.class);
			// Any reflection failure leaves the id empty, and "unknown" in any letter case also
			// counts as empty.
			id = (String)get.invoke(systemProperties, "ro.serialno");
		} 
		catch (Exception e)
		{
		}
		if ((id == null) || (id.toLowerCase().equals("unknown")))
			id = "";
		return id;
	}
	
	/**
	 * Gets the device key.
	 * 
	 * Create a RID Guid and get the Device UID. Then return an MD5 hash of the RID combined with the native salt for the UID. 
	 *
	 * @param context the context
	 * @return the device key
	 */
	public static String getDeviceKey(Context context)
	{
		String key = "";
		try
		{
	    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    	// Created once and then reused, so the key stays stable for as long as the preferences
	    	// survive.
	    	String ridValue = preferences.getString("RID851834", "");
	    	
	    	if (ridValue == null || ridValue.length() == 0)
	    	{
	    		// Store a new RID derived from a random Guid in the preferences
	    		SharedPreferences.Editor editor = preferences.edit();
	    		String guid = UUID.randomUUID().toString();

	    		// randomUUID never returns null here, so this is the MD5 hex of the new UUID.
	    		ridValue = (guid == null ? null : md5Hex(guid));
	    		
	    		editor.putString("RID851834", ridValue);
	    		editor.commit();
	    	}

	    	String deviceIdValue = getDeviceUid(context);
	    	String keySalt = getDeviceSalt(deviceIdValue);

	    	// The key is the MD5 hex of the stored value followed by the native salt for this
	    	// device UID. Any exception returns "".
	    	key = md5Hex(ridValue + keySalt);
		}
		catch(Exception e)
		{
		}
		
		return key;
	}
	
	public static native String getSeedValue(String salt);
	public static native String getDeviceSalt(String deviceUid);
}
