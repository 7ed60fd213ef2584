/*
 * Concrete context that stores service managers in a name-keyed map and sets up app-wide data from
 * a RippleAppConfig. init runs in a fixed order: base data and logger, cache directory, download
 * settings, image loader setup, then the startCoreServices and startOtherServices hooks that
 * subclasses override. Registration is confined to the main thread, while lookups have no thread
 * check. It also stores a color theme in default preferences and decides once, from available
 * memory, whether animations are wanted.
 */
package com.brarofen.ripple_framework;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.MemoryUtil;
import com.brarofen.logv3.LogReporter;
import com.brarofen.ripple_framework.facebook.RippleFrescoConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CommonDataContext extends BaseDataContext {

  /**
   * Maximum size of the default image disk cache.
   */
  private static final int BITMAP_MAX_FILE_CACHE_SIZE = 256 * 1024 * 1024;

  /**
   * Plain HashMap; writes go through checkUIThread.
   */
  private Map<String, Object> serviceManagers = new HashMap<>();

  //data
  protected String cacheDir;
  protected String downloadFolderName;

  protected Class<?> downloadActivityClass;

  protected LogReporter.Observer googleAnalyticsLogger;

  /**
   * Separate from BaseDataContext's instance; both constructors set it so that getInstance can
   * return this subclass type.
   */
  private static CommonDataContext instance;
  private RippleAppConfig appConfig;
  private RippleFrescoConfig frescoConfig;

  public CommonDataContext() {
    instance = this;
  }

  public CommonDataContext(Context context, RippleAppConfig appConfig, RippleFrescoConfig frescoConfig) {
    super(context, appConfig.getAppRootName());
    instance = this;

    this.appConfig = appConfig;
    this.frescoConfig = frescoConfig;
  }

  public static CommonDataContext getInstance() {
    return instance;
  }

  /**
   * Must run on the main thread, because initBaseData registers the logger via addServiceManager.
   * The cache directory prefers external content storage and falls back to the internal cache dir
   * when that path is empty. It is set before the image loader is configured because the default
   * FrescoConfig reads it. A null frescoConfig argument selects that default.
   */
  public void init(RippleAppConfig appConfig, RippleFrescoConfig frescoConfig) {
    initBaseData(appConfig);

    cacheDir = com.brarofen.ripple_framework.config.Config.getExternalContentDirectory(context, "cache", appConfig.getAppRootName());
    if (TextUtils.isEmpty(cacheDir)) {
      cacheDir = context.getCacheDir().getPath();
    }

    downloadFolderName = appConfig.getDownloadRootName();
    downloadActivityClass = appConfig.getDownloadActivityClass();
    googleAnalyticsLogger = appConfig.createLoggerToOthers();

    if (frescoConfig != null) {
      initializeFrescoImageLoader(frescoConfig);
    } else {
      initializeFrescoImageLoader(new FrescoConfig());
    }

    startCoreServices();
    startOtherServices();
  }

  public RippleAppConfig getAppConfig() {
    return appConfig;
  }

  public RippleFrescoConfig getFrescoConfig() {
    return frescoConfig;
  }

  private void checkUIThread() {
    if (Looper.getMainLooper() != Looper.myLooper()) {
      throw new IllegalThreadStateException("MUST call in UI thread.");
    }
  }


  private static final String KEY_COLOR_THEME = "KEY_COLOR_THEME";

  protected void startCoreServices() {}

  protected void startOtherServices() {}

  public void checkNonField() {
    if (GlobalConfig.isDebug()) {
      for (Field field : getClass().getFields()) {
        if (field.isAnnotationPresent(NotNull.class)) {
          try {
            if (serviceManagers.get(field.get(this).toString()) == null) {
              throw new RuntimeException("you must init " + field.getName() + " ");
            }
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  @Override
  public void addServiceManager(String serviceName, Object serviceManger) {
    checkUIThread();
    serviceManagers.put(serviceName, serviceManger);
  }

  @Override
  public void replaceServiceManager(String serviceName, Object serviceManger) {
    // Follows the same thread rule as addServiceManager; a name not yet present is simply added.
    checkUIThread();
    if (serviceManagers.containsKey(serviceName)) {
      serviceManagers.remove(serviceName);
    }
    serviceManagers.put(serviceName, serviceManger);
  }

  public String getRippleCacheDir() {
    return cacheDir;
  }

  public String getDownloadFolderName() {
    return downloadFolderName;
  }

  public String getExternalRootDir() {
    // Parent of the cache directory, so init must have run first; a cache dir ending in root/cache
    // gives the root path.
    return new File(cacheDir).getParent();
  }

  public Class<?> getDownloadActivityClass() {
    return downloadActivityClass;
  }

  public LogReporter.Observer getGoogleAnalyticsLogger() {
    return googleAnalyticsLogger;
  }

  protected void initializeFrescoImageLoader(RippleFrescoConfig frescoConfig) {}

  /**
   * get Manager
   * @param serviceName
   * @param <T>
   * @return if not found then return null;
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T getServiceManager(@NonNull @ServiceName String serviceName) {
    return (T) serviceManagers.get(serviceName);
  }

  // ************************ Color Theme Start

  public void setColorTheme(String color) {
    // apply writes asynchronously; getColorTheme returns null until a theme has been stored.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_COLOR_THEME, color).apply();
  }

  public String getColorTheme() {
    return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_COLOR_THEME, null);
  }

  // ************************ Color Theme End

  // ************************* NeedAnimation Start

  private Boolean needAnimation;

  public boolean needAnimation() {
    if (needAnimation == null) {
      // Computed on the first call and cached, so later changes in available memory do not change
      // the answer.
      needAnimation = MemoryUtil.getAvailMemory(context) > 64;
    }
    return needAnimation;
  }

  // ************************* NeedAnimation End

  private static final class FrescoConfig implements RippleFrescoConfig {
    @Override
    public String getImageCacheDir() {
      // Read when called, so it gives the cache directory chosen in init.
      return CommonDataContext.getInstance().getRippleCacheDir();
    }

    @Override
    public String getNormalImageCacheName() {
      // Normal and small images use the same cache name; only their size limits are set
      // separately: 256 MiB normally, 64 MiB on low disk space, 32 MiB on very low.
      return "fresco_images";
    }

    @Override
    public String getSmallImageCacheName() {
      return "fresco_images";
    }

    @Override
    public int getMaxNormalImageCacheSize() {
      return BITMAP_MAX_FILE_CACHE_SIZE;
    }

    @Override
    public int getMaxNormalImageCacheSizeOnLowDiskSpace() {
      return 64 * 1024 * 1024;
    }

    @Override
    public int getMaxNormalImageCacheSizeOnVeryLowDiskSpace() {
      return 32 * 1024 * 1024;
    }

    @Override
    public int getMaxSmallImageCacheSize() {
      return BITMAP_MAX_FILE_CACHE_SIZE;
    }

    @Override
    public int getMaxSmallImageCacheSizeOnLowDiskSpace() {
      return 64 * 1024 * 1024;
    }

    @Override
    public int getMaxSmallImageCacheSizeOnVeryLowDiskSpace() {
      return 32 * 1024 * 1024;
    }
  }
}
