/*
 * Wraps the logging toolkit's singleton logger. Task events are built with an action, a START or
 * END status, a result and result text, then sent with an extra package. View events are wrapped
 * inside a VIEW_EVENT task. sendLog instead forwards to the manager's own log sink.
 */
package com.brarofen.account.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.brarofen.account.manage.WDJAccountManager;
import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.logv3.toolkit.LogManager;

import java.util.HashMap;

public class LogHelper {
  /**
   * One builder shared by every one-argument logTaskEvent call, unlike logViewTask, which makes a
   * fresh one each time.
   */
  private static final ExtraPackage.Builder EXTRA_BUILDER = new ExtraPackage.Builder();

  /**
   * Only static helpers, so no instances are made.
   */
  private LogHelper() {}

  public static void sendLog(WDJAccountManager wdj, Context context, String text,
      HashMap<String, String> map) {
    // Does nothing when the manager or its log is null.
    if (wdj != null && wdj.getLog() != null) {
      wdj.getLog().sendLog(context, text, map);
    }
  }

  public static void logClick(View view, String module, ViewLogPackage.Element element,
      ViewLogPackage.Action action, String referPage) {
    // Tags the view with the module, element, action and referring page before logging, so the
    // click record carries them.
    LogManager.getLogger().setModuleTag(view, module)
        .setViewPackageTag(view, element, action, referPage).logClick(view);
  }

  public static void logTaskEvent(TaskEvent.Builder taskBuilder) {
    logTaskEvent(taskBuilder, EXTRA_BUILDER);
  }

  public static void logTaskEvent(TaskEvent.Builder taskEventBuilder,
      ExtraPackage.Builder extraBuilder) {
    LogManager.getLogger().logTaskEvent(taskEventBuilder, extraBuilder);
  }

  public static void logStartTaskEvent(TaskEvent.Action actionEnum, TaskEvent.Result resultEnum) {
    // Uses empty result text when none is given.
    logStartTaskEvent(actionEnum, resultEnum, "");
  }

  public static void logStartTaskEvent(TaskEvent.Action actionEnum, TaskEvent.Result resultEnum,
      String result_info) {
    TaskEvent.Builder builder =
        new TaskEvent.Builder().action(actionEnum).status(TaskEvent.Status.START)
            .result(resultEnum).result_info(result_info);
    logTaskEvent(builder);
  }

  public static void logEndTaskEvent(TaskEvent.Action actionEnum, TaskEvent.Result resultEnum,
      String result_info) {
    TaskEvent.Builder builder =
        new TaskEvent.Builder().action(actionEnum).status(TaskEvent.Status.END).result(resultEnum)
            .result_info(result_info);
    logTaskEvent(builder);
  }

  public static void logViewTask(@NonNull String module, @NonNull ViewLogPackage.Action action,
      @Nullable String name, @Nullable Long value) {
    ViewLogPackage.Builder viewLogBuilder = new ViewLogPackage.Builder();
    viewLogBuilder.module(module).action(action).name(name).value(value);
    TaskEvent.Builder sessionTaskBuilder = new TaskEvent.Builder();
    // The view package is attached to a VIEW_EVENT task, and its name and value may be null.
    sessionTaskBuilder
        .action(TaskEvent.Action.VIEW_EVENT)
        .view_log_package(viewLogBuilder.build());
    ExtraPackage.Builder extraBuilder = new ExtraPackage.Builder();
    LogManager.getLogger().logTaskEvent(sessionTaskBuilder, extraBuilder);
  }

}
