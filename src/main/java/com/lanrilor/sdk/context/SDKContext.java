package com.lanrilor.sdk.context;

import com.lanrilor.crypto.MasterKeyManager;
import com.lanrilor.sdk.settings.SdkSettings;
import com.lanrilor.storage.SdkPreferencesClient;

/**
 * SDKContext for bootstrap SDK foundation level services
 */
public abstract class SDKContext {

    /**
     * Get the Crypto
     * @return MasterKeyManager instance
     */
    public abstract MasterKeyManager getCrypto();

    /**
     * Get the Configuration settings
     * @return Settings object stored in SDK
     */
    public abstract SdkSettings getConfig();

    /**
     * Get the storage
     * @return PreferencesClient to persist key value pair in storage
     */
    public abstract SdkPreferencesClient getStorage();

    /**
     * Get the state, which can be IDLE, INITIALIZED or CONFIGURED
     * depending upon the state of setup completion
     * @return enum state value, which is {@link SdkState}
     */
    public abstract SdkState getState();
}
