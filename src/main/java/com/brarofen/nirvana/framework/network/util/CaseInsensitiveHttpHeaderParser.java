/*
 * Headers are copied into a map ordered by String.CASE_INSENSITIVE_ORDER, and a rebuilt response
 * goes to HttpHeaderParser, so its lookups of fixed header names match whatever case the server
 * sent.
 */
package com.brarofen.nirvana.framework.network.util;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;
import java.util.TreeMap;

/**
 * Volley's cache header parsing, with header names matched without case ("cache-control" is
 * "Cache-Control").
 */
public class CaseInsensitiveHttpHeaderParser {

  private CaseInsensitiveHttpHeaderParser() {}

  public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
    Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    // Null headers give an empty map. Two names differing only in case keep the value put last.
    if (response.headers != null) {
      headers.putAll(response.headers);
    }
    return HttpHeaderParser.parseCacheHeaders(new NetworkResponse(response.statusCode,
        response.data, headers, response.notModified, response.networkTimeMs));
  }
}
