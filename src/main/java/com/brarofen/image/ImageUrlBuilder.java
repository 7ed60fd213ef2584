package com.brarofen.image;

import android.content.Context;
import android.text.TextUtils;

/**
 * Image URLs. A thumbnail URL asks the image server for the image scaled to a width (w) and height
 * (h); with no width given, the screen's. An offline URL ("offline:" and its target URL) marks an
 * image kept for offline reading: it loads its target, the screen-wide thumbnail that the offline
 * download fetched ({@link #buildOfflineUrl}).
 */
public class ImageUrlBuilder {

  private static final String OFFLINE_PREFIX = "offline:";

  private ImageUrlBuilder() {}

  /**
   * The thumbnail URL of an http(s) image; other URLs, and offline ones, are returned as they are.
   * A size of 0 means the screen's width and the image's own proportions.
   */
  public static String generateThumbnailUrl(String url, Context context, int width, int height) {
    if (TextUtils.isEmpty(url) || isOfflineUrl(url)
        || !(url.startsWith("http://") || url.startsWith("https://"))) {
      return url;
    }
    if (width <= 0) {
      width = context.getResources().getDisplayMetrics().widthPixels;
    }
    StringBuilder builder = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&')
        .append("w=").append(width);
    if (height > 0) {
      builder.append("&h=").append(height);
    }
    return builder.toString();
  }

  /**
   * The URL the offline download fetches and keeps for an image.
   */
  public static String buildOfflineUrl(Context context, String url) {
    return generateThumbnailUrl(url, context, 0, 0);
  }

  /**
   * The offline URL a model shows in place of the image's: its target is the offline thumbnail, or
   * the image itself.
   */
  public static String buildOfflineRedirectUrl(Context context, String url, boolean thumbnail) {
    if (TextUtils.isEmpty(url) || isOfflineUrl(url)) {
      return url;
    }
    return OFFLINE_PREFIX + (thumbnail ? buildOfflineUrl(context, url) : url);
  }

  public static boolean isOfflineUrl(String url) {
    return url != null && url.startsWith(OFFLINE_PREFIX);
  }

  /**
   * The URL to load for an offline URL; any other URL is returned as it is.
   */
  public static String getOfflineTargetUrl(String url) {
    return isOfflineUrl(url) ? url.substring(OFFLINE_PREFIX.length()) : url;
  }
}
