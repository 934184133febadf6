package org.littleshoot.proxy;

import com.lanrilor.gateway.ConnectionStateListener;
import com.lanrilor.gateway.connection.ConnectionBase;
import com.lanrilor.gateway.connection.ConnectionManager;
import com.lanrilor.gateway.connection.HttpsConnection;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * Stand-in for LittleProxy's DefaultHttpProxyServer, taking the app's ConnectionStateListener: a
 * small HTTP proxy on 127.0.0.1 at the gateway's local port, one request per client connection. Each request passes the authorization check (which
 * writes its own refusal), the request filter and the chain proxy manager (null: direct); it is
 * then forwarded (CONNECT is tunnelled) and the answer relayed. An HTTPS gateway connection is
 * reached over TLS with that connection's trust managers. The listener gets 100 when the port
 * can't be opened and 113 when the next hop can't be reached.
 */
public class DefaultHttpProxyServer {
    private final ChainProxyManager chainProxyManager;
    private final HttpRequestFilter requestFilter;
    private final ConnectionStateListener listener;
    private ProxyAuthorizationManager authorization;
    private ServerSocket server;
    private Thread acceptor;

    public DefaultHttpProxyServer(ChainProxyManager chainProxyManager, HttpRequestFilter requestFilter,
            ConnectionStateListener listener) {
        this.chainProxyManager = chainProxyManager;
        this.requestFilter = requestFilter;
        this.listener = listener;
    }

    /** sets the authorization check, or none */
    public void setAuthorizationManager(ProxyAuthorizationManager authorization) {
        this.authorization = authorization;
    }

    /** starts listening; returns once the port is open */
    public void start() {
        final ServerSocket socket;
        try {
            socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress("127.0.0.1", ConnectionManager.getInstanceSafe().getLocalPort()));
        } catch (IOException e) {
            listener.onStatusChanged(100);
            return;
        }
        server = socket;
        acceptor = run(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    run(() -> serve(client));
                } catch (IOException closed) {
                    // stopped
                }
            }
        });
    }

    /** stops listening; returns once the port is closed */
    public void stop() {
        if (server != null) {
            close(server);
            try {
                acceptor.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void serve(Socket client) {
        Channel channel = new Channel(client);
        DataInputStream in;
        HttpRequest request;
        try {
            in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            String[] line = readLine(in).split(" ");
            request = new HttpRequest(line[0], line[1], line[2]);
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                request.addHeader(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            String length = request.getHeader("Content-Length");
            // Only a Content-Length body is read; a chunked request body stays unread here, where
            // netty's HTTP decoder would decode it.
            byte[] content = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
            in.readFully(content);
            request.setContent(content);
        } catch (IOException | RuntimeException e) {
            channel.close();
            return;
        }
        if (authorization != null && !authorization.handleProxyAuthorization(request, () -> channel)) {
            channel.close();
            return;
        }
        requestFilter.filter(request);
        String upstream = chainProxyManager.getChainProxy(request);
        boolean tunnel = "CONNECT".equals(request.getMethod().toString());
        Socket remote;
        try {
            remote = open(upstream == null ? ProxyUtils.parseHostAndPort(request) : upstream, tunnel ? 443 : 80, upstream != null);
        } catch (Exception e) {
            if (upstream != null) {
                chainProxyManager.onCommunicationError(upstream);
            }
            listener.onStatusChanged(113);
            ProxyUtils.writeResponse(channel, new String[] {"HTTP/1.1 502 Bad Gateway\r\n", "Content-Length: 0\r\n", ProxyUtils.CRLF});
            ProxyUtils.closeOnFlush(channel);
            return;
        }
        try {
            if (tunnel && upstream == null) {
                channel.write("HTTP/1.1 200 Connection established\r\n\r\n");
            } else {
                if (!tunnel) {
                    // Every forwarded request gets Connection: close, and the answer is relayed
                    // until a side closes, so no connection is reused, unlike LittleProxy's
                    // keep-alive handling.
                    request.setHeader("Connection", "close");
                }
                String target = upstream == null ? originForm(request.getUri()) : request.getUri();
                remote.getOutputStream().write(request.head(target).getBytes("ISO-8859-1"));
                remote.getOutputStream().write(request.getContent().array());
            }
            if (tunnel) {
                run(() -> relay(in, remote, client));
            }
            relay(remote.getInputStream(), client, remote);
        } catch (IOException e) {
            close(remote);
            channel.close();
        }
    }

    private static Socket open(String address, int defaultPort, boolean upstream) throws Exception {
        int colon = address.lastIndexOf(':');
        String host = colon < 0 ? address : address.substring(0, colon);
        int port = colon < 0 ? defaultPort : Integer.parseInt(address.substring(colon + 1));
        ConnectionBase connection = ConnectionManager.getInstanceSafe().getConnection();
        if (upstream && connection instanceof HttpsConnection) {
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, ((HttpsConnection) connection).getTrustUtility().getTrustManagers(), null);
            return tls.getSocketFactory().createSocket(host, port);
        }
        return new Socket(host, port);
    }

    private static String originForm(String uri) {
        int scheme = uri.indexOf("://");
        if (scheme < 0) {
            return uri;
        }
        int slash = uri.indexOf('/', scheme + 3);
        return slash < 0 ? "/" : uri.substring(slash);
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

    /** copies until either side ends, then closes both */
    private static void relay(InputStream from, Socket to, Socket other) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n = from.read(buffer); n >= 0; n = from.read(buffer)) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ended) {
            // either side closed
        }
        close(to);
        close(other);
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static Thread run(Runnable task) {
        Thread thread = new Thread(task, "local proxy");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
