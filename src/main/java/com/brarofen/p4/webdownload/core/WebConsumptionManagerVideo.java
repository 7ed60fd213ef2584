/*
 * Video consumption mode as a single shared instance built on the application context, serving
 * requests from the proxy cache.
 */
package com.brarofen.p4.webdownload.core;

import android.content.Context;

public class WebConsumptionManagerVideo extends WebConsumptionManager {

  private static WebConsumptionManagerVideo manager;
  public static synchronized WebConsumptionManagerVideo getInstance(Context context) {
    if (manager == null) {
      manager = new WebConsumptionManagerVideo(context.getApplicationContext());
    }
    return manager;
  }

  private WebConsumptionManagerVideo(Context context) {
    super(context);
  }


  /**
   * The cache is used in the proxy and requests are blocked on mobile networks, but responses are
   * not stored.
   */
  @Override
  public boolean useCacheInProxy() {
    return true;
  }

  @Override
  public boolean blockRequestInMobileNetwork() {
    return true;
  }

  @Override
  public boolean cacheResponse() {
    return false;
  }

}
