package com.brarofen.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.brarofen.update.protocol.CheckUpdateProtocol;
import com.brarofen.update.protocol.UpdateInfo;
import com.brarofen.update.toolkit.UpdateUtils;

/**
 * Checks for a newer version updateDelayMs after it is started with its {@link UpdateParams}
 * (extra "UPDATE_PARAMS", see UpdateUtils), and again every updateDurationMs; downloads the
 * installer of a newer version and, once it is ready (message 4), tells the bound listener.
 */
public class LocalUpdateService extends Service {

  public static class UpdateParams {
    public CheckUpdateProtocol checkUpdateProtocol;
    public long updateDelayMs;
    public long updateDurationMs;
    public boolean downloadInstallerOnlyOnWifi;
    public int notificationIcon;
  }

  /** Lets a bound client follow the installer download. */
  public class LocalBinder extends Binder {
    public void setListener(Update.DownloadInstallerListener listener) {
      LocalUpdateService.this.listener = listener;
    }
  }

  private static final String EXTRA_UPDATE_PARAMS = "UPDATE_PARAMS";
  private static final int MSG_CHECK_UPDATE = 1;
  private static final int MSG_INSTALLER_READY = 4;

  private final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      handleMessageOnUiThread(msg);
    }
  };
  private final LocalBinder binder = new LocalBinder();
  private Update update;
  /** The update of the service running in this process, whose installer the notification opens. */
  private static Update runningUpdate;
  private UpdateParams params;
  private UpdateInfo updateInfo;
  private String installerPath;
  private Update.DownloadInstallerListener listener;

  @Override
  public void onCreate() {
    super.onCreate();
    update = new Update(this);
    runningUpdate = update;
  }

  /** The update whose installer RemoteUpdateService launches, or null when no service runs. */
  static Update getRunningUpdate() {
    return runningUpdate;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    start(intent);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    start(intent);
    return binder;
  }

  private void start(Intent intent) {
    String json = intent == null ? null : intent.getStringExtra(EXTRA_UPDATE_PARAMS);
    if (json == null) {
      return;
    }
    params = new Gson().fromJson(json, UpdateParams.class);
    if (params == null || params.checkUpdateProtocol == null) {
      return;
    }
    if (params.notificationIcon != 0) {
      UpdateUtils.setNotificationIcon(params.notificationIcon);
    }
    handler.removeMessages(MSG_CHECK_UPDATE);
    handler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, params.updateDelayMs);
  }

  @Override
  public void onDestroy() {
    handler.removeCallbacksAndMessages(null);
    if (runningUpdate == update) {
      runningUpdate = null;
    }
    super.onDestroy();
  }

  protected void handleMessageOnUiThread(Message msg) {
    switch (msg.what) {
      case MSG_CHECK_UPDATE:
        update.checkUpdate(params.checkUpdateProtocol, checkUpdateListener);
        if (params.updateDurationMs > 0) {
          handler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, params.updateDurationMs);
        }
        break;
      case MSG_INSTALLER_READY:
        if (listener != null) {
          listener.onDownloadInstallerSuccess(updateInfo, installerPath);
        }
        break;
      default:
        break;
    }
  }

  private final Update.CheckUpdateListener checkUpdateListener = new Update.CheckUpdateListener() {
    @Override
    public void onCheckUpdateSuccess(UpdateInfo info) {
      if (info.hasNewVersion()) {
        update.downloadInstaller(info, downloadInstallerListener,
            params.downloadInstallerOnlyOnWifi);
      }
    }

    @Override
    public void onCheckUpdateFailed() {
    }
  };

  private final Update.DownloadInstallerListener downloadInstallerListener =
      new Update.DownloadInstallerListener() {
        @Override
        public void onDownloadInstallerSuccess(UpdateInfo info, String filePath) {
          updateInfo = info;
          installerPath = filePath;
          handler.sendEmptyMessage(MSG_INSTALLER_READY);
        }

        @Override
        public void onDownloadInstallerProgress(int value) {
          if (listener != null) {
            listener.onDownloadInstallerProgress(value);
          }
        }

        @Override
        public void onDownloadInstallerFailed(boolean onlyInWifi) {
          if (listener != null) {
            listener.onDownloadInstallerFailed(onlyInWifi);
          }
        }
      };

  protected Update.DownloadInstallerListener getListener() {
    return listener;
  }

  protected UpdateInfo getUpdateInfo() {
    return updateInfo;
  }

  protected String getInstallerPath() {
    return installerPath;
  }

}
