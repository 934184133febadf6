package com.lanrilor.gateway.clients;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanrilor.core.CoreStrings;
import com.lanrilor.gateway.connection.ConnectionManager;
import com.lanrilor.gateway.settings.ProxyMode;
import com.lanrilor.proxy.ProxySetup;
import com.lanrilor.proxy.TokenGenerator;
import com.lanrilor.util.LanriLorLog;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView that routes its traffic through the local proxy while a secure connection is up, and
 * tags requests with the current token.
 */
public abstract class AWWebView extends WebView
{
    /**
     * Both fields are static, so all instances share one header map and one applied flag for the
     * process.
     */
    private static Map extraHeaders;
    private static boolean proxyApplied;
    private String userAgentTag;
    
    static {
        AWWebView.proxyApplied = false;
        AWWebView.extraHeaders = new HashMap();
    }
    
    public AWWebView(final Context context, final AttributeSet set) {
        super(context, set);
        this.userAgentTag = null;
        // The proxy is applied at construction, so a view built while securely connected is routed
        // before its first load.
        this.applyProxy();
    }
    
    public AWWebView(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        this.userAgentTag = null;
        this.applyProxy();
    }
    
    /**
     * Sets the proxy only when a secure connection appears and clears it only when it goes away;
     * with no ConnectionManager nothing changes.
     */
    private void applyProxy() {
        final ConnectionManager instanceSafe = ConnectionManager.getInstanceSafe();
        Label_0361: {
            if (instanceSafe == null) {
                break Label_0361;
            }
            if (instanceSafe.isSecureConnected()) {
                if (!AWWebView.proxyApplied) {
                    final Context context = this.getContext();
                    final ConnectionManager instanceSafe2 = ConnectionManager.getInstanceSafe();
                    final int actualPort = instanceSafe2.getLocalPort();
                    final String s = "127.0.0.1";
                    boolean b;
                    // A port of -1 means no local port has been assigned, so setting is skipped
                    // and reported as failed.
                    if (actualPort != -1) {
                        // Each branch uses the call for its platform range; the Honeycomb and
                        // JellyBean calls take this view, the others a context.
                        if (Build.VERSION.SDK_INT >= 20) {
                            b = ProxySetup.setProxyLollipop(context, s, actualPort);
                        }
                        else if (Build.VERSION.SDK_INT >= 19) {
                            b = ProxySetup.setProxyKitKat(context.getApplicationContext(), s, actualPort);
                        }
                        else if (Build.VERSION.SDK_INT >= 16) {
                            b = ProxySetup.setProxyJellyBean(this, s, actualPort, "");
                        }
                        else if (Build.VERSION.SDK_INT >= 13) {
                            b = ProxySetup.setProxyHoneycomb(this, s, actualPort, "");
                        }
                        else {
                            b = ProxySetup.setProxyLegacy(context, s, actualPort);
                        }
                    }
                    else {
                        b = false;
                    }
                    if (b) {
                        LanriLorLog.debug(String.format("Local Proxy '%s:%s' set successfully.", s, actualPort));
                    }
                    else {
                        LanriLorLog.debug(String.format("Local Proxy '%s:%s' setting failed.", s, actualPort));
                        // In MAG mode the host and port are left blank in the failure message.
                        if (instanceSafe2.getConnectionType() == ProxyMode.MAG) {
                            Toast.makeText(context, String.format(context.getString(CoreStrings.proxySettingFailed), new Object[] { "", "", context.getString(CoreStrings.proxySettingFailedHint) }), 0).show();
                        }
                        else {
                            Toast.makeText(context, String.format(context.getString(CoreStrings.proxySettingFailed), new Object[] { s, actualPort, context.getString(CoreStrings.proxySettingFailedHint) }), 0).show();
                        }
                    }
                    // The flag is set even after a failure, so a failed attempt is not retried
                    // until the secure connection drops.
                    AWWebView.proxyApplied = true;
                }
            }
            else if (AWWebView.proxyApplied) {
                final Context context2 = this.getContext();
                boolean b2;
                if (Build.VERSION.SDK_INT >= 20) {
                    // A null host with port 0 clears the proxy.
                    b2 = ProxySetup.setProxyLollipop(context2, null, 0);
                }
                else if (Build.VERSION.SDK_INT >= 19) {
                    b2 = ProxySetup.setProxyKitKat(context2.getApplicationContext(), null, 0);
                }
                else if (Build.VERSION.SDK_INT >= 16) {
                    b2 = ProxySetup.setProxyJellyBean(this, null, 0, "");
                }
                else if (Build.VERSION.SDK_INT >= 13) {
                    b2 = ProxySetup.setProxyHoneycomb(this, null, 0, "");
                }
                else {
                    b2 = ProxySetup.setProxyLegacy(context2, null, 0);
                }
                if (b2) {
                    LanriLorLog.debug(String.format("Proxy removed successfully.", new Object[] { null, 0 }));
                }
                else {
                    LanriLorLog.debug(String.format("Removing proxy failed.", new Object[] { null, 0 }));
                }
                AWWebView.proxyApplied = false;
            }
        }
    }
    
    // The token is kept in the user agent after the "@-@" separator, followed by the optional tag.
    private void appendUserAgentTag() {
        final String userAgentString = this.getSettings().getUserAgentString();
        String userAgentTag;
        if (this.userAgentTag == null) {
            userAgentTag = "";
        }
        else {
            userAgentTag = this.userAgentTag;
        }
        final String tokenString = TokenGenerator.getTokenString();
        String s;
        // With no tag, everything after the first separator is replaced, so "UA@-@old" becomes
        // "UA@-@tok".
        if (userAgentTag.equals("")) {
            s = userAgentString.split("@-@")[0] + "@-@" + tokenString;
        }
        else if (userAgentString.split("@-@").length == 1) {
            final int index = userAgentString.indexOf(userAgentTag);
            if (index == -1) {
                s = userAgentString + "@-@" + tokenString + userAgentTag;
            }
            else {
                s = userAgentString.substring(0, index) + "@-@" + tokenString + userAgentTag;
            }
        }
        else {
            s = userAgentString.split("@-@")[0] + "@-@" + tokenString + userAgentTag;
        }
        this.getSettings().setUserAgentString(s);
    }
    
    @Override
    public void loadUrl(final String s) {
        this.applyProxy();
        final ConnectionManager instanceSafe = ConnectionManager.getInstanceSafe();
        // Without a secure connection the page loads with no token header and an unchanged user
        // agent.
        if (instanceSafe == null || !instanceSafe.isSecureConnected()) {
            super.loadUrl(s);
        }
        else {
            this.appendUserAgentTag();
            // The token header is refreshed on every load, and because the map is static every
            // view sends the latest value.
            AWWebView.extraHeaders.put("X-RT", TokenGenerator.getTokenString());
            super.loadUrl(s, AWWebView.extraHeaders);
        }
    }
    
    @Override
    public void reload() {
        this.applyProxy();
        final ConnectionManager instanceSafe = ConnectionManager.getInstanceSafe();
        if (instanceSafe != null && instanceSafe.isSecureConnected()) {
            this.appendUserAgentTag();
        }
        // reload takes no headers, so here only the user agent carries the token.
        super.reload();
    }
}
