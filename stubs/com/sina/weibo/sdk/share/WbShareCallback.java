package com.sina.weibo.sdk.share;

/** Stand-in for the Weibo SDK's share outcome callback (not served anywhere). */
public interface WbShareCallback {
  void onWbShareSuccess();

  void onWbShareCancel();

  void onWbShareFail();
}
