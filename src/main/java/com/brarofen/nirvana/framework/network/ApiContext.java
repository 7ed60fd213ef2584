/*
 * Supplies each ApiRequest with its Volley queue, Android context, cache-key postfix, and shared
 * query parameters and headers.
 */
package com.brarofen.nirvana.framework.network;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.Map;

public interface ApiContext {
  RequestQueue getRequestQueue();
  Context getContext();
  String getCacheKeyPostfix();
  Map<String, String> getCommonParams();
  Map<String, String> getHeaders();
}
