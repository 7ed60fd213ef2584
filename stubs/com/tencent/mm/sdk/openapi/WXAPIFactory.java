package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the old WeChat SDK's factory (not served anywhere): an API handle that talks to the
 * WeChat client by intents. It registers the app only where the client is installed, sends a
 * request as an intent to the client (its fields as extras), and reads the client's answer
 * (errCode, errStr, transaction extras) from the intent the client sends back. WeChat Pay without a
 * client is answered here, unpaid: the app's pay-result screen (PACKAGE.wxapi.WXPayEntryActivity)
 * gets a failed answer. Nothing here answers paid.
 */
public class WXAPIFactory {
  static final String WECHAT_PACKAGE = "com.tencent.mm";
  static final String ACTION_SEND_REQ = "com.tencent.mm.sdk.SEND_REQ";
  static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
  static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
  static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

  public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
    return new IWXAPI() {
      @Override
      public boolean registerApp(String id) {
        return isWXAppInstalled();
      }

      @Override
      public boolean isWXAppInstalled() {
        return wechatPackage(context) != null;
      }

      @Override
      public int getWXAppSupportAPI() {
        PackageInfo info = wechatPackage(context);
        return info == null ? 0 : info.versionCode;
      }

      @Override
      public boolean openWXApp() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        return intent != null && start(context, intent);
      }

      @Override
      public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled()) {
          return req instanceof PayReq && answerUnpaid(context, req);
        }
        Intent intent = new Intent(ACTION_SEND_REQ);
        intent.setPackage(WECHAT_PACKAGE);
        intent.putExtra("_wxapi_appid", appId);
        intent.putExtra("_wxapi_caller", context.getPackageName());
        req.toExtras(intent);
        return start(context, intent);
      }

      @Override
      public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
          return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
      }
    };
  }

  /** Answers a pay request as WeChat answers one that was not paid (errCode -1). */
  static boolean answerUnpaid(Context context, BaseReq req) {
    Intent intent = new Intent();
    intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
    intent.putExtra(EXTRA_ERR_CODE, -1);
    intent.putExtra(EXTRA_ERR_STR, "没有微信客户端，未付款");
    intent.putExtra(EXTRA_TRANSACTION, req.transaction);
    return start(context, intent);
  }

  static PackageInfo wechatPackage(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  static boolean start(Context context, Intent intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }
}
