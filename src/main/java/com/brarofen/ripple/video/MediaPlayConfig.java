/*
 * Static helpers that answer playback policy questions: network and Wi-Fi checks against the
 * global app context, whether video starts on its own given the stored preference, and that
 * looping is off.
 */
package com.brarofen.ripple.video;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.ripple.RippleApplication;

public class MediaPlayConfig {
  private MediaPlayConfig() {
  }

  public static boolean isNetworkConnected() {
    return NetworkUtil.isNetworkConnected(GlobalConfig.getAppContext());
  }

  public static boolean isWifiConnected() {
    return NetworkUtil.isWifiConnected(GlobalConfig.getAppContext());
  }

  /**
   * Option 0 always autoplays, option 1 autoplays only on Wi-Fi, and any other value turns
   * autoplay off.
   */
  public static boolean autoPlay() {
    boolean autoPlay;
    switch (RippleApplication.getInstance().getCommonPref().getVideoAutoPlayOption()) {
      case 0: autoPlay = true; break;
      case 1: autoPlay = isWifiConnected(); break;
      default: autoPlay = false;
    }
    return autoPlay;
  }

  public static boolean defaultLoop() {
    return false;
  }
}
