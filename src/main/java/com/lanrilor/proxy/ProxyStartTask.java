/*
 * Starts the local proxy server at most once, off the service's handler thread, then replies to
 * the client. The static LocalProxyService.running flag makes a repeated start or resume skip
 * starting the server. The reply is 1 for start (0) and 7 for resume (5), and it carries the flag
 * under IS_SUCCESS.
 */
package com.lanrilor.proxy;

import android.os.Bundle;
import android.os.Message;

import com.lanrilor.util.LanriLorLog;

final class ProxyStartTask implements Runnable
{
    final int command;
    final LocalProxyService service;
    
    ProxyStartTask(final LocalProxyService service, final int command) {
        this.service = service;
        this.command = command;
    }
    
    @Override
    public final void run() {
        Message reply = null;
        if (LocalProxyService.running) {
            LanriLorLog.debug("LP already running.");
        }
        else {
            LanriLorLog.verbose("LP : About to start...");
            this.service.proxyManager.start();
            LanriLorLog.debug("LP : started.");
            LocalProxyService.running = true;
        }
        // Commands other than 0 and 5 send no reply.
        if (this.command == 0) {
            reply = Message.obtain(null, 1);
        }
        else if (this.command == 5) {
            reply = Message.obtain(null, 7);
        }
        if (reply != null) {
            final Bundle data = new Bundle();
            // The flag is true after any start call that returned, so a repeated request also
            // reports success.
            data.putBoolean("IS_SUCCESS", LocalProxyService.running);
            reply.setData(data);
            this.service.sendToActivity(reply);
        }
    }
}
