package com.lanrilor.proxy.f5;

import android.content.Context;
import android.os.Build;

import com.lanrilor.gateway.GatewayListener;
import com.lanrilor.gateway.connection.ConnectionEndpoint;
import com.lanrilor.gateway.connection.ConnectionManager;
import com.lanrilor.proxy.ProxySetup;

/**
 * Applies and removes the F5 tunnel configuration for ProxyEnforcer: the process proxy points at
 * the F5 connection's endpoint. ProxyEnforcer builds a new instance for each call, so whether a
 * configuration is applied is kept for the process.
 */
public class F5Configuration {
    private static boolean applied = false;
    private final GatewayListener listener;

    public F5Configuration(GatewayListener listener) {
        this.listener = listener;
    }

    public void apply() {
        ConnectionManager manager = ConnectionManager.getInstanceSafe();
        ConnectionEndpoint endpoint = manager.getHttpEndpoint();
        setProxy(manager.getContext(), endpoint.getHost(), endpoint.getPort());
        applied = true;
        listener.onStarted();
    }

    public void remove() {
        if (applied) {
            setProxy(ConnectionManager.getInstanceSafe().getContext(), null, 0);
            applied = false;
        }
    }

    private static void setProxy(Context context, String host, int port) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            ProxySetup.setProxyLollipop(context, host, port);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ProxySetup.setProxyKitKat(context.getApplicationContext(), host, port);
        } else {
            ProxySetup.setProxyLegacy(context, host, port);
        }
    }
}
