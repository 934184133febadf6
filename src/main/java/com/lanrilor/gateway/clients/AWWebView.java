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

public abstract class AWWebView extends WebView
{
    /**
     * Headers shared by all instances; loadUrl overwrites the X-RT entry with the current token
     * before each secured load.
     */
    private static Map<String, String> extraHeaders;
    /**
     * True once applyProxy has tried to set the local proxy for the current secure connection,
     * whether or not that attempt succeeded; being static, one view's attempt stands for every
     * view.
     */
    private static boolean proxyApplied;
    /**
     * Optional suffix placed after the token in the user agent; this class never assigns it, so it
     * stays null and appendUserAgentTag treats it as empty.
     */
    private String userAgentTag;
    
    static {
        AWWebView.proxyApplied = false;
        AWWebView.extraHeaders = new HashMap<>();
    }
    
    public AWWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.userAgentTag = null;
        this.applyProxy();
    }
    
    public AWWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.userAgentTag = null;
        this.applyProxy();
    }
    
    /**
     * Does nothing without a ConnectionManager; otherwise sets the proxy only when connected and
     * not yet applied, removes it only when disconnected and applied, and leaves the other two
     * cases alone.
     */
    private void applyProxy() {
        final ConnectionManager connectionManager = ConnectionManager.getInstanceSafe();
        if (connectionManager != null) {
            if (connectionManager.isSecureConnected()) {
                if (!AWWebView.proxyApplied) {
                    final Context context = this.getContext();
                    final int actualPort = connectionManager.getLocalPort();
                    final String localHost = "127.0.0.1";
                    boolean proxySet;
                    // A port of -1 means no local port has been recorded, so setting is skipped
                    // and handled as a failure.
                    if (actualPort != -1) {
                        // The ProxySetup method is chosen by SDK level, newest first; for example
                        // SDK 19 fails the KITKAT_WATCH (20) test and uses setProxyKitKat with the
                        // application context, while the Jelly Bean and Honeycomb variants take
                        // this view itself.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            proxySet = ProxySetup.setProxyLollipop(context, localHost, actualPort);
                        }
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            proxySet = ProxySetup.setProxyKitKat(context.getApplicationContext(), localHost, actualPort);
                        }
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            proxySet = ProxySetup.setProxyJellyBean(this, localHost, actualPort, "");
                        }
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            proxySet = ProxySetup.setProxyHoneycomb(this, localHost, actualPort, "");
                        }
                        else {
                            proxySet = ProxySetup.setProxyLegacy(context, localHost, actualPort);
                        }
                    }
                    else {
                        proxySet = false;
                    }
                    if (proxySet) {
                        LanriLorLog.debug(String.format("Local Proxy '%s:%s' set successfully.", localHost, actualPort));
                    }
                    else {
                        LanriLorLog.debug(String.format("Local Proxy '%s:%s' setting failed.", localHost, actualPort));
                        if (connectionManager.getConnectionType() == ProxyMode.MAG) {
                            Toast.makeText(context, String.format(context.getString(CoreStrings.proxySettingFailed), "", "", context.getString(CoreStrings.proxySettingFailedHint)), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(context, String.format(context.getString(CoreStrings.proxySettingFailed), localHost, actualPort, context.getString(CoreStrings.proxySettingFailedHint)), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Set even after a failed attempt, so later calls do not retry until the
                    // connection drops and the flag is cleared.
                    AWWebView.proxyApplied = true;
                }
            }
            else if (AWWebView.proxyApplied) {
                final Context context = this.getContext();
                boolean proxyRemoved;
                // Removal passes a null host and port 0 through the same SDK-dependent methods
                // used for setting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    proxyRemoved = ProxySetup.setProxyLollipop(context, null, 0);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    proxyRemoved = ProxySetup.setProxyKitKat(context.getApplicationContext(), null, 0);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    proxyRemoved = ProxySetup.setProxyJellyBean(this, null, 0, "");
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    proxyRemoved = ProxySetup.setProxyHoneycomb(this, null, 0, "");
                }
                else {
                    proxyRemoved = ProxySetup.setProxyLegacy(context, null, 0);
                }
                if (proxyRemoved) {
                    LanriLorLog.debug(String.format("Proxy removed successfully.", null, 0));
                }
                else {
                    LanriLorLog.debug(String.format("Removing proxy failed.", null, 0));
                }
                // Cleared whether or not removal succeeded, so the next secure connection sets the
                // proxy again.
                AWWebView.proxyApplied = false;
            }
        }
    }
    
    // The token is kept in the user agent after the "@-@" separator, followed by the optional tag.
    private void appendUserAgentTag() {
        // Example: with no tag, "Base@-@old" becomes "Base@-@<token>"; with tag "T" and a user
        // agent "Base T" that has no separator yet, the text from the tag onward is replaced,
        // giving "Base @-@<token>T".
        final String userAgentString = this.getSettings().getUserAgentString();
        String userAgentTag;
        if (this.userAgentTag == null) {
            userAgentTag = "";
        }
        else {
            userAgentTag = this.userAgentTag;
        }
        final String tokenString = TokenGenerator.getTokenString();
        String userAgent;
        // Without a tag, everything after the first separator is replaced by the new token.
        if (userAgentTag.equals("")) {
            userAgent = userAgentString.split("@-@")[0] + "@-@" + tokenString;
        }
        else if (userAgentString.split("@-@").length == 1) {
            final int index = userAgentString.indexOf(userAgentTag);
            if (index == -1) {
                userAgent = userAgentString + "@-@" + tokenString + userAgentTag;
            }
            else {
                userAgent = userAgentString.substring(0, index) + "@-@" + tokenString + userAgentTag;
            }
        }
        else {
            // A separator is already present: only the text before the first one is kept, and
            // token plus tag are appended after it.
            userAgent = userAgentString.split("@-@")[0] + "@-@" + tokenString + userAgentTag;
        }
        this.getSettings().setUserAgentString(userAgent);
    }
    
    @Override
    public void loadUrl(final String url) {
        // Runs before every load so the proxy state matches the connection at load time.
        this.applyProxy();
        final ConnectionManager connectionManager = ConnectionManager.getInstanceSafe();
        // Without a secure connection the URL loads with no extra headers and an unchanged user
        // agent.
        if (connectionManager == null || !connectionManager.isSecureConnected()) {
            super.loadUrl(url);
        }
        else {
            this.appendUserAgentTag();
            // X-RT carries the same token string that appendUserAgentTag has just placed in the
            // user agent.
            AWWebView.extraHeaders.put("X-RT", TokenGenerator.getTokenString());
            super.loadUrl(url, AWWebView.extraHeaders);
        }
    }
    
    @Override
    public void reload() {
        this.applyProxy();
        final ConnectionManager connectionManager = ConnectionManager.getInstanceSafe();
        if (connectionManager != null && connectionManager.isSecureConnected()) {
            // reload takes no extra headers, so only the user agent is refreshed with the token
            // here.
            this.appendUserAgentTag();
        }
        super.reload();
    }
}
