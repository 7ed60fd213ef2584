package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the old WeChat SDK's factory (not served anywhere): an API handle that registers
 * the app only where the WeChat client is installed.
 */
public class WXAPIFactory {
  static final String WECHAT_PACKAGE = "com.tencent.mm";

  public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
    return new IWXAPI() {
      @Override
      public boolean registerApp(String id) {
        try {
          context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
          return true;
        } catch (PackageManager.NameNotFoundException e) {
          return false;
        }
      }
    };
  }
}
