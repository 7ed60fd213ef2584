package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the old WeChat SDK's API handle (not served anywhere).
 */
public interface IWXAPI {
  /** Registers the app id with the WeChat client; false when there is no WeChat client. */
  boolean registerApp(String appId);
}
