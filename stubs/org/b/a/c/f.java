package org.b.a.c;

/**
 * Stand-in for the proxy engine's client channel.
 */
public interface f {
}
