/*
 * Receives each message sent to the proxy service, records its replyTo as the reply target, then
 * hands it to dispatchMessage.
 */
package com.lanrilor.proxy;

import android.os.Handler;
import android.os.Message;

import com.lanrilor.util.LanriLorLog;

final class ServiceHandler extends Handler
{
    final LocalProxyService service;
    
    ServiceHandler(final LocalProxyService service) {
        this.service = service;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        LanriLorLog.debug("Received message in service : " + MessageNames.nameOf(message.what) + " msg.replyto : " + message.replyTo);
        // Overwritten on every message, so replies go to the latest sender; a message without
        // replyTo sets it to null.
        this.service.activityMessenger = message.replyTo;
        this.service.dispatchMessage(message);
    }
}
