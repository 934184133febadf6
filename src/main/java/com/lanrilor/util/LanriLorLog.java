/*
 * Static logging helpers that write to android.util.Log under one fixed tag, filtered by a minimum
 * level. A message is written only when its level is at or above logLevel, so with the DEBUG
 * threshold verbose output is dropped while debug, info, warn and error pass. Null messages are
 * replaced by the text "null" before logging, except in warn. The two-argument forms fold their
 * first argument into the message instead of using it as the tag.
 */
package com.lanrilor.util;

import android.util.Log;

public final class LanriLorLog {
    private static String TAG = "GatewaySdk";
    /**
     * Android levels rise from VERBOSE to ERROR, so this value is the lowest level written.
     */
    private static int logLevel = Log.DEBUG;

    public static void verbose(String message) {
        if (isLoggable(Log.VERBOSE)) {
            if (message == null) {
                message = "null";
            }
            Log.v(TAG, message);
        }
    }

    public static void verboseWithThrowable(String message, Throwable throwable) {
        if (isLoggable(Log.VERBOSE)) {
            if (message == null) {
                message = "null";
            }
            Log.v(TAG, message, throwable);
        }
    }

    public static void debug(String message) {
        if (isLoggable(Log.DEBUG)) {
            if (message == null) {
                message = "null";
            }
            Log.d(TAG, message);
        }
    }

    /**
     * As error(String, String): the tag is folded into the message text.
     */
    public static void debug(String tag, String message) {
        debug(tag + ": " + message);
    }

    public static void info(String message) {
        if (isLoggable(Log.INFO)) {
            if (message == null) {
                message = "null";
            }
            Log.i(TAG, message);
        }
    }

    public static void warn(String message) {
        if (isLoggable(Log.WARN)) {
            Log.w(TAG, message);
        }
    }

    public static void error(String message) {
        if (isLoggable(Log.ERROR)) {
            if (message == null) {
                message = "null";
            }
            Log.e(TAG, message);
        }
    }

    public static void error(String tag, String message) {
        error(tag + ": " + message);
    }

    public static void errorWithThrowable(String message, Throwable throwable) {
        if (isLoggable(Log.ERROR)) {
            if (message == null) {
                message = "null";
            }
            Log.e(TAG, message, throwable);
        }
    }

    /**
     * Example: VERBOSE (2) >= DEBUG (3) is false, so verbose calls log nothing.
     */
    private static boolean isLoggable(int level) {
        return level >= logLevel;
    }
}
