/*
 * Reacts to app install, replace and uninstall callbacks by logging consumption events. Installs
 * and replacements are handed to a thread-pool task. That task credits an install only when the
 * download service holds a SUCCESS record for the package. It then sets this app as the installer
 * of record and logs the install with the download's view-log package and the install source from
 * the install service.
 */
package com.brarofen.ripple_framework.installer;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brarofen.appmanager.LocalAppInfo;
import com.brarofen.appmanager.SimpleLocalAppChangedListener;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.download.DownloadInfo;
import com.brarofen.ripple_framework.download.DownloadManager;
import com.brarofen.ripple_framework.installer.install.InstallManager;
import com.brarofen.ripple_framework.log.ConsumptionLogger;

public class InstallSuccessMonitor extends SimpleLocalAppChangedListener {

  @Override
  public void onInstalled(LocalAppInfo appInfo, boolean isRoot) {
    if (appInfo != null) {
      // The service lookups, the PackageManager call and the logging run on a pool thread rather
      // than inside the callback.
      ThreadPool.execute(new InstallSuccessRunnable(appInfo));
    }
  }

  @Override
  public void onReplaced(LocalAppInfo oldAppInfo, LocalAppInfo newAppInfo, boolean isRoot) {
    if (newAppInfo != null) {
      // A replacement is handled like a fresh install using the new app info; the old info is not
      // used.
      ThreadPool.execute(new InstallSuccessRunnable(newAppInfo));
    }
  }

  @Override
  public void onUninstalled(String packageName, LocalAppInfo appInfo, boolean isRoot) {
    if (appInfo != null) {
      // Records the uninstall with the installer package name taken from the removed app's info.
      ConsumptionLogger.logUninstall(packageName, appInfo == null ? "null" : appInfo.getPackageInstaller());
    }
  }

  private static class InstallSuccessRunnable implements Runnable {

    private final LocalAppInfo app;
    private final PackageManager packageManager;

    private InstallSuccessRunnable(LocalAppInfo app) {
      this.app = app;
      // The PackageManager is captured when the task is built, before it is queued.
      this.packageManager = GlobalConfig.getAppContext().getPackageManager();
    }

    @Override
    public void run() {
      DownloadManager downloadManager = (DownloadManager) CommonDataContext.getInstance().getServiceManager("download");
      DownloadInfo downloadInfo = downloadManager.getDownloadInfo(app.getPackageName());
      // Installs of packages with no download record, or with a record in any other status, log
      // nothing.
      if (downloadInfo != null && downloadInfo.status == DownloadInfo.Status.SUCCESS) {
        // Runs before logging, and swallows its own failures, so the install is logged even if the
        // installer cannot be changed.
        setInstaller();
        InstallManager installManager = (InstallManager) CommonDataContext.getInstance().getServiceManager("install");
        String install_source = installManager.getInstallSource(app.getPackageName());
        ConsumptionLogger.logInstallAndActiveWithRefer(app.getPackageName(), downloadInfo.viewLogPackage, install_source);
      }
    }

    /**
     * setInstallerPackageName exists only from API 11, hence the version guard.
     */
    @TargetApi(11)
    private void setInstaller() {
      if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
        try {
          // The platform throws SecurityException when the caller may not change this package's
          // installer; it is printed and ignored.
          packageManager.setInstallerPackageName(app.getPackageName(), GlobalConfig.getAppContext().getPackageName());
        } catch (SecurityException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
