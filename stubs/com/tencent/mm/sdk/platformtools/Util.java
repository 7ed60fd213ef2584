package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the old WeChat SDK's utilities (not served anywhere): a bitmap as PNG bytes.
 */
public class Util {

  public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    if (needRecycle) {
      bitmap.recycle();
    }
    return out.toByteArray();
  }
}
