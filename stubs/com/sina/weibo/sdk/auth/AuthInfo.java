package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's AuthInfo (not served anywhere): the app key, redirect URL and scope
 * a sign-in asks for.
 */
public class AuthInfo {
  final String appKey;
  final String redirectUrl;
  final String scope;

  public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    this.appKey = appKey;
    this.redirectUrl = redirectUrl;
    this.scope = scope;
  }

  public String getAppKey() {
    return appKey;
  }

  public String getRedirectUrl() {
    return redirectUrl;
  }

  public String getScope() {
    return scope;
  }
}
