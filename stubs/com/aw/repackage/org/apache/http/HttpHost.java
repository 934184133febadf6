package com.aw.repackage.org.apache.http;

/**
 * Stand-in for a repackaged copy of httpcore's HttpHost: a host name and a port.
 */
public final class HttpHost {
    private final String hostName;
    private final int port;

    public HttpHost(String hostName, int port) {
        this.hostName = hostName;
        this.port = port;
    }
}
