/*
 * Records push lifecycle events as PUSH task events. record maps each Action to a task status,
 * picks a result and hands the logging to a thread pool. LogBuilder collects string parameters
 * that are serialized to JSON as the event's result info.
 */
package com.brarofen.push2;

import com.google.gson.Gson;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.push2.protocol.NormalBody;

import java.util.HashMap;
import java.util.Map;

public class LogHelper {

  private LogHelper() {
  }

  public static enum Action {
    RECV_MSG_FROM_SERVER,
    DELIVER_TO_APP,
    NOTIFICATION_SHOW,
    NOTIFICATION_CLICK,
    NOTIFICATION_CANCELED,
    ERROR,
  }

  public static void record(Action action) {
    record(action, TaskEvent.Result.SUCCESS, null);
  }

  public static void record(Action action, LogBuilder builder) {
    record(action, TaskEvent.Result.SUCCESS, builder);
  }

  /**
   * The result argument is only applied for DELIVER_TO_APP. Other actions either leave the result
   * unset or, for NOTIFICATION_SHOW, derive it from the notification permission state.
   */
  public static void record(Action action, final TaskEvent.Result result, LogBuilder builder) {
    final TaskEvent.Builder taskBuider = new TaskEvent.Builder();
    taskBuider.action(TaskEvent.Action.PUSH);

    switch (action) {
      case RECV_MSG_FROM_SERVER:
        taskBuider.status(TaskEvent.Status.START);
        break;
      case DELIVER_TO_APP:
        taskBuider.status(TaskEvent.Status.PENDING).result(result);
        break;
      case NOTIFICATION_SHOW:
        taskBuider.status(TaskEvent.Status.READY);
        // Allowed notifications log SUCCESS, denied ones CANCEL, and an unknown state FAIL.
        switch (NotifyUtils.getNotificationState(PushClient.getInstance().getContext())) {
          case ALLOW:
            taskBuider.result(TaskEvent.Result.SUCCESS);
            break;
          case DENY:
            taskBuider.result(TaskEvent.Result.CANCEL);
            break;
          case UNKNOWN:
            taskBuider.result(TaskEvent.Result.FAIL);
            break;
        }
        break;
      case NOTIFICATION_CLICK:
        taskBuider.status(TaskEvent.Status.TRIGGER);
        break;
      case NOTIFICATION_CANCELED:
        taskBuider.status(TaskEvent.Status.END);
        break;
      // ERROR reaches this branch, so it is never logged.
      default:
        return;
    }

    final LogBuilder builderDeliver = builder;
    // The builder is serialized inside the pool task, so its parameters are read when the task
    // runs, not when record is called.
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        if (builderDeliver != null) {
          taskBuider.result_info(builderDeliver.build());
        }
        LogManager.getLogger().logTaskEvent(taskBuider, new ExtraPackage.Builder());
      }
    });
  }

  public static class LogBuilder {

    private Map<String, String> params = new HashMap<String, String>();

    public LogBuilder(NormalBody message) {
      params.put("push2_id", message.getId());
      params.put("push2_title", message.getTitle());
    }

    public LogBuilder() {}

    public LogBuilder add(String key, String value) {
      params.put(key, value);
      return this;
    }

    /**
     * Serializes the parameters as one JSON object, e.g. {"push2_id":"42","push2_title":"Hi"}. A
     * later add with the same key replaces the earlier value.
     */
    public String build() {
      Gson gson = new Gson();
      return gson.toJson(params);
    }
  }
}
