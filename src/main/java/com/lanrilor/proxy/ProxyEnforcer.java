package com.lanrilor.proxy;

import android.app.ActivityManager;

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

/**
 * Chooses, from the gateway state, whether to start the local proxy, apply F5 settings, or stop
 * the gateway.
 */
public final class ProxyEnforcer
{
    private static F5Configuration activeAction;
    
    static {
        ProxyEnforcer.activeAction = null;
    }
    
    private static boolean startLocalProxy(final ConnectionManager connectionManager, final GatewayListener gatewayListener) {
        // Package name plus class name is compared for every running service; a match means the
        // proxy service is already up.
        final Iterator<ActivityManager.RunningServiceInfo> iterator = ((ActivityManager)connectionManager.getContext().getSystemService("activity")).getRunningServices(Integer.MAX_VALUE).iterator();
        boolean alreadyRunning = false;
        while (iterator.hasNext()) {
            final ActivityManager.RunningServiceInfo runningServiceInfo = iterator.next();
            if ((connectionManager.getContext().getPackageName() + LocalProxyService.class.getName()).equals(runningServiceInfo.service.getPackageName() + runningServiceInfo.service.getClassName())) {
                alreadyRunning = true;
                break;
            }
        }
        boolean b;
        if (alreadyRunning) {
            LanriLorLog.debug("MAG/STD already running. Returning without starting proxy.");
            gatewayListener.onStarted();
            b = true;
        }
        else {
            // A port of zero or less means none was found, so the listener is notified and false
            // is returned.
            final int availablePort = ProxySetup.findAvailablePort();
            if (availablePort <= 0) {
                LanriLorLog.error("ProxySettingEnforcer::startLocalProxy() - Unable to start proxy (port unavailable) ");
                connectionManager.getString(CoreStrings.proxyPortUnavailable);
                gatewayListener.notifyListeners();
                b = false;
            }
            else {
                LanriLorLog.debug("ProxySettingEnforcer::startLocalProxy() - on port - " + availablePort);
                ConnectionManager.getInstanceSafe().setLocalPort(availablePort);
                b = LocalProxyManager.getInstance().connect();
                if (!b) {
                    connectionManager.getString(CoreStrings.proxyStartFailed);
                    gatewayListener.notifyListeners();
                }
            }
            // The config change is signalled after any start attempt, successful or not, but not
            // when the service was already running.
            gatewayListener.notifyConfigChanged();
        }
        return b;
    }
    
    /**
     * Stops the gateway: F5 settings are always removed first, then the local proxy service is
     * asked to stop (sendStatusRequest sends its stop code); the result is true either way.
     */
    public static boolean ensureProxyStarted(final GatewayListener gatewayListener) {
        removeF5Configuration(gatewayListener);
        boolean b;
        if (!LocalProxyManager.getInstance().sendStatusRequest()) {
            gatewayListener.onStopComplete();
            b = true;
        }
        else {
            b = true;
        }
        return b;
    }
    
    public static boolean enforce(final GatewayListener gatewayListener, final GatewayManager gatewayManager) {
        boolean b = true;
        final ConnectionManager instanceSafe = ConnectionManager.getInstanceSafe();
        // Same version gate as ProxyResolver: here only MAG and STANDARD start the proxy, and any
        // other mode stops the gateway and returns false.
        if (instanceSafe.getTlsVersionCode() < ServerVersion.SIX_DOT_FIVE.getLevel() || instanceSafe.isActive()) {
            final int connectionType = instanceSafe.getConnectionType();
            if (connectionType != ProxyMode.MAG && connectionType != ProxyMode.STANDARD) {
                if (gatewayManager.isRunning()) {
                    try {
                        gatewayManager.stop();
                    }
                    catch (GatewayException ex) {
                        ex.printStackTrace();
                    }
                }
                b = false;
            }
            else {
                b = startLocalProxy(instanceSafe, gatewayListener);
            }
        }
        else if (instanceSafe.getConnectionType() == ProxyMode.F5) {
            gatewayListener.notifyConfigChanged();
            (ProxyEnforcer.activeAction = new F5Configuration(gatewayListener)).apply();
        }
        else {
            removeF5Configuration(gatewayListener);
            b = startLocalProxy(instanceSafe, gatewayListener);
        }
        return b;
    }
    
    /**
     * A new F5Configuration is built only to remove the settings, and the reference is then
     * cleared.
     */
    private static void removeF5Configuration(final GatewayListener gatewayListener) {
        LanriLorLog.debug("Removing F5 Configuration.");
        (ProxyEnforcer.activeAction = new F5Configuration(gatewayListener)).remove();
        ProxyEnforcer.activeAction = null;
    }
}
