package com.brarofen.walkman.core;

import android.content.Context;

import com.brarofen.base.config.GlobalConfig;

/**
 * Sets up, in the process of the walkman service, what the app's start otherwise sets.
 */
public class AppSetupHelper {

  private static boolean contextSet;

  public static void init(Context context) {
    if (GlobalConfig.getAppContext() == null) {
      GlobalConfig.setAppContext(context.getApplicationContext());
      contextSet = true;
    }
  }

  public static void release() {
    if (contextSet) {
      GlobalConfig.setAppContext(null);
      contextSet = false;
    }
  }
}
