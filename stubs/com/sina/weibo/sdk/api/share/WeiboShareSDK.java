package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Weibo SDK's share entry (not served anywhere): a share API that hands the
 * message to the Weibo client as an ACTION_SEND intent for its package (the text as EXTRA_TEXT,
 * the image bytes, the app key and the transaction as extras).
 */
public class WeiboShareSDK {
  static final String WEIBO_PACKAGE = "com.sina.weibo";

  public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
    return new IWeiboShareAPI() {
      @Override
      public boolean isWeiboAppInstalled() {
        try {
          context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
          return true;
        } catch (PackageManager.NameNotFoundException e) {
          return false;
        }
      }

      @Override
      public boolean isWeiboAppSupportAPI() {
        return isWeiboAppInstalled();
      }

      @Override
      public boolean registerApp() {
        return isWeiboAppInstalled();
      }

      @Override
      public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra("_weibo_appKey", appKey);
        intent.putExtra("_weibo_transaction", request.transaction);
        if (request.multiMessage != null) {
          if (request.multiMessage.textObject != null) {
            intent.putExtra(Intent.EXTRA_TEXT, request.multiMessage.textObject.text);
          }
          if (request.multiMessage.imageObject != null) {
            intent.putExtra("_weibo_image", request.multiMessage.imageObject.imageData);
          }
        }
        try {
          activity.startActivity(intent);
          return true;
        } catch (ActivityNotFoundException e) {
          return false;
        }
      }
    };
  }
}
