package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Weibo SDK's image object (not served anywhere): the image as JPEG bytes.
 */
public class ImageObject {
  public byte[] imageData;

  public void setImageObject(Bitmap bitmap) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
    imageData = out.toByteArray();
  }
}
