package com.brarofen.ripple_framework.http.cache;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * The API responses' disk cache: Volley's disk cache in the given folder, kept under the given
 * size.
 */
public class QuickDiskBasedCache extends DiskBasedCache {

  public QuickDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
    super(rootDirectory, maxCacheSizeInBytes);
  }
}
