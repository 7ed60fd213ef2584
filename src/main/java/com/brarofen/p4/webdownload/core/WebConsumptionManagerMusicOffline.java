/*
 * Music consumption mode that serves from the proxy cache. Its flags enable the cache in the
 * proxy, block requests on mobile networks and do not store responses. localizeMediaUrl rewrites
 * an audio URL with the local offline prefix, and the switch hooks do nothing.
 */
package com.brarofen.p4.webdownload.core;

import android.content.Context;

import com.brarofen.base.log.Log;
import com.brarofen.p4.webdownload.util.NetworkUtils;

public class WebConsumptionManagerMusicOffline extends WebConsumptionManager implements SwitchableManagerInterface{

  private static WebConsumptionManagerMusicOffline offline;
  /**
   * Unlike the other singletons, this one passes the given context on as it is, not its
   * application context.
   */
  public static synchronized WebConsumptionManagerMusicOffline getInstance(Context context) {
    if (offline == null) {
      offline = new WebConsumptionManagerMusicOffline(context);
    }
    return offline;
  }

  protected WebConsumptionManagerMusicOffline(Context context) {
    super(context);
  }

  public String localizeMediaUrl(String audioUrl) {
    String resultAudioUrl = NetworkUtils.addLocalOfflinePrefixOnUrl(audioUrl);
    Log.d("webdownload-offline", "WebOfflineManager localizeMediaUrl origin: " + audioUrl + " local: " + resultAudioUrl);
    return resultAudioUrl;
  }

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

  @Override
  public void onSwitchOn() {
  }

  @Override
  public void onSwitchOff() {

  }
}
