/*
 * Handles connectivity broadcasts: each one schedules an alarm for RippleAlarmService and, for
 * connectivity changes, forwards the network info to ReceiverMonitor. When the network is lost and
 * a no-connection notification may be shown, it queues a delayed check on the main looper; when
 * that check fires and the network is still down, it posts the notification. A connected network,
 * or a state in which the notification may not be shown, cancels any checks still queued by this
 * receiver instance.
 */
package com.brarofen.ripple.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarofen.base.services.AlarmService;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.offline.OfflineManager;
import com.brarofen.ripple.offline.OfflineUtil;
import com.brarofen.ripple.service.RippleAlarmService;
import com.brarofen.ripple_framework.ReceiverMonitor;

public class ConnectivityChangedReceiver extends BroadcastReceiver {

  private static final String CONNECTION_ACTION = "CONNECTION_ACTION";
  /**
   * 5 * 60 * 1000 = 300000 ms, five minutes.
   */
  private static final long REGULAR_CHECK_INTERVAL = 5 * 60 * 1000;
  private static final int MESSAGE_NO_CONNECT = 2;

  /**
   * Created lazily on the first disconnect and held by this instance, so cancelling reaches only
   * messages this instance queued.
   */
  private TimeCheckHandler handler;

  private OfflineManager offlineManager = RippleApplication.getInstance().getOfflineManager();

  @Override
  public void onReceive(Context context, Intent intent) {
    // Runs for every broadcast, before the intent and action are checked, even for a null intent.
    AlarmService.scheduleAlarm(context, CONNECTION_ACTION, RippleAlarmService.class);
    if (intent != null) {
      String action = intent.getAction();
      if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        ReceiverMonitor.getInstance().notifyNetworkChange(info);
        // Reads as (connected) or (notification not allowed); either one cancels pending checks
        // instead of queuing a new one.
        if (info != null && info.isConnected() || !OfflineUtil.canPushNoConnectionNotification()) {
          if (handler != null) {
            // The null token removes every queued callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
          }
        } else {
          // check again later whether the connection is still missing
          if (handler == null) {
            handler = new TimeCheckHandler(Looper.getMainLooper());
          }
          // Earlier messages are not removed first, so each disconnect broadcast adds another
          // check five minutes out.
          handler.sendEmptyMessageDelayed(MESSAGE_NO_CONNECT, REGULAR_CHECK_INTERVAL);
        }
      }
    }
  }

  private class TimeCheckHandler extends Handler {

    public TimeCheckHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MESSAGE_NO_CONNECT:
          // Reads the network state again at firing time instead of using the broadcast's
          // snapshot, so a reconnection inside the five minutes suppresses the notification.
          NetworkInfo info = NetworkUtil.getNetworkInfo(RippleApplication.getInstance()
              .getApplicationContext());
          if (info == null || !info.isConnected()) {
            OfflineUtil.pushNoConnectNotification();
          }
          break;

        default:
          break;
      }

    }

  }



}
