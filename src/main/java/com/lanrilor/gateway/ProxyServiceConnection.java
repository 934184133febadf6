/*
 * ServiceConnection for LocalProxyManager: when the service binds, it wraps the binder in a
 * Messenger stored on the manager and sends the start message; when the service drops, it clears
 * that Messenger and the bound flag.
 */
package com.lanrilor.gateway;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.lanrilor.util.LanriLorLog;

final class ProxyServiceConnection implements ServiceConnection {
    final LocalProxyManager owner;

    ProxyServiceConnection(LocalProxyManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        owner.serviceMessenger = new Messenger(binder);
        LanriLorLog.debug("MAG Communicator Service attached.");
        // A start message goes out as soon as the service attaches.
        owner.sendStartMessage();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clearing both refuses later sends until connect binds again.
        owner.serviceMessenger = null;
        owner.bound = false;
        LanriLorLog.debug("MAG Communicator Service disconnected.");
    }
}
