package com.lanrilor.sdk.context;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrilor.crypto.DeviceKeyManager;
import com.lanrilor.crypto.MasterKeyManager;
import com.lanrilor.crypto.openssl.LibLoadException;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.sdk.settings.SdkSettings;
import com.lanrilor.storage.SdkPreferencesClient;

/**
 * Bootstrap SDK context holding crypto, settings and storage
 */
public final class SdkContextImpl extends SDKContext {

    private Context context;
    private MasterKeyManager crypto;
    /**
     * Static, so every instance shares one state: init2 sets INITIALIZED, setConfigured
     * CONFIGURED.
     */
    private static SdkState state = SdkState.IDLE;
    private SdkSettings config;
    private SdkPreferencesClient storage;

    /**
     * {@inheritDoc}
     */
    @Override
    public final MasterKeyManager getCrypto() {
        return crypto;
    }

    /**
     * Initializes this SDK context and notifies the context service.
     *
     * @param ctx {@link Context}
     */
    public final void init2(final Context ctx) {
        context = ctx;

        // initialize openssl crypto
        try {
            // OpenSSL must be loaded before DeviceKeyManager is built below. A library load
            // failure is rethrown unchecked and leaves the state IDLE.
            OpenSSLCryptUtil.initialize(context);
            OpenSSLCryptUtil.getInstance();
            OpenSSLCryptUtil.disableFips();

        } catch (LibLoadException e) {
            //Handle crypto util initialization failure
            throw new RuntimeException(e);
        }
        crypto = new DeviceKeyManager(context);
        Log.d("SDKContextImpl", "init() completed");
        // The state is set before the context service is started, so it is already INITIALIZED
        // when actionInitialized is sent.
        state = SdkState.INITIALIZED;

        final Intent intent = new Intent();
        // The service class is looked up in the host app's own package, e.g.
        // com.example.app.LanriLorSDKContextService.
        final String name = context.getPackageName() + ".LanriLorSDKContextService";
        intent.setClassName(context, name);
        intent.putExtra("messageType", "actionInitialized");
        context.startService(intent);
    }


    /**
     * Marks the context CONFIGURED once the settings are stored; getConfig loads them again.
     */
    public final void setConfigured() {
        config = null;
        state = SdkState.CONFIGURED;
    }

    /**
     * Get Config type that represents the remote configuration settings
     *
     * @return instance of {@link com.lanrilor.sdk.settings.SdkSettings}
     */
    @Override
    public final SdkSettings getConfig() {
        // Loaded on the first call and reused on later calls.
        if (config == null) {
            config = SdkSettings.load();
        }
        return config;
    }

    /**
     * Get Storage which uses a {@link com.lanrilor.storage.SdkPreferencesClient}
     *
     * @return instance of {@link com.lanrilor.storage.SdkPreferencesClient}
     */
    @Override
    public final SdkPreferencesClient getStorage() {
        // Storage needs the Context that init2 sets, so it is refused while the state is IDLE.
        if (state == SdkState.IDLE) {
            throw new SdkException("SDKContext is not initialized ");
        }

        if (storage == null) {
            storage = new SdkPreferencesClient(context);
        }
        return storage;
    }

    /**
     * Get the state of the of the SDKContext configuration, that can be IDLE, INITIALIZED or CONFIGURED
     *
     * @return Enum Sdkstate for SDKContext
     */
    @Override
    public final SdkState getState() {
        return state;
    }

}
