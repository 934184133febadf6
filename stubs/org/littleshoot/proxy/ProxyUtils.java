package org.littleshoot.proxy;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * Stand-in for LittleProxy's ProxyUtils (writeResponse takes the response's parts here; CRLF is
 * the stand-in's own).
 */
public final class ProxyUtils {
    public static final String CRLF = "\r\n";

    /** "host[:port]" of the request: the authority of its URI, else its Host header */
    public static String parseHostAndPort(HttpRequest request) {
        String uri = request.getUri();
        int scheme = uri.indexOf("://");
        String authority = scheme < 0 ? uri : uri.substring(scheme + 3);
        int slash = authority.indexOf('/');
        authority = slash < 0 ? authority : authority.substring(0, slash);
        return authority.isEmpty() ? request.getHeader("Host") : authority;
    }

    /** writes status line, headers and body to the channel */
    public static void writeResponse(Channel channel, String[] parts) {
        channel.write(String.join("", parts));
    }

    /** closes the channel once written */
    public static void closeOnFlush(Channel channel) {
        channel.close();
    }
}
