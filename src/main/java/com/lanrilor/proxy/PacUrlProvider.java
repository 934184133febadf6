package com.lanrilor.proxy;

import com.lanrilor.gateway.connection.AuthenticatedHttpConnection;

/**
 * Passes the connection's realm string to the PAC engine, which requests it through a().
 */
final class PacUrlProvider implements com.a.a.a.a.b
{
    final AuthenticatedHttpConnection autoConfig;
    final ProxyManager owner;
    
    PacUrlProvider(final ProxyManager owner, final AuthenticatedHttpConnection autoConfig) {
        this.owner = owner;
        this.autoConfig = autoConfig;
    }
    
    @Override
    public final String a() {
        return this.autoConfig.getRealm();
    }
}
