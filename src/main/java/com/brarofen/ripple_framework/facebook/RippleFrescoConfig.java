/*
 * Supplies the names, the directory and the size limits for a small and a normal image cache, with
 * lower limits for low and very low disk space.
 */
package com.brarofen.ripple_framework.facebook;

public interface RippleFrescoConfig {
  int getMaxSmallImageCacheSizeOnLowDiskSpace();
  int getMaxSmallImageCacheSizeOnVeryLowDiskSpace();
  int getMaxSmallImageCacheSize();

  int getMaxNormalImageCacheSizeOnLowDiskSpace();
  int getMaxNormalImageCacheSizeOnVeryLowDiskSpace();
  int getMaxNormalImageCacheSize();

  String getSmallImageCacheName();
  String getNormalImageCacheName();

  String getImageCacheDir();
}
