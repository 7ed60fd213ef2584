/*
 * Builds and recognises URIs with the app scheme that name an installed package, in the form
 * AppIconFetchProducer parses.
 */
package com.brarofen.ripple_framework.facebook;

import android.net.Uri;

import com.facebook.common.util.UriUtil;

import javax.annotation.Nullable;

public class RippleUriUtil {
  public static final String APP_SCHEME = "app";

  private RippleUriUtil() {
  }

  public static boolean isAppUri(@Nullable Uri uri) {
    String scheme = UriUtil.getSchemeOrNull(uri);
    return APP_SCHEME.equals(scheme);
  }

  public static String getAppIconUri(String packageName) {
    return APP_SCHEME + "://" + "/" + packageName;
  }
}
