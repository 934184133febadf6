package com.lanrilor.sdk.context;

/**
 * SDK States for init, configure etc
 */
public enum SdkState {

    /**
     * Idle sdk context state, not initialized
     */
    IDLE(1),

    /**
     * Intialized but not configured
     */
    INITIALIZED(2),

    /**
     * SDK configured
     */
    CONFIGURED(3);

    /**
     * Codes rise with setup progress: IDLE 1, INITIALIZED 2, CONFIGURED 3.
     */
    private int code;

    SdkState(int code) {
        this.code = code;
    }
}
