package com.brarofen.base.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.List;

/**
 * Runs the app's schedule checks. {@link #scheduleAlarm} starts the service at once for the given
 * reason (application start, login, a new connection...) and keeps an inexact repeating alarm that
 * starts it again; each start hands every checker of {@link #initCheckerList()} the context.
 */
public abstract class AlarmService extends IntentService {
  private static final String EXTRA_ACTION = "alarm_action";
  private static final String ACTION_ALARM = "ALARM";
  private static final long ALARM_INTERVAL = AlarmManager.INTERVAL_HOUR;

  /** One periodic job; called on the service's worker thread. */
  public interface ScheduleChecker {
    void scheduleCheck(Context context, Callback callback);
  }

  /** Handed to each checker with its run. */
  public interface Callback {
  }

  private List<ScheduleChecker> checkers;

  public AlarmService() {
    super("AlarmService");
  }

  protected abstract List<ScheduleChecker> initCheckerList();

  public static void scheduleAlarm(Context context, String action,
      Class<? extends AlarmService> serviceClass) {
    Intent intent = new Intent(context, serviceClass).putExtra(EXTRA_ACTION, action);
    context.startService(intent);

    Intent alarmIntent = new Intent(context, serviceClass).putExtra(EXTRA_ACTION, ACTION_ALARM);
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
          SystemClock.elapsedRealtime() + ALARM_INTERVAL, ALARM_INTERVAL, pendingIntent);
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (checkers == null) {
      checkers = initCheckerList();
    }
    Callback callback = new Callback() {};
    for (ScheduleChecker checker : checkers) {
      checker.scheduleCheck(this, callback);
    }
  }
}
