package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics (the served jar is empty): one instance per process handing out a
 * tracker per tracking id. Nothing is sent anywhere.
 */
public class GoogleAnalytics {

  private static GoogleAnalytics instance;

  private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

  private GoogleAnalytics() {
  }

  public static synchronized GoogleAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleAnalytics();
    }
    return instance;
  }

  public synchronized Tracker newTracker(String trackingId) {
    Tracker tracker = trackers.get(trackingId);
    if (tracker == null) {
      tracker = new Tracker(trackingId);
      trackers.put(trackingId, tracker);
    }
    return tracker;
  }
}
