/*
 * Runs the gateway end to end under Robolectric. Each test stores server settings through the
 * secure preferences provider, sends an actionConfigured provisioning document to the context
 * service, then sends START_PROXY and polls until the real proxy thread reports running. Raw HTTP
 * is then pushed through the local port to loopback origins and an upstream proxy. The checks
 * cover which requests are tunnelled, how tokens and signed credentials are added, how the process
 * proxy properties are set and cleared, and that stop closes the port and drops the connection.
 */
package com.lanrilor.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanrilor.admin.htc.LanriLorSDKContextService;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.gateway.clients.AWWebView;
import com.lanrilor.gateway.connection.ConnectionManager;
import com.lanrilor.proxy.ProxySetup;
import com.lanrilor.proxy.TokenGenerator;
import com.lanrilor.sdk.context.FreshSdk;
import com.lanrilor.sdk.service.SDKSystemService;
import com.lanrilor.storage.SettingsTables;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.devicesvc.DeviceServices;
import standin.upstream.UpstreamProxy;

/** START_PROXY on SDKSystemService runs the gateway in each AppTunnelMode, and AWWebView goes through it. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * upstream queues the head of every request it receives in heads. The tests read these heads
     * to see what went through it.
     */
    private final UpstreamProxy upstream = new UpstreamProxy();
    /**
     * There are two loopback origins: one is listed as a tunnel domain, the other is reached
     * directly.
     */
    private HttpServer origin;
    private HttpServer other;
    /**
     * Only the mag test needs a reachable server, so it replaces this value before configure
     * stores it.
     */
    private String serverUrl = "https://127.0.0.1:1";

    @Before
    public void fresh() throws Exception {
        // Both resets clear singletons left over from the previous test's application. The gateway
        // reset also unregisters a receiver that a stopped mode 2 gateway leaves behind.
        FreshSdk.init(app);
        FreshGateway.reset(app);
        origin = origin();
        other = origin();
        // binding LocalProxyService creates it and binds it, as the system does
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void stopServers() throws IOException {
        // The property is cleared so other test classes get Robolectric's usual service binding.
        System.clearProperty("robolectric.bindRealServices");
        origin.stop(0);
        other.stop(0);
        upstream.stop();
    }

    private static HttpServer origin() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The origin echoes the request path, so each answer shows which path reached it, for
        // example "answer /page".
        server.createContext("/", exchange -> {
            byte[] body = ("answer " + exchange.getRequestURI()).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static int port(HttpServer server) {
        return server.getAddress().getPort();
    }

    /** stores the preferences and settings, and sends START_PROXY as the system would */
    private GatewayManager startProxy(String mode, String... parms) throws Exception {
        configure(mode, parms);
        return sendStartProxy();
    }

    private void configure(String mode, String... parms) {
        // Settings go in through the app's own content provider, one key/value row per setting.
        Uri preferences = Uri.parse("content://" + app.getPackageName() + ".securepreferences/sdkSettingsTable");
        // The array holds flat key and value pairs, read two at a time.
        String[] rows = {"serverUrl", serverUrl, "hmacToken", "hmac", "groupId", "group", "userAgent", "agent"};
        for (int i = 0; i < rows.length; i += 2) {
            ContentValues row = new ContentValues();
            row.put(SettingsTables.keyColumn, rows[i]);
            row.put(SettingsTables.valueColumn, rows[i + 1]);
            app.getContentResolver().insert(preferences, row);
        }
        // The provisioning document always carries EnableAppTunnel and the mode, then one parm
        // element per name/value pair in parms. For example, configure("0") yields a policy with
        // mode 0 and nothing else.
        StringBuilder xml = new StringBuilder("<wap-provisioningdoc><characteristic type=\"AppTunnelingPoliciesV2\">"
                + "<parm name=\"EnableAppTunnel\" value=\"true\"/><parm name=\"AppTunnelMode\" value=\"" + mode + "\"/>");
        for (int i = 0; i < parms.length; i += 2) {
            xml.append("<parm name=\"").append(parms[i]).append("\" value=\"").append(parms[i + 1]).append("\"/>");
        }
        Intent configured = new Intent().setClassName(app, app.getPackageName() + ".LanriLorSDKContextService")
                .putExtra("messageType", "actionConfigured")
                .putExtra("sdkConfigurationString", xml.append("</characteristic></wap-provisioningdoc>").toString());
        // The intent is handled on this thread, so the settings are stored before START_PROXY is
        // sent.
        Robolectric.buildIntentService(LanriLorSDKContextService.class, configured).create().handleIntent();
    }

    private GatewayManager sendStartProxy() throws Exception {
        GatewayManager manager = askToStart();
        await(manager::isRunning);
        return manager;
    }

    private GatewayManager askToStart() throws Exception {
        Intent start = new Intent(app, SDKSystemService.class).setAction("com.lanrilor.gateway.action.START_PROXY");
        Robolectric.buildIntentService(SDKSystemService.class, start).create().handleIntent();
        // Idling runs whatever the service posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // getInstance hands back the existing singleton, which is why the restart check later gets
        // the same manager.
        return GatewayManager.getInstance(app);
    }

    /** the proxy thread is real: its replies reach the main looper when they come */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // One ten-second budget covers the whole poll, checked between 10 ms sleeps. Idling the
        // main looper on each round delivers replies the proxy thread has posted meanwhile.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String get(int proxyPort, String url, String token) throws IOException {
        return exchange(proxyPort, "GET " + url + " HTTP/1.1\r\nHost: " + url.split("/")[2] + "\r\n"
                + (token == null ? "" : "X-RT: " + token + "\r\n") + "\r\n");
    }

    private static String exchange(int proxyPort, String request) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", proxyPort)) {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(request.getBytes());
            // readAllBytes returns only when the proxy closes the connection. The 10 s socket
            // timeout turns a hang into an IOException.
            return new String(socket.getInputStream().readAllBytes());
        }
    }

    private static void stop(GatewayManager manager, int port) throws Exception {
        manager.stop();
        assertFalse(manager.isRunning());
        shadowOf(Looper.getMainLooper()).idle();
        // STOP_PROXY_COMPLETE dropped the connection; the port is closed
        assertNull(ConnectionManager.getInstanceSafe().getConnection());
        // Connecting has to fail; reaching fail means the port is still accepting.
        try (Socket closed = new Socket("127.0.0.1", port)) {
            fail("proxy still listening");
        } catch (IOException expected) {
        }
    }

    @Test
    public void standardProxyTunnelsItsDomainsAndSendsTheRestDirect() throws Exception {
        // start returns the port the upstream listens on.
        int upstreamPort = upstream.start(false);
        GatewayManager manager = startProxy("3", "EnableStandardProxy", "true", "ProxyUrl", "127.0.0.1",
                "ProxyPort", String.valueOf(upstreamPort), "AppTunnelDomains", "127.0.0.1:" + port(origin));
        int port = ConnectionManager.getInstanceSafe().getLocalPort();

        String tunnelled = "http://127.0.0.1:" + port(origin) + "/page";
        // The tunnel-domain request carries the token and still reaches the origin. The upstream's
        // recorded head shows it went through in absolute form.
        assertTrue(get(port, tunnelled, TokenGenerator.getTokenString()).endsWith("answer /page"));
        assertTrue(upstream.heads.poll(10, TimeUnit.SECONDS).startsWith("GET " + tunnelled + " HTTP/1.1"));

        assertTrue(get(port, "http://127.0.0.1:" + port(other) + "/direct", null).endsWith("answer /direct"));
        // The other origin is reached directly, so the upstream recorded nothing new.
        assertTrue(upstream.heads.isEmpty());
        stop(manager, port);

        // a START_PROXY after the stop starts the gateway again
        assertEquals(manager, sendStartProxy());
        // The local port is read again after the restart instead of reusing the old one.
        int again = ConnectionManager.getInstanceSafe().getLocalPort();
        assertTrue(get(again, "http://127.0.0.1:" + port(other) + "/again", null).endsWith("answer /again"));
        stop(manager, again);
    }

    @Test
    public void magAsksForTheTokenAndSignsWhatItSendsToTheGateway() throws Exception {
        DeviceServices deviceServices = new DeviceServices();
        // Mode 1 contacts the device services at serverUrl, so serverUrl has to point at them
        // before configure stores it.
        serverUrl = "https://127.0.0.1:" + deviceServices.start("stubs/standin/devicesvc/settings.xml");
        try {
            GatewayManager manager = startProxy("1", "MAGProxyServer", "127.0.0.1",
                    "MAGHttpsPort", String.valueOf(upstream.start(true)), "MAGUsePublicSSL", "false");
            int port = ConnectionManager.getInstanceSafe().getLocalPort();
            String target = "127.0.0.1:" + port(origin);
            // A plain request without the token is refused with 407.
            assertTrue(get(port, "http://" + target + "/page", null).startsWith("HTTP/1.1 407 "));

            // a tunnel with the token in the user agent, then a request through it
            String answer = exchange(port, "CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\nUser-Agent: Browser@-@"
                    + TokenGenerator.getTokenString() + "\r\n\r\nGET /tunnelled HTTP/1.1\r\nHost: " + target + "\r\nConnection: close\r\n\r\n");
            assertTrue(answer.startsWith("HTTP/1.1 200 ") && answer.endsWith("answer /tunnelled"));
            String head = upstream.heads.poll(10, TimeUnit.SECONDS);
            assertTrue(head.startsWith("CONNECT " + target + " "));
            // The decoded credentials read alg:cms1;uid:…;bundleid:<package>:<signature>, where
            // the last field is Base64 of a CMS message.
            String header = head.split("Proxy-Authorization: Basic ")[1].split("\r\n")[0];
            String credentials = new String(Base64.getDecoder().decode(header));
            assertTrue(credentials.startsWith("alg:cms1;uid:" + ConnectionManager.getInstanceSafe().getDeviceId() + ";bundleid:" + app.getPackageName() + ":"));
            // lastIndexOf(':') is reliable here because the Base64 alphabet contains no colon.
            byte[] signature = Base64.getDecoder().decode(credentials.substring(credentials.lastIndexOf(':') + 1));
            String root = OpenSSLCryptUtil.getRootCertFile().getAbsolutePath();
            // The signed content is the CONNECT target followed by a newline, and it must verify
            // against the root.
            assertEquals(target + "\n", new String(OpenSSLCryptUtil.verifySignatureAndGetMessage(signature, root, root)));
            stop(manager, port);
        } finally {
            deviceServices.stop();
        }
    }

    @Test
    public void f5PointsTheProcessProxyAtItsEndpointUntilStopped() throws Exception {
        GatewayManager manager = startProxy("2", "EnableF5Integration", "true", "F5ProxyServer", "127.0.0.1",
                "F5ProxyPort", "3128", "F5Username", "user", "F5Password", "secret");
        // Mode 2 points the process-wide proxy system properties at the configured endpoint.
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        assertEquals("3128", System.getProperty("https.proxyPort"));

        manager.stop();
        assertFalse(manager.isRunning());
        // Stopping clears these properties again.
        assertNull(System.getProperty("http.proxyHost"));
        // the process proxy can be set from any of the app's contexts
        assertTrue(ProxySetup.setProxyKitKat(Robolectric.setupActivity(Activity.class), null, 0));
    }

    @Test
    public void settingsWithoutAProxyStartNothing() throws Exception {
        configure("0");
        askToStart();
        Intent error;
        // This skips other services the start may launch until the error intent appears. If none
        // is ever sent, the loop ends on a null intent and the test errors.
        do {
            error = shadowOf(app).getNextStartedService();
        } while (!"actionError".equals(error.getStringExtra("messageType")));
        assertEquals("SDK context not configured No proxy enabled in settings", error.getStringExtra("errorMessage"));

        // F5 mode with its integration off has no server to point the process proxy at
        configure("2", "F5ProxyPort", "3128");
        // With mode 2 but without its integration flag, no server is known, so nothing runs and no
        // process proxy is set.
        assertFalse(askToStart().isRunning());
        assertNull(System.getProperty("http.proxyHost"));
    }

    @Test
    public void webViewUsesTheLocalProxyAndTokenWhileConnected() throws Exception {
        GatewayManager manager = startProxy("3", "EnableStandardProxy", "true", "ProxyUrl", "127.0.0.1", "ProxyPort", "3128");
        int port = ConnectionManager.getInstanceSafe().getLocalPort();
        AWWebView view = new AWWebView(app, null) {
        };
        view.loadUrl("http://intranet.corp.example/");
        // Loading a URL points the process proxy properties at the local proxy's port.
        assertEquals("127.0.0.1:" + port, System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
        String token = TokenGenerator.getTokenString();
        // The token goes out both as the X-RT header and after @-@ in the user agent, the same two
        // forms the proxy accepts in the other tests.
        assertEquals(token, shadowOf(view).getLastAdditionalHttpHeaders().get("X-RT"));
        assertTrue(view.getSettings().getUserAgentString().endsWith("@-@" + token));

        stop(manager, port);
        // After stop, the next load clears the process proxy again.
        view.loadUrl("http://intranet.corp.example/");
        assertNull(System.getProperty("http.proxyHost"));
    }
}
