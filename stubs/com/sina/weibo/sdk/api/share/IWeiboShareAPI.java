package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/**
 * Stand-in for the Weibo SDK's share API (not served anywhere).
 */
public interface IWeiboShareAPI {
  /** Whether the Weibo client is installed. */
  boolean isWeiboAppInstalled();

  /** Whether the installed Weibo client takes share requests. */
  boolean isWeiboAppSupportAPI();

  /** Registers the app key with the Weibo client; false without one. */
  boolean registerApp();

  /** Opens the Weibo client's share screen with the message; false without one. */
  boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
