/*
 * Describes an HTTP proxy connection that authenticates at an auth URL with either a certificate
 * or a username and password. Only the HTTP scheme maps to its endpoint. isValid requires a host,
 * an auth URL, a positive port and at least one complete credential option. The username, password
 * and remote port can be changed after construction through setters.
 */
package com.lanrilor.gateway.connection;

import com.lanrilor.gateway.settings.ProxyMode;
import com.lanrilor.gateway.settings.ProxyScheme;
import com.lanrilor.util.Strings;

/**
 * <p>Provides information about an HTTP connection.</p>
 */
public final class HttpConnection extends ConnectionBase {
    
    private byte[] certBytes = null;
    private String certAlias = null;
    private String username;
    private String password;
    
    protected String authUrl = null;
    
    // Timeout
    private int timeoutMs = -1;
    
    // Remote Port
    protected int remotePort = -1;
    
    public HttpConnection(String host, int port, String authUrl, String username, String password)
    {
    	super(ProxyScheme.HTTP, host, port, ProxyMode.HTTP);
    	this.authUrl = authUrl;
    	this.username = username;
    	this.password = password;
    }

    @Override
    public ConnectionEndpoint endpoint(ProxyScheme protocol) {
        ConnectionEndpoint endpoint = null;
        // The HTTP case falls through into default, which only breaks; any other scheme gives
        // null.
        switch(protocol) {
            case HTTP:
                endpoint = this.endpoint;
            default:
                break;
        }
        return endpoint;
    }

    public final void setUsername(String username) {
        this.username = username;
    }
    
    public final void setRemotePort(int port) {
        this.remotePort = port;
    }
    
    public final void setPassword(String password) {
        this.password = password;
    }
    
    @Override
    public boolean isValid() {
        // Host "gw", auth URL "/auth", port 8080, username "u", an empty password and no
        // certificate give false, because neither credential option is complete.
        boolean ret = Strings.isNotEmpty(endpoint.getHost()) && Strings.isNotEmpty(authUrl) && endpoint.getPort() > 0;
        
        // append a set of auth credentials
        if(ret) {
            // The certificate option needs both non-empty bytes and a non-empty alias.
            boolean hasCertOption = certBytes != null && certBytes.length > 0 && Strings.isNotEmpty(certAlias);
            boolean hasIntegratedOption = Strings.isNotEmpty(username) && Strings.isNotEmpty(password);
            ret = hasCertOption || hasIntegratedOption;
        }
        return ret;
    }
    
    /**
     * @return the certBytes
     */
    public byte[] getCertBytes() {
        return certBytes;
    }
    
    /**
     * @return the certAlias
     */
    public String getCertAlias() {
        return certAlias;
    }
    
    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }
    
    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * @return the authUrl
     */
    public String getAuthUrl() {
        return authUrl;
    }
    
    /**
     * @return the remotePort
     */
    public int getRemotePort() {
        return remotePort;
    }       
}
