package com.brarofen.walkman.core;

import android.content.Context;

import com.brarofen.image.ImageManager;

/**
 * The image cache the walkman service loads album covers through; the decoded covers are dropped
 * when the service goes.
 */
public class AppCacheHelper {

  private static ImageManager imageManager;

  public static void init(Context context) {
    imageManager = ImageManager.getInstance(context);
  }

  public static void release() {
    if (imageManager != null) {
      imageManager.clearMemoryCache();
      imageManager = null;
    }
  }
}
