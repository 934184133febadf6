package org.net.connect;

import org.b.a.c.f;
import org.b.a.d.a.b.s;

/**
 * Stand-in for the proxy engine's utilities.
 */
public final class as {
    public static final String c = "\r\n";

    /** "host[:port]" of the request: the authority of its URI, else its Host header */
    public static String b(s request) {
        String uri = request.i();
        int scheme = uri.indexOf("://");
        String authority = scheme < 0 ? uri : uri.substring(scheme + 3);
        int slash = authority.indexOf('/');
        authority = slash < 0 ? authority : authority.substring(0, slash);
        return authority.isEmpty() ? request.b("Host") : authority;
    }

    /** writes status line, headers and body to the channel */
    public static void a(f channel, String[] parts) {
        channel.write(String.join("", parts));
    }

    /** closes the channel once written */
    public static void a(f channel) {
        channel.close();
    }
}
