package com.brarofen.ripple_framework.facebook;

import android.net.Uri;

import com.facebook.cache.disk.DiskStorageCache;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.platform.PlatformDecoder;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Fresco's pipeline factory with the app's own small-image disk cache, which also keeps the
 * offline images.
 */
public class RippleImagePipelineFactory extends ImagePipelineFactory {

  private static RippleImagePipelineFactory instance;

  private final ImagePipelineConfig config;
  private final DiskStorageCache smallImageDiskStorageCache;
  private PlatformDecoder platformDecoder;

  private RippleImagePipelineFactory(ImagePipelineConfig config,
      DiskStorageCache smallImageDiskStorageCache) {
    super(config);
    this.config = config;
    this.smallImageDiskStorageCache = smallImageDiskStorageCache;
  }

  static void initialize(ImagePipelineConfig config, DiskStorageCache smallImageDiskStorageCache) {
    instance = new RippleImagePipelineFactory(config, smallImageDiskStorageCache);
  }

  public static RippleImagePipelineFactory getInstance() {
    return instance;
  }

  @Override
  public DiskStorageCache getSmallImageDiskStorageCache() {
    return smallImageDiskStorageCache != null ? smallImageDiskStorageCache
        : super.getSmallImageDiskStorageCache();
  }

  /**
   * Images decode on the Java heap ({@link HeapBitmapDecoder}), as the pool factory's buffers are.
   */
  @Override
  public PlatformDecoder getPlatformDecoder() {
    if (platformDecoder == null) {
      platformDecoder = new HeapBitmapDecoder();
    }
    return platformDecoder;
  }

  /**
   * Whether the image at this url is in the small-image (offline) disk cache.
   */
  public boolean isOfflineImageCached(String url) {
    ImageRequest request = ImageRequest.fromUri(Uri.parse(url));
    return getSmallImageDiskStorageCache().hasKey(
        config.getCacheKeyFactory().getEncodedCacheKey(request));
  }
}
