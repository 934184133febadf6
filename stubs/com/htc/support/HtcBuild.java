package com.htc.support;

/**
 * Stand-in for the HTC Sense SDK's HtcBuild (the device's, not rebuilt).
 */
public final class HtcBuild {
    public static String getSenseVersion() {
        throw new UnsupportedOperationException("stand-in not written yet");
    }
}
