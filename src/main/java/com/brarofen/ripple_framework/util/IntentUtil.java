/*
 * Helpers for reading URI strings: the path segments of an intent's data, one query parameter, and
 * a comparison of two URIs that ignores their query parts. Each method returns an empty list, null
 * or false rather than throwing on null or empty input.
 */
package com.brarofen.ripple_framework.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brarofen.base.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

public class IntentUtil {

  private IntentUtil() {
  }

  public static List<String> parseSegments(Intent intent) {
    // Returned unchanged when the intent is null or has no data string, so callers always get a
    // list.
    List<String> segments = Collections.emptyList();
    if (intent == null) {
      return segments;
    }
    String enterUri = intent.getDataString();
    if (!TextUtils.isEmpty(enterUri)) {
      Uri parsedUri = Uri.parse(enterUri);
      segments = CollectionUtils.notNull(parsedUri.getPathSegments());
    }
    return segments;
  }

  public static String parseQuery(String intentUri, String name) {
    String queryParameter = null;
    if (!TextUtils.isEmpty(intentUri)) {
      Uri parsedUri = Uri.parse(intentUri);
      // Any exception from the query lookup is mapped to null, so callers treat a parse failure
      // like a missing parameter.
      try {
        queryParameter = parsedUri.getQueryParameter(name);
      } catch (Exception e) {
        queryParameter = null;
      }
    }
    return queryParameter;
  }

  public static boolean uriEqualsWithoutQuery(String uri1, String uri2) {
    // TextUtils.equals is true for two nulls, so null and null match here; a single null falls
    // through to false.
    if (TextUtils.equals(uri1, uri2)) {
      return true;
    } else if (uri1 != null && uri2 != null) {
      String subUri1 = uri1;
      // Only the text before the first '?' is compared; for example "a/b?x=1" and "a/b?y=2" both
      // reduce to "a/b" and match.
      int queryPos = uri1.indexOf("?");
      if (queryPos != -1) {
        subUri1 = uri1.substring(0, queryPos);
      }
      String subUri2 = uri2;
      queryPos = uri2.indexOf("?");
      if (queryPos != -1) {
        subUri2 = uri2.substring(0, queryPos);
      }
      return TextUtils.equals(subUri1, subUri2);
    } else {
      return false;
    }
  }
}
