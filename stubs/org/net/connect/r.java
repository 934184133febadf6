package org.net.connect;

import org.b.a.d.a.b.s;

/**
 * Stand-in for the proxy engine's request filter.
 */
public interface r {
    void a(s request);
}
