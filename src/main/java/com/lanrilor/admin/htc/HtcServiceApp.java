package com.lanrilor.admin.htc;

import android.app.Application;
import android.content.Context;

/**
 * The HTC Service must have a reference to the context in order to perform any
 * permissions based checks. The application retains this instance of the context
 * in order to make it available to the service.
 * 
 * 
 */
public class HtcServiceApp extends Application {

  /**
   * Application context saved when the application is created
   */
  private static Context appContext = null;

  /**
   * Getters for the static context
   * 
   * @return the application context, or null before onCreate has run
   */
  public static Context getAppContext() {
      return appContext;
  }

  /**
   * The simplest of onCreates. It just saves off the Context so that it can be
   * available to the service.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    // Stores the application context rather than this instance. Logger's static initializer and
    // isCallerAuthorized read it, so it must be set before either runs.
    appContext = getApplicationContext();
  }

}
