package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the old WeChat SDK's API handle (not served anywhere).
 */
public interface IWXAPI {
  /** Registers the app id with the WeChat client; false when there is no WeChat client. */
  boolean registerApp(String appId);

  /** Whether the WeChat client is installed. */
  boolean isWXAppInstalled();

  /** The installed WeChat client's API level (its version code), 0 without a client. */
  int getWXAppSupportAPI();

  /** Opens the WeChat client; false without one. */
  boolean openWXApp();

  /** Hands the request to the WeChat client; false without one. */
  boolean sendReq(BaseReq req);

  /** Hands the WeChat client's answer carried by the intent to the handler; false when it carries none. */
  boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
