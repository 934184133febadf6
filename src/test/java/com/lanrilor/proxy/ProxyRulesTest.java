/*
 * Exercises three rules of the local proxy: the request token check, ProxyResolver's choice
 * between an upstream proxy and a direct connection, and ExpiringCache's one-minute lifetime. Time
 * is simulated rather than waited for: reflection moves TokenGenerator's private static
 * lastRefreshTime into the past and writes backdated entries straight into ExpiringCache's private
 * entries map. TokenGenerator, the ExpiringCache singleton and ConnectionManager hold state across
 * calls; the resolver test calls FreshGateway.reset first and then installs each connection
 * through the manager before asking the resolver.
 */
package com.lanrilor.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrilor.gateway.FreshGateway;
import com.lanrilor.gateway.connection.AuthenticatedHttpConnection;
import com.lanrilor.gateway.connection.ConnectionManager;
import com.lanrilor.gateway.connection.HttpsConnection;

import java.lang.reflect.Field;
import java.util.Map;

import org.jboss.netty.handler.codec.http.HttpRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the local proxy rests on: request tokens, upstream choice, the signature cache. */
@RunWith(RobolectricTestRunner.class)
public class ProxyRulesTest {

    /**
     * The Robolectric application passed to the gateway, connection and proxy classes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static HttpRequest request(String uri, String... header) {
        HttpRequest request = new HttpRequest("GET", uri, "HTTP/1.1");
        request.addHeader("Host", uri.split("/")[2]);
        if (header.length > 0) {
            request.addHeader(header[0], header[1]);
        }
        return request;
    }

    /**
     * Sends the token in the X-RT header of a plain GET.
     */
    private static boolean verify(String token) {
        return RequestTokenVerifier.verifyToken(request("http://a.example/", "X-RT", token));
    }

    /**
     * setAccessible lets the test read and write private fields; static fields are set with a null
     * target.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void rotate() throws Exception {
        // Puts the last refresh 15 minutes and 1 ms in the past; the assertion right after shows
        // this is enough for the next token request to produce a new token.
        field(TokenGenerator.class, "lastRefreshTime").set(null, System.currentTimeMillis() - 15 * 60 * 1000 - 1);
    }

    @Test
    public void tokenIsTakenFromItsHeaderAndTheTokenBeforeARotationStillPasses() throws Exception {
        String first = TokenGenerator.getTokenString();
        HttpRequest withHeader = request("http://a.example/", "X-RT", first);
        assertTrue(RequestTokenVerifier.verifyToken(withHeader));
        // A verified X-RT header is removed from the request.
        assertFalse(withHeader.containsHeader("X-RT"));
        // The token can also sit in the User-Agent after the "@-@" marker; verifying removes
        // marker and token, leaving "Browser/1 Tag/2".
        HttpRequest inAgent = request("http://a.example/", "User-Agent", "Browser/1@-@" + first + " Tag/2");
        assertTrue(RequestTokenVerifier.verifyToken(inAgent));
        assertEquals("Browser/1 Tag/2", inAgent.getHeader("User-Agent"));
        assertFalse(verify("not a token"));
        assertFalse(RequestTokenVerifier.verifyToken(request("http://a.example/")));

        rotate();
        assertNotEquals(first, TokenGenerator.getTokenString());
        // One rotation later the previous token is still accepted.
        assertTrue(verify(first));
        rotate();
        // rotate only moves the timestamp; the getToken call performs the second refresh, after
        // which the first token is two generations old and rejected.
        TokenGenerator.getToken();
        assertFalse(verify(first));
    }

    @Test
    public void resolverTunnelsListedDomainsThroughTheConnectionAndTheRestDirect() throws Exception {
        // Starts the gateway state afresh for this application.
        FreshGateway.reset(app);
        ConnectionManager manager = ConnectionManager.getInstance(app);
        AuthenticatedHttpConnection standard = new AuthenticatedHttpConnection("proxy.corp.example", 3128);
        // A comma-separated list: a wildcard domain and a full scheme, host and port entry.
        standard.setProxyHost("*.corp.example, https://mail.example.com:443");
        assertTrue(manager.setConnection(standard));
        // The ProxyManager gets a callback that ignores its code.
        ProxyResolver resolver = new ProxyResolver(new ProxyManager(app, code -> { }));

        assertEquals("proxy.corp.example:3128", resolver.getChainProxy(request("http://www.corp.example/a")));
        // The dotless host "intranet" is also sent through the proxy.
        assertEquals("proxy.corp.example:3128", resolver.getChainProxy(request("http://intranet/a")));
        // The full entry matches when scheme, host and port all agree.
        assertEquals("proxy.corp.example:3128", resolver.getChainProxy(request("https://mail.example.com:443/")));
        // corp.example.other only contains the domain, so it is not matched and null means direct.
        assertNull(resolver.getChainProxy(request("http://corp.example.other/")));
        // An explicit port 8080 stops the wildcard entry from matching.
        assertNull(resolver.getChainProxy(request("http://www.corp.example:8080/")));
        assertNull(resolver.getChainProxy(request("http://www.vendor.example/downloads/app")));

        // With an HttpsConnection installed, even unlisted hosts go to its host and port, and the
        // resolver adds Basic Proxy-Authorization to the request.
        HttpsConnection mag = new HttpsConnection("mag.example", 2021);
        mag.initTrust(app, "client", app.getPackageName());
        assertTrue(manager.setConnection(mag));
        HttpRequest toMag = request("http://www.other.example/");
        assertEquals("mag.example:2021", resolver.getChainProxy(toMag));
        assertTrue(toMag.getHeader("Proxy-Authorization").startsWith("Basic "));
        // The vendor download host stays direct in this mode too, and its upper-case spelling is
        // matched the same way.
        assertNull(resolver.getChainProxy(request("http://WWW.VENDOR.EXAMPLE/downloads/app")));
    }

    @Test
    public void cachedSignatureExpiresAfterAMinute() throws Exception {
        ExpiringCache cache = ExpiringCache.getInstance();
        cache.put("host\n", "signature");
        assertEquals("signature", cache.getIfFresh("host\n"));
        Map entries = (Map) field(ExpiringCache.class, "entries").get(cache);
        // An entry is stored as its time in milliseconds, "@-@", then the value; 59 seconds old is
        // still fresh.
        entries.put("host\n", (System.currentTimeMillis() - 59000) + "@-@signature");
        assertEquals("signature", cache.getIfFresh("host\n"));
        // At 60001 ms the lookup gives null and removes the entry.
        entries.put("host\n", (System.currentTimeMillis() - 60001) + "@-@signature");
        assertNull(cache.getIfFresh("host\n"));
        assertFalse(entries.containsKey("host\n"));

        // the value is all that follows the time, empty or holding the separator
        cache.put("host\n", "");
        assertEquals("", cache.getIfFresh("host\n"));
        cache.put("host\n", "a@-@b");
        assertEquals("a@-@b", cache.getIfFresh("host\n"));
    }
}
