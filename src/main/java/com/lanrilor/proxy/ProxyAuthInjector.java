/*
 * A request filter for the local proxy that, while the gateway's HTTPS connection is up, adds a
 * signed Proxy-Authorization header to requests whose host and port UrlUtils.isUrlExcluded
 * accepts, and rewrites the Connection header. For POST and PUT the request body is part of the
 * signature. Vendor download links, and every request while the owner is not enabled, pass through
 * unchanged apart from an error log.
 */
package com.lanrilor.proxy;

import android.util.Base64;

import com.lanrilor.util.LanriLorLog;
import com.lanrilor.util.UrlUtils;

import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.littleshoot.proxy.HttpRequestFilter;
import org.littleshoot.proxy.ProxyUtils;

final class ProxyAuthInjector implements HttpRequestFilter
{
    final ProxyManager owner;
    
    ProxyAuthInjector(final ProxyManager owner) {
        this.owner = owner;
    }
    
    @Override
    public final void filter(final HttpRequest request) {
        // isEnabled reflects ProxyManager's current HTTPS connection state and is checked for
        // every request.
        if (!this.owner.isEnabled() || UrlUtils.isVendorDownloadLink(request.getUri())) {
            LanriLorLog.error("MAG is not enabled.");
        }
        else {
            final String host = request.getHeader("Host");
            final HttpMethod method = request.getMethod();
            if (UrlUtils.isUrlExcluded(ProxyUtils.parseHostAndPort(request))) {
                if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                    // The body is Base64 encoded without line breaks and signed with the flag
                    // true; other methods pass false and no body.
                    final String body = Base64.encodeToString(request.getContent().array(), Base64.NO_WRAP);
                    request.addHeader("Proxy-Authorization", "Basic " + ProxyAuthSigner.getInstance().createAuthHeader(host, true, body));
                }
                else {
                    request.addHeader("Proxy-Authorization", "Basic " + ProxyAuthSigner.getInstance().createAuthHeader(host, false, null));
                }
            }
            // The Connection header is always removed, and is carried over as Proxy-Connection
            // only when the request is HTTP/1.0.
            if (request.containsHeader("Connection")) {
                final String connection = request.getHeader("Connection");
                request.removeHeader("Connection");
                if (request.getProtocolVersion() == HttpVersion.HTTP_1_0) {
                    request.setHeader("Proxy-Connection", connection);
                }
            }
        }
    }
}
