package com.brarofen.walkman.core;

import android.content.Context;

import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;

/**
 * Network questions of the walkman player.
 */
public class NetworkUtilHelper {

  // a web page kept by the web download plays without the network
  public static boolean isCached(Context context, String url) {
    return WebDownloadCacheManager.getInstance(context).isPageDownloaded(url);
  }
}
