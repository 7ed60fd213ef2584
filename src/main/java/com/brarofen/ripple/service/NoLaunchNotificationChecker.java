/*
 * Posts a reminder notification when the app has not been launched for more than three days, at
 * most once a week. Each alarm check measures the time since the last launch and since the last
 * such push, both read from preferences, and posts only when both gaps exceed their limits. For
 * example, with the last launch four days ago and the last push eight days ago, a notification is
 * posted; with the last push only five days ago, nothing happens. Tapping the notification opens
 * the box screen in a new task, tagged with launch-source extras.
 */
package com.brarofen.ripple.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.brarofen.R;
import com.brarofen.base.services.AlarmService;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple_framework.CommonDataContext;

public class NoLaunchNotificationChecker implements AlarmService.ScheduleChecker {

  private static final long LAUNCH_INTERVAL = 1000L * 60 * 60 * 24 * 3; // 3 days
  private static final long PUSH_INTERVAL = 1000L * 60 * 60 * 24 * 7; // 1 week

  @Override
  public void scheduleCheck(Context context, AlarmService.Callback callback) {
    CommonPref commonPref = RippleApplication.getInstance().getCommonPref();
    long curTime = System.currentTimeMillis();
    // Both gaps are in milliseconds, matching the interval constants.
    long lauchRole = curTime - commonPref.getLastLaunchTime();
    long pushRole = curTime - commonPref.getLastNoLaunchPushTime();
    if (lauchRole > LAUNCH_INTERVAL && pushRole > PUSH_INTERVAL) {
      // The push time is recorded before posting, so a failure inside pushNotification still waits
      // a full week before another try.
      commonPref.setLastNoLaunchPushTime();
      pushNotification();
    }
  }

  @SuppressWarnings("deprecation")
  private void pushNotification() {
    // These extras tell the launched screen that it was opened from this reminder.
    Bundle extras = new Bundle();
    extras.putString("launch_from", "notification_push");
    extras.putString("launch_keyword", "notification_no_launch");
    NavigationManager navigationManager = (NavigationManager) CommonDataContext.getInstance()
        .getServiceManager("navigation");
    NavigationManager navigation =
        (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
    Intent notificationIntent =
        navigationManager.buildRedirectIntent(RippleApplication.getInstance(),
            navigation.buildBoxUri(), extras);
    // A new task is needed because the intent starts from a notification rather than an activity,
    // and the existing task is cleared first.
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    PendingIntent pendingIntent =
        PendingIntent.getActivity(RippleApplication.getInstance().getApplicationContext(), 0,
            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(RippleApplication.getInstance());
    builder.setAutoCancel(true).setOngoing(false)
        .setContentTitle(RippleApplication.getInstance().getString(R.string.app_name))
        .setContentText(
            RippleApplication.getInstance().getString(R.string.no_launch_push_content))
        .setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())
        .setSmallIcon(R.drawable.icon);
    Notification notification = builder.build();
    NotificationManager notificationManager =
        (NotificationManager) RippleApplication.getInstance().getSystemService(
            Context.NOTIFICATION_SERVICE);
    try {
      // The fixed id means a later reminder replaces an earlier one still showing; any exception
      // is printed and ignored.
      notificationManager.notify(10005, notification);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
