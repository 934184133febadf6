/*
 * Decides how gateway traffic is routed and starts or stops it. enforce uses the server level and
 * connection type to choose between starting the local proxy service, applying an F5
 * configuration, or stopping the gateway. startLocalProxy looks for LocalProxyService among the
 * running services and, only when it is absent, picks a free port, records it on ConnectionManager
 * and connects through LocalProxyManager. activeAction holds the F5Configuration from the last
 * apply and is cleared again after any removal.
 */
package com.lanrilor.proxy;

import android.app.ActivityManager;
import android.content.Context;

import com.lanrilor.core.CoreStrings;
import com.lanrilor.gateway.GatewayException;
import com.lanrilor.gateway.GatewayListener;
import com.lanrilor.gateway.GatewayManager;
import com.lanrilor.gateway.LocalProxyManager;
import com.lanrilor.gateway.connection.ConnectionManager;
import com.lanrilor.gateway.settings.ProxyMode;
import com.lanrilor.gateway.settings.ServerVersion;
import com.lanrilor.proxy.f5.F5Configuration;
import com.lanrilor.util.LanriLorLog;

import java.util.Iterator;

public final class ProxyEnforcer
{
    /**
     * Holds the configuration applied by enforce in F5 mode; removeF5Configuration briefly
     * replaces it with a new instance for the remove call, then sets it to null.
     */
    private static F5Configuration activeAction;
    
    static {
        ProxyEnforcer.activeAction = null;
    }
    
    private static boolean startLocalProxy(final ConnectionManager connectionManager, final GatewayListener gatewayListener) {
        // The service is matched by comparing this app's package plus the LocalProxyService class
        // name with each running service's package plus class name; Integer.MAX_VALUE requests
        // every running service.
        final Iterator<ActivityManager.RunningServiceInfo> iterator = ((ActivityManager)connectionManager.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();
        boolean alreadyRunning = false;
        while (iterator.hasNext()) {
            final ActivityManager.RunningServiceInfo runningServiceInfo = iterator.next();
            if ((connectionManager.getContext().getPackageName() + LocalProxyService.class.getName()).equals(runningServiceInfo.service.getPackageName() + runningServiceInfo.service.getClassName())) {
                alreadyRunning = true;
                break;
            }
        }
        boolean started;
        // Already running: the listener gets onStarted and true is returned, with no new port and
        // no notifyConfigChanged.
        if (alreadyRunning) {
            LanriLorLog.debug("MAG/STD already running. Returning without starting proxy.");
            gatewayListener.onStarted();
            started = true;
        }
        else {
            final int availablePort = ProxySetup.findAvailablePort();
            // A port of 0 or below means none was found; listeners are notified and false is
            // returned.
            if (availablePort <= 0) {
                LanriLorLog.error("ProxySettingEnforcer::startLocalProxy() - Unable to start proxy (port unavailable) ");
                connectionManager.getString(CoreStrings.proxyPortUnavailable);
                gatewayListener.notifyListeners();
                started = false;
            }
            else {
                LanriLorLog.debug("ProxySettingEnforcer::startLocalProxy() - on port - " + availablePort);
                // The port is recorded before connecting; AWWebView reads a local port from the
                // same ConnectionManager through getLocalPort.
                ConnectionManager.getInstanceSafe().setLocalPort(availablePort);
                started = LocalProxyManager.getInstance().connect();
                if (!started) {
                    connectionManager.getString(CoreStrings.proxyStartFailed);
                    gatewayListener.notifyListeners();
                }
            }
            // Fires after every fresh start attempt, whether it succeeded or failed.
            gatewayListener.notifyConfigChanged();
        }
        return started;
    }
    
    /**
     * Stops the gateway: F5 settings are always removed first, then the local proxy service is
     * asked to stop (sendStopMessage sends its stop code); the result is true either way.
     */
    public static boolean stopProxy(final GatewayListener gatewayListener) {
        removeF5Configuration(gatewayListener);
        boolean stopped;
        // When sendStopMessage returns false, onStopComplete is called here directly; otherwise no
        // callback is made from this method.
        if (!LocalProxyManager.getInstance().sendStopMessage()) {
            gatewayListener.onStopComplete();
            stopped = true;
        }
        else {
            stopped = true;
        }
        return stopped;
    }
    
    public static boolean enforce(final GatewayListener gatewayListener, final GatewayManager gatewayManager) {
        boolean started = true;
        final ConnectionManager connectionManager = ConnectionManager.getInstanceSafe();
        // Servers below SIX_DOT_FIVE (level 4), or an active connection: only MAG and STANDARD
        // start the local proxy, and any other type stops a running gateway and returns false; for
        // example level 3 with type F5 stops the gateway rather than applying F5.
        if (connectionManager.getTlsVersionCode() < ServerVersion.SIX_DOT_FIVE.getLevel() || connectionManager.isActive()) {
            final int connectionType = connectionManager.getConnectionType();
            if (connectionType != ProxyMode.MAG && connectionType != ProxyMode.STANDARD) {
                if (gatewayManager.isRunning()) {
                    try {
                        gatewayManager.stop();
                    }
                    catch (GatewayException ex) {
                        ex.printStackTrace();
                    }
                }
                started = false;
            }
            else {
                started = startLocalProxy(connectionManager, gatewayListener);
            }
        }
        else if (connectionManager.getConnectionType() == ProxyMode.F5) {
            // Newer server with an inactive connection in F5 mode: the F5 configuration is applied
            // and the result stays true.
            gatewayListener.notifyConfigChanged();
            (ProxyEnforcer.activeAction = new F5Configuration(gatewayListener)).apply();
        }
        else {
            // Any other type on a newer, inactive connection clears F5 settings before starting
            // the local proxy.
            removeF5Configuration(gatewayListener);
            started = startLocalProxy(connectionManager, gatewayListener);
        }
        return started;
    }
    
    private static void removeF5Configuration(final GatewayListener gatewayListener) {
        LanriLorLog.debug("Removing F5 Configuration.");
        (ProxyEnforcer.activeAction = new F5Configuration(gatewayListener)).remove();
        ProxyEnforcer.activeAction = null;
    }
}
