/*
 * Owns the embedded HTTP proxy server and the PAC evaluation used to pick an upstream proxy. The
 * constructor wires three collaborators into the server: ProxyResolver chooses where each request
 * goes, ProxyAuthInjector adds headers, and TokenValidator checks request tokens. TokenValidator
 * is installed only when the gateway's HTTPS connection is up at construction time.
 * findProxyForUrl is called back by ProxyResolver and builds the PAC parser on first use, then
 * reuses it; start and stop pass straight to the server.
 */
package com.lanrilor.proxy;

import android.content.Context;

import com.btr.proxy.selector.pac.ProxyEvaluationException;
import com.btr.proxy.selector.pac.RhinoPacScriptParser;
import com.lanrilor.gateway.ConnectionStateListener;
import com.lanrilor.gateway.connection.AuthenticatedHttpConnection;
import com.lanrilor.gateway.connection.ConnectionManager;
import com.lanrilor.util.LanriLorLog;

import org.littleshoot.proxy.DefaultHttpProxyServer;

public final class ProxyManager
{
    Context context;
    /**
     * Fetched once at construction; isEnabled and ProxyResolver query its current state on each
     * request.
     */
    ConnectionManager gatewayState;
    private ConnectionStateListener gatewayListener;
    private RhinoPacScriptParser pacEngine;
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
        // Checked only once, so if HTTPS connects later, token validation stays off for this
        // instance.
        if (this.gatewayState.isHttpsConnected()) {
            this.proxyServer.setAuthorizationManager(authFilter);
        }
        else {
            this.proxyServer.setAuthorizationManager(null);
        }
    }
    
    final String findProxyForUrl(final AuthenticatedHttpConnection authenticatedHttpConnection, final String hostAndPort) {
        String proxyHost = null;
        int proxyPort = 0;
        try {
            final long startTime = System.currentTimeMillis();
            if (this.pacEngine == null) {
                LanriLorLog.verbose("PAC Parser object is null, creating new.");
                // The parser keeps the connection it was first built with, so later calls with
                // another connection still read the first connection's realm.
                this.pacEngine = new RhinoPacScriptParser(new PacUrlProvider(this, authenticatedHttpConnection));
            }
            final String pacResult = this.pacEngine.evaluate("", hostAndPort);
            LanriLorLog.debug("Time taken to evaluate PAC script " + (System.currentTimeMillis() - startTime));
            LanriLorLog.verbose("Proxy details from PAC: " + pacResult);
            final String[] entries = pacResult.split(";");
            if (entries.length > 0) {
                final String first = entries[0];
                if (first.trim().equalsIgnoreCase("DIRECT")) {
                    LanriLorLog.debug("PAC returned DIRECT for this host: " + hostAndPort);
                    return null;
                }
                else {
                    proxyHost = first.substring(6, first.indexOf(":"));
                    proxyPort = Integer.parseInt(first.substring(1 + first.indexOf(":")));
                    LanriLorLog.debug("Proxy from pac: " + first);
                    LanriLorLog.debug("Host: " + hostAndPort);
                }
            }
        }
        catch (ProxyEvaluationException | IndexOutOfBoundsException | NumberFormatException ex) {
            LanriLorLog.errorWithThrowable("Error parsing PAC script.", ex);
            return "0.0.0.0:0";
        }
        return proxyHost + ":" + proxyPort;
    }
    
    /**
     * True only while the gateway reports an HTTPS connection; ProxyAuthInjector checks it per
     * request.
     */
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
