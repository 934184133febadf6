/*
 * Writes to the Android log under one tag and drops messages below a threshold fixed once when the
 * class loads: debug and above for a debuggable build, warnings and above otherwise, so info and
 * debug calls produce nothing in a non-debuggable build.
 */
package com.lanrilor.admin.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.lanrilor.admin.htc.HtcServiceApp;

public final class Logger {
  private static String TAG = "LanriLor";

  private static int logLevel;

  static {
    // Runs on first use of Logger and reads HtcServiceApp's saved context, so the application's
    // onCreate must already have run.
    boolean isDebuggable = (0 != (HtcServiceApp.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    logLevel = isDebuggable ? Log.DEBUG : Log.WARN;
  }

  private static boolean isLoggable(final int subject) {
    return subject >= logLevel;
  }

  public static void debug(final String message) {
    if (isLoggable(Log.DEBUG)) {
      Log.d(TAG, message);
    }
  }

  public static void debug(final String message, final Throwable throwable) {
    if (isLoggable(Log.DEBUG)) {
      Log.d(TAG, message, throwable);
    }
  }

  public static void info(final String message) {
    if (isLoggable(Log.INFO)) {
      Log.i(TAG, message);
    }
  }

  public static void error(final String message, final Throwable throwable) {
    if (isLoggable(Log.ERROR)) {
      Log.e(TAG, message, throwable);
    }
  }
  
  public static void logError(final String message) {
	  if (isLoggable(Log.ERROR)) {
	      Log.e(TAG, message);
	    }
	  
  }

  public static void traceEntry(final String method) {
    debug(String.format("%s %s %s", "-----", method, " entered."));
  }
}
