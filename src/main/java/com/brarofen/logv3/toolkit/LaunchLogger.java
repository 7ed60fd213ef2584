package com.brarofen.logv3.toolkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brarofen.logv3.model.packages.ApplicationStartEvent;
import com.brarofen.logv3.model.packages.LaunchSourcePackage;

/**
 * Logs the app's starts from its activities' lifecycle: a NEW start when the first activity is
 * created afresh or a new intent brings the app up, a RESTART when an activity comes back after
 * the user left it.
 */
public class LaunchLogger {

  public interface Executor {
    LaunchSourcePackage getLaunchSource(Intent intent);

    void logLaunch(LaunchSourcePackage launchSource, ApplicationStartEvent start);
  }

  private final Executor executor;
  private int activityCount;
  private boolean userLeft;

  LaunchLogger(Executor executor) {
    this.executor = executor;
  }

  public void activityOnCreate(Activity activity, Intent intent, Bundle savedInstanceState) {
    if (activityCount++ == 0 && savedInstanceState == null) {
      logLaunch(intent, ApplicationStartEvent.Reason.NEW);
    }
  }

  public void activityOnNewIntent(Activity activity, Intent intent) {
    logLaunch(intent, ApplicationStartEvent.Reason.NEW);
  }

  public void activityOnRestart(Activity activity, Intent intent) {
    if (userLeft) {
      logLaunch(intent, ApplicationStartEvent.Reason.RESTART);
    }
  }

  public void activityOnDestroy(Activity activity) {
    activityCount--;
  }

  public void activityOnUserLeave(Activity activity) {
    userLeft = true;
  }

  private void logLaunch(Intent intent, ApplicationStartEvent.Reason reason) {
    userLeft = false;
    executor.logLaunch(executor.getLaunchSource(intent),
        new ApplicationStartEvent.Builder().reason(reason).build());
  }
}
