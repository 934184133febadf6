package com.lanrilor.sdk.context;

/**
 * Internal SDK error codes
 */
public enum  SdkError {
    INITIALIZATION_FAILED,

    /**
     * Sent by SDKSystemService both when a settings fetch fails and when starting the proxy fails.
     */
    SDK_CONFIGURATION_FETCH_FAILED,

    START_PROXY_FAILED
}
