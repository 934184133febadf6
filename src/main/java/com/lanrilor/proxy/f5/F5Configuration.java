package com.lanrilor.proxy.f5;

import com.lanrilor.gateway.GatewayListener;

/**
 * Applies and removes the F5 tunnel configuration for ProxyEnforcer.
 */
public class F5Configuration {
    private final GatewayListener listener;

    public F5Configuration(GatewayListener listener) {
        this.listener = listener;
    }

    public void apply() {
    }

    public void remove() {
    }
}
