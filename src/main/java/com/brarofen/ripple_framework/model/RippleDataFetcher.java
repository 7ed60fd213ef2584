/*
 * Fetches one proto response of type T from a single URL through the DataFetcher base, using an
 * HTTP method that defaults to GET. fetch registers the given listener and then calls loadData,
 * and the request is built in onCreateRequest from the URL, params and response class. The ID is
 * the URL plus the params added to it, built the same way as RippleApiList's list ID. Cache
 * settings apply to every request, not just a first page.
 */
package com.brarofen.ripple_framework.model;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.squareup.wire.Message;
import com.brarofen.nirvana.framework.network.ApiRequest;
import com.brarofen.nirvana.framework.network.page.DataFetcher;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.http.RippleProtoRequest;

import java.util.HashMap;
import java.util.Map;

public class RippleDataFetcher<T extends Message> extends DataFetcher<T> {
  private final String url;
  private final Map<String, String> params;
  /**
   * Holds only the params added with isAddToId true; the ID is rebuilt from these alone.
   */
  private final Map<String, String> idParams = new HashMap<String, String>();
  private Class<T> responseClass;
  /**
   * A Volley Request.Method constant; the shorter constructors pass GET.
   */
  private int method;

  private String id;
  private boolean enableCache;
  private ApiRequest.RequestConfig requestConfig;
  private ApiRequest.CacheConfig cacheConfig;

  public RippleDataFetcher(String url, Class<T> responseClass) {
    this(Request.Method.GET, url, null, responseClass);
  }

  public RippleDataFetcher(String url, Map<String, String> extraParams, Class<T> responseClass) {
    this(Request.Method.GET, url, extraParams, responseClass);
  }

  public RippleDataFetcher(int method, String url, Map<String, String> extraParams,
      Class<T> responseClass) {
    this.method = method;
    id = url;
    this.url = url;
    this.responseClass = responseClass;
    params = new HashMap<String, String>();
    enableCache = true;

    addExtraParams(extraParams);
  }

  public void fetch(DataLoadListener<T> loadListener) {
    // A null listener is skipped, so loading can run without one; the owner-bound overloads below
    // register with no such check.
    if (loadListener != null) {
      registerDataLoadListener(loadListener);
    }
    loadData();
  }

  public void fetch(DataLoadListener<T> loadListener, Fragment listenOwner) {
    // The Fragment or Activity passed as owner goes to the base class along with the listener.
    registerDataLoadListener(loadListener, listenOwner);
    loadData();
  }

  public void fetch(DataLoadListener<T> loadListener, Activity listenOwner) {
    registerDataLoadListener(loadListener, listenOwner);
    loadData();
  }

  public void addExtraParams(Map<String, String> extraParams) {
    addExtraParams(extraParams, true);
  }

  public void addExtraParams(Map<String, String> extraParams, boolean isAddToId) {
    if (extraParams != null) {
      params.putAll(extraParams);
      if (isAddToId) {
        // As in RippleApiList, the ID is rebuilt from the URL and every param added to it so far,
        // each key appearing once with its latest value.
        idParams.putAll(extraParams);
        id = url;
        addToId(idParams);
      }
    }
  }

  public RippleDataFetcher setEnableCache(boolean enableCache) {
    this.enableCache = enableCache;
    return this;
  }

  public void setRequestConfig(ApiRequest.RequestConfig config) {
    requestConfig = config;
  }

  public void setCacheConfig(ApiRequest.CacheConfig config) {
    cacheConfig = config;
  }

  @Override
  protected ApiRequest<T> onCreateRequest(Response.Listener<T> listener,
      Response.ErrorListener errorListener) {
    ApiRequest<T> apiRequest;

    // An empty URL produces no request.
    if (TextUtils.isEmpty(url)) {
      apiRequest = null;
    } else {
      apiRequest = new RippleProtoRequest<T>(method, url,
          params, responseClass, listener, errorListener);
      apiRequest.setRequestConfig(requestConfig);

      // Unlike RippleApiList, caching applies to every request, because there is only one URL; no
      // cache-key exclusions are set here.
      if (enableCache) {
        apiRequest.setShouldCache(true);
        apiRequest.setAllowMultipleResponses(true);
        if (cacheConfig == null) {
          // Created once and kept in the field, so repeated fetches share it.
          cacheConfig = new ApiRequest.CacheConfig();
        }
        apiRequest.setCacheConfig(cacheConfig);
      } else {
        apiRequest.setShouldCache(false);
        apiRequest.setAllowMultipleResponses(false);
      }
    }
    return apiRequest;
  }

  @Override
  public String getListID() {
    return id;
  }

  /**
   * Appends "#key:value" for each entry; for example, URL "u" with {id=7} yields "u#id:7".
   */
  private void addToId(Map<String, String> params) {
    for (Map.Entry<String, String> entry : params.entrySet()) {
      id = id + "#" + entry.getKey() + ":" + entry.getValue();
    }
  }

}
