package org.jboss.netty.buffer;

/**
 * Stand-in for netty 3's ChannelBuffer: the message body's bytes.
 */
public interface ChannelBuffer {
    /** the body's bytes */
    byte[] array();
}
