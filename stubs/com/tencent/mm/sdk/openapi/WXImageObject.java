package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

/**
 * Stand-in for the old WeChat SDK's image object (not served anywhere): the image as PNG bytes.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
  public byte[] imageData;

  public WXImageObject(Bitmap bitmap) {
    if (bitmap != null) {
      imageData = Util.bmpToByteArray(bitmap, false);
    }
  }

  @Override
  public void toExtras(Intent intent) {
    intent.putExtra("_wximageobject_imageData", imageData);
  }
}
