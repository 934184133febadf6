package com.lanrilor.proxy;

import com.lanrilor.core.CoreStrings;
import com.lanrilor.util.LanriLorLog;
import com.lanrilor.util.UrlUtils;

import org.b.a.d.a.b.s;
import org.net.connect.an;
import org.net.connect.as;

/**
 * Rejects requests whose token fails verification; download links skip the check.
 */
final class TokenValidator implements an
{
    final ProxyManager owner;
    
    TokenValidator(final ProxyManager owner) {
        this.owner = owner;
    }
    
    @Override
    public final boolean a(final s s, final org.b.a.c.s s2) {
        boolean b = true;
        if (UrlUtils.isVendorDownload(s.i())) {
            LanriLorLog.debug("Token validation skipped for : " + s.i());
        }
        else {
            b = RequestTokenVerifier.verifyToken(s);
            if (!b) {
                final String string = this.owner.context.getString(CoreStrings.proxyAuthFailed);
                // Builds a 407 status line; Content-Length is set to that line's own length, and
                // the line is written as both head and body.
                final String format = String.format("HTTP/1.1 %d %s\r\n", 407, string);
                final StringBuilder sb = new StringBuilder();
                sb.append("Content-Length: ").append(format.length()).append("\r\n").append(as.c);
                as.a(s2.a(), new String[] { format, sb.toString(), format });
                as.a(s2.a());
                LanriLorLog.debug("Auth failed for " + s.i());
            }
        }
        // true lets the request through.
        return b;
    }
}
