package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's entry (not served anywhere): shareToQQ hands the share's parameters
 * to the QQ client as an ACTION_SEND intent for its package, and reports an error to the listener
 * when there is no QQ client. The client's answer would come back through the activity's result,
 * which the app doesn't read.
 */
public class Tencent {
  static final String QQ_PACKAGE = "com.tencent.mobileqq";

  private final String appId;

  private Tencent(String appId) {
    this.appId = appId;
  }

  public static Tencent createInstance(String appId, Context context) {
    return new Tencent(appId);
  }

  public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setPackage(QQ_PACKAGE);
    intent.setType("text/plain");
    intent.putExtras(params);
    intent.putExtra("appId", appId);
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      listener.onError(new UiError(-1, "no QQ client", null));
    }
  }
}
