package com.lanrilor.proxy;

import com.btr.proxy.selector.pac.PacScriptSource;
import com.lanrilor.gateway.connection.AuthenticatedHttpConnection;

/**
 * Passes the connection's realm string to the PAC engine, which requests it through
 * getScriptContent().
 */
final class PacUrlProvider implements PacScriptSource
{
    final AuthenticatedHttpConnection autoConfig;
    final ProxyManager owner;
    
    PacUrlProvider(final ProxyManager owner, final AuthenticatedHttpConnection autoConfig) {
        this.owner = owner;
        this.autoConfig = autoConfig;
    }
    
    @Override
    public final String getScriptContent() {
        return this.autoConfig.getRealm();
    }
}
