package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's callback (not served anywhere).
 */
public interface IUiListener {
  void onComplete(Object result);

  void onError(UiError error);

  void onCancel();
}
