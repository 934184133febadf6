/*
 * Delivers the device-admin enabled and disabled broadcasts to DeviceAdministratorReceiver and
 * checks what it announces, and that disabling also opens the uninstall prompt for this app.
 */
package com.lanrilor.admin.htc.deviceadmin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdministratorReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void enablingAnnouncesTheServiceAndDisablingAlsoOpensTheUninstallPrompt() {
        assertEquals("com.lanrilor.enterprise.SERVICE_READY", send(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertEquals("com.lanrilor.enterprise.SERVICE_DEACTIVATED", send(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, prompt.getAction());
        assertEquals("package:" + app.getPackageName(), prompt.getDataString());
    }

    /** Sends the admin change to the receiver as the system does; gives what the receiver broadcast. */
    private String send(String action) {
        app.sendBroadcast(new Intent(action).setClass(app, DeviceAdministratorReceiver.class));
        // Idling the main looper delivers the broadcast, so the receiver has run before the sent
        // intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The list also holds the test's own broadcast, sent first, so the last entry is what the
        // receiver sent.
        return sent.get(sent.size() - 1).getAction();
    }
}
