package org.net.connect;

import org.b.a.c.f;
import org.b.a.d.a.b.s;

/**
 * Stand-in for the proxy engine's utilities.
 */
public final class as {
    public static final String c = "\r\n";

    /** "host:port" of the request */
    public static String b(s request) {
        throw new UnsupportedOperationException("stand-in not written yet");
    }

    /** writes status line, headers and body to the channel */
    public static void a(f channel, String[] parts) {
        throw new UnsupportedOperationException("stand-in not written yet");
    }

    /** closes the channel once written */
    public static void a(f channel) {
        throw new UnsupportedOperationException("stand-in not written yet");
    }
}
