/*
 * Authorizes each request reaching the local proxy by its token; ProxyManager installs it only
 * when HTTPS is connected. Vendor downloads skip the check. A request that fails
 * RequestTokenVerifier gets a 407 response written straight to its channel, the channel is closed
 * after flushing, and false is returned.
 */
package com.lanrilor.proxy;

import com.lanrilor.core.CoreStrings;
import com.lanrilor.util.LanriLorLog;
import com.lanrilor.util.UrlUtils;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.littleshoot.proxy.ProxyAuthorizationManager;
import org.littleshoot.proxy.ProxyUtils;

final class TokenValidator implements ProxyAuthorizationManager
{
    final ProxyManager owner;
    
    TokenValidator(final ProxyManager owner) {
        this.owner = owner;
    }
    
    @Override
    public final boolean handleProxyAuthorization(final HttpRequest request, final ChannelHandlerContext context) {
        boolean verified = true;
        if (UrlUtils.isVendorDownload(request.getUri())) {
            LanriLorLog.debug("Token validation skipped for : " + request.getUri());
        }
        else {
            verified = RequestTokenVerifier.verifyToken(request);
            if (!verified) {
                final String reason = this.owner.context.getString(CoreStrings.proxyAuthFailed);
                final String statusLine = String.format("HTTP/1.1 %d %s\r\n", 407, reason);
                final StringBuilder sb = new StringBuilder();
                // Content-Length is the status line's length because the same status line, for
                // example "HTTP/1.1 407 <reason>\r\n", is written again as the body.
                sb.append("Content-Length: ").append(statusLine.length()).append("\r\n").append(ProxyUtils.CRLF);
                ProxyUtils.writeResponse(context.getChannel(), new String[] { statusLine, sb.toString(), statusLine });
                ProxyUtils.closeOnFlush(context.getChannel());
                LanriLorLog.debug("Auth failed for " + request.getUri());
            }
        }
        return verified;
    }
}
