package com.brarofen.base.config;

import android.content.Context;

/**
 * Values the application sets once at start (BaseDataContext.init, RippleApplication) and every
 * module reads: the application context, the debug switch and the app's root directory.
 */
public class GlobalConfig {
  private static Context appContext;
  private static boolean debug;
  private static String appRootDir;

  public static Context getAppContext() {
    return appContext;
  }

  public static void setAppContext(Context context) {
    // Only the application context is kept, so no activity is held for the life of the process.
    appContext = context == null ? null : context.getApplicationContext() != null
        ? context.getApplicationContext() : context;
  }

  public static boolean isDebug() {
    return debug;
  }

  public static void setDebug(boolean isDebug) {
    debug = isDebug;
  }

  public static String getAppRootDir() {
    return appRootDir;
  }

  public static void setAppRootDir(String rootDir) {
    appRootDir = rootDir;
  }
}
