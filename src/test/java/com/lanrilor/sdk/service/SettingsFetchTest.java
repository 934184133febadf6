/*
 * Runs the settings fetch end to end against a DeviceServices HTTPS server on the loopback
 * address. A fetch writes serverUrl and userAgent into the settings table, sends the scheduler
 * broadcast, then runs SDKSystemService and LanriLorSDKContextService by hand in that order, and
 * returns the intent the context service received, whose messageType reports the outcome. Each
 * settings test starts a new SDK context with FreshSdk; the cases are success, a stopped server
 * and a server certificate from another key, and a last test fetches the client certificate. The
 * After method stops any server a test started.
 */
package com.lanrilor.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanrilor.admin.htc.LanriLorSDKContextService;
import com.lanrilor.gateway.clientcert.CertRequest;
import com.lanrilor.gateway.clientcert.GatewayConfig;
import com.lanrilor.http.AwUrl;
import com.lanrilor.sdk.context.FreshSdk;
import com.lanrilor.sdk.context.SdkContextImpl;
import com.lanrilor.sdk.context.SdkState;
import com.lanrilor.storage.SettingsTables;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.devicesvc.DeviceServices;

/**
 * The device-services server: the settings fetch from the scheduler broadcast, and the client
 * certificate that MAG mode fetches.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFetchTest {

    /**
     * The settings file the server is started with; start returns the port it listens on.
     */
    private static final String SETTINGS = "stubs/standin/devicesvc/settings.xml";
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceServices server;

    @After
    public void stopServer() {
        // Null when a test failed before creating the server.
        if (server != null) {
            server.stop();
        }
    }

    private void put(String key, String value) {
        ContentValues row = new ContentValues();
        row.put(SettingsTables.keyColumn, key);
        row.put(SettingsTables.valueColumn, value);
        // Writes one key and value row into sdkSettingsTable through the content resolver.
        app.getContentResolver().insert(Uri.parse("content://com.lanrilor.admin.htc.securepreferences/sdkSettingsTable"), row);
    }

    private Intent nextStarted(Class<?> service) {
        Intent intent;
        do {
            // Takes started services in order, skipping other components and any
            // "actionInitialized" message; when none is left getNextStartedService gives null and
            // the loop ends in a NullPointerException.
            intent = shadowOf(app).getNextStartedService();
        } while (!service.getName().equals(intent.getComponent().getClassName())
                || "actionInitialized".equals(intent.getStringExtra("messageType")));
        return intent;
    }

    /** Runs the fetch against the port as the system would; gives what the context service got. */
    private Intent fetch(int port) {
        put("serverUrl", "https://" + LOOPBACK + ":" + port);
        put("userAgent", "lanrilor-test");
        // The broadcast runs only once the main looper is idled, and its receiver starts
        // SDKSystemService.
        app.sendBroadcast(new Intent(app, SDKSystemService.SchedulerBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not run intent services by itself; handleIntent runs the fetch on the
        // test thread, so it has finished before the next line.
        Robolectric.buildIntentService(SDKSystemService.class, nextStarted(SDKSystemService.class)).create().handleIntent();
        Intent message = nextStarted(LanriLorSDKContextService.class);
        // The context service must run too, since it changes the SDK state the tests then check.
        Robolectric.buildIntentService(LanriLorSDKContextService.class, message).create().handleIntent();
        return message;
    }

    @Test
    public void settingsComeOverTheSecureChannel() throws Exception {
        SdkContextImpl sdk = FreshSdk.init(app);
        server = new DeviceServices();

        // Success gives "actionConfigured", the CONFIGURED state and the served value "1" for
        // AppTunnelMode in AppTunnelingPoliciesV2.
        assertEquals("actionConfigured", fetch(server.start(SETTINGS)).getStringExtra("messageType"));
        assertEquals(SdkState.CONFIGURED, sdk.getState());
        assertEquals("1", sdk.getConfig().getValue("AppTunnelingPoliciesV2", "AppTunnelMode"));
    }

    @Test
    public void serverDownEndsInError() throws Exception {
        SdkContextImpl sdk = FreshSdk.init(app);
        server = new DeviceServices();
        int port = server.start(SETTINGS);
        // The port is known but nothing listens on it any more.
        server.stop();

        assertEquals("actionError", fetch(port).getStringExtra("messageType"));
        // After the error the state is still INITIALIZED.
        assertEquals(SdkState.INITIALIZED, sdk.getState());
    }

    @Test
    public void serverCertificateNotFromTheRootEndsInError() throws Exception {
        SdkContextImpl sdk = FreshSdk.init(app);
        // The server presents the gateway key and certificate, which the name of this test says
        // are not from the root.
        server = new DeviceServices("stubs/keys/gateway.key", "stubs/keys/gateway.pem");

        assertEquals("actionError", fetch(server.start(SETTINGS)).getStringExtra("messageType"));
        assertEquals(SdkState.INITIALIZED, sdk.getState());
    }

    @Test
    public void clientCertificateOpensWithTheBundleId() throws Exception {
        server = new DeviceServices();
        // Points GatewayConfig at the server; this test starts no SDK context.
        GatewayConfig.applySettings(AwUrl.parse("https://" + LOOPBACK + ":" + server.start(SETTINGS), false));
        CertRequest request = new CertRequest(app, "lanrilor-test");
        request.execute();

        KeyStore p12 = KeyStore.getInstance("PKCS12");
        // The certificate arrives as base64 PKCS#12 whose password is the app's package name.
        p12.load(new ByteArrayInputStream(Base64.getDecoder().decode(request.getCertificate())), app.getPackageName().toCharArray());
        X509Certificate root = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new FileInputStream("stubs/keys/devicesvc-root.pem"));
        // verify throws unless the first entry's certificate is signed by the root's key, which is
        // the test's only check.
        p12.getCertificate(p12.aliases().nextElement()).verify(root.getPublicKey());
    }
}
