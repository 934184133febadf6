package org.littleshoot.proxy;

import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * Stand-in for LittleProxy's HttpRequestFilter.
 */
public interface HttpRequestFilter {
    void filter(HttpRequest request);
}
