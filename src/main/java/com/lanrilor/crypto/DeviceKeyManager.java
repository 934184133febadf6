package com.lanrilor.crypto;

import android.content.Context;

import com.lanrilor.core.LanriLorDevice;

/**
 * Device-level master key manager.
 */
public final class DeviceKeyManager extends MasterKeyManager
{
    /**
     * Construct a new Device-level key manager.
     * 
     * @param context
     *            the application context
     */
    public DeviceKeyManager(Context context)
    {
        // Device-level managers always pass an empty key id and derive from the device key.
        super(context, LanriLorDevice.getDeviceKey(context), "");
    }
}
