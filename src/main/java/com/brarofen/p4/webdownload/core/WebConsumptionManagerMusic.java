/*
 * Holds one online and one offline music consumption manager, starts on the online one, and routes
 * every public call to whichever is current. Switching calls onSwitchOff on the old manager before
 * onSwitchOn on the new one. It does nothing when the requested mode is already current. Both
 * managers are built with their constructors, so the offline one is a separate instance from
 * WebConsumptionManagerMusicOffline.getInstance.
 */
package com.brarofen.p4.webdownload.core;

import android.content.Context;

public class WebConsumptionManagerMusic {

  private WebConsumptionManager currentManager;
  private WebConsumptionManagerMusicOffline offlineManager;
  private WebConsumptionManagerMusicOnline onlineManager;

  private static WebConsumptionManagerMusic manager;
  /**
   * Keeping the application context stops the singleton from holding a shorter-lived context.
   */
  public static synchronized WebConsumptionManagerMusic getInstance(Context context) {
    if (manager == null) {
      manager = new WebConsumptionManagerMusic(context.getApplicationContext());
    }
    return manager;
  }

  protected WebConsumptionManagerMusic(Context context) {
    onlineManager = new WebConsumptionManagerMusicOnline(context);
    offlineManager = new WebConsumptionManagerMusicOffline(context);
    currentManager = onlineManager;
    onlineManager.onSwitchOn();
  }

  public void switchToOffline() {
    if (currentManager != offlineManager) {
      onlineManager.onSwitchOff();
      currentManager = offlineManager;
      offlineManager.onSwitchOn();
    }
  }

  public void switchToOnline() {
    if (currentManager != onlineManager) {
      offlineManager.onSwitchOff();
      currentManager = onlineManager;
      onlineManager.onSwitchOn();
    }
  }

  public WebConsumptionManager getCurrentConsumptionManager() {
    return currentManager;
  }

  public void startProxy(WebConsumptionManager.StartProxyListener listener) {
    currentManager.startProxy(listener);
  }

  /**
   * Both modes start through startConsumption, so whether this runs synchronously depends on the
   * current manager.
   */
  public void startOffline(String url, WebConsumptionManager.StartConsumptionCallback callback) {
    currentManager.startConsumption(url, callback);
  }

  public void stopOffline() {
    currentManager.stopConsumption();
  }

  public void addOfflinePage(String url) {
    currentManager.addConsumptionPage(url);
  }

  public void removeOfflinePage(String url) {
    currentManager.removeConsumptionPage(url);
  }

  public String getRecentErrorMessage() {
    return currentManager.getRecentErrorMessage();
  }

  public boolean isPageDownloaded(String url) {
    return currentManager.isPageDownloaded(url);
  }



}
