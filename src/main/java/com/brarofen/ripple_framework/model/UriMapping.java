package com.brarofen.ripple_framework.model;

import com.brarofen.ripple_framework.navigation.PageNavigation;

/**
 * Maps the server's older "wdj://" intents to the app's own "ripple://" ones, which the app's
 * navigation handles; other intents stay as they are.
 */
class UriMapping {

  private UriMapping() {
  }

  static String convert(String intent) {
    if (intent == null || !intent.startsWith(PageNavigation.JUPITER_SCHEME)) {
      return intent;
    }
    if (intent.startsWith(PageNavigation.JUPITER_APPS_DETAIL_SCHEME)) {
      return PageNavigation.APP + "/"
          + intent.substring(PageNavigation.JUPITER_APPS_DETAIL_SCHEME.length());
    }
    return PageNavigation.RIPPLE_SCHEME + intent.substring(PageNavigation.JUPITER_SCHEME.length());
  }
}
