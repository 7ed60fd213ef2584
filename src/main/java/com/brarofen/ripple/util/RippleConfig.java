package com.brarofen.ripple.util;

/**
 * What this build of Ripple shows: app buttons, the welcome launch screen for new users and the
 * login bar at the bottom of logged-out pages.
 */
public class RippleConfig {

  public static boolean hideAppButton() {
    return false;
  }

  public static boolean showWelcome() {
    return true;
  }

  public static boolean showLoginBottomBar() {
    return true;
  }
}
