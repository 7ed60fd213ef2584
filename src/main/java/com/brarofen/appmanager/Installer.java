/*
 * Installs, patches and uninstalls Android packages by handing them to the system's install and
 * uninstall screens. The public async methods pass work to a per-instance single-thread executor,
 * so requests from one Installer run one at a time in call order. Install requests are added to a
 * shared queue, and a handler on a shared background looper launches the system installer for the
 * whole queue once no new request has arrived for one second. A patch first rebuilds a full apk
 * from the installed app's source file, then follows the same install path. Labels of apps sent to
 * the installer are kept in a static set that other code can read and prune.
 */
package com.brarofen.appmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.brarofen.appmanager.log.LogInfoBuilder;
import com.brarofen.base.utils.MD5Utils;
import com.brarofen.base.utils.SystemUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Installer {

  /**
   * Result codes passed to the callback's failure methods; within this class only
   * PACKAGE_NAME_ERROR, PACKAGE_PARSE_ERROR and NO_PERMISSION_ERROR are actually reported.
   */
  public static final int UNKNOWN = 1000;

  public static final int IO_ERROR = 1001;

  public static final int ROOTKIT_INTERNAL_ERROR = 1002;

  public static final int TIMEOUT_ERROR = 1003;

  public static final int INTERRUPTED_ERROR = 1004;

  public static final int STORAGE_ERROR = 1005;

  public static final int INCONSISTENT_CERTIFICATES = 1006;

  public static final int INSUFFICIENT_STORAGE = 1007;

  public static final int PACKAGE_PARSE_ERROR = 1008;
  
  public static final int PACKAGE_NAME_ERROR = 1009;
  
  public static final int NO_PERMISSION_ERROR = 1010;

  /**
   * Marks a path that is already a URI string: it is stripped before the extension check and
   * parsed directly when the install intent is built.
   */
  private static final String FILE_PATH_PREFIX = "file://";
  private final Context context;
  /**
   * Runs install, patch and uninstall work off the caller's thread, one task at a time in
   * submission order.
   */
  private final ExecutorService executor;
  /**
   * Bound to the shared installer looper; it runs realInstallTask, and a pending launch can be
   * cancelled through it and posted again.
   */
  private final Handler handler;

  /**
   * Debounce window: each new install request pushes the installer launch back by this many
   * milliseconds, so a burst of requests is launched as one batch.
   */
  private final long INSTALL_SUPPRESS_TIME_MS = 1000;
  /**
   * Requests waiting for the next launch. It is filled on the executor thread and drained on the
   * installer thread, so every access locks on the list.
   */
  private ArrayList<NonRootInstallInfo> nonRootInstallInfos = new ArrayList<NonRootInstallInfo>();

  /**
   * Static, so it is shared by all instances. It holds the labels of apps whose install screen was
   * launched, and every access locks on the set.
   */
  private static Set<String> labelList = new HashSet<String>();
  private static final String THREAD_NAME = "installerThread";

  /**
   * Holder class: the HandlerThread is created and started on the first use of the holder, and
   * every Installer shares its looper.
   */
  private static class InstallerThreadFactory {

    private static final HandlerThread INSTALLER_THREAD =
        new HandlerThread(THREAD_NAME);

    static {
      INSTALLER_THREAD.start();
    }

  }

  public Installer(Context context) {
    this.context = context;
    // Each instance gets its own executor, so ordering holds only within one Installer.
    executor = Executors.newSingleThreadExecutor();
    handler = new Handler(InstallerThreadFactory.INSTALLER_THREAD.getLooper());
  }

  public void asyncInstallApk(final String apkPath, final boolean preferRoot,
      final InstallCallback callback) {
    // On the caller's thread, an empty path, an unreadable archive or a runtime error returns
    // silently with no callback. Otherwise onWaitingInstall is sent before the work is queued.
    if (TextUtils.isEmpty(apkPath)) {
      return;
    }
    final PackageInfo pkgInfo;
    try {
      pkgInfo =
          context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
      if (pkgInfo == null) {
        return;
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      return;
    }
    callback.onWaitingInstall(pkgInfo.packageName);
    executor.execute(new Runnable() {

      @Override
      public void run() {
        installApk(apkPath, pkgInfo.packageName, preferRoot, callback);
      }

    });
  }

  public void asyncInstallPatch(final String patchPath, final String packageName,
      final boolean preferRoot, final InstallCallback callback) {
    // Unlike asyncInstallApk, nothing is validated here; the package name is checked later in
    // installPatch.
    callback.onWaitingInstall(packageName);
    executor.execute(new Runnable() {

      @Override
      public void run() {
        installPatch(patchPath, packageName, preferRoot, callback);
      }

    });
  }

  public void asyncUninstall(final String packageName, final boolean preferRoot,
      final InstallCallback callback) {
    // No waiting callback is sent for uninstalls; every check runs on the executor thread.
    executor.execute(new Runnable() {

      @Override
      public void run() {
        uninstall(packageName, preferRoot, callback);
      }

    });
  }

  private boolean installApk(String apkPath, String packageName, boolean preferRoot,
      InstallCallback callback) {
    if (!getNormalizedFilePath(apkPath).endsWith(".apk") || TextUtils.isEmpty(packageName)) {
      callback.onInstallFailed(packageName, PACKAGE_NAME_ERROR, true);
      return false;
    }
    nonRootInstall(apkPath, packageName, callback);
    return true;
  }

  private void installPatch(String patchFilePath, String packageName, boolean preferRoot,
      InstallCallback callback) {
    LogHelper.onEvent("app.patch.event",
        LogInfoBuilder.buildPatchEventInfo(LogInfoBuilder.PatchEvent.STARTED));
    // Every failure path below deletes the patch file. A decode failure or a missing installed
    // package also reports onPatchFailed; the apk path exit returns without a callback.
    String newApkPath = AppManager.getNewApkPath(patchFilePath);
    if (TextUtils.isEmpty(newApkPath)) {

      LogHelper.onEvent("app.patch.event",
          LogInfoBuilder.buildPatchEventInfo(LogInfoBuilder.PatchEvent.FAILED_TO_GENERATE_APK_PATH));
      deleteFile(patchFilePath);
      return;
    }

    PackageInfo packageInfo = getPackageInfo(context, packageName, 0);

    if (packageInfo == null) {
      LogHelper.onEvent("app.patch.event",
          LogInfoBuilder.buildPatchEventInfo(LogInfoBuilder.PatchEvent.FAILED_TO_GET_APK_INFO));
      callback.onPatchFailed(packageName, PACKAGE_NAME_ERROR);
      deleteFile(patchFilePath);
      return;
    }
    callback.onPatching(packageName);
    // The installed app's apk is the base the patch is applied to when producing newApkPath.
    String oldApkPath = packageInfo.applicationInfo.sourceDir;
    try {
      AppConfigStore.getConfig().decode(oldApkPath, patchFilePath, newApkPath);
    } catch (Exception e) {
      LogHelper.onEvent("app.patch.event",
          LogInfoBuilder.buildPatchEventInfo(LogInfoBuilder.PatchEvent.FAILED_TO_DECODE_PATCH));
      callback.onPatchFailed(packageName, Installer.PACKAGE_PARSE_ERROR);
      StringWriter strWriter = new StringWriter();
      e.printStackTrace(new PrintWriter(strWriter));

      // Newlines and tabs in the stack trace become '#' so the trace fits in one log field.
      LogHelper.onEvent("app.download.patch",
          LogInfoBuilder.buildPatchDecodeErrorInfo(strWriter.toString()
              .replace("\n", "#").replace("\t", "#")));
      deleteFile(patchFilePath);
      return;
    }
    LogHelper.onEvent("app.patch.event",
        LogInfoBuilder.buildPatchEventInfo(LogInfoBuilder.PatchEvent.SUCCESS));
    callback.onPatched(packageName);
    LocalAppInfo appInfo = AppManager.getInstance().getAppInfo(packageName); 
    // Saved traffic is credited only when upgrade info with a patch is known. For example, a full
    // size of 30,000,000 and a patch size of 5,000,000 add 25,000,000.
    if (appInfo != null && appInfo.getUpgradeInfo() != null && appInfo.getUpgradeInfo().hasPatch()) {
      long patchSaveSize =
          appInfo.getUpgradeInfo().getFullSize() - appInfo.getUpgradeInfo().getPatchSize();
      AppConfigStore.getConfig().addSavedTrafficSize(patchSaveSize);
    }
    // False here means the rebuilt path did not end in .apk or the package name was empty, and
    // that case triggers the diagnostic log.
    boolean success = installApk(newApkPath, packageName, preferRoot, callback);
    if (success) {
      LogHelper.onEvent("app.download.patch", LogInfoBuilder.buildPatchDecodeResultInfo(true, ""));
    } else {
      sendPatchUpgradeErrorLog(appInfo, patchFilePath);
    }
    // Only the patch file is removed here; the rebuilt apk must stay for the system installer.
    deleteFile(patchFilePath);
  }

  private void uninstall(String packageName, boolean preferRoot, InstallCallback callback) {
    PackageInfo pkgInfo = getPackageInfo(context, packageName, 0);
    if (pkgInfo == null) {
      callback.onUninstallFailed(packageName, PACKAGE_NAME_ERROR, true);
      return;
    }
    // Packages with the system flag are refused before any uninstall screen is shown.
    if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
      callback.onUninstallFailed(packageName, NO_PERMISSION_ERROR, true);
      return;
    }

    // Only the system uninstall screen is launched here; no success callback follows.
    nonRootUninstall(packageName, callback);
  }

  private boolean nonRootUninstall(String packageName, InstallCallback callback) {
    try {
      Uri packageUri = Uri.parse("package:" + packageName);
      if (packageUri == null) {
        callback.onUninstallFailed(packageName, PACKAGE_NAME_ERROR, true);
        return true;
      }
      Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
      // Starting an activity from a context that is not an Activity requires this flag.
      uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(uninstallIntent);
      return true;
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
      Log.e("[APP]", "Uninstall Application Error:Activity Not Found Exception");
      return false;
    }
  }

  private void nonRootInstall(String filePath, String packageName, InstallCallback callback) {
    // Cancelling the pending launch before posting it again restarts the window. Requests at 0 ms
    // and 600 ms therefore produce a single launch at about 1600 ms.
    handler.removeCallbacks(realInstallTask);

    // The label is read from the archive outside the lock, so other threads are not blocked while
    // it is read.
    String appLabel = AppManager.getPackageLabel(filePath);

    synchronized (nonRootInstallInfos) {
      nonRootInstallInfos.add(new NonRootInstallInfo(filePath, packageName, callback, appLabel));
    }

    handler.postDelayed(realInstallTask, INSTALL_SUPPRESS_TIME_MS);
  }

  // Launches the system installer for all requests queued within the suppress window at once.
  private Runnable realInstallTask = new Runnable() {

    @Override
    public void run() {
      List<NonRootInstallInfo> tmpList;
      synchronized (nonRootInstallInfos) {
        // The queue is copied and cleared under the lock, so requests that arrive during this
        // launch go into the next batch.
        tmpList = new ArrayList<NonRootInstallInfo>(nonRootInstallInfos);
        nonRootInstallInfos.clear();
      }

      Intent[] intents = new Intent[tmpList.size()];
      int index = 0;

      synchronized (labelList) {
        for (NonRootInstallInfo nonRootInstallInfo : tmpList) {
          Uri uri = getFilePathUri(nonRootInstallInfo.filePath);
          Intent intent = new Intent("android.intent.action.VIEW");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.setDataAndType(uri, "application/vnd.android.package-archive");

          intents[index++] = intent;
          labelList.add(nonRootInstallInfo.appLabel);
        }
      }

      try {
        // When SystemUtil reports an API level above Honeycomb, all intents start in one call;
        // otherwise they start one by one.
        if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
          context.startActivities(intents);
        } else {
          for (Intent intent : intents) {
            context.startActivity(intent);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // Because this runs in finally, every request in the batch gets onStartNonRootInstall even
        // if starting the activities threw.
        for (NonRootInstallInfo nonRootInstallInfo : tmpList) {
          if (nonRootInstallInfo.callback != null) {
            nonRootInstallInfo.callback.onStartNonRootInstall(nonRootInstallInfo.packageName);
          }
        }
      }
    }
  };

  /**
   * One queued install request, with everything realInstallTask needs to build its intent and
   * notify its caller.
   */
  private class NonRootInstallInfo {
    public final String filePath;
    public final String packageName;
    public final InstallCallback callback;
    public final String appLabel;

    private NonRootInstallInfo(String filePath, String packageName, InstallCallback callback,
        String appLabel) {
      this.filePath = filePath;
      this.packageName = packageName;
      this.callback = callback;
      this.appLabel = appLabel;
    }

  }

  /**
   * Runs on a new thread after a rebuilt apk fails to install, and does nothing when appInfo is
   * null. The checks run in a fixed order and log only the first that matches: patch md5 mismatch,
   * then installed-apk md5 mismatch, then the rebuilt apk.
   */
  private void sendPatchUpgradeErrorLog(final LocalAppInfo appInfo, final String patchPath) {
    if (appInfo != null) {
      new Thread(new Runnable() {

        @Override
        public void run() {
          try {
            String sourceMd5 = AppConfigStore.getConfig().getMd5(appInfo.getPackageName());
            String oldApkPath = appInfo.getSourceDir();
            String newApkPath = AppManager.getNewApkPath(patchPath);
            StringBuilder patchMd5 = new StringBuilder();
            StringBuilder sourceMd5Get = new StringBuilder();
            StringBuilder targetMd5Get = new StringBuilder();
            if (appInfo.getUpgradeInfo() != null) {
              if (!MD5Utils.checkMd5(patchPath, appInfo.getUpgradeInfo().getPatchMD5(), patchMd5)) {
                LogHelper.onEvent(
                    "app.download.patch",
                    LogInfoBuilder.buildPatchDownloadFialedInfo(appInfo.getUpgradeInfo()
                        .getPatchMD5(), appInfo.getUpgradeInfo().getPatchUrl()));
              } else if (!MD5Utils.checkMd5(oldApkPath, sourceMd5, sourceMd5Get)) {
                LogHelper.onEvent("app.download.patch",
                    LogInfoBuilder.buildCommenInfo("source_md5_error", appInfo.getPackageName()));

              } else if (newApkPath == null
                  || MD5Utils.checkMd5(newApkPath, appInfo.getUpgradeInfo().getFullMD5(),
                      targetMd5Get)) {
                LogHelper.onEvent("app.download.patch",
                    LogInfoBuilder.buildPatchDecodeResultInfo(false, sourceMd5));
              } else {
                LogHelper.onEvent(
                    "app.download.patch",
                    LogInfoBuilder.buildCommenInfo("target_md5_error", targetMd5Get.toString()));
              }
            } else {
              // With no upgrade info there are no expected checksums to compare against.
              LogHelper.onEvent("app.download.patch",
                  LogInfoBuilder.buildPatchDecodeResultInfo(false, sourceMd5));
            }

          } catch (Exception e) {
            StringWriter strWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(strWriter));
            // As in installPatch, the trace is flattened with '#' before logging.
            LogHelper.onEvent("app.download.patch",
                LogInfoBuilder.buildPatchDecodeErrorInfo(strWriter.toString().replace("\n", "#")
                    .replace("\t", "#")));
          }

        }
      }).start();
    }
  }

  /**
   * Returns false both for a missing file and for a failed delete.
   */
  private static boolean deleteFile(String filePath) {
    File file = new File(filePath);
    return file.exists() ? file.delete() : false;
  }

  /**
   * Any lookup failure, including an unknown package name, yields null instead of an exception;
   * callers in this class treat null as PACKAGE_NAME_ERROR.
   */
  private static PackageInfo getPackageInfo(Context context, String packageName, int flag) {
    PackageManager packageManager = context.getPackageManager();
    PackageInfo packageInfo = null;
    try {
      packageInfo = packageManager.getPackageInfo(packageName, flag);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    return packageInfo;
  }

  private static String getNormalizedFilePath(String filePath) {
    return filePath.startsWith(FILE_PATH_PREFIX) ? filePath.substring(FILE_PATH_PREFIX.length())
        : filePath;
  }

  /**
   * Prefixed strings are parsed as they are; plain paths are turned into file URIs through File.
   */
  private static Uri getFilePathUri(String filePath) {
    Uri uriPath;
    if (filePath.startsWith(FILE_PATH_PREFIX)) {
      uriPath = Uri.parse(filePath);
    } else {
      uriPath = Uri.fromFile(new File(filePath));
    }
    return uriPath;
  }

  /**
   * Returns a copy taken under the lock, so callers can iterate it without holding the lock.
   */
  public static Set<String> getLabelList() {
    synchronized (labelList) {
      return new HashSet<String>(labelList);
    }
  }

  /**
   * Removing a label that is not present leaves the set unchanged.
   */
  public static void removeLabel(String lable) {
    synchronized (labelList) {
      labelList.remove(lable);
    }
  }

}
