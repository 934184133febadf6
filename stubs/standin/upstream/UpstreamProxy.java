package standin.upstream;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the upstream proxies the local proxy hands on to (the standard proxy and the MAG
 * gateway), which are other servers: a loopback HTTP proxy that forwards each request to its
 * origin (CONNECT is tunnelled), drops its own Proxy-* headers on the way, and keeps the head of
 * every request it got. With tls it serves TLS with stubs/keys/gateway (the default gateway
 * certificate), as the MAG gateway does.
 */
public final class UpstreamProxy {
    /** the head (request line and headers) of each request got, in order */
    public final BlockingQueue<String> heads = new LinkedBlockingQueue<>();
    private ServerSocket server;

    /** starts on a free loopback port and returns it */
    public int start(boolean tls) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = tls ? gatewayTls().getServerSocketFactory().createServerSocket(0, 50, loopback) : new ServerSocket(0, 50, loopback);
        run(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    run(() -> serve(client));
                } catch (IOException closed) {
                    // stopped
                }
            }
        });
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            List<String> lines = new ArrayList<>();
            // Only a Content-Length body is forwarded; a request body sent chunked, as HTTP/1.1
            // allows, is left unread.
            int length = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                lines.add(line);
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            heads.add(String.join("\r\n", lines));
            String[] request = lines.get(0).split(" ");
            boolean tunnel = request[0].equals("CONNECT");
            String target = tunnel ? request[1] : request[1].substring(request[1].indexOf("://") + 3);
            int slash = target.indexOf('/');
            String authority = slash < 0 ? target : target.substring(0, slash);
            int colon = authority.lastIndexOf(':');
            Socket origin = colon < 0 ? new Socket(authority, tunnel ? 443 : 80)
                    : new Socket(authority.substring(0, colon), Integer.parseInt(authority.substring(colon + 1)));
            OutputStream out = origin.getOutputStream();
            if (tunnel) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                run(() -> relay(in, origin, client));
            } else {
                StringBuilder head = new StringBuilder(request[0] + " " + (slash < 0 ? "/" : target.substring(slash)) + " " + request[2] + "\r\n");
                for (String line : lines.subList(1, lines.size())) {
                    if (!line.toLowerCase().startsWith("proxy-")) {
                        head.append(line).append("\r\n");
                    }
                }
                out.write(head.append("\r\n").toString().getBytes("ISO-8859-1"));
                byte[] body = new byte[length];
                in.readFully(body);
                out.write(body);
            }
            relay(origin.getInputStream(), client, origin);
        } catch (IOException | RuntimeException e) {
            close(client);
        }
    }

    /** TLS as the gateway, with stubs/keys/gateway (the tests trust it through keys/truststore.p12). */
    public static SSLContext gatewayTls() throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get("stubs/keys/gateway.key")));
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream("stubs/keys/gateway.pem"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("gateway", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)), new char[0], new Certificate[] {cert});
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        return tls;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException();
            }
            line.append((char) c);
        }
        return line.toString().trim();
    }

    private static void relay(InputStream from, Socket to, Socket other) {
        byte[] buffer = new byte[8192];
        try {
            for (int n = from.read(buffer); n >= 0; n = from.read(buffer)) {
                to.getOutputStream().write(buffer, 0, n);
            }
        } catch (IOException ended) {
            // either side closed
        }
        close(to);
        close(other);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static void run(Runnable task) {
        Thread thread = new Thread(task, "upstream proxy");
        thread.setDaemon(true);
        thread.start();
    }
}
