package org.net.connect;

import org.b.a.d.a.b.s;

/**
 * Stand-in for the proxy engine's authorization check: true lets the request through.
 */
public interface an {
    boolean a(s request, org.b.a.c.s context);
}
