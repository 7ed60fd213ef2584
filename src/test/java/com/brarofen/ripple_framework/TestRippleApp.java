/*
 * Builds the framework's registry for one test and acts as the RippleAppConfig passed into it.
 * start clears the static instance fields of AppManager and ReceiverMonitor and constructs
 * CommonDataContext. It then registers managers in dependency order while a second thread runs the
 * md5 and app loading, calls init, and waits for that thread before returning. The config methods
 * return fixed values, with null for features the tests leave out. stop only stops the log
 * configuration, and the next start resets the singletons.
 */
package com.brarofen.ripple_framework;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.brarofen.accessibility.autoinstall.RestApiContext;
import com.brarofen.appmanager.AppManager;
import com.brarofen.base.storage.StorageManager;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.logv3.LogReporter;
import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.logv3.model.packages.ClientPackage;
import com.brarofen.ripple_framework.download.DownloadManager;
import com.brarofen.ripple_framework.http.RippleApiContext;
import com.brarofen.ripple_framework.installer.AppTaskManager;
import com.brarofen.ripple_framework.installer.InstallSuccessMonitor;
import com.brarofen.ripple_framework.installer.install.InstallManager;
import com.brarofen.ripple_framework.navigation.ObjectHolder;
import com.brarofen.rpc.http.client.DataApi;
import com.brarofen.rpc.http.provider.CookieProvider;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The framework started for one test as the app's data context starts it: a new process, so the
 * singletons of an earlier test are dropped, then the services registered in the order of
 * CommonDataContextInitor (whose list adapter creator waits for the adapters).
 */
public class TestRippleApp implements RippleAppConfig {

  public final Application app = RuntimeEnvironment.getApplication();
  /** The events the app logs. */
  public TestLogConfiguration log;

  public static TestRippleApp start() throws Exception {
    TestRippleApp config = new TestRippleApp();
    config.log = TestLogConfiguration.start();
    // Reflection writes null into each class's private static instance field, so neither class
    // still holds the object an earlier test left there; a class without that field makes start
    // throw NoSuchFieldException.
    for (Class<?> singleton : new Class<?>[] {AppManager.class, ReceiverMonitor.class}) {
      Field instance = singleton.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
    new CommonDataContext(config.app, config, null);

    // Registration below runs on the calling thread, which must be the main thread, because
    // addServiceManager throws IllegalThreadStateException on any other thread.
    CommonDataContext context = CommonDataContext.getInstance();
    final AppMd5Manager appMd5Manager = new AppMd5Manager();
    context.addServiceManager("app_md5", appMd5Manager);
    // The app manager is created first because the loading thread, DownloadManager and
    // AppTaskManager below all take this object.
    AppManager.init(context.getContext(), ThreadPool.NORMAL_PRIOR_EXECUTOR, config);
    final AppManager appManager = AppManager.getInstance();
    context.addServiceManager("app", appManager);
    // Loading runs on its own thread while the rest is registered; that thread only calls
    // startLoading and never touches the registry, so the main-thread rule does not apply to it.
    Thread loading = new Thread(new Runnable() {
      @Override
      public void run() {
        appMd5Manager.startLoading();
        appManager.startLoading();
      }
    });
    loading.start();
    context.addServiceManager("holder", new ObjectHolder());
    context.addServiceManager("storage", StorageManager.getInstance());
    context.addServiceManager("event_bus", EventBus.getDefault());
    // The order follows the constructor arguments: the download manager takes the app manager, the
    // install manager takes the download manager, and the task manager takes both plus the app
    // manager.
    DownloadManager downloadManager = new DownloadManager(context.getContext(), config.getAppName(),
        appManager, EventBus.getDefault());
    context.addServiceManager("download", downloadManager);
    downloadManager.init();
    InstallManager installManager = new InstallManager(context.getContext(), downloadManager,
        EventBus.getDefault());
    context.addServiceManager("install", installManager);
    context.addServiceManager("app_task", new AppTaskManager(context.getContext(), downloadManager,
        EventBus.getDefault(), installManager, appManager));
    appManager.addListener(new InstallSuccessMonitor());
    context.addServiceManager("api_context", new RippleApiContext());
    context.addServiceManager("rest_api_context", new RestApiContext());
    context.init(config, null);
    // Joining makes start return only after both startLoading calls have returned.
    loading.join();
    return config;
  }

  public void stop() throws Exception {
    TestLogConfiguration.stop();
  }

  @Override public String getAppName() { return "ripple"; }
  @Override public String getAppRootName() { return "ripple"; }
  @Override public String getDownloadRootName() { return "ripple" + File.separator + "download"; }
  @Override public Class<?> getHomeActivityClass() { return null; }
  @Override public Class<?> getDownloadActivityClass() { return null; }
  @Override public ClientPackage.Product getProductName() { return ClientPackage.Product.RIPPLE; }
  @Override public LogReporter.Observer createLoggerToOthers() { return null; }
  @Override public Context getAppContext() { return app; }
  @Override public CookieProvider getCookieProvider() { return null; }
  /**
   * Temporary apks go in an apks folder under the application's cache dir.
   */
  @Override public String getTempApkDir() { return new File(app.getCacheDir(), "apks").getPath(); }
  @Override public String getChannel() { return null; }
  @Override public String getWDJUid() { return null; }
  @Override public String getUDID() { return "udid-1"; }
  @Override public boolean allowLoadUpgradeInfo() { return false; }
  @Override public boolean isAutoCheckAppUpgrade() { return false; }
  @Override public boolean isSignatureIgnored(String packageName) { return false; }
  @Override public SystemUtil.InstallOption getInstallOption() { return null; }
  @Override public DataApi getDataApi() { return null; }
  @Override public void addSavedTrafficSize(long trafficSize) { }
  @Override public String getMd5(String value) { return null; }
  @Override public void decode(String key, String sourceMd5, String targetMd5) { }

  /** An installed app's package as the package manager holds it (version name "<code>.0"). */
  public static PackageInfo packageInfo(String packageName, int versionCode, boolean system) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.versionCode = versionCode;
    // The version name is the code with ".0" appended; for example, 12 gives "12.0".
    info.versionName = versionCode + ".0";
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    // FLAG_SYSTEM is the only flag that can be set; a non-system app gets flags 0.
    info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
    return info;
  }
}
