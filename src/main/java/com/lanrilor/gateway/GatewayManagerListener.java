/*
 * Receives proxy events for one GatewayManager and updates that manager's package-visible state.
 * State code 1 marks the gateway running; code 3 marks it stopped, unbinds the local proxy
 * service, runs the stop cleanup and unregisters the manager's broadcast receiver. The stop
 * cleanup empties the ExpiringCache and then either clears a pending reconnect flag, leaving the
 * stored connection in place for the restart, or clears the connection itself.
 */
package com.lanrilor.gateway;

import android.support.v4.content.LocalBroadcastManager;

import com.lanrilor.proxy.ExpiringCache;
import com.lanrilor.util.LanriLorLog;

final class GatewayManagerListener implements GatewayListener {
    final GatewayManager manager;

    GatewayManagerListener(GatewayManager manager) {
        this.manager = manager;
    }

    @Override
    public final void notifyListeners() {
        if (manager.listeners != null && manager.listeners.size() > 0) {
            // registered listeners are walked but not called
            for (Object listener : manager.listeners) {
            }
        }
    }

    @Override
    public final void onStateChanged(int code) {
        switch (code) {
            case 1:
                // onStarted sets the same flag again before walking the listeners.
                manager.running = true;
                onStarted();
                break;
            case 3:
                manager.running = false;
                LanriLorLog.debug("Stopping LP complete. Closing Activity.");
                // The no-argument getInstance returns the singleton the GatewayManager constructor
                // created.
                LocalProxyManager communicator = LocalProxyManager.getInstance();
                communicator.disconnect();
                onStopComplete();
                // From here on a "proxyConfigured" broadcast starts nothing until applySettings
                // registers the receiver again.
                LocalBroadcastManager.getInstance(manager.context).unregisterReceiver(manager.receiver);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStopComplete() {
        ExpiringCache.getInstance().clear();
        // On a reconnect the connection set by applySettings stays stored; only the flag is reset.
        if (manager.config != null && manager.config.isReconnectRequired()) {
            manager.config.clearReconnectRequired();
        } else {
            // Without a pending reconnect, a completed stop drops the stored connection.
            manager.config.clearConnection();
            if (manager.listeners != null && manager.listeners.size() > 0) {
                for (Object listener : manager.listeners) {
                }
            }
        }
    }

    @Override
    public final void notifyConfigChanged() {
        if (manager.listeners != null && manager.listeners.size() > 0) {
            for (Object listener : manager.listeners) {
            }
        }
    }

    @Override
    public final void onStarted() {
        manager.running = true;
        if (manager.listeners != null && manager.listeners.size() > 0) {
            for (Object listener : manager.listeners) {
            }
        }
    }
}
