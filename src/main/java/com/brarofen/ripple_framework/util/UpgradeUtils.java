package com.brarofen.ripple_framework.util;

import com.brarofen.appmanager.AppManager;
import com.brarofen.appmanager.LocalAppInfo;

public class UpgradeUtils {

  private UpgradeUtils() {
  }

  /**
   * The upgrade waiting for the installed app, or null when it is not installed or has none.
   */
  public static LocalAppInfo.UpgradeInfo getUpgradeInfo(String packageName) {
    LocalAppInfo appInfo = AppManager.getInstance().getAppInfo(packageName);
    return appInfo == null ? null : appInfo.getUpgradeInfo();
  }
}
