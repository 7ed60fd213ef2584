package com.brarofen.ripple.util;

import android.net.Uri;

/**
 * Url helpers.
 */
public class HttpUtil {

  /**
   * The url without the query parameter of that name (every occurrence); the other parameters keep
   * their order.
   */
  public static String removeQuery(String url, String name) {
    Uri uri = Uri.parse(url);
    if (uri.getQueryParameter(name) == null) {
      return url;
    }
    Uri.Builder builder = uri.buildUpon().clearQuery();
    for (String key : uri.getQueryParameterNames()) {
      if (!key.equals(name)) {
        for (String value : uri.getQueryParameters(key)) {
          builder.appendQueryParameter(key, value);
        }
      }
    }
    return builder.build().toString();
  }
}
