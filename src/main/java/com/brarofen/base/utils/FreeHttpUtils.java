package com.brarofen.base.utils;

/**
 * Rewrites request URLs for a free-traffic (carrier zero-rating) gateway when one is in use.
 * Nothing in the app turns such a gateway on, so URLs go out as given.
 */
public class FreeHttpUtils {

  public static String buildFreeURLIfNeed(String url) {
    return url;
  }
}
