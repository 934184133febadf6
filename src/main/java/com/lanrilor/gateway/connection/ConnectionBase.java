/*
 * Common state for proxy connections. It holds an endpoint built from scheme, host and port, and
 * an integer ProxyMode type fixed at construction. It also holds a local port that only this
 * package can set, plus active, version and proxy host values. Subclasses decide which schemes map
 * to the endpoint and what makes a connection valid, while isHttps and isConnectable depend only
 * on the type.
 */
package com.lanrilor.gateway.connection;

import com.lanrilor.gateway.settings.ProxyMode;
import com.lanrilor.gateway.settings.ProxyScheme;
import com.lanrilor.gateway.settings.ServerVersion;

/**
 * <p>Abstract base class representing common information for a connection.</p>
 */
public abstract class ConnectionBase {
	/**
	 * Defaults to SEVEN_DOT_ONE; ConnectionManager.getTlsVersionCode reports this version's level.
	 */
	protected ServerVersion version = ServerVersion.SEVEN_DOT_ONE;
    protected ConnectionEndpoint endpoint;
    protected boolean active = false;
    private final int type;
    /**
     * Stays -1 until ConnectionManager.setLocalPort assigns a port.
     */
    private int localPort = -1;
    protected String proxyHost = null;
    
    public ConnectionBase(ProxyScheme scheme, String host, int port, int type)
    {
    	this.type = type;
    	this.endpoint = new ConnectionEndpoint(scheme, host, port);
    }
    
    public abstract ConnectionEndpoint endpoint(ProxyScheme protocol);
    /**
     * @param localPort the localPort to set
     */
    final void setLocalPort(int localPort) {
        this.localPort = localPort;
    }
    
	/**
	 * @return the active
	 */
	public final boolean isActive() {
		return active;
	}
    /**
     * @return the version
     */
    public final ServerVersion getVersion() {
        return version;
    }
    
    /**
	 * @return the localPort
	 */
	public final int getLocalPort() {
		return localPort;
	}
	/**
	 * @return the proxyHost
	 */
	public final String getProxyHost() {
		return proxyHost;
	}

	/**
	 * @param proxyHost the tunnelled domain list that UrlUtils.isUrlExcluded reads
	 */
	public final void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}
	
	public final boolean isHttps() {
        boolean ret = false;
        switch(type) {
            // The case falls through into default, which only breaks, so only the HTTPS type
            // returns true.
            case ProxyMode.HTTPS:
                ret = true;
            default:
                break;          
        }
        return ret; 
    }
	
	public abstract boolean isValid();
    
    public final boolean isConnectable() {
        boolean ret = false;
        switch(type) {
            // HTTPS, HTTP and AUTHENTICATED_HTTP all count as connectable; any other type value
            // does not.
            case ProxyMode.HTTPS:
            case ProxyMode.HTTP:
            case ProxyMode.AUTHENTICATED_HTTP:
                ret = true;
            default:
                break;          
        }
        return ret; 
    }
    
    public final int getType() {
        return type;
    }
}
