/*
 * Checks that the device uid and device key survive a simulated process restart. Each value is 32
 * lowercase hex characters, and repeated calls return the same value. After restart drops the
 * static cache and the phone reports a different IMEI, both values still equal the first ones, so
 * neither is rebuilt from the current phone id.
 */
package com.lanrilor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanriLorDeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process: the cached uid is gone, the preferences stay; the phone now reports another id. */
    private void restart(String imei) throws Exception {
        // Reflection reaches the private static deviceUid field. Setting it with a null receiver
        // clears the cached value, so the next getDeviceUid call has to rebuild it the way a new
        // process would.
        Field cached = LanriLorDevice.class.getDeclaredField("deviceUid");
        cached.setAccessible(true);
        cached.set(null, null);
        // From here on, the shadowed TelephonyManager reports the given IMEI.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
    }

    @Test
    public void deviceUidAndKeyStayTheSame() throws Exception {
        restart("356938035643809");
        String uid = LanriLorDevice.getDeviceUid(app);
        String key = LanriLorDevice.getDeviceKey(app);
        assertTrue(uid.matches("[0-9a-f]{32}"));
        assertTrue(key.matches("[0-9a-f]{32}"));
        assertEquals(uid, LanriLorDevice.getDeviceUid(app));
        assertEquals(key, LanriLorDevice.getDeviceKey(app));

        // This IMEI differs from the first one, so if either value were derived from the current
        // phone id, the equality checks below would fail.
        restart("490154203237518");
        assertEquals(uid, LanriLorDevice.getDeviceUid(app));
        assertEquals(key, LanriLorDevice.getDeviceKey(app));
    }
}
