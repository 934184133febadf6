/*
 * A host, scheme and port for one connection, with no setters. Its constructor is package-private,
 * so only the connection classes create it.
 */
package com.lanrilor.gateway.connection;

import com.lanrilor.gateway.settings.ProxyScheme;

/**
 * Container for connection endpoint information
 *
 */
public final class ConnectionEndpoint {
    private String host;
    private ProxyScheme scheme;

    private int port;
    ConnectionEndpoint(ProxyScheme scheme, String host, int port)
    {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
    }

    public final String getHost()
    {
        return host;
    }

    public final int getPort()
    {
        return port;
    }

    public final String toAddress()
    {
        // Joins host and port with a colon: "proxy" and 8080 give "proxy:8080".
        return host + ":" + port;
    }
}
