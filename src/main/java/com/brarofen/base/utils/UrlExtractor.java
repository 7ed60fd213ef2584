package com.brarofen.base.utils;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class UrlExtractor {

  /** The names of the uri's query parameters, in order, each once; empty for an opaque uri. */
  public static Set<String> getQueryParameterNames(Uri uri) {
    if (uri == null || uri.isOpaque()) {
      return Collections.emptySet();
    }
    return new LinkedHashSet<String>(uri.getQueryParameterNames());
  }
}
