/*
 * Holds integer ids for the app's notifications, all offset from 10000, and cancels a notification
 * by id through the system NotificationManager, which it fetches from the application context on
 * each call.
 */
package com.brarofen.ripple.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.brarofen.ripple.RippleApplication;

public class NotificationProxy {

  public static enum Notification {

    /**
     * TODAY_WIDGET takes the long-staying id, 10001.
     */
    BASE(NOTIFICATION_BASE), TODAY_WIDGET(NOTIFICATION_TODAY_LONG_STAYING);

    private final int id;

    private Notification(int id) {
      this.id = id;
    }

  }

  public static final int NOTIFICATION_BASE = 10000;

  /**
   * Shares id 10000 with NOTIFICATION_BASE, so posting or cancelling either one affects the same
   * notification.
   */
  public static final int NOTIFICATION_TODAY = NOTIFICATION_BASE;
  public static final int NOTIFICATION_TODAY_LONG_STAYING = NOTIFICATION_BASE + 1;
  public static final int NOTIFICATION_NEXT_DAY_ALARM = NOTIFICATION_BASE + 2;
  public static final int NOTIFICATION_OFFLINE_SUCCESS = NOTIFICATION_BASE + 3;
  public static final int NOTIFICATION_NO_CONNECTION = NOTIFICATION_BASE + 4;
  public static final int NOTIFICATION_NO_LAUNCH = NOTIFICATION_BASE + 5;

  private static NotificationManager notificationManager() {
    return (NotificationManager) RippleApplication.getInstance().getSystemService(
        Context.NOTIFICATION_SERVICE);
  }

  public static void sendNotification(int id, NotificationCompat.Builder builder,
      PendingIntent intent) {
  }

  public static void cancelNotification(int id) {
    notificationManager().cancel(id);
  }

}
