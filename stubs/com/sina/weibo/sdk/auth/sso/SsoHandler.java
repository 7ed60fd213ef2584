package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's single sign-on (not served anywhere). authorize asks the Weibo
 * client's sign-on screen for a token (startActivityForResult); the activity hands the answer to
 * authorizeCallBack, which gives its values (access_token, uid, expires_in) to the listener, or a
 * cancel when there is no token or no Weibo client.
 */
public class SsoHandler {
  public static final int REQUEST_CODE = 32973;
  static final String WEIBO_PACKAGE = "com.sina.weibo";
  static final String SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

  private final Activity activity;
  private final AuthInfo authInfo;
  private WeiboAuthListener listener;

  public SsoHandler(Activity activity, AuthInfo authInfo) {
    this.activity = activity;
    this.authInfo = authInfo;
  }

  public void authorize(WeiboAuthListener listener) {
    this.listener = listener;
    Intent intent = new Intent();
    intent.setClassName(WEIBO_PACKAGE, SSO_ACTIVITY);
    intent.putExtra("appKey", authInfo.getAppKey());
    intent.putExtra("redirectUri", authInfo.getRedirectUrl());
    intent.putExtra("scope", authInfo.getScope());
    intent.putExtra("packagename", activity.getPackageName());
    try {
      activity.startActivityForResult(intent, REQUEST_CODE);
    } catch (ActivityNotFoundException e) {
      listener.onCancel();
    }
  }

  public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    if (requestCode != REQUEST_CODE || listener == null) {
      return;
    }
    Bundle values = data == null ? null : data.getExtras();
    if (resultCode == Activity.RESULT_OK && values != null && values.getString("access_token") != null) {
      listener.onComplete(values);
    } else {
      listener.onCancel();
    }
  }
}
