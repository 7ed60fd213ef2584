/*
 * Web page consumption mode as a single shared instance built on the application context, serving
 * requests from the proxy cache.
 */
package com.brarofen.p4.webdownload.core;

import android.content.Context;

public class WebConsumptionManagerWebPage extends WebConsumptionManager {

  private static WebConsumptionManagerWebPage manager;
  public static synchronized WebConsumptionManagerWebPage getInstance(Context context) {
    if (manager == null) {
      manager = new WebConsumptionManagerWebPage(context.getApplicationContext());
    }
    return manager;
  }

  private WebConsumptionManagerWebPage(Context context) {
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
