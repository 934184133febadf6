package org.jboss.netty.channel;

import java.io.IOException;
import java.net.Socket;

/**
 * Stand-in for netty 3's Channel as the local proxy uses it: the client's socket.
 */
public class Channel {
    private final Socket socket;

    public Channel(Socket socket) {
        this.socket = socket;
    }

    public void write(String text) {
        try {
            socket.getOutputStream().write(text.getBytes("ISO-8859-1"));
            socket.getOutputStream().flush();
        } catch (IOException e) {
            close();
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
