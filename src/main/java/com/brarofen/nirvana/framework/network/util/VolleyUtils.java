/*
 * Builds and starts a Volley request queue that caches responses on disk and sends requests
 * through a stack chosen by API level. Gingerbread and later use the URL-connection stack and pass
 * every URL through FreeHttpUtils.buildFreeURLIfNeed first, while older versions wrap an
 * AndroidHttpClient carrying the given user agent.
 */
package com.brarofen.nirvana.framework.network.util;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.brarofen.base.http.HttpClientWrapper;
import com.brarofen.base.utils.FreeHttpUtils;

import java.io.File;

public class VolleyUtils {

  @SuppressLint("NewApi")
  public static RequestQueue newRequestQueue(File cacheDir, String userAgent, int diskCacheSize,
      int threadPoolSize) {
    Cache diskCache = new DiskBasedCache(cacheDir, diskCacheSize);

    HttpStack stack;
    // userAgent is read only on the older branch; the HurlStack path does not use it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      stack = new HurlStack(new HurlStack.UrlRewriter() {
        @Override
        public String rewriteUrl(String url) {
          return FreeHttpUtils.buildFreeURLIfNeed(url);
        }
      });

    } else {
      stack = new HttpClientStack(HttpClientWrapper.newInstance(AndroidHttpClient
          .newInstance(userAgent)));
    }
    Network network = new BasicNetwork(stack);
    RequestQueue queue = new RequestQueue(diskCache, network, threadPoolSize);
    // Starting here launches the cache dispatcher and threadPoolSize network dispatchers, so
    // callers can add requests at once.
    queue.start();
    return queue;
  }
}
