/*
 * Starts HtcActivity under Robolectric, with static fields of HtcMdmApi and HtcBuild choosing the
 * device. A supported device shows the version texts, asks for device admin and starts HtcService
 * only once the admin is active on resume; an unsupported one shows a message or nothing,
 * broadcasts that enrollment is complete without service, and asks for nothing.
 */
package com.lanrilor.admin.htc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.htc.app.admin.mdmapi.HtcMdmApi;
import com.htc.support.HtcBuild;
import com.lanrilor.admin.htc.deviceadmin.DeviceAdministratorReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HtcActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * These fields are static, so they are set back to a supported device after each test.
     */
    @After
    public void restoreDevice() {
        HtcMdmApi.present = true;
        HtcBuild.senseVersion = "6.0";
    }

    @Test
    public void showsVersionsAsksForAdminAndStartsServiceOnceActive() {
        ActivityController<HtcActivity> controller = Robolectric.buildActivity(HtcActivity.class).setup();
        HtcActivity activity = controller.get();
        assertEquals("Version 1.0", text(activity, R.id.versionText));
        assertEquals(HtcMdmApi.edmVersion, text(activity, R.id.infoText));

        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(2, request.requestCode);
        assertEquals(app.getString(R.string.admin_explanation),
                request.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        // No service starts while the admin grant is still pending.
        assertNull(shadowOf(app).getNextStartedService());

        ComponentName admin = new ComponentName(app, DeviceAdministratorReceiver.class);
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Activating the receiver as admin and then pausing and resuming plays the user accepting
        // the prompt and returning; only this resume is expected to start HtcService.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        controller.pause().resume();
        assertEquals(HtcService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anUnmanageableDeviceIsReportedAndNotActivated() {
        HtcMdmApi.present = false;
        assertUnsupported(new Intent(), app.getString(R.string.device_not_supported));
        // HIDE_ERROR set to true leaves the info text empty, yet the same broadcast is still sent.
        assertUnsupported(new Intent().putExtra("HIDE_ERROR", true), "");
        HtcMdmApi.present = true;
        // A null Sense version counts as unsupported even with the MDM API present.
        HtcBuild.senseVersion = null;
        assertUnsupported(new Intent(), app.getString(R.string.device_not_supported));
    }

    private void assertUnsupported(Intent intent, String shown) {
        // Clearing earlier broadcasts makes entry 0 the one this activity sent.
        shadowOf(app).clearBroadcastIntents();
        HtcActivity activity = Robolectric.buildActivity(HtcActivity.class, intent).setup().get();
        assertEquals(shown, text(activity, R.id.infoText));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("notifyEnrollComplete", sent.get(0).getAction());
        assertTrue(sent.get(0).hasCategory(Intent.CATEGORY_DEFAULT));
        assertTrue(sent.get(0).getBooleanExtra("serviceNotSupported", false));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private static String text(HtcActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
