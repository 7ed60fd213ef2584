/*
 * Configures the shared data context. On top of the base services, it registers navigation,
 * presenter, favorite, component and typeface services under string keys and replaces the list
 * adapter creator. It also sets up Fresco over OkHttp with a main disk cache taken from the Fresco
 * config and a small-image disk cache used for offline images. A separate disk storage cache built
 * over that same offline config is handed to RippleFresco.
 */
package com.brarofen.ripple;

import android.content.Context;

import com.facebook.cache.disk.DefaultDiskStorageSupplier;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.cache.disk.DiskStorageCache;
import com.facebook.cache.disk.DiskStorageSupplier;
import com.facebook.common.logging.FLogDefaultLoggingDelegate;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.squareup.okhttp.OkHttpClient;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple.favorite.FavoriteManager;
import com.brarofen.ripple.fragment.RippleComponentFactory;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.offline.RippleDiskStorageCache;
import com.brarofen.ripple.presenter.RippleActionPresenterFactory;
import com.brarofen.ripple_framework.CommonDataContextInitor;
import com.brarofen.ripple_framework.RippleAppConfig;
import com.brarofen.ripple_framework.SimpleDataContext;
import com.brarofen.ripple_framework.TypefaceFactoryAssetImpl;
import com.brarofen.ripple_framework.TypefaceManager;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple.adapter.ListAdapter;
import com.brarofen.ripple_framework.adapter.ListAdapterCreator;
import com.brarofen.ripple_framework.facebook.HeapPoolFactory;
import com.brarofen.ripple_framework.facebook.RippleFresco;
import com.brarofen.ripple_framework.facebook.RippleFrescoConfig;

import java.io.File;

public class RippleDataContext extends SimpleDataContext {

  /**
   * 100 * 1024 * 1024 * 8 = 838,860,800, which fits in an int; the offline cache allows half of
   * it, 419,430,400, on low disk space and a quarter, 209,715,200, on very low.
   */
  public static final int OFFLINE_CACHE_SIZE = 100 * 1024 * 1024 * 8;

  public RippleDataContext(Context context, RippleAppConfig appConfig) {
    super(context, appConfig, null);
    CommonDataContextInitor.initCommonDataContext();
  }

  /**
   * The keys are the names other code looks up; RippleApplication, for example, fetches favorite
   * through getServiceManager.
   */
  @Override protected void startCoreServices() {
    super.startCoreServices();

    addServiceManager("navigation", new NavigationManager());
    addServiceManager("presenter", new RippleActionPresenterFactory());

    FavoriteManager favoriteManager = new FavoriteManager();
    // The manager is initialized with the context before it is registered, so lookups never get an
    // uninitialized one.
    favoriteManager.init(context);
    addServiceManager("favorite", favoriteManager);

    addServiceManager("component", new RippleComponentFactory());
    addServiceManager("type_face", new TypefaceManager(context, new TypefaceFactoryAssetImpl()));

    // Swaps in the creator below, so each list adapter is a ListAdapter with its own new
    // RipplePageContext.
    replaceServiceManager("list_adapter_creator", new RippleListAdapterCreator());
  }

  @Override
  protected void initializeFrescoImageLoader(RippleFrescoConfig rippleFrescoConfig) {
    OkHttpClient client = new OkHttpClient();

    DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder()
        .setBaseDirectoryPath(new File(rippleFrescoConfig.getImageCacheDir()))
        .setBaseDirectoryName(rippleFrescoConfig.getNormalImageCacheName())
        .setMaxCacheSize(rippleFrescoConfig.getMaxNormalImageCacheSize())
        .setMaxCacheSizeOnLowDiskSpace(rippleFrescoConfig.getMaxNormalImageCacheSizeOnLowDiskSpace())
        .setMaxCacheSizeOnVeryLowDiskSpace(rippleFrescoConfig.getMaxNormalImageCacheSizeOnVeryLowDiskSpace())
        .build();

    // Both caches share the base directory; this one is named offline_images and is sized from
    // OFFLINE_CACHE_SIZE.
    DiskCacheConfig smallDiskCacheConfig = DiskCacheConfig.newBuilder()
        .setBaseDirectoryPath(new File(rippleFrescoConfig.getImageCacheDir()))
        .setBaseDirectoryName("offline_images")
        .setMaxCacheSize(OFFLINE_CACHE_SIZE)
        .setMaxCacheSizeOnLowDiskSpace(OFFLINE_CACHE_SIZE / 2)
        .setMaxCacheSizeOnVeryLowDiskSpace(OFFLINE_CACHE_SIZE / 4)
        .build();

    ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(context, client)
        .setMainDiskCacheConfig(mainDiskCacheConfig)
        .setSmallImageDiskCacheConfig(smallDiskCacheConfig)
        .setPoolFactory(new HeapPoolFactory())
        .build();

    // A second cache object is built over the offline config and passed to RippleFresco together
    // with the pipeline config.
    DiskStorageCache rippleDiskStorageCache = newDiskStorageCache(smallDiskCacheConfig);

    RippleFresco.initialize(context, config, rippleDiskStorageCache);

    // Verbose Fresco logging is turned on only when debug is on, and RippleApplication turns debug
    // off at startup.
    if (GlobalConfig.isDebug()) {
      FLogDefaultLoggingDelegate.getInstance().setApplicationTag("RippleFresco");
      FLogDefaultLoggingDelegate.getInstance().setMinimumLoggingLevel(1);
    }
  }

  /**
   * Maps the config's limits into Params in Fresco's order of minimum, low-disk and default; for
   * the offline config these are 209,715,200, 419,430,400 and 838,860,800. The result is a
   * RippleDiskStorageCache, not the stock class.
   */
  public static DiskStorageCache newDiskStorageCache(DiskCacheConfig diskCacheConfig) {
    DiskStorageSupplier diskStorageSupplier = newDiskStorageSupplier(diskCacheConfig);

    DiskStorageCache.Params diskCacheParams = new DiskStorageCache.Params(
        diskCacheConfig.getMinimumSizeLimit(),
        diskCacheConfig.getLowDiskSpaceSizeLimit(),
        diskCacheConfig.getDefaultSizeLimit());
    return new RippleDiskStorageCache(
        diskStorageSupplier,
        diskCacheParams,
        diskCacheConfig.getCacheEventListener(),
        diskCacheConfig.getCacheErrorLogger(),
        diskCacheConfig.getDiskTrimmableRegistry());
  }

  /**
   * Files live under the config's base directory and name, versioned by the config's version.
   */
  private static DiskStorageSupplier newDiskStorageSupplier(final DiskCacheConfig diskCacheConfig) {
    return new DefaultDiskStorageSupplier(
        diskCacheConfig.getVersion(),
        diskCacheConfig.getBaseDirectoryPathSupplier(),
        diskCacheConfig.getBaseDirectoryName(),
        diskCacheConfig.getCacheErrorLogger());
  }

  private class RippleListAdapterCreator extends ListAdapterCreator {
    @Override public CommonListAdapter getListAdapter() {
      return new ListAdapter(new RipplePageContext());
    }
  }

}
