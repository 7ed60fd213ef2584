package com.brarofen.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brarofen.update.toolkit.InstallUtils;

/**
 * Started by the "new version ready" notification (InstallUtils.getInstallerPendingIntent): hands
 * the downloaded installer to the system's package installer, and reports the install's start.
 */
public class RemoteUpdateService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && InstallUtils.INSTALL_ACTION.equals(intent.getAction())) {
      Update update = LocalUpdateService.getRunningUpdate();
      if (InstallUtils.nonRootInstall(this, intent.getStringExtra(InstallUtils.INSTALL_FILE_PATH))
          && update != null) {
        // The installer is launched: the update server hears of it.
        update.reportInstallEvent();
      }
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

}
