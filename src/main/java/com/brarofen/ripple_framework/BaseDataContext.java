/*
 * Defines the service names an app context can hold, and a base context that keeps the application
 * Context, a logger and the home activity class. Each constructor makes the new object the value
 * returned by getInstance. Subclasses provide the storage for service managers, and initBaseData
 * registers the logger through that storage under LOG.
 */
package com.brarofen.ripple_framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggerConfiguration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base context holding the app context and service managers; the most recently
 * constructed instance is returned by {@link #getInstance()}.
 */
public abstract class BaseDataContext {

  /**
   * Source-only string set used by lint to check the names passed to the service-manager methods;
   * it has no effect at run time.
   */
  @StringDef({HOLDER, COMPONENT, FAVORITE, APP_TASK, APP, INSTALL, DOWNLOAD, APP_MD5, STORAGE,
      LOG, TYPE_FACE, IMAGE, IMAGE_LOAD, PRESENTER, NAVIGATION, ACCESSIBILITY, API_CONTEXT, REST_API_CONTEXT, EVENT_BUS, LIST_ADAPTER_CREATOR})
  @Retention(RetentionPolicy.SOURCE)
  public @interface ServiceName {
  }

  /**
   * @deprecated image will not be kept in CommonDataContext
   */
  @ServiceName
  @Deprecated
  public static final String IMAGE = "image";

  /**
   * @deprecated image load will not be kept in CommonDataContext
   */
  @ServiceName
  @Deprecated
  public static final String IMAGE_LOAD = "image_load";

  @NotNull
  @ServiceName
  public static final String HOLDER = "holder";

  @NonNull
  @ServiceName
  public static final String LIST_ADAPTER_CREATOR = "list_adapter_creator";

  @NotNull
  @ServiceName
  public static final String EVENT_BUS = "event_bus";

  @ServiceName
  public static final String COMPONENT = "component";

  @NonNull
  @ServiceName
  public static final String PRESENTER = "presenter";

  @ServiceName
  public static final String APP = "app";

  @ServiceName
  public static final String INSTALL = "install";

  @ServiceName
  public static final String DOWNLOAD = "download";

  @ServiceName
  public static final String FAVORITE = "favorite";

  @ServiceName
  public static final String APP_TASK = "app_task";

  @ServiceName
  public static final String APP_MD5 = "app_md5";

  @ServiceName
  public static final String STORAGE = "storage";

  @NotNull
  @ServiceName
  public static final String LOG = "log";

  @ServiceName
  public static final String TYPE_FACE = "type_face";

  @NonNull
  @ServiceName
  public static final String API_CONTEXT = "api_context";

  @NonNull
  @ServiceName
  public static final String REST_API_CONTEXT = "rest_api_context";

  @NotNull
  @ServiceName
  public static final String NAVIGATION = "navigation";
  @NonNull
  @ServiceName
  public static final String ACCESSIBILITY = "accessibility";

  /**
   * Static, so the most recently constructed context of any subclass replaces earlier ones.
   */
  private static BaseDataContext instance;

  protected Context context;
  protected Logger logger;
  private Class<?> homeActivityClass;

  /**
   * Also publishes the context, and the app root directory resolved from appRootName, to
   * GlobalConfig.
   */
  public BaseDataContext(Context context, String appRootName) {
    this.context = context;
    instance = this;

    GlobalConfig.setAppContext(context);
    GlobalConfig.setAppRootDir(com.brarofen.ripple_framework.config.Config.getRootDirectory(context, appRootName));
  }

  /**
   * Leaves context null and GlobalConfig untouched.
   */
  public BaseDataContext() {
    instance = this;
  }

  public static BaseDataContext getInstance() {
    return instance;
  }

  /**
   * Registers the logger through addServiceManager, which CommonDataContext only allows on the
   * main thread.
   */
  protected void initBaseData(RippleAppConfig appConfig) {
    LoggerConfiguration loggerConfiguration = new LoggerConfiguration(appConfig.getProductName(),
            appConfig.getAppName(), appConfig.createLoggerToOthers(), appConfig.getUDID());
    logger = new Logger(context, loggerConfiguration);
    addServiceManager(LOG, logger);

    homeActivityClass = appConfig.getHomeActivityClass();
  }

  public Context getContext() {
    return context;
  }

  /**
   * @deprecated
   */
  @Deprecated
  public Logger getLogger() {
    return logger;
  }

  public Class<?> getHomeActivityClass() {
    return homeActivityClass;
  }

  /**
   * Implementations return null when nothing is registered under the name, as CommonDataContext
   * does.
   */
  public abstract <T> T getServiceManager(@NonNull @BaseDataContext.ServiceName String serviceName);

  public abstract void addServiceManager(@BaseDataContext.ServiceName String serviceName, Object serviceManger);

  public abstract void replaceServiceManager(@BaseDataContext.ServiceName String serviceName, Object serviceManger);
}
