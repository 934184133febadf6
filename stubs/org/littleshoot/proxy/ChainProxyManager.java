package org.littleshoot.proxy;

import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * Stand-in for LittleProxy's ChainProxyManager.
 */
public interface ChainProxyManager {
    /** the upstream "host:port" for the request, or null to go direct */
    String getChainProxy(HttpRequest request);

    /** told when the upstream at hostAndPort could not be reached */
    void onCommunicationError(String hostAndPort);
}
