package com.lanrilor.sdk.context;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Test helper: the SDK context is a process-wide singleton that caches its storage client and
 * settings; Robolectric gives each test a new application, so each test starts a new context.
 */
public final class FreshSdk {

    public static SdkContextImpl init(Context context) {
        SdkContextImpl sdk = new SdkContextImpl();
        try {
            Field instance = SdkContextProvider.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, sdk);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        sdk.init2(context);
        return sdk;
    }
}
