/*
 * Process-wide singleton that starts and stops the gateway. Its constructor wires a message
 * handler, fed by a GatewayManagerListener, into a Messenger, hands that Messenger to the
 * LocalProxyManager singleton, and takes the ConnectionManager singleton as its configuration.
 * applySettings stores a new connection and registers a local receiver for the "proxyConfigured"
 * broadcast; when that broadcast arrives, the receiver calls start, which checks the configuration
 * and passes control to ProxyEnforcer. The running flag is cleared by stop and set or cleared by
 * the listener as proxy state codes arrive, and stop calls ProxyEnforcer only while that flag is
 * set.
 */
package com.lanrilor.gateway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;

import com.lanrilor.gateway.connection.ConnectionBase;
import com.lanrilor.gateway.connection.ConnectionManager;
import com.lanrilor.proxy.ProxyEnforcer;
import com.lanrilor.proxy.ProxyMessageHandler;

import java.util.ArrayList;
import java.util.List;

public final class GatewayManager {
    private static GatewayManager instance = null;
    Context context = null;
    ConnectionManager config = null;
    List listeners = null;
    /**
     * Written by stop and by GatewayManagerListener on state codes 1 and 3; read by isRunning,
     * stop and applySettings.
     */
    boolean running = false;
    private GatewayListener listener = new GatewayManagerListener(this);
    private Messenger messenger = null;
    /**
     * One receiver object is reused for every register and unregister pair.
     */
    ContextServiceReceiver receiver = new ContextServiceReceiver();

    private GatewayManager(Context context) throws GatewayException {
        if (context == null) {
            throw new GatewayException(2, "context can not be null");
        }
        this.context = context;
        // The handler routes proxy replies to this.listener, which its field initializer has
        // already set when the constructor body runs.
        Handler handler = new ProxyMessageHandler(this.listener, this.context);
        messenger = new Messenger(handler);
        // The first call creates the LocalProxyManager singleton with this context and reply
        // Messenger; later calls keep those first values.
        LocalProxyManager.getInstance(this.context, this.messenger);
        this.config = ConnectionManager.getInstance(this.context);
        this.listeners = new ArrayList();
    }

    /**
     * The first call with a non-null context builds the instance; later calls return it and ignore
     * their context argument.
     */
    public static synchronized GatewayManager getInstance(Context context) throws GatewayException {
        GatewayManager gatewayManager;
        synchronized (GatewayManager.class) {
            if (instance == null) {
                if (context == null) {
                    throw new GatewayException(2, "Invalid ");
                }
                instance = new GatewayManager(context);
            }
            gatewayManager = instance;
        }
        return gatewayManager;
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final boolean applySettings(ConnectionBase connection) {
        // Locks the shared singleton, so concurrent applySettings calls run one at a time.
        synchronized (instance) {
            // When the gateway is not running, this -1 is what gets written back as the local port
            // after a successful set.
            int curPort = -1;
            if (this.running) {
                curPort = this.config.getLocalPort();
            }
            boolean result = this.config.setConnection(connection);
            // SDKSystemService's local "proxyConfigured" broadcast that follows starts the gateway;
            // registered once per start asked for, and unregistered again when the stop completes.
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this.context);
            // Unregistering first keeps the receiver from being registered twice when
            // applySettings runs again before a stop completes.
            broadcasts.unregisterReceiver(receiver);
            broadcasts.registerReceiver(receiver, new IntentFilter("proxyConfigured"));
            if (result) {
                // A successful set keeps the local port the running gateway was using.
                this.config.setLocalPort(curPort);
            }
            return result;
        }
    }

    public final boolean start() throws GatewayException {
        // Error code 5 reports an invalid configuration.
        if (!this.config.isValid()) {
            throw new GatewayException(5, "Invalid gateway configuration");
        }
        // A pending reconnect stops the current gateway first; GatewayManagerListener clears that
        // flag once the stop completes.
        if (this.config.isReconnectRequired()) {
            stop();
        }
        return ProxyEnforcer.enforce(this.listener, this);
    }

    public final synchronized boolean stop() throws GatewayException {
        // Already stopped: reports success without contacting the proxy.
        if (!this.running) {
            return true;
        }
        // Cleared before the stop request, so a second call returns at once.
        this.running = false;
        return ProxyEnforcer.stopProxy(this.listener);
    }

    // Starts the gateway once the proxy configuration broadcast arrives
    public static class ContextServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored.
            if ("proxyConfigured".equals(intent.getAction())) {
                try {
                    // getInstance returns the existing singleton here; a failed start is only
                    // printed, so the receiver stays registered.
                    GatewayManager.getInstance(context).start();
                } catch (GatewayException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
