/*
 * Sends requests signed by HmacSignedRequest to a loopback HTTPS server, then rebuilds the
 * expected Authorization header in Java: the device uid, a colon, and an HMAC-SHA1 over a
 * newline-joined canonical string. The server's contexts cover a redirect, a gzip body, an error
 * status and an unreadable gzip body, and each test checks the status code and what reached
 * onResponseBody. The post test shows that the content type and a body digest become part of the
 * signed string.
 */
package com.lanrilor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.upstream.UpstreamProxy;

/** A request signed by HmacSignedRequest against a loopback HTTPS server (the tests' JVM trusts stubs/keys/gateway). */
@RunWith(RobolectricTestRunner.class)
public class HmacSignedRequestTest {

    private HttpsServer server;
    /**
     * This holds the headers of the latest request to /settings and is read after execute returns.
     */
    private Headers signedHeaders;

    /**
     * Get keeps whatever onResponseBody receives, so a null body means the callback was never
     * made.
     */
    private class Get extends AwGetRequest {
        final String path;
        byte[] body;

        Get(String path) {
            super("test agent");
            this.path = path;
        }

        @Override
        public AwUrl createEndpoint() {
            return AwUrl.parse("https://127.0.0.1:" + server.getAddress().getPort() + path, false);
        }

        @Override
        public void onResponseBody(byte[] bytes) {
            body = bytes;
        }
    }

    private class Post extends AwPostRequest {
        Post() {
            super("test agent");
        }

        @Override
        public AwUrl createEndpoint() {
            return AwUrl.parse("https://127.0.0.1:" + server.getAddress().getPort() + "/settings", false);
        }

        @Override
        public void onResponseBody(byte[] bytes) {
        }

        @Override
        public byte[] getRequestBody() {
            return "<request/>".getBytes();
        }

        @Override
        public String getContentType() {
            return "text/xml";
        }
    }

    /**
     * It uses the same key, "hmac token", and the same uid that the tests give to
     * HmacSignedRequest, and hashes the canonical string as UTF-8.
     */
    private String authorization(String signed) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("hmac token".getBytes(), "HmacSHA1"));
        return "0123456789abcdef0123456789abcdef:" + Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes("UTF-8")));
    }

    @Before
    public void startServer() throws Exception {
        // The server uses the upstream proxy's TLS material, which the test JVM already trusts.
        SSLContext tls = UpstreamProxy.gatewayTls();

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "https://127.0.0.1:" + server.getAddress().getPort() + "/settings");
            // A length of -1 sends the redirect with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/settings", exchange -> {
            signedHeaders = exchange.getRequestHeaders();
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            // A length of 0 selects chunked encoding, so the gzip stream can be written without
            // knowing its size first.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
                out.write("<settings/>".getBytes());
            }
        });
        server.createContext("/denied", exchange -> {
            exchange.getResponseHeaders().add("x-aw-status", "1002");
            exchange.sendResponseHeaders(403, 0);
            exchange.getResponseBody().write("denied".getBytes());
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, 0);
            // The response claims gzip but sends plain text, so decompressing it fails.
            exchange.getResponseBody().write("not gzip".getBytes());
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void signedRequestFollowsRedirectAndReadsGzip() throws Exception {
        OpenSSLCryptUtil.initialize(RuntimeEnvironment.getApplication());
        Get request = new Get("/moved");
        // The request starts at /moved, and the header /settings receives after the redirect is
        // still signed over /moved, as the expected string below shows.
        request.setSignedRequest(new HmacSignedRequest("hmac token", "group 7", "0123456789abcdef0123456789abcdef"));
        request.execute();

        assertEquals(200, request.getStatusCode());
        assertEquals("<settings/>", new String(request.body));
        assertEquals("HMAC-SHA1", signedHeaders.getFirst("aw-auth-signature-method"));
        assertEquals("group 7", signedHeaders.getFirst("aw-auth-group-id"));
        // method, the empty MD5 / type / nonce lines, date, the five empty lines, uid header, signed host, no body digest
        String signed = "GET\n\n\n\n" + signedHeaders.getFirst("Date") + "\n\n\n\n\n\n"
                + "aw-device-uid:0123456789abcdef0123456789abcdef\n" + "127.0.0.1:" + server.getAddress().getPort() + "/moved";
        assertEquals(authorization(signed), signedHeaders.getFirst("Authorization"));

        Get denied = new Get("/denied");
        // This request is unsigned. The 403 answer never reaches onResponseBody.
        denied.execute();
        assertEquals(403, denied.getStatusCode());
        assertNull(denied.body);

        // a body that can't be read is an error, not an empty answer
        Get broken = new Get("/broken");
        broken.execute();
        // The unreadable body turns into status 500 even though the server answered 200.
        assertEquals(500, broken.getStatusCode());
        assertNull(broken.body);
    }

    @Test
    public void signedPostSignsItsContentTypeAndBodyDigest() throws Exception {
        OpenSSLCryptUtil.initialize(RuntimeEnvironment.getApplication());
        Post request = new Post();
        request.setSignedRequest(new HmacSignedRequest("hmac token", "group 7", "0123456789abcdef0123456789abcdef"));
        request.execute();

        assertEquals(200, request.getStatusCode());
        // The digest is Base64 of SHA-1 over exactly what getRequestBody returns.
        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest("<request/>".getBytes()));
        // The content type fills the third line, which stays empty for GET. The digest follows the
        // path directly, with no separator.
        String signed = "POST\n\ntext/xml\n\n" + signedHeaders.getFirst("Date") + "\n\n\n\n\n\n"
                + "aw-device-uid:0123456789abcdef0123456789abcdef\n" + "127.0.0.1:" + server.getAddress().getPort() + "/settings" + digest;
        assertEquals(authorization(signed), signedHeaders.getFirst("Authorization"));
    }
}
