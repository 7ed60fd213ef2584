package com.brarofen.ripple_framework.http.cache;

import com.brarofen.base.utils.SystemUtil;

/**
 * Where file caches go: on external storage while it is mounted, else in the app's own folder.
 */
public class FileCacheStrategy {

  private static final FileCacheStrategy STRATEGY = new FileCacheStrategy();

  private FileCacheStrategy() {
  }

  public static FileCacheStrategy getStrategy() {
    return STRATEGY;
  }

  public boolean useExternalStorage() {
    return SystemUtil.isSDCardMounted();
  }
}
