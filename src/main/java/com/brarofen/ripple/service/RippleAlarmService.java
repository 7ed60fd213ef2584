package com.brarofen.ripple.service;

import android.content.Context;

import com.brarofen.base.services.AlarmService;
import com.brarofen.logv3.toolkit.LogManager;

import java.util.ArrayList;
import java.util.List;

public class RippleAlarmService extends AlarmService {

  @Override
  protected List<ScheduleChecker> initCheckerList() {
    List<ScheduleChecker> checkers = new ArrayList<ScheduleChecker>();
    checkers.add(LogManager.getLogger().getActiveLogger());
    checkers.add(new NotificationChecker());
    checkers.add(new BoxSyncer());
    checkers.add(new FollowSyncer());
    return checkers;
  }

  private static class FollowSyncer implements ScheduleChecker {

    @Override
    public void scheduleCheck(Context context, Callback callback) {
    }

  }

  private static class BoxSyncer implements ScheduleChecker {
    public void scheduleCheck(Context context, Callback callback) {
      BoxService.startRefresh(context);
    }
  }
}
