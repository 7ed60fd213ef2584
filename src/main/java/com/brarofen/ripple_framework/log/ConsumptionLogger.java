package com.brarofen.ripple_framework.log;

import com.brarofen.logv3.model.packages.ContentPackage;
import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.logv3.toolkit.LogManager;

/**
 * Logs what the user consumed (apps installed and opened, apps removed, videos played) as task
 * events of the shared LogManager.
 */
public class ConsumptionLogger {

  private ConsumptionLogger() {
  }

  /**
   * An app the user got through us was installed; the view it was downloaded from and the source
   * of the install go with it.
   */
  public static void logInstallAndActiveWithRefer(String packageName, ViewLogPackage refer,
      String installSource) {
    log(TaskEvent.Action.INSTALL, ContentPackage.Type.APP, packageName, refer, installSource);
  }

  /**
   * An app was removed; the installer that had put it there goes with it.
   */
  public static void logUninstall(String packageName, String installer) {
    log(TaskEvent.Action.UNINSTALL, ContentPackage.Type.APP, packageName, null, installer);
  }

  /**
   * A video was played; the source says what started it.
   */
  public static void logPlayVideo(String videoIdentity, String source) {
    log(TaskEvent.Action.PLAY, ContentPackage.Type.VIDEO, videoIdentity, null, source);
  }

  private static void log(TaskEvent.Action action, ContentPackage.Type type, String identity,
      ViewLogPackage view, String resultInfo) {
    TaskEvent.Builder task = new TaskEvent.Builder().action(action)
        .status(TaskEvent.Status.END).result(TaskEvent.Result.SUCCESS)
        .view_log_package(view).result_info(resultInfo);
    ExtraPackage.Builder extra = new ExtraPackage.Builder()
        .content_package(new ContentPackage.Builder().type(type).identity(identity).build());
    LogManager.getLogger().logTaskEvent(task, extra);
  }
}
