package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: keeps the values set on it and writes each hit, with
 * them, to the debug log instead of sending it.
 */
public class Tracker {

  private static final String TAG = "GoogleAnalytics";

  private final Map<String, String> values = new HashMap<String, String>();

  Tracker(String trackingId) {
    values.put("&tid", trackingId);
  }

  public synchronized void set(String key, String value) {
    values.put(key, value);
  }

  public void setClientId(String clientId) {
    set("&cid", clientId);
  }

  public void setScreenName(String screenName) {
    set("&cd", screenName);
  }

  public void enableAdvertisingIdCollection(boolean enabled) {
    set("&ate", enabled ? "1" : "0");
  }

  public synchronized void send(Map<String, String> hit) {
    Map<String, String> params = new HashMap<String, String>(values);
    params.putAll(hit);
    Log.d(TAG, "hit " + params);
  }
}
