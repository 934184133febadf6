package com.lanrilor.gateway;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.lanrilor.gateway.connection.ConnectionManager;
import com.lanrilor.proxy.LocalProxyService;

import java.lang.reflect.Field;

/**
 * Test helper: the gateway's parts are process-wide singletons bound to the application of the
 * test that made them, and Robolectric gives each test a new application.
 */
public final class FreshGateway {

    public static void reset(Context context) {
        GatewayManager old = (GatewayManager) set(GatewayManager.class, "instance", null);
        // an F5 stop completes without STOP_PROXY_COMPLETE and leaves the receiver registered,
        // where it would start the next test's gateway
        if (old != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(old.receiver);
        }
        set(LocalProxyManager.class, "instance", null);
        set(ConnectionManager.class, "instance", null);
        set(LocalProxyService.class, "running", false);
    }

    private static Object set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Object old = field.get(null);
            field.set(null, value);
            return old;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
