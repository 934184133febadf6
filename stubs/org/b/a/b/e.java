package org.b.a.b;

/**
 * Stand-in for the proxy engine's message body buffer.
 */
public interface e {
    /** the body's bytes */
    byte[] q();
}
