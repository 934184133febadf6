package com.lanrilor.gateway.settings;

/**
 * Proxy modes of the app tunnelling settings and the connection types built for them. A
 * connection reports its type, which callers compare with the mode, so each mode shares its value
 * with the connection built for it: MAG an HTTPS connection, F5 an HTTP connection, STANDARD an
 * authenticated HTTP connection.
 */
public final class ProxyMode {
    public static final int NONE = 0;
    public static final int MAG = 1;
    public static final int F5 = 2;
    public static final int STANDARD = 3;

    public static final int HTTPS = MAG;
    public static final int HTTP = F5;
    public static final int AUTHENTICATED_HTTP = STANDARD;
}
