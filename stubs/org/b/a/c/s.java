package org.b.a.c;

/**
 * Stand-in for the proxy engine's handler context.
 */
public interface s {
    /** the client channel */
    f a();
}
