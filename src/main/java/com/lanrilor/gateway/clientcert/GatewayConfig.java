/*
 * Holds gateway settings in static fields shared by the whole process and turns them into a
 * request URL. applySettings copies host, port, scheme and signing flag out of a URL, and
 * buildConnection reads them back into a new one. The activation code and token have setters; the
 * username is read through package access. buildConnection needs host to be set first, because it
 * trims host without a null check.
 */
package com.lanrilor.gateway.clientcert;

import com.lanrilor.core.Preconditions;
import com.lanrilor.http.AwUrl;

/**
 * <p>Security Library Configuration.</p>
 */
public final class GatewayConfig
{
    static String username;
    static String activationCode;
    static String authToken;
    static String host;
    static String port;
    static boolean secure;
    static boolean proxyEnabled;
    static boolean initialized;

    public static AwUrl buildConnection()
    {
        AwUrl url = new AwUrl();
        String hostName = host.trim();
        // A missing or non-numeric port falls back to 80: " 8443 " becomes 8443 and "abc" becomes
        // 80.
        int portValue = parsePort(port);
        boolean gatewaySecure = secure;

        // The stored proxyEnabled value comes from the URL's signing flag in applySettings, so
        // signing is carried through unchanged.
        url.setSigningEnabled(proxyEnabled);
        url.setHost(hostName);
        url.setPort(portValue);
        url.setScheme(gatewaySecure ? "https" : "http") ;

        return url;
    }

    public static void applySettings(AwUrl url)
    {
        Preconditions.requireNonNull(url);
        Preconditions.requireNonNull(url.getHost());

        host = url.getHost().trim();
        // The port is stored as text, and parsePort converts it back in buildConnection.
        port = String.valueOf(url.getPort());
        secure = url.isHttps();
        proxyEnabled = url.isSigningAllowed();
    }

    public static void setActivationCode(String code)
    {
        GatewayConfig.activationCode = code;
    }

    public final static void markInitialized()
    {
        initialized = true;
    }

    public final static void setAuthToken(String authToken)
    {
        GatewayConfig.authToken = authToken;
    }


    private static int parsePort(String port)
    {
        int value;
        if (port == null) {
            value = 80;
        } else {
            try {
                value = Integer.parseInt(port.trim());
            } catch (NumberFormatException ex) {
                value = 80;
            }
        }
        return value;
    }
}
