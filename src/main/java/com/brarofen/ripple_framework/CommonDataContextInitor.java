/*
 * Builds the app's shared services and registers each one in the CommonDataContext singleton under
 * a string key, then initializes that context. App and MD5 loading start on a separate thread
 * while registration continues, so those managers may still be loading when this method returns.
 * The download, install and app-task managers form a chain: each is built from the ones before it
 * plus the default EventBus, so their construction order has to stay as it is.
 */
package com.brarofen.ripple_framework;

import com.brarofen.accessibility.autoinstall.RestApiContext;
import com.brarofen.appmanager.AppManager;
import com.brarofen.base.storage.StorageManager;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.ripple_framework.adapter.ListAdapterCreator;
import com.brarofen.ripple_framework.download.DownloadManager;
import com.brarofen.ripple_framework.facebook.RippleFrescoConfig;
import com.brarofen.ripple_framework.http.RippleApiContext;
import com.brarofen.ripple_framework.installer.AppTaskManager;
import com.brarofen.ripple_framework.installer.InstallSuccessMonitor;
import com.brarofen.ripple_framework.installer.install.InstallManager;
import com.brarofen.ripple_framework.navigation.ObjectHolder;

import de.greenrobot.event.EventBus;

public class CommonDataContextInitor {

  /**
   * Static, so one monitor instance is shared and is attached to the app manager on each call of
   * initCommonDataContext.
   */
  private static InstallSuccessMonitor installSuccessMonitor = new InstallSuccessMonitor();

  public static void initCommonDataContext() {
    RippleAppConfig appConfig = CommonDataContext.getInstance().getAppConfig();
    RippleFrescoConfig frescoConfig = CommonDataContext.getInstance().getFrescoConfig();

    // Registered before loading starts, so a lookup under "app_md5" finds it even while it is
    // still loading.
    final AppMd5Manager appMd5Manager = new AppMd5Manager();
    CommonDataContext.getInstance().addServiceManager("app_md5", appMd5Manager);
    // AppManager has to be initialized here, before getInstance and before DownloadManager, which
    // takes it as a constructor argument.
    AppManager.init(CommonDataContext.getInstance().getContext(), ThreadPool.NORMAL_PRIOR_EXECUTOR, appConfig);
    final AppManager appManager = AppManager.getInstance();
    CommonDataContext.getInstance().addServiceManager("app", appManager);
    new Thread(new Runnable() {
      @Override
      public void run() {
        appMd5Manager.startLoading();
        appManager.startLoading();
      }
    }).start();

    StorageManager storageManager = StorageManager.getInstance();
    ObjectHolder holder = new ObjectHolder();

    CommonDataContext.getInstance().addServiceManager("holder", holder);

    CommonDataContext.getInstance().addServiceManager("storage", storageManager);
    CommonDataContext.getInstance().addServiceManager("event_bus", EventBus.getDefault());

    DownloadManager downloadManager = new DownloadManager(CommonDataContext.getInstance().getContext(), appConfig.getAppName(), appManager, EventBus.getDefault());
    CommonDataContext.getInstance().addServiceManager("download", downloadManager);
    // Initialized after registration under "download" and before InstallManager and AppTaskManager
    // receive it.
    downloadManager.init();
    InstallManager installManager = new InstallManager(CommonDataContext.getInstance().getContext(), downloadManager, EventBus.getDefault());
    CommonDataContext.getInstance().addServiceManager("install", installManager);
    AppTaskManager appTaskManager = new AppTaskManager(CommonDataContext.getInstance().getContext(), downloadManager, EventBus.getDefault(), installManager, appManager);
    CommonDataContext.getInstance().addServiceManager("app_task", appTaskManager);
    appManager.addListener(installSuccessMonitor);

    CommonDataContext.getInstance().addServiceManager("api_context", new RippleApiContext());
    CommonDataContext.getInstance().addServiceManager("rest_api_context", new RestApiContext());
    CommonDataContext.getInstance().addServiceManager("list_adapter_creator", new ListAdapterCreator());

    // Runs only after every service above is registered, with checkNonField as the final step.
    CommonDataContext.getInstance().init(appConfig, frescoConfig);

    CommonDataContext.getInstance().checkNonField();
  }
}
