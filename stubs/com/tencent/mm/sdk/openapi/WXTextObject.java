package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the old WeChat SDK's text object (not served anywhere).
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
  public String text;

  @Override
  public void toExtras(Intent intent) {
    intent.putExtra("_wxtextobject_text", text);
  }
}
