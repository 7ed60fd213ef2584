/*
 * Decides whether offline prefetching may run by combining the PREFETCH_OFFLINE preference, how
 * long wifi has stayed connected, battery level or charging state, the hour of day, and whether
 * the device has gone idle. Screen, power, battery and connectivity broadcasts, an
 * APP_IN_FOREGROUND bus event and delayed handler messages each update cached fields and then call
 * resetCanOffline. That method recomputes both results and posts a bus event only when one of them
 * changes. resetEnable must be called after the preference changes, so that it registers or
 * removes the receiver, bus subscription and timers. The public getters also require wifi to be
 * connected at the moment they are called.
 */
package com.brarofen.ripple.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarofen.base.log.Log;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.util.TimeUtil;

import de.greenrobot.event.EventBus;

public class OfflineEnvironmentWatcher {
  private static final String TAG = "OfflineEnvironmentWatcher";
  private static final int MESSAGE_REGULAR_CHECK = 1;
  /**
   * Period of the self-rescheduling recheck, which notices the hour leaving the allowed window
   * when no broadcast arrives.
   */
  private static final long REGULAR_CHECK_INTERVAL = 300000; // 5 min
  private static final int MESSAGE_SET_IN_BACKGROUND_DELAY = 0;
  /**
   * Screen-off or launch must last this long, without SCREEN_ON or APP_IN_FOREGROUND cancelling
   * it, before inBackground becomes true.
   */
  private static final long SET_IN_BACKGROUND_DELAY = 30000; // 30 sec
  private static final int MESSAGE_SET_IS_WIFI_DELAY = 2;
  /**
   * Wifi must stay connected this long before it counts as stable, and each connectivity broadcast
   * restarts the wait.
   */
  private static final long SET_IS_WIFI_DELAY = 30000; // 30 sec
  /**
   * Fraction of the battery scale that is compared strictly, so exactly 0.2 is not enough unless
   * charging.
   */
  private static final float BATTERY_THRESHOLD = 0.2f;
  private static final int OFFLINE_START_HOUR = 7;
  private static final int OFFLINE_END_HOUR = 23;

  /**
   * Follows the preference as of the last resetEnable call, so the receiver and bus subscription
   * are never registered twice.
   */
  private boolean isEnabled = false;

  /**
   * Last computed results, kept so resetCanOffline can post events only on a change.
   */
  private boolean canOffline = false;
  private boolean canBackgroundOffline = false;
  private boolean inBackground;
  private boolean isCharging;
  private boolean isWifiStable;
  private float batteryPercent;
  private final CommonPref commonPref = RippleApplication.getInstance().getCommonPref();
  private final OfflineReceiver offlineReceiver = new OfflineReceiver();
  private final TimeCheckHandler handler = new TimeCheckHandler(Looper.getMainLooper());
  private final IntentFilter intentFilter = new IntentFilter();

  public OfflineEnvironmentWatcher() {
    intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
    intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

    resetEnable();
  }

  public void resetEnable() {
    Log.d(TAG, "resetEnable PREFETCH_OFFLINE=%s isEnabled=%s",
        commonPref.getBoolean("PREFETCH_OFFLINE"), isEnabled);
    // Acts only when the preference and current state differ, so repeated calls with no change do
    // nothing.
    if (commonPref.getBoolean("PREFETCH_OFFLINE") != isEnabled) {
      if (isEnabled) {
        isEnabled = false;
        RippleApplication.getInstance().unregisterReceiver(offlineReceiver);
        ((EventBus) CommonDataContext.getInstance().getServiceManager("event_bus")).unregister(this);
        handler.removeMessages(MESSAGE_SET_IN_BACKGROUND_DELAY);
        handler.removeMessages(MESSAGE_REGULAR_CHECK);
        handler.removeMessages(MESSAGE_SET_IS_WIFI_DELAY);
        // The preference is now false, so this clears both flags and posts change events for any
        // flag that was true.
        resetCanOffline();
      } else {
        isEnabled = true;
        // Battery and wifi state start pessimistic until broadcasts or the wifi timer fill them
        // in.
        isCharging = false;
        batteryPercent = 0;
        isWifiStable = false;
        inBackground = false;

        RippleApplication.getInstance().registerReceiver(offlineReceiver, intentFilter);
        // Assumes the app may be left idle: unless SCREEN_ON or foregrounding cancels this within
        // 30 seconds, inBackground becomes true.
        handler.sendEmptyMessageDelayed(MESSAGE_SET_IN_BACKGROUND_DELAY, SET_IN_BACKGROUND_DELAY);
        ((EventBus) CommonDataContext.getInstance().getServiceManager("event_bus")).register(this);
        handler.sendEmptyMessageDelayed(MESSAGE_REGULAR_CHECK, REGULAR_CHECK_INTERVAL);
        // Starts the stability timer for wifi that is already connected when watching begins.
        if (isWifiConnected()) {
          handler.sendEmptyMessageDelayed(MESSAGE_SET_IS_WIFI_DELAY, SET_IS_WIFI_DELAY);
        }
      }
    }
  }

  public boolean canOffline() {
    // Wifi is checked live because isWifiStable stays true until a connectivity broadcast reports
    // the loss.
    return canOffline && isWifiConnected();
  }

  public boolean isInBackground() {
    return inBackground;
  }

  public boolean canBackgroundOffline() {
    return canBackgroundOffline && isWifiConnected();
  }

  /**
   * Delivered by the event bus on the main thread; coming to the foreground cancels a pending
   * background timer, just as SCREEN_ON does.
   */
  public void onEventMainThread(EventBusManager.Event event) {
    if (event.type == EventBusManager.Type.APP_IN_FOREGROUND) {
      handler.removeMessages(MESSAGE_SET_IN_BACKGROUND_DELAY);
      inBackground = false;
      resetCanOffline();
    }
  }

