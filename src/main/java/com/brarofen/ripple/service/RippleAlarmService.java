/*
 * Supplies the base alarm service with the checkers it runs on each alarm: the active logger, the
 * next-day notification, box and follow syncing, the no-launch reminder and launch-screen
 * prefetching. A new list of new checker objects is built on each call.
 */
package com.brarofen.ripple.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarofen.base.services.AlarmService;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.ripple.RippleApplication;

import java.util.ArrayList;
import java.util.List;

public class RippleAlarmService extends AlarmService {

  @Override
  protected List<ScheduleChecker> initCheckerList() {
    List<ScheduleChecker> checkers = new ArrayList<ScheduleChecker>();
    // The active logger from LogManager is itself a ScheduleChecker.
    checkers.add(LogManager.getLogger().getActiveLogger());
    checkers.add(new NotificationChecker());
    checkers.add(new BoxSyncer());
    checkers.add(new FollowSyncer());
    checkers.add(new NoLaunchNotificationChecker());
    checkers.add(new LaunchScreenPreFetcher());
    return checkers;
  }

  private static class FollowSyncer implements ScheduleChecker {

    @Override
    public void scheduleCheck(Context context, Callback callback) {
      // The follows live on the main thread.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          RippleApplication.getInstance().getFollowManager().refresh();
        }
      });
    }

  }

  /**
   * Passes the alarm's context on to BoxService to start a box refresh.
   */
  private static class BoxSyncer implements ScheduleChecker {
    public void scheduleCheck(Context context, Callback callback) {
      BoxService.startRefresh(context);
    }
  }
}
