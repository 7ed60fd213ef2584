/*
 * Supplies the image-loader setup for CommonDataContext. Fresco gets an OkHttp-backed pipeline
 * with two disk caches, one for normal images and one for small images, each sized from the given
 * RippleFrescoConfig.
 */
package com.brarofen.ripple_framework;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.squareup.okhttp.OkHttpClient;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple_framework.facebook.RippleFresco;
import com.brarofen.ripple_framework.facebook.RippleFrescoConfig;

import java.io.File;

public class SimpleDataContext extends CommonDataContext {

  public SimpleDataContext(Context context,
                           RippleAppConfig appConfig, RippleFrescoConfig frescoConfig) {
    super(context, appConfig, frescoConfig);
  }

  @Override
  protected void initializeFrescoImageLoader(final RippleFrescoConfig frescoConfig) {
    // A new client is created on every call. The pipeline uses the global application context
    // rather than the context passed to the constructor.
    OkHttpClient okHttpClient = new OkHttpClient();

    // Fresco uses the low and very-low limits in place of the normal maximum when the device
    // reports little free storage.
    DiskCacheConfig normalDiskCacheConfig = DiskCacheConfig.newBuilder()
        .setBaseDirectoryPath(new File(frescoConfig.getImageCacheDir()))
        .setBaseDirectoryName(frescoConfig.getNormalImageCacheName())
        .setMaxCacheSize(frescoConfig.getMaxNormalImageCacheSize())
        .setMaxCacheSizeOnLowDiskSpace(frescoConfig.getMaxNormalImageCacheSizeOnLowDiskSpace())
        .setMaxCacheSizeOnVeryLowDiskSpace(frescoConfig.getMaxNormalImageCacheSizeOnVeryLowDiskSpace())
        .build();

    // Shares its base directory with the normal cache, so only the directory name keeps the two
    // caches apart.
    DiskCacheConfig smallDiskCacheConfig = DiskCacheConfig.newBuilder()
        .setBaseDirectoryPath(new File(frescoConfig.getImageCacheDir()))
        .setBaseDirectoryName(frescoConfig.getSmallImageCacheName())
        .setMaxCacheSize(frescoConfig.getMaxSmallImageCacheSize())
        .setMaxCacheSizeOnLowDiskSpace(frescoConfig.getMaxSmallImageCacheSizeOnLowDiskSpace())
        .setMaxCacheSizeOnVeryLowDiskSpace(frescoConfig.getMaxSmallImageCacheSizeOnVeryLowDiskSpace())
        .build();

    ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(GlobalConfig.getAppContext(), okHttpClient)
        .setMainDiskCacheConfig(normalDiskCacheConfig)
        .setSmallImageDiskCacheConfig(smallDiskCacheConfig)
        .build();

    // Both cache configs reach RippleFresco only through this built pipeline config.
    RippleFresco.initialize(GlobalConfig.getAppContext(), config);
  }
}
