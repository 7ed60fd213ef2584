package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Intercom messenger SDK (the served version lacks updateUser(Map)), a plain
 * stand-in: it keeps the user's attributes, logs the events and the messenger requests to
 * android.util.Log and opens no messenger.
 */
public class Intercom {
  private static final String TAG = "Intercom";
  private static Intercom client;

  private final Map<String, Object> userAttributes = new HashMap<String, Object>();

  public static synchronized void initialize(Application application, String apiKey, String appId) {
    if (client == null) {
      client = new Intercom();
    }
  }

  public static synchronized Intercom client() {
    if (client == null) {
      Log.w(TAG, "Intercom.client() before initialize");
      client = new Intercom();
    }
    return client;
  }

  public void registerUnidentifiedUser() {
    Log.d(TAG, "unidentified user registered");
  }

  public void updateUser(Map<String, Object> attributes) {
    userAttributes.putAll(attributes);
  }

  public void logEvent(String eventName) {
    Log.d(TAG, "event " + eventName);
  }

  public void logEvent(String eventName, Map<String, ?> metaData) {
    Log.d(TAG, "event " + eventName + " " + metaData);
  }

  public void displayMessenger() {
    Log.d(TAG, "messenger asked for (stand-in: no messenger here)");
  }

  public void displayMessageComposer(String initialMessage) {
    Log.d(TAG, "message composer asked for: " + initialMessage);
  }
}
