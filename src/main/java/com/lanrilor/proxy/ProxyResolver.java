package com.lanrilor.proxy;

import com.lanrilor.gateway.connection.AuthenticatedHttpConnection;
import com.lanrilor.gateway.connection.ConnectionBase;
import com.lanrilor.gateway.connection.ConnectionEndpoint;
import com.lanrilor.gateway.settings.ProxyMode;
import com.lanrilor.gateway.settings.ServerVersion;
import com.lanrilor.util.LanriLorLog;
import com.lanrilor.util.UrlUtils;

import org.b.a.d.a.b.s;
import org.net.connect.a;
import org.net.connect.as;

/**
 * Picks the upstream for each request: null means direct, otherwise the address of the gateway or
 * of the PAC result.
 */
final class ProxyResolver implements a
{
    final ProxyManager owner;
    
    ProxyResolver(final ProxyManager owner) {
        this.owner = owner;
    }
    
    @Override
    public final String a(final s s) {
        String proxyForUrl;
        if (UrlUtils.isVendorDownloadLink(s.i())) {
            LanriLorLog.debug("Using direct connection for : " + s.i());
            proxyForUrl = null;
        }
        else {
            final String b = as.b(s);
            final ConnectionEndpoint httpsEndpoint = this.owner.gatewayState.getHttpsEndpoint();
            final ConnectionBase connection = this.owner.gatewayState.getConnection();
            final String b2 = s.b("Host");
            // In this branch MAG takes every host; in the other branch, hosts failing
            // isUrlExcluded go direct before the mode is checked.
            if (this.owner.gatewayState.getTlsVersionCode() < ServerVersion.SIX_DOT_FIVE.getLevel() || this.owner.gatewayState.isActive()) {
                if (this.owner.gatewayState.getConnectionType() == ProxyMode.MAG) {
                    LanriLorLog.debug(String.format("'%s' : tunnelling through MAG.", b));
                    // The signed credential is put on the request itself, so it is sent on to the
                    // MAG endpoint.
                    s.a("Proxy-Authorization", "Basic " + ProxyAuthSigner.getInstance().createAuthHeader(b2, false, null));
                    proxyForUrl = httpsEndpoint.toAddress();
                }
                else {
                    if (!UrlUtils.isUrlExcluded(b)) {
                        LanriLorLog.verbose(String.format("'%s' : Not tunnelling through Std proxy or Mag .", b));
                        return null;
                    }
                    LanriLorLog.debug(String.format("'%s' : tunnelling through Std proxy.", b));
                    // PAC is used only for an AuthenticatedHttpConnection whose isDisabled is
                    // true; otherwise the fixed HTTP endpoint is used.
                    if (connection instanceof AuthenticatedHttpConnection) {
                        final AuthenticatedHttpConnection authenticatedHttpConnection = (AuthenticatedHttpConnection)connection;
                        if (authenticatedHttpConnection.isDisabled()) {
                            LanriLorLog.debug("Using PAC file for proxy determination.");
                            return this.owner.findProxyForUrl(authenticatedHttpConnection, b);
                        }
                    }
                    LanriLorLog.debug("AutoConfig not enabled.");
                    proxyForUrl = this.owner.gatewayState.getHttpEndpoint().toAddress();
                }
            }
            else if (!UrlUtils.isUrlExcluded(b)) {
                LanriLorLog.debug(String.format("'%s' : Not tunnelling through Std proxy or Mag .", b));
                return null;
            }
            else if (this.owner.gatewayState.getConnectionType() == ProxyMode.MAG) {
                LanriLorLog.debug(String.format("'%s' : tunnelling through MAG.", b));
                s.a("Proxy-Authorization", "Basic " + ProxyAuthSigner.getInstance().createAuthHeader(b2, false, null));
                proxyForUrl = httpsEndpoint.toAddress();
            }
            else {
                LanriLorLog.debug(String.format("'%s' : tunnelling through Std proxy.", b));
                if (connection instanceof AuthenticatedHttpConnection) {
                    final AuthenticatedHttpConnection authenticatedHttpConnection2 = (AuthenticatedHttpConnection)connection;
                    if (authenticatedHttpConnection2.isDisabled()) {
                        LanriLorLog.debug("Using PAC file for proxy determination.");
                        return this.owner.findProxyForUrl(authenticatedHttpConnection2, b);
                    }
                }
                LanriLorLog.debug("AutoConfig not enabled.");
                proxyForUrl = this.owner.gatewayState.getHttpEndpoint().toAddress();
            }
        }
        return proxyForUrl;
    }
    
    /**
     * Called with the address that could not be reached; it only logs.
     */
    @Override
    public final void a(final String s) {
        LanriLorLog.error(String.format("Could not communicate to Proxy or MAG on '%s'", s));
    }
}
