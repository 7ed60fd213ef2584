/*
 * Shows a one-time next-day notification whose title, subtitle and hour come from a client config
 * fetched from the server. When preferences hold no stored JSON, the config is fetched and saved
 * with Gson together with an alarm day set to tomorrow's day of year. Later checks parse that JSON
 * and post the notification once both the day and the hour are reached, then move the alarm day
 * far ahead and save it back. The class has no fields; all state lives in that single preference
 * string.
 */
package com.brarofen.ripple.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.brarofen.R;
import com.brarofen.api.proto.ClientConfigResponse;
import com.brarofen.base.log.Log;
import com.brarofen.base.services.AlarmService;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.model.RippleDataFetcher;

import java.io.Serializable;
import java.util.Calendar;

public class NotificationChecker implements AlarmService.ScheduleChecker {

  private static final String TAG = "next_day";

  @Override
  public void scheduleCheck(Context context, AlarmService.Callback callback) {
    String json = RippleApplication.getInstance().getCommonPref().getNextDayNotification();
    Log.d(TAG, "config is %s", json);
    // Null only while nothing has been stored; once saveConfig writes, later checks never fetch
    // again. A failed fetch stores nothing, so the next check retries.
    if (json == null) {
      pullConfig();
    } else {
      // A malformed string gives null, which showNotificationIfNeeded ignores.
      NextDayNotification nextDayNotification = NextDayNotification.readFromString(json);
      showNotificationIfNeeded(nextDayNotification);
    }
  }

  private void showNotificationIfNeeded(NextDayNotification nextDayNotification) {
    if (nextDayNotification == null) {
      return;
    }
    if (nextDayNotification.config == null) {
      return;
    }
    Calendar c = Calendar.getInstance();
    int day = c.get(Calendar.DAY_OF_YEAR);
    int hour = c.get(Calendar.HOUR_OF_DAY);
    // Example: config saved on day 100 gives alarmDay 101; with alarm_hour 9, a check on day 101
    // at 8:00 does nothing and one at 9:15 posts. The hour test applies on every later day too.
    if (day >= nextDayNotification.alarmDay
        && hour >= nextDayNotification.config.alarm_hour) {
      NotificationCompat.Builder builder =
          new NotificationCompat.Builder(RippleApplication.getInstance());

      Bundle extras = new Bundle();
      extras.putString("launch_from", "notification_push");
      extras.putString("launch_keyword", "notification_wakeup_alarm");

      NavigationManager navigationManager = (NavigationManager) CommonDataContext.getInstance()
          .getServiceManager("navigation");
      // No target URI is passed; only the launch-source extras are attached.
      Intent notificationIntent =
          navigationManager.buildRedirectIntent(RippleApplication.getInstance(), null, extras);
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      PendingIntent pendingIntent =
          PendingIntent.getActivity(RippleApplication.getInstance(), 0, notificationIntent,
              PendingIntent.FLAG_UPDATE_CURRENT);
      builder.setAutoCancel(true).setContentTitle(nextDayNotification.config.alarm_title)
          .setContentText(nextDayNotification.config.alarm_subtitle)
          .setSmallIcon(R.drawable.ic_status_bar_icon).setContentIntent(pendingIntent);
      try {
        NotificationManager nm = (NotificationManager) RippleApplication.getInstance()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
          Log.d(TAG, "notify");
          // A fixed id, so posting again replaces any earlier copy of this notification.
          nm.notify(10002, builder.build());
        }
      } catch (Exception ex) {
        if (ex != null) {
          ex.printStackTrace();
        }
      }

      // Push the alarm day far ahead so the notification is not shown again
      nextDayNotification.alarmDay = nextDayNotification.alarmDay + 1000;
      // Saved even if posting failed or no manager was found, so each stored config is acted on
      // only once.
      RippleApplication.getInstance().getCommonPref()
          .setNextDayNotification(nextDayNotification.writeToString());
    }

  }

  private void pullConfig() {
    RippleDataFetcher<ClientConfigResponse> fetcher =
        new RippleDataFetcher<ClientConfigResponse>(0, "http://api.example/api/v1/config/client.proto", null,
            ClientConfigResponse.class);
    fetcher.fetch(new DataLoadListener<ClientConfigResponse>() {

      @Override
      public void onLoadingStart(Op op) {
        // not used
      }

      @Override
      public void onLoadingSuccess(Op op, OpData<ClientConfigResponse> data) {
        // Only the first returned config is used; a null entry leaves nothing stored.
        ClientConfigResponse config = data.newData.get(0);
        if (config != null) {
          saveConfig(config);
        }
      }

      @Override
      public void onLoadingError(Op op, Exception e) {
        if (e != null) {
          e.printStackTrace();
        }

      }
    });
  }

  private void saveConfig(ClientConfigResponse config) {
    NextDayNotification nextDayNotification = new NextDayNotification();
    nextDayNotification.config = config;
    Calendar calendar = Calendar.getInstance();
    // Tomorrow's day of year, making the notification due no earlier than the next day.
    nextDayNotification.alarmDay = calendar.get(Calendar.DAY_OF_YEAR) + 1;
    String json = nextDayNotification.writeToString();
    Log.d(TAG, "save config %s", json);
    RippleApplication.getInstance().getCommonPref().setNextDayNotification(json);
  }

  /**
   * Persisted as JSON in preferences: the whole config object plus the day on which the alarm
   * becomes due.
   */
  private static class NextDayNotification implements Serializable {
    private static final long serialVersionUID = 78617369252957427L;
    ClientConfigResponse config;
    int alarmDay;

    public String writeToString() {
      return new Gson().toJson(this);
    }

    /**
     * Returns null instead of throwing when the JSON cannot be parsed.
     */
    public static NextDayNotification readFromString(String json) {
      NextDayNotification nextDayNotification = null;
      try {
        nextDayNotification = new Gson().fromJson(json, NextDayNotification.class);
      } catch (Exception ex) {
        if (ex != null) {
          ex.printStackTrace();
        }
      }
      return nextDayNotification;
    }

  }

}