  /**
   * The hour must be in [7, 23), e.g. hour 7 passes and hour 23 fails, so the window is 7:00 to
   * 22:59.
   */
  private void resetCanOffline() {
    // Offline is allowed on stable wifi, with enough battery or charging, within the daytime window.
    final boolean newCanOffline =
        isWifiStable
            && (isCharging || batteryPercent > BATTERY_THRESHOLD)
            && TimeUtil.currentHours() < OFFLINE_END_HOUR
            && TimeUtil.currentHours() >= OFFLINE_START_HOUR
            && commonPref.getBoolean("PREFETCH_OFFLINE");

    // Background offline needs every foreground condition plus inBackground.
    final boolean newCanBackgroundOffline = inBackground && newCanOffline;

    Log.d(TAG, "inBackground %s, isWifiStable %s, isCharging %s, batteryPercent %s, canOffline %s",
        inBackground, isWifiStable, isCharging, batteryPercent, newCanOffline);

    // Each flag posts its own event only when its value flips.
    if (canOffline != newCanOffline) {
      canOffline = newCanOffline;
      notifyCanOfflineChanged();
    }
    if (canBackgroundOffline != newCanBackgroundOffline) {
      canBackgroundOffline = newCanBackgroundOffline;
      notifyCanBackgroundOfflineChanged();
    }
  }

  private void notifyCanOfflineChanged() {
    ((EventBus) CommonDataContext.getInstance().getServiceManager("event_bus"))
        .post(new EventBusManager.Event(EventBusManager.Type.OFFLINE_CAN_OFFLINE_CHANGED,
            canOffline));
  }

  private void notifyCanBackgroundOfflineChanged() {
    ((EventBus) CommonDataContext.getInstance().getServiceManager("event_bus"))
        .post(new EventBusManager.Event(EventBusManager.Type.OFFLINE_CAN_BACKGROUND_OFFLINE_CHANGED,
            canBackgroundOffline));
  }

  /**
   * Bound to the main looper, so its messages run on the same thread as the receiver and bus
   * callbacks that also write these fields.
   */
  private class TimeCheckHandler extends Handler {

    public TimeCheckHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MESSAGE_REGULAR_CHECK:
          resetCanOffline();
          // Stops rescheduling once disabled; resetEnable also removes any check already pending.
          if (isEnabled) {
            sendEmptyMessageDelayed(MESSAGE_REGULAR_CHECK, REGULAR_CHECK_INTERVAL);
          }
          break;
        case MESSAGE_SET_IN_BACKGROUND_DELAY:
          inBackground = true;
          resetCanOffline();
          break;
        case MESSAGE_SET_IS_WIFI_DELAY:
          // Wifi must still be connected when the delay ends, otherwise stability is left
          // unchanged.
          if (isWifiConnected()) {
            isWifiStable = true;
            resetCanOffline();
          }
          break;
      }
    }
  }

  private class OfflineReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        String action = intent.getAction();
        switch (action) {
          case Intent.ACTION_SCREEN_ON:
            handler.removeMessages(MESSAGE_SET_IN_BACKGROUND_DELAY);
            inBackground = false;
            resetCanOffline();
            break;
          case Intent.ACTION_SCREEN_OFF:
            // Screen off only starts the background timer, and inBackground stays false until the
            // message fires.
            handler.sendEmptyMessageDelayed(MESSAGE_SET_IN_BACKGROUND_DELAY, SET_IN_BACKGROUND_DELAY);
            break;
          case Intent.ACTION_BATTERY_CHANGED:
          case Intent.ACTION_POWER_CONNECTED:
          case Intent.ACTION_POWER_DISCONNECTED:
            // All three actions run this code, but power connected and disconnected broadcasts may
            // lack these extras, in which case the last known battery values are kept.
            if (!intent.hasExtra(BatteryManager.EXTRA_LEVEL) || !intent.hasExtra(BatteryManager.EXTRA_SCALE)
                || !intent.hasExtra(BatteryManager.EXTRA_STATUS)) {
              break;
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // For example, level 15 with scale 100 gives 0.15, which is below the threshold unless
            // charging.
            batteryPercent = (float)level / scale;
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Uses the battery status rather than the plug type, so CHARGING and FULL both count
            // as charging.
            isCharging = plugged == BatteryManager.BATTERY_STATUS_CHARGING
                || plugged == BatteryManager.BATTERY_STATUS_FULL;
            resetCanOffline();
            break;
          case ConnectivityManager.CONNECTIVITY_ACTION:
            if (isWifiConnected()) {
              // Each connectivity broadcast restarts the delayed message, which sets wifi stable
              // if still connected.
              handler.removeMessages(MESSAGE_SET_IS_WIFI_DELAY);
              handler.sendEmptyMessageDelayed(MESSAGE_SET_IS_WIFI_DELAY, SET_IS_WIFI_DELAY);
            } else {
              // Losing wifi clears stability at once, while gaining it waits for the delayed
              // message.
              isWifiStable = false;
              resetCanOffline();
            }
            break;
        }
      }
    }
  }

  public static boolean isWifiConnected() {
    NetworkInfo info = getWifiNetworkInfo();
    // A missing connectivity service or missing wifi network info counts as not connected.
    return info != null && info.isConnected();
  }

  private static NetworkInfo getWifiNetworkInfo() {
    NetworkInfo info = null;
    ConnectivityManager cm =
        (ConnectivityManager) RippleApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    return info;
  }
}
