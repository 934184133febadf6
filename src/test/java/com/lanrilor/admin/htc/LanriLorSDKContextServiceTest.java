/*
 * Sends actionConfigured intents to LanriLorSDKContextService and checks that a freshly
 * initialized SDK becomes CONFIGURED and reads its settings from the XML sent last.
 */
package com.lanrilor.admin.htc;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.lanrilor.sdk.context.FreshSdk;
import com.lanrilor.sdk.context.SdkContextImpl;
import com.lanrilor.sdk.context.SdkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanriLorSDKContextServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String xml) {
        Intent intent = new Intent().setClassName(app, app.getPackageName() + ".LanriLorSDKContextService")
                .putExtra("messageType", "actionConfigured").putExtra("sdkConfigurationString", xml);
        // handleIntent runs onHandleIntent at once on the test thread, so the stored settings can
        // be asserted right after.
        Robolectric.buildIntentService(LanriLorSDKContextService.class, intent).create().handleIntent();
    }

    private static String settings(String mode) {
        return "<wap-provisioningdoc><characteristic type=\"AppTunnelingPoliciesV2\">"
                + "<parm name=\"AppTunnelMode\" value=\"" + mode + "\"/></characteristic></wap-provisioningdoc>";
    }

    @Test
    public void configurationIsKeptAndTheSdkConfigured() {
        SdkContextImpl sdk = FreshSdk.init(app);
        // A configuration is read before anything is sent, so the asserts show that later reads
        // see the stored XML instead.
        sdk.getConfig();

        send(settings("1"));
        assertEquals(SdkState.CONFIGURED, sdk.getState());
        assertEquals("1", sdk.getConfig().getValue("AppTunnelingPoliciesV2", "AppTunnelMode"));

        // The second send finds the sdkConfiguration row already there, so the service updates it
        // instead of inserting, and mode "3" replaces "1".
        send(settings("3"));
        assertEquals("3", sdk.getConfig().getValue("AppTunnelingPoliciesV2", "AppTunnelMode"));
    }
}
