/*
 * Chooses the upstream for each request the local proxy forwards: null means connect directly,
 * otherwise a host:port string. Vendor download links always go direct. For older servers or an
 * active connection, MAG mode tunnels every request through the HTTPS endpoint with a signed
 * Proxy-Authorization header, while standard mode forwards only hosts accepted by
 * UrlUtils.isUrlExcluded. Newer, inactive connections apply that host test first in both modes.
 * Standard-proxy hosts use the PAC script through ProxyManager.findProxyForUrl when the connection
 * is an AuthenticatedHttpConnection whose isDisabled is true, and the HTTP endpoint otherwise.
 */
package com.lanrilor.proxy;

import com.lanrilor.gateway.connection.AuthenticatedHttpConnection;
import com.lanrilor.gateway.connection.ConnectionBase;
import com.lanrilor.gateway.connection.ConnectionEndpoint;
import com.lanrilor.gateway.settings.ProxyMode;
import com.lanrilor.gateway.settings.ServerVersion;
import com.lanrilor.util.LanriLorLog;
import com.lanrilor.util.UrlUtils;

import org.jboss.netty.handler.codec.http.HttpRequest;
import org.littleshoot.proxy.ChainProxyManager;
import org.littleshoot.proxy.ProxyUtils;

final class ProxyResolver implements ChainProxyManager
{
    final ProxyManager owner;
    
    ProxyResolver(final ProxyManager owner) {
        this.owner = owner;
    }
    
    @Override
    public final String getChainProxy(final HttpRequest request) {
        String proxyForUrl;
        if (UrlUtils.isVendorDownloadLink(request.getUri())) {
            LanriLorLog.debug("Using direct connection for : " + request.getUri());
            proxyForUrl = null;
        }
        else {
            final String hostAndPort = ProxyUtils.parseHostAndPort(request);
            final ConnectionEndpoint httpsEndpoint = this.owner.gatewayState.getHttpsEndpoint();
            final ConnectionBase connection = this.owner.gatewayState.getConnection();
            final String host = request.getHeader("Host");
            // Same branch test as ProxyEnforcer.enforce; in this branch MAG tunnels every host,
            // even ones the exclusion test rejects.
            if (this.owner.gatewayState.getTlsVersionCode() < ServerVersion.SIX_DOT_FIVE.getLevel() || this.owner.gatewayState.isActive()) {
                if (this.owner.gatewayState.getConnectionType() == ProxyMode.MAG) {
                    LanriLorLog.debug(String.format("'%s' : tunnelling through MAG.", hostAndPort));
                    // The header is added to the request itself, so it travels with the request to
                    // the HTTPS endpoint.
                    request.addHeader("Proxy-Authorization", "Basic " + ProxyAuthSigner.getInstance().createAuthHeader(host, false, null));
                    proxyForUrl = httpsEndpoint.toAddress();
                }
                else {
                    if (!UrlUtils.isUrlExcluded(hostAndPort)) {
                        LanriLorLog.verbose(String.format("'%s' : Not tunnelling through Std proxy or Mag .", hostAndPort));
                        return null;
                    }
                    LanriLorLog.debug(String.format("'%s' : tunnelling through Std proxy.", hostAndPort));
                    // PAC is used only for an AuthenticatedHttpConnection whose isDisabled is
                    // true, and its answer, including null for DIRECT, is returned as is.
                    if (connection instanceof AuthenticatedHttpConnection) {
                        final AuthenticatedHttpConnection authenticatedHttpConnection = (AuthenticatedHttpConnection)connection;
                        if (authenticatedHttpConnection.isDisabled()) {
                            LanriLorLog.debug("Using PAC file for proxy determination.");
                            return this.owner.findProxyForUrl(authenticatedHttpConnection, hostAndPort);
                        }
                    }
                    LanriLorLog.debug("AutoConfig not enabled.");
                    proxyForUrl = this.owner.gatewayState.getHttpEndpoint().toAddress();
                }
            }
            else if (!UrlUtils.isUrlExcluded(hostAndPort)) {
                LanriLorLog.debug(String.format("'%s' : Not tunnelling through Std proxy or Mag .", hostAndPort));
                return null;
            }
            else if (this.owner.gatewayState.getConnectionType() == ProxyMode.MAG) {
                LanriLorLog.debug(String.format("'%s' : tunnelling through MAG.", hostAndPort));
                request.addHeader("Proxy-Authorization", "Basic " + ProxyAuthSigner.getInstance().createAuthHeader(host, false, null));
                proxyForUrl = httpsEndpoint.toAddress();
            }
            else {
                LanriLorLog.debug(String.format("'%s' : tunnelling through Std proxy.", hostAndPort));
                if (connection instanceof AuthenticatedHttpConnection) {
                    final AuthenticatedHttpConnection authenticatedHttpConnection = (AuthenticatedHttpConnection)connection;
                    if (authenticatedHttpConnection.isDisabled()) {
                        LanriLorLog.debug("Using PAC file for proxy determination.");
                        return this.owner.findProxyForUrl(authenticatedHttpConnection, hostAndPort);
                    }
                }
                LanriLorLog.debug("AutoConfig not enabled.");
                proxyForUrl = this.owner.gatewayState.getHttpEndpoint().toAddress();
            }
        }
        return proxyForUrl;
    }
    
    /**
     * Failures to reach the upstream are only logged; nothing is retried here.
     */
    @Override
    public final void onCommunicationError(final String hostAndPort) {
        LanriLorLog.error(String.format("Could not communicate to Proxy or MAG on '%s'", hostAndPort));
    }
}
