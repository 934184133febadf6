package org.jboss.netty.channel;

/**
 * Stand-in for netty 3's ChannelHandlerContext: the handler's channel.
 */
public interface ChannelHandlerContext {
    /** the client channel */
    Channel getChannel();
}
