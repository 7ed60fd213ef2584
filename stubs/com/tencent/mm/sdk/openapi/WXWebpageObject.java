package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the old WeChat SDK's web page object (not served anywhere).
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
  public String webpageUrl;

  @Override
  public void toExtras(Intent intent) {
    intent.putExtra("_wxwebpageobject_webpageUrl", webpageUrl);
  }
}
