/*
 * Describes a proxy connection of type AUTHENTICATED_HTTP. Its single endpoint is exposed only for
 * the HTTP scheme, and its validity depends on the endpoint and on optional credentials.
 */
package com.lanrilor.gateway.connection;

import com.lanrilor.gateway.settings.ProxyMode;
import com.lanrilor.gateway.settings.ProxyScheme;
import com.lanrilor.util.Strings;

/**
 * <p>Provides information about an Authenticated HTTP connection.</p>
 */
public final class AuthenticatedHttpConnection extends ConnectionBase {
    private String domain = null;
    private String username = null;
    private String password = null;
    private String realm = null;
    /**
     * When true, isValid also requires a non-empty username and password.
     */
    private boolean credentialsRequired = false;
    private boolean disabled = false;
    
    public AuthenticatedHttpConnection(String host, int port)
    {
    	super(ProxyScheme.HTTP, host, port, ProxyMode.AUTHENTICATED_HTTP);
    }

    @Override
    public ConnectionEndpoint endpoint(ProxyScheme protocol) {
        ConnectionEndpoint endpoint = null;
        // Any scheme other than HTTP, including HTTPS, yields null.
        // ConnectionManager.getHttpsEndpoint therefore returns null for this type.
        switch(protocol) {
            case HTTP:
                endpoint = this.endpoint;
            default:
                break;
        }
        return endpoint;
    }

    @Override
    public boolean isValid() {
        boolean ret = true;
        // A disabled connection counts as valid without any check of host or port.
        if(! disabled) {
            // Requires a non-empty host and a port above zero, so port 0 fails.
            ret = Strings.isNotEmpty(endpoint.getHost()) && endpoint.getPort() > 0;
            // append a set of auth credentials
            if(ret && credentialsRequired) {
                ret = Strings.isNotEmpty(username) && Strings.isNotEmpty(password);
            }
        }
        return ret;
    }
    /**
     * @return the disabled
     */
    public boolean isDisabled() {
        return disabled;
    }
    /**
     * @return the realm
     */
    public String getRealm() {
        return realm;
    }        

}
