package com.brarofen.base.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.brarofen.base.config.GlobalConfig;

/**
 * Keeps Wi-Fi awake between acquire() and release(). The lock isn't reference counted, so one
 * release() frees it however often it was acquired, and a release() too many does no harm.
 */
public class AutoReleaseWifiLock {
  private static final String TAG = "AutoReleaseWifiLock";
  private final WifiManager.WifiLock lock;

  public AutoReleaseWifiLock() {
    WifiManager manager = (WifiManager) GlobalConfig.getAppContext()
        .getSystemService(Context.WIFI_SERVICE);
    lock = manager == null ? null : manager.createWifiLock(TAG);
    if (lock != null) {
      lock.setReferenceCounted(false);
    }
  }

  public void acquire() {
    if (lock != null) {
      lock.acquire();
    }
  }

  public void release() {
    if (lock != null && lock.isHeld()) {
      lock.release();
    }
  }
}
