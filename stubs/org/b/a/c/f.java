package org.b.a.c;

import java.io.IOException;
import java.net.Socket;

/**
 * Stand-in for the proxy engine's client channel: the client's socket.
 */
public class f {
    private final Socket socket;

    public f(Socket socket) {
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
