package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK's client (no registry serves the SDK). A plain stand-in: it
 * registers with no push service and brings no messages; it only logs the request to the app's
 * {@link Logger}.
 */
public class MiPushClient {

  public static void registerPush(Context context, String appId, String appKey) {
    Logger.log("registerPush " + appId + " (stand-in: no Xiaomi push service here)");
  }
}
