package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Stand-in for the Weibo SDK's sign-in callback (not served anywhere): the token values, or a
 * cancel.
 */
public interface WeiboAuthListener {
  void onComplete(Bundle values);

  void onCancel();
}
