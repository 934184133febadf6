package com.lanrilor.proxy;

import android.util.Base64;

import com.lanrilor.util.LanriLorLog;
import com.lanrilor.util.UrlUtils;

import org.b.a.d.a.b.s;
import org.b.a.d.a.b.z;
import org.net.connect.as;
import org.net.connect.r;

/**
 * Request hook that adds gateway credentials and rewrites the Connection header before a request
 * is forwarded.
 */
final class ProxyAuthInjector implements r
{
    final ProxyManager owner;
    
    ProxyAuthInjector(final ProxyManager owner) {
        this.owner = owner;
    }
    
    @Override
    public final void a(final s s) {
        if (!this.owner.isEnabled() || UrlUtils.isVendorDownloadLink(s.i())) {
            LanriLorLog.error("MAG is not enabled.");
        }
        else {
            final String b = s.b("Host");
            final org.b.a.d.a.b.r h = s.h();
            if (UrlUtils.isUrlExcluded(as.b(s))) {
                // For these two methods the body is Base64 encoded with NO_WRAP and included in
                // the signed header.
                if (h == org.b.a.d.a.b.r.d || h == org.b.a.d.a.b.r.e) {
                    final String encodeToString = Base64.encodeToString(s.g().q(), 2);
                    s.a("Proxy-Authorization", "Basic " + ProxyAuthSigner.getInstance().createAuthHeader(b, true, encodeToString));
                }
                else {
                    s.a("Proxy-Authorization", "Basic " + ProxyAuthSigner.getInstance().createAuthHeader(b, false, null));
                }
            }
            // The Connection header is always removed, and is carried over as Proxy-Connection
            // only when s.f() is z.b.
            if (s.d("Connection")) {
                final String b2 = s.b("Connection");
                s.a("Connection");
                if (s.f() == z.b) {
                    s.b("Proxy-Connection", b2);
                }
            }
        }
    }
}
