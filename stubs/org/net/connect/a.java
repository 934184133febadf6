package org.net.connect;

import org.b.a.d.a.b.s;

/**
 * Stand-in for the proxy engine's chain proxy manager.
 */
public interface a {
    /** the upstream "host:port" for the request, or null to go direct */
    String a(s request);

    /** told when the upstream at hostAndPort could not be reached */
    void a(String hostAndPort);
}
