/*
 * Singleton that binds to LocalProxyService and sends it numbered Messages, each carrying the
 * reply Messenger given when the singleton was first created. connect binds the service; once
 * ProxyServiceConnection receives the binder it stores the service Messenger and sends the start
 * message. The bound flag gates both public senders and is cleared by disconnect or when the
 * service drops, while sendMessage itself checks only serviceMessenger.
 */
package com.lanrilor.gateway;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanrilor.proxy.LocalProxyService;
import com.lanrilor.util.LanriLorLog;

public final class LocalProxyManager {
    /**
     * Created lazily without locking; the first caller's context and Messenger are kept.
     */
    private static LocalProxyManager instance = null;
    boolean bound = false;
    private ServiceConnection connection;
    private Context context;
    private Intent serviceIntent;
    /**
     * Set and cleared by ProxyServiceConnection as the service attaches and detaches.
     */
    Messenger serviceMessenger;
    private Messenger replyMessenger;

    private LocalProxyManager(Context context, Messenger messenger) {
        this.context = context;
        serviceIntent = new Intent(context, LocalProxyService.class);
        replyMessenger = messenger;
        connection = new ProxyServiceConnection(this);
    }

    /**
     * Relies on an earlier getInstance(context, messenger) call; called first, it builds the
     * instance with a null context and Messenger.
     */
    public static LocalProxyManager getInstance() {
        return getInstance(null, null);
    }

    public static LocalProxyManager getInstance(Context context, Messenger messenger) {
        if (instance == null) {
            instance = new LocalProxyManager(context, messenger);
        }
        return instance;
    }

    private boolean sendMessage(int code) {
        boolean success = false;
        try {
            if (serviceMessenger != null) {
                // Message.obtain reuses a pooled Message whose what field holds the code.
                Message message = Message.obtain(null, code);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
                success = true;
            }
        } catch (RemoteException e) {
            LanriLorLog.errorWithThrowable("CNProxyManager::sendMessage() Error - ", e);
        }
        // Both a null serviceMessenger and a RemoteException end here and return false.
        if (!success) {
            LanriLorLog.error("Error sending message to MAG communicator service msgId-" + code);
        }
        return success;
    }

    public final void sendStartMessage() {
        if (!bound) {
            return;
        }
        // Code 0 asks the service to start the proxy; code 2 below asks it to stop.
        sendMessage(0);
    }

    public final boolean sendStopMessage() {
        if (bound) {
            // Returns false when unbound or when the send fails.
            return sendMessage(2);
        }
        return false;
    }

    public final boolean connect() {
        if (!bound) {
            // bound stays false if binding fails, so the next call retries.
            bound = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }
        return bound;
    }

    public final void disconnect() {
        if (bound) {
            // Cleared first so later sends are refused at once.
            bound = false;
            context.unbindService(connection);
        }
    }
}
