package org.littleshoot.proxy;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * Stand-in for LittleProxy's ProxyAuthorizationManager, its authorization check alone: true lets
 * the request through.
 */
public interface ProxyAuthorizationManager {
    boolean handleProxyAuthorization(HttpRequest request, ChannelHandlerContext context);
}
