package com.htc.support;

/**
 * Stand-in for the HTC Sense SDK's HtcBuild (the device's, not rebuilt): gives the stand-in
 * device's Sense version.
 */
public final class HtcBuild {
    /** The stand-in device's Sense version; null stands for a device without Sense. */
    public static String senseVersion = "6.0";

    public static String getSenseVersion() {
        return senseVersion;
    }
}
