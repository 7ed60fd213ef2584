/*
 * Volley request base that adds an ApiContext's shared parameters and headers, builds its own
 * cache key for GET calls, and decodes bodies through a subclass hook. The constructor appends the
 * context's common parameters to the URL (for GET, the per-request ones too), and getParams and
 * getHeaders merge the same sources again when Volley asks for them. On a response,
 * parseNetworkResponse runs parseResponse, then each registered Interceptor, then parseCache, and
 * any throw becomes a ParseError. submit and invalidateCache both go through the context's
 * RequestQueue.
 */
package com.brarofen.nirvana.framework.network;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.util.CaseInsensitiveHttpHeaderParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ApiRequest<T> extends Request<T> {

  /**
   * Six seconds per attempt; the constructor pairs it with one retry and a backoff multiplier of
   * 1.0.
   */
  private static final int DEFAULT_TIME_OUT = 6 * 1000;

  public static class CacheConfig {

    /**
     * Durations in ms: 300,000 (5 min) for softTtl and 604,800,000 (7 days) for ttl; parseCache
     * adds them to the current time. The 7-day product is computed in int and still fits.
     */
    public static final long DEFAULT_SOFT_TTL = 5 * 60 * 1000;
    public static final long DEFAULT_TTL = 7 * 24 * 60 * 60 * 1000;

    public final long ttl;
    public final long softTtl;
    /**
     * When true, parseCache replaces the server-derived expiry of every cached entry with these
     * durations; when false, it does so only when the parsed ttl is 0.
     */
    public final boolean preferLocal;

    public CacheConfig() {
      this.ttl = DEFAULT_TTL;
      this.softTtl = DEFAULT_SOFT_TTL;
      this.preferLocal = true;
    }

    public CacheConfig(boolean preferLocal, long ttl, long softTtl) {
      this.ttl = ttl;
      this.softTtl = softTtl;
      this.preferLocal = preferLocal;
    }
  }

  /**
   * Optional per-request overrides: a null priority falls back to Volley's default in getPriority,
   * and a null retryPolicy leaves the current policy in place.
   */
  public static class RequestConfig {
    public final Priority priority;
    public final RetryPolicy retryPolicy;

    public RequestConfig(Priority priority) {
      this(priority, null);
    }

    public RequestConfig(RetryPolicy retryPolicy) {
      this(null, retryPolicy);
    }

    public RequestConfig(Priority priority, RetryPolicy retryPolicy) {
      this.priority = priority;
      this.retryPolicy = retryPolicy;
    }
  }

  /**
   * Returns a fresh map with commonParams put first and params second, so a per-request value wins
   * on a shared key; e.g. common {v:1,ch:a} with params {ch:b} gives {v:1,ch:b}. Either argument
   * may be null, and both null give an empty map.
   */
  private static Map<String, String> mergeParams(Map<String, String> params,
      Map<String, String> commonParams) {
    Map<String, String> newParams = new HashMap<String, String>();

    if (commonParams != null) {
      newParams.putAll(commonParams);
    }

    if (params != null) {
      newParams.putAll(params);
    }

    return newParams;
  }
  
  /**
   * Static because it runs inside the super(...) call, before any field is set. GET appends the
   * merged parameters; other methods append only the common ones, since Volley sends their own
   * parameters in the body through getParams.
   */
  private static String buildUrl(int method, String url, Map<String, String> params,
      Map<String, String> commonParams) {
    Map<String, String> newParams = null;
    switch (method) {
      case Method.GET:
        newParams = mergeParams(params, commonParams);
        break;
      default:
        newParams = commonParams;
        break;
    }
    
    if (newParams == null || newParams.isEmpty()) {
      // do nothing
    } else {
      Uri originUri = Uri.parse(url);
      Uri.Builder newUri = originUri.buildUpon();
      for (Map.Entry<String, String> entry : newParams.entrySet()) {
        if (originUri.getQueryParameter(entry.getKey()) == null) {
          newUri.appendQueryParameter(entry.getKey(), entry.getValue());
        }
      }
      url = newUri.toString();
    }

    return url;
  }

  private final Response.Listener<T> listener;

  private final ApiContext apiContext;

  private Map<String, String> extraHeaders;

  private RequestConfig requestConfig;

  private CacheConfig cacheConfig;

  private String originalUrl;

  private Map<String, String> extraParams;

  private boolean responseDelivered;

  private String cacheKey;
  
  private String[] cacheKeyExcludeParams;
  
  private boolean allowMultipleResponses;

  public ApiRequest(int method, String url, ApiContext aContext, Response.Listener<T> listener,
      Response.ErrorListener errorListener) {
    this(method, url, null, aContext, listener, errorListener);
  }

  public ApiRequest(String url, Map<String, String> params, ApiContext apiContext,
      Response.Listener<T> listener, Response.ErrorListener errorListener) {
    this(Method.GET, url, params, apiContext, listener, errorListener);
  }

  public ApiRequest(int method, String url, Map<String, String> params, ApiContext apiContext,
      Response.Listener<T> listener, Response.ErrorListener errorListener) {
    // apiContext must be non-null here, because its common parameters are read while the URL is
    // built.
    super(method, buildUrl(method, url, params, apiContext.getCommonParams()), errorListener);
    // Keeps the URL without appended parameters, so the GET cache key does not depend on common
    // parameters.
    this.originalUrl = url;
    this.extraParams = params;
    this.apiContext = apiContext;
    this.listener = listener;
    this.responseDelivered = false;
    this.allowMultipleResponses = true;
    // Default policy of 6 s timeout, one retry and multiplier 1.0; setRequestConfig can replace
    // it.
    setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIME_OUT, 1, 1.0f));
  }

  @Override
  public Map<String, String> getParams() {
    // Volley reads this to build a POST or PUT body, so for non-GET requests the common parameters
    // appear both here and in the URL query.
    return mergeParams(extraParams, this.apiContext.getCommonParams());
  }

  /**
   * The map is created lazily; a repeated key replaces the earlier value, and these entries
   * override context headers of the same name in getHeaders.
   */
  public void addHeader(String key, String value) {
    if (extraHeaders == null) {
      extraHeaders = new HashMap<String, String>();
    }
    extraHeaders.put(key, value);
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    // Built fresh on each call, with context headers first so extra headers win on a shared key.
    Map<String, String> headers = new HashMap<String, String>();
    Map<String, String> contextHeaders = apiContext.getHeaders();
    if (contextHeaders != null) {
      headers.putAll(contextHeaders);
    }
    if (extraHeaders != null) {
      headers.putAll(extraHeaders);
    }
    return headers;
  }

  public void setCacheConfig(CacheConfig cacheConfig) {
    this.cacheConfig = cacheConfig;
  }

  public void setRequestConfig(RequestConfig requestConfig) {
    this.requestConfig = requestConfig;
    // The retry policy is applied at once, while the priority is read later by getPriority; a null
    // config leaves the current retry policy unchanged.
    if (requestConfig != null && requestConfig.retryPolicy != null) {
      setRetryPolicy(requestConfig.retryPolicy);
    }
  }

  /**
   * Queues a ClearCacheRequest for this request's cache key, so the entry is marked stale when the
   * queue's cache dispatcher takes it.
   */
  public final void invalidateCache() {
    final ClearCacheRequest clearCacheRequest = new ClearCacheRequest(apiContext.getRequestQueue().getCache(),
        getCacheKey());
    apiContext.getRequestQueue().add(clearCacheRequest);
  }

  @Override
  public String getCacheKey() {
    if (getMethod() != Method.GET) {
      return super.getCacheKey();
    }
    if (cacheKey == null) {
      cacheKey = String.format("%s#%s", apiContext.getCacheKeyPostfix(), originalUrl);
      if (extraParams != null) {
        List<String> cacheKeyExcludeParamsList = null;
        if (cacheKeyExcludeParams != null) {
          cacheKeyExcludeParamsList = Arrays.asList(cacheKeyExcludeParams);
        }
        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
          if (CollectionUtils.isEmpty(cacheKeyExcludeParamsList)
              || !cacheKeyExcludeParamsList.contains(entry.getKey())) {
            cacheKey += ("#" + entry.getKey() + "=" + entry.getValue());
          }
        }
      }
    }
    return cacheKey;
  }

  /**
   * 设置以缓存key的方式构建cacheKey时，需要排除的参数
   * 
   * @param cacheKeyExcludeParams
   */
  public void setCacheKeyExcludeParams(String... cacheKeyExcludeParams) {
    // Must be called before getCacheKey is first read, since the key is memoized.
    this.cacheKeyExcludeParams = cacheKeyExcludeParams;
  }

  public void setAllowMultipleResponses(boolean allowMultipleResponses) {
    this.allowMultipleResponses = allowMultipleResponses;
  }

  @Override
  protected void deliverResponse(T response) {
    // Volley may deliver twice for one request, first a soft-expired cached result and then the
    // network one. By default both reach the listener; with allowMultipleResponses false only the
    // first does. A null listener drops every response.
    if (listener != null && (allowMultipleResponses || !responseDelivered)) {
      listener.onResponse(response);
      responseDelivered = true;
    }
  }

  /**
   * Subclasses decode the raw body here; it runs on Volley's worker thread, and any Throwable it
   * throws becomes a ParseError.
   */
  protected abstract T parseResponse(NetworkResponse response) throws IOException;

  @Override
  protected final Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      // Interceptors see the result before the cache entry is built; if one throws, the whole
      // response fails and nothing is cached.
      T result = parseResponse(response);
      interceptResult(result);
      return Response.success(result, parseCache(response));
    } catch (Throwable e) {
      Log.printStackTrace(e);
      ParseError parseError = new ParseError(response);
      parseError.initCause(e);
      return Response.error(parseError);
    }
  }

  /**
   * Returns null, so nothing is stored, unless caching is enabled and the method is GET.
   */
  protected Cache.Entry parseCache(NetworkResponse response) {
    Cache.Entry entry = null;
    if (response != null && shouldCache() && getMethod() == Method.GET) {
      if (cacheConfig == null) {
        entry = CaseInsensitiveHttpHeaderParser.parseCacheHeaders(response);
      } else {
        entry = CaseInsensitiveHttpHeaderParser.parseCacheHeaders(response);
        // At now=T with the default config, softTtl becomes T+300,000 and ttl becomes
        // T+604,800,000, both absolute times.
        if (entry != null && (cacheConfig.preferLocal || entry.ttl == 0)) {
          long now = System.currentTimeMillis();
          entry.softTtl = now + cacheConfig.softTtl;
          entry.ttl = now + cacheConfig.ttl;
        }
      }
    }
    return entry;
  }

  private List<Interceptor<T>> interceptors;

  /**
   * Interceptors run in insertion order; the list is created on the first add.
   */
  public void addInterceptor(Interceptor<T> interceptor) {
    if (interceptors == null) {
      interceptors = new ArrayList<Interceptor<T>>();
    }
    interceptors.add(interceptor);
  }

  private void interceptResult(T result) {
    if (interceptors != null) {
      for (Interceptor<T> interceptor : interceptors) {
        interceptor.intercept(result);
      }
    }
  }

  /**
   * Adds this request to the context's queue; cache-key exclusions must already be set.
   */
  public final void submit() {
    apiContext.getRequestQueue().add(this);
  }

  /**
   * Does no network work: its isCanceled override marks the stored entry as needing a refresh and
   * then reports cancellation, so the dispatcher finishes it.
   */
  private static class ClearCacheRequest extends Request<Object> {

    private final Cache cache;

    private final String cacheKey;

    public ClearCacheRequest(Cache cache, String cacheKey) {
      super(Method.GET, null, null);
      this.cache = cache;
      this.cacheKey = cacheKey;
    }

    @Override
    protected void deliverResponse(Object response) {}

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
      return null;
    }

    @Override
    public boolean isCanceled() {
      // override this method to add hook
      Cache.Entry entry = cache.get(cacheKey);
      if (entry != null) {
        // A softTtl a week in the past keeps the entry servable until its ttl but forces a refresh
        // on the next read.
        entry.softTtl = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000);
        cache.put(cacheKey, entry);
      }
      // Reporting cancellation makes Volley finish the request without a network call.
      return true;
    }

    @Override
    public Priority getPriority() {
      // IMMEDIATE puts the clearing ahead of other queued requests.
      return Priority.IMMEDIATE;
    }

  }
  
  @Override
  public Priority getPriority() {
    if (requestConfig == null || requestConfig.priority == null) {
      return super.getPriority();
    }
    return requestConfig.priority;
  }

}
