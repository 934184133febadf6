/*
 * An Android bound service that runs the local HTTP proxy and talks to its client through
 * Messenger messages. Incoming messages reach ServiceHandler, which records the sender's replyTo
 * messenger and calls dispatchMessage; start and resume run ProxyStartTask on a new thread, while
 * stop and pause are answered at once. Replies and connection status codes go back through
 * sendToActivity to the last recorded messenger. onCreate must run before any stop message, since
 * it builds the ProxyManager that dispatchMessage and ProxyStartTask use.
 */
package com.lanrilor.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanrilor.gateway.ConnectionStateListener;
import com.lanrilor.util.LanriLorLog;

public class LocalProxyService extends Service implements ConnectionStateListener
{
    /**
     * Static and shared with ProxyStartTask: set once the proxy server has been started, cleared
     * on stop.
     */
    static boolean running;
    /**
     * Set from each incoming message's replyTo; null until the first message arrives.
     */
    Messenger activityMessenger;
    ProxyManager proxyManager;
    final Messenger serviceMessenger;
    
    static {
        LocalProxyService.running = false;
    }
    
    public LocalProxyService() {
        this.proxyManager = null;
        this.serviceMessenger = new Messenger(new ServiceHandler(this));
    }
    
    /**
     * Failures to send are only logged and the message is dropped.
     */
    final void sendToActivity(final Message message) {
        try {
            if (this.activityMessenger != null) {
                this.activityMessenger.send(message);
            }
            else {
                LanriLorLog.error(String.format("Error sending from service to activity : %s. ServiceToActivityMessenger null", MessageNames.nameOf(message.what)));
            }
        }
        catch (RemoteException ex) {
            LanriLorLog.error(String.format("Error sending from service to activity : %s", MessageNames.nameOf(message.what)));
        }
    }
    
    @Override
    public final void onStatusChanged(final int status) {
        // The status code becomes the what of a new message with no data attached.
        this.sendToActivity(Message.obtain(null, status));
    }
    
    public final void dispatchMessage(final Message message) {
        // Codes follow MessageNames: 0 start, 5 resume, 2 stop, 4 pause; any other code is
        // ignored.
        switch (message.what) {
            case 0:
            case 5: {
                // The reply for start or resume is sent from this new thread once the start
                // attempt finishes.
                new Thread(new ProxyStartTask(this, message.what)).start();
                break;
            }
            case 2:
            case 4: {
                final int what = message.what;
                if (what == 2) {
                    // Stop clears the flag, stops the server and replies with 3,
                    // STOP_PROXY_COMPLETE.
                    LocalProxyService.running = false;
                    this.proxyManager.stop();
                    LanriLorLog.debug("LP : stopped.");
                    this.sendToActivity(Message.obtain(null, 3));
                    break;
                }
                if (what == 4) {
                    // Pause only replies with 6, PAUSE_PROXY_COMPLETE; the proxy server keeps
                    // running.
                    this.sendToActivity(Message.obtain(null, 6));
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    public IBinder onBind(final Intent intent) {
        return this.serviceMessenger.getBinder();
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.proxyManager = new ProxyManager(this.getApplicationContext(), this);
    }
    
    @Override
    public void onDestroy() {
        LanriLorLog.info("Service Stopped.");
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY: the system recreates the service after killing it.
        return START_STICKY;
    }
}
