package com.lanrilor.gateway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Starts the gateway once the proxy configuration broadcast arrives
public class GatewayManager$ContextServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; a GatewayException from start is printed and not rethrown.
        if ("proxyConfigured".equals(intent.getAction())) {
            try {
                GatewayManager.getInstance(context).start();
            } catch (GatewayException e) {
                e.printStackTrace();
            }
        }
    }
}
