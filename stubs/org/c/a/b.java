package org.c.a;

import com.lanrilor.gateway.ConnectionStateListener;

import org.net.connect.a;
import org.net.connect.an;
import org.net.connect.r;

/**
 * Stand-in for the proxy engine's server.
 */
public class b {
    public b(a chainProxyManager, r requestFilter, ConnectionStateListener listener) {
    }

    /** sets the authorization check, or none */
    public void a(an authorization) {
    }

    /** starts */
    public void a() {
        throw new UnsupportedOperationException("stand-in not written yet");
    }

    /** stops */
    public void b() {
        throw new UnsupportedOperationException("stand-in not written yet");
    }
}
