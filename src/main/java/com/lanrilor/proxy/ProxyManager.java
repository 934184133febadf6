package com.lanrilor.proxy;

import android.content.Context;

import com.lanrilor.gateway.ConnectionStateListener;
import com.lanrilor.gateway.connection.AuthenticatedHttpConnection;
import com.lanrilor.gateway.connection.ConnectionManager;
import com.lanrilor.util.LanriLorLog;

import org.littleshoot.proxy.DefaultHttpProxyServer;

/**
 * Owns the proxy server and a PAC engine that is created on first use.
 */
public final class ProxyManager
{
    Context context;
    ConnectionManager gatewayState;
    private ConnectionStateListener gatewayListener;
    private com.a.a.a.a.e pacEngine;
    private DefaultHttpProxyServer proxyServer;
    
    public ProxyManager(final Context context, final ConnectionStateListener gatewayListener) {
        this.gatewayState = ConnectionManager.getInstanceSafe();
        this.pacEngine = null;
        this.context = context;
        this.gatewayListener = gatewayListener;
        final ProxyResolver proxyResolver = new ProxyResolver(this);
        final ProxyAuthInjector proxyAuthInjector = new ProxyAuthInjector(this);
        final TokenValidator authFilter = new TokenValidator(this);
        this.proxyServer = new DefaultHttpProxyServer(proxyResolver, proxyAuthInjector, gatewayListener);
        // The token filter is chosen once, from the HTTPS state at construction; later state
        // changes do not affect it.
        if (this.gatewayState.isHttpsConnected()) {
            this.proxyServer.setAuthorizationManager(authFilter);
        }
        else {
            this.proxyServer.setAuthorizationManager(null);
        }
    }
    
    final String findProxyForUrl(final AuthenticatedHttpConnection authenticatedHttpConnection, final String s) {
        String substring = null;
        int int1 = 0;
        try {
            final Long currentTimeMillis = System.currentTimeMillis();
            // The engine is built with the first connection passed in and reused afterwards, even
            // when a different connection is given.
            if (this.pacEngine == null) {
                LanriLorLog.verbose("PAC Parser object is null, creating new.");
                this.pacEngine = new com.a.a.a.a.e(new PacUrlProvider(this, authenticatedHttpConnection));
            }
            final String a = this.pacEngine.a("", s);
            LanriLorLog.debug("Time taken to evaluate PAC script " + (System.currentTimeMillis() - currentTimeMillis));
            LanriLorLog.verbose("Proxy details from PAC: " + a);
            final String[] split = a.split(";");
            if (split.length > 0) {
                final String trim = split[0];
                if (trim.trim().equalsIgnoreCase("DIRECT")) {
                    LanriLorLog.debug("PAC returned DIRECT for this host: " + s);
                    return null;
                }
                else {
                    substring = trim.substring(6, trim.indexOf(":"));
                    int1 = Integer.valueOf(trim.substring(1 + trim.indexOf(":")));
                    LanriLorLog.debug("Proxy from pac: " + trim);
                    LanriLorLog.debug("Host: " + s);
                }
            }
        }
        catch (com.a.a.a.a.c | IndexOutOfBoundsException | NumberFormatException ex) {
            LanriLorLog.errorWithThrowable("Error parsing PAC script.", ex);
            return "0.0.0.0:0";
        }
        return substring + ":" + int1;
    }
    
    protected final boolean isEnabled() {
        return this.gatewayState.isHttpsConnected();
    }
    
    public final void start() {
        this.proxyServer.start();
    }
    
    public final void stop() {
        this.proxyServer.stop();
    }
}
