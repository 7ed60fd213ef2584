package com.brarofen.ripple.offline;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.CacheErrorLogger;
import com.facebook.cache.common.CacheEventListener;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.cache.disk.DiskStorageCache;
import com.facebook.cache.disk.DiskStorageSupplier;
import com.facebook.common.disk.DiskTrimmableRegistry;

import java.io.IOException;

/**
 * Fresco's disk cache for the offline images: before an insert finds the cache over its size, the
 * interceptor may free space its own way (OfflineManager drops whole offlined items).
 */
public class RippleDiskStorageCache extends DiskStorageCache {

  /** Fresco trims a full cache to this share of its limit. */
  private static final double TRIMMED_SIZE = 0.98;

  public interface CacheEventInterceptor {
    /**
     * @return true if the space has been freed here
     */
    boolean onCacheEvict(long desiredSize, CacheEventListener.EvictionReason reason);
  }

  private final long cacheSizeLimit;
  private CacheEventInterceptor cacheEventInterceptor;

  public RippleDiskStorageCache(DiskStorageSupplier diskStorageSupplier, Params params,
      CacheEventListener cacheEventListener, CacheErrorLogger cacheErrorLogger,
      DiskTrimmableRegistry diskTrimmableRegistry) {
    super(diskStorageSupplier, params, cacheEventListener, cacheErrorLogger,
        diskTrimmableRegistry);
    cacheSizeLimit = params.mDefaultCacheSizeLimit;
  }

  public void setCacheEventInterceptor(CacheEventInterceptor interceptor) {
    cacheEventInterceptor = interceptor;
  }

  @Override
  public BinaryResource insert(CacheKey key, WriterCallback callback) throws IOException {
    if (cacheEventInterceptor != null && getSize() > cacheSizeLimit) {
      cacheEventInterceptor.onCacheEvict((long) (cacheSizeLimit * TRIMMED_SIZE),
          CacheEventListener.EvictionReason.CACHE_FULL);
    }
    return super.insert(key, callback);
  }

  /**
   * Removes the key's file; returns its size, 0 if it wasn't cached.
   */
  public long removeReportSize(CacheKey key) {
    BinaryResource resource = getResource(key);
    if (resource == null) {
      return 0;
    }
    long size = resource.size();
    remove(key);
    return size;
  }
}
