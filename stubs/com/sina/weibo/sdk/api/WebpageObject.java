package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Weibo SDK's web page object (not served anywhere): a link with its title and
 * thumbnail as JPEG bytes.
 */
public class WebpageObject {
  public String identify;
  public String title;
  public String actionUrl;
  public byte[] thumbData;

  public void setThumbImage(Bitmap bitmap) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
    thumbData = out.toByteArray();
  }
}
