package com.brarofen.logv3.toolkit;

import android.content.Context;

import com.brarofen.base.services.AlarmService;

/**
 * Logs that the app is active: when it starts, and on each run of the app's schedule checks.
 */
public class ActiveLogger implements AlarmService.ScheduleChecker {

  public interface Executor {
    void logActive();
  }

  private final Executor executor;

  ActiveLogger(Executor executor) {
    this.executor = executor;
  }

  public void logActiveEvent(Context context) {
    executor.logActive();
  }

  @Override
  public void scheduleCheck(Context context, AlarmService.Callback callback) {
    logActiveEvent(context);
  }
}
