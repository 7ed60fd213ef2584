/*
 * Supplies the network layer's ApiContext: the headers and common query parameters sent with API
 * requests, and a single Volley RequestQueue that is built on first use. The queue keeps a disk
 * cache in the ripple cache directory and sends requests through HurlStack or an HttpClient stack
 * depending on the platform version. It delivers responses on the main thread.
 */
package com.brarofen.ripple_framework.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.brarofen.account.AccountConfig;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.http.HttpClientWrapper;
import com.brarofen.base.utils.FreeHttpUtils;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.nirvana.framework.network.ApiContext;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.http.cache.QuickDiskBasedCache;
import com.brarofen.udid.UDIDUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RippleApiContext implements ApiContext {

  private static final String API_CACHE_DIR = "volley-api";
  /**
   * 5 * 1024 * 1024 = 5,242,880 bytes of on-disk response cache.
   */
  private static final int API_CACHE_SIZE = 5 * 1024 * 1024;
  /**
   * Number of network dispatcher threads the queue runs.
   */
  private static final int API_THREAD_POOL_SIZE = 4;
  private static final String API_DELIVERY_THREAD_NAME = "volley-delivery-thread";
  private static final String API_USER_AGENT = "ripple";

  private RequestQueue requestQueue;
  
  @Override
  public Context getContext() {
    return null;
  }

  @Override
  public RequestQueue getRequestQueue() {
    // Created lazily on the first call and reused for every later request.
    if (requestQueue == null) {
      requestQueue = createRequestQueue();
    }
    return requestQueue;
  }
  
  @Override
  public Map<String, String> getHeaders() {
    // A fresh map is built on each call, and the cookie carries the account auth value current at
    // the time of that call.
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Cookie", "wdj_auth=" + AccountConfig.getWDJAuth());
    headers.put("Accept", "application/x-protobuf");
    return headers;
  }

  @Override
  public Map<String, String> getCommonParams() {
    // The keys match Urls.PARAM_UDID, PARAM_VN and PARAM_VC, and the values are re-read from the
    // application context on every call.
    Map<String, String> params = new HashMap<String, String>();
    Context context = GlobalConfig.getAppContext();
    params.put("udid", UDIDUtil.getUDID(context));
    params.put("v", SystemUtil.getVersionName(context));
    params.put("vc", String.valueOf(SystemUtil.getVersionCode(context)));
    return params;
  }

  @Override
  public String getCacheKeyPostfix() {
    return null;
  }

  /**
   * 配置volley
   */
  @SuppressLint("NewApi")
  private RequestQueue createRequestQueue() {
    // The cache lives in a volley-api folder under the ripple cache dir and is capped at 5 MiB,
    // with 4 dispatcher threads.
    return newRequestQueue(new File(getFileCacheDir(), API_CACHE_DIR), API_USER_AGENT, API_CACHE_SIZE, API_THREAD_POOL_SIZE);
  }
  
  @SuppressLint("NewApi")
  public RequestQueue newRequestQueue(File cacheDir, String userAgent, int cacheSize, int threadPoolSize) {   
    Cache cache = new QuickDiskBasedCache(cacheDir, cacheSize);
    
    HttpStack stack;
    // On this path every outgoing URL passes through FreeHttpUtils.buildFreeURLIfNeed before
    // connecting.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      stack = new HurlStack(new HurlStack.UrlRewriter() {
        @Override
        public String rewriteUrl(String originalUrl) {
          return FreeHttpUtils.buildFreeURLIfNeed(originalUrl);
        }
      });
    } else {
      // userAgent is used only on this pre-Gingerbread path.
      stack = new HttpClientStack(HttpClientWrapper.newInstance(AndroidHttpClient.newInstance(userAgent)));
    }
    Network network = new BasicNetwork(stack);
    // responses are delivered on the main thread, where the lists (PageList) and their views live
    RequestQueue queue = new RequestQueue(cache, network, threadPoolSize, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    // Starts the cache and network dispatcher threads; a queue that is never started accepts
    // requests but never runs them.
    queue.start();
    return queue;
  }

  private String getFileCacheDir() {
    return CommonDataContext.getInstance().getRippleCacheDir();
  }
}
