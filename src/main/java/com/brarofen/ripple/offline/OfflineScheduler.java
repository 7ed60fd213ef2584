/*
 * Background service that, while allowed, refreshes the box list every 10 minutes and passes each
 * final result to OfflineManager.startOffline. The periodic check runs on a main-looper handler
 * that reschedules itself. It is started or cancelled by OFFLINE_CAN_BACKGROUND_OFFLINE_CHANGED
 * events, and it is cancelled in onDestroy together with the event and load-listener
 * registrations. Binding returns null, so the service can only be started.
 */
package com.brarofen.ripple.offline;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.brarofen.base.log.Log;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.model.BoxOfflineList;
import com.brarofen.ripple.model.RippleApiDataList;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.http.Urls;

import de.greenrobot.event.EventBus;

public class OfflineScheduler extends Service implements DataLoadListener {

  private static final String TAG = "OfflineScheduler";

  /**
   * 10 * 60 * 1000 = 600,000 ms between checks.
   */
  private static final long REGULAR_CHECK_INTERVAL = 10L * 60L * 1000L;     // 10 minutes
  private static final int MESSAGE_REGULAR_CHECK = 0;

  private OfflineEnvironmentWatcher offlineEnvironmentWatcher;
  private OfflineManager offlineManager;
  private RippleApiDataList boxList;
  private Handler scheduleHandler;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    offlineEnvironmentWatcher = RippleApplication.getInstance().getOfflineEnvironmentWatcher();
    offlineManager = RippleApplication.getInstance().getOfflineManager();
    // The main looper puts the checks on the same thread as the main-thread event callbacks, so
    // both touch boxList and the handler from one thread.
    scheduleHandler = new ScheduleHandler(Looper.getMainLooper());

    boxList = new BoxOfflineList(Urls.getBoxUrl(), false);
    boxList.setEnableCache(true);
    // The listener is registered once here and removed in onDestroy; its callbacks drive
    // startOffline.
    boxList.registerDataLoadListener(this);
    EventBus eventBus = (EventBus) CommonDataContext.getInstance()
        .getServiceManager("event_bus");
    eventBus.register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus eventBus = (EventBus) CommonDataContext.getInstance()
        .getServiceManager("event_bus");
    eventBus.unregister(this);
    boxList.unregisterDataLoadListener(this);
    scheduleHandler.removeMessages(MESSAGE_REGULAR_CHECK);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  @SuppressWarnings("unused")
  public void onEventMainThread(EventBusManager.Event event) {
    if (event.type == EventBusManager.Type.OFFLINE_CAN_BACKGROUND_OFFLINE_CHANGED) {
      boolean canOffline = (Boolean) event.obj;
      if (canOffline) {
        scheduleHandler.sendEmptyMessage(MESSAGE_REGULAR_CHECK);
      } else {
        scheduleHandler.removeMessages(MESSAGE_REGULAR_CHECK);
      }
    }
  }

  @Override
  public void onLoadingStart(Op op) {
    Log.d(TAG, "onLoadingStart.");
  }

  @Override
  public void onLoadingSuccess(Op op, OpData opData) {
    Log.d(TAG, "Op = %s, OpData = %s boxList = %s", op, opData, boxList.getCount());
    // Only final load results start offlining; intermediate results are logged and ignored.
    if (!opData.intermediate) {
      offlineManager.startOffline(boxList.getItems());
    }
  }

  @Override
  public void onLoadingError(Op op, Exception e) {
    Log.d(TAG, "onLoadingError.");
  }

  private class ScheduleHandler extends Handler {

    public ScheduleHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MESSAGE_REGULAR_CHECK: {
          Log.d(TAG, "handling MESSAGE_REGULAR_CHECK, canBackgroundOffline=%s.",
              offlineEnvironmentWatcher.canBackgroundOffline());
          if (offlineEnvironmentWatcher.canBackgroundOffline()) {
            boxList.refresh();
          }
          sendEmptyMessageDelayed(MESSAGE_REGULAR_CHECK, REGULAR_CHECK_INTERVAL);
          break;
        }
      }
    }
  }
}
