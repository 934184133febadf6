/*
 * A process-wide singleton that holds the current proxy connection and the application Context and
 * answers queries about them. setConnection accepts a connection only when it is non-null and
 * valid. Moving from an AUTHENTICATED_HTTP or HTTPS connection to an HTTP one sets a reconnect
 * flag, which callers read and then clear with clearReconnectRequired. The first getInstance call
 * must pass a Context; later calls return the same instance and ignore their argument. While no
 * connection is set, most getters return a neutral value: null, false, -1, 0 or NONE.
 */
package com.lanrilor.gateway.connection;

import android.content.Context;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.gateway.GatewayException;
import com.lanrilor.gateway.settings.ProxyMode;
import com.lanrilor.gateway.settings.ProxyScheme;
import com.lanrilor.util.LanriLorLog;

public final class ConnectionManager
{
	private Context context = null;
	private ConnectionBase connection;
    private boolean reconnectRequired;
    private boolean valid = false;
    /* Cache the result of device Id */
    private String deviceId = null;
	
	private static ConnectionManager instance = null;

    private ConnectionManager(Context context)
    {
        this.context = context;
    }

	public static ConnectionManager getInstanceSafe()
    {
		ConnectionManager manager = null;
		try {
			// Passing null returns the existing instance. If none exists yet, the GatewayException
			// is swallowed and null is returned.
			manager = getInstance(null);
	    } catch (GatewayException ex) {}
		return manager;
    }

	public static ConnectionManager getInstance(Context context) throws GatewayException {
        if(instance == null) {
            if (context == null) {
                throw new GatewayException(2,
                        "Context cannot be null");
            }
            instance = new ConnectionManager(context);
        }
        return instance;
    }

    private boolean hasConnectable()
    {
        return connection == null ? false : connection.isConnectable();
    }

    public final String getString(int resId)
    {
        return context.getString(resId);
    }
	
	public final boolean setConnection(ConnectionBase connection) {
        boolean ret = connection == null ? false : true;
		if(ret) {
            // valid records the result of the latest non-null attempt even when that attempt is
            // rejected, so isValid can read false while an earlier connection stays current.
            valid = connection.isValid();
            ret = valid;
        }
        if(ret) {
            if(this.connection == null) {
                // A first connection, or one set after clearConnection, never needs a reconnect.
                reconnectRequired = false;
            } else {
                int thisType = getConnectionType();
                int otherType = connection.getType();
                // With a current HTTPS connection, a new HTTP one sets the flag. With a current
                // HTTP connection, a new HTTPS one leaves the flag as it was, since only
                // clearReconnectRequired or a first connection resets it.
                if((thisType == ProxyMode.AUTHENTICATED_HTTP || thisType == ProxyMode.HTTPS) &&
                    otherType == ProxyMode.HTTP ) {
                    reconnectRequired = true;
                }
            }
            this.connection = connection;
        }
        return ret;
	}
	
	public final void clearConnection() {
		this.connection = null;
	}
	
	public final void setLocalPort(int localPort) {
		LanriLorLog.debug("setLocalPort " + localPort);
		// A connection must already be set, because the call goes straight to it.
		connection.setLocalPort(localPort);
	}
    
    public final boolean isValid() {
        return valid;
    }
    
    public final ConnectionBase getConnection() {
        return connection;
    }
    
    public final String getPackageName() {
        return this.context.getPackageName();
    }
    
    public final int getLocalPort() {
    	// Returns -1 with no connection, the same value a connection reports before a port is
    	// assigned.
    	return this.connection == null ? -1 : this.connection.getLocalPort();
    }
	
	public final boolean isActive() {
		return this.connection == null ? false : this.connection.isActive();
	}
	
	public final int getTlsVersionCode() {
		return this.connection == null ? 0: this.connection.getVersion().getLevel();
	}
	
	public final boolean isHttpsConnected() {
		return this.connection != null && hasConnectable() && getConnectionType() == ProxyMode.HTTPS;
	}
	
	public final boolean isSecureConnected() {
		return this.connection != null && hasConnectable() &&
                       (getConnectionType() == ProxyMode.HTTPS || getConnectionType() == ProxyMode.AUTHENTICATED_HTTP);
	}
	
    public final int getConnectionType() {
		return this.connection == null ? ProxyMode.NONE : connection.getType();
    }
    
    public final String getDeviceId() {

        // The device identifier is looked up once and cached for the life of the singleton.
        if (deviceId == null) {
            deviceId = LanriLorDevice.getDeviceUid(this.context);
        }
        return deviceId;
    }

    public final Context getContext() {
        return this.context;
    }

    public final boolean isReconnectRequired() {
        return reconnectRequired;
    }

    public final void clearReconnectRequired() {
        reconnectRequired = false;
    }

    public final ConnectionEndpoint getHttpEndpoint() {
        return connection == null ? null : connection.endpoint(ProxyScheme.HTTP);
    }
    
    public final ConnectionEndpoint getHttpsEndpoint() {
        // Returns null for HTTP and authenticated HTTP connections, because their endpoint method
        // gives null for HTTPS.
        return connection == null ? null : connection.endpoint(ProxyScheme.HTTPS);
    }
}
