package com.brarofen.appmanager;

import com.brarofen.appmanager.config.AppConfig;

/** The app's {@link AppConfig}, given by {@link AppManager#init}. */
public class AppConfigStore {

  private static AppConfig config;

  public static AppConfig getConfig() {
    return config;
  }

  static void setConfig(AppConfig appConfig) {
    config = appConfig;
  }

}
