/*
 * Extends the local update service: on message code 4 with no listener set, it posts a new-version
 * notification that leads to the installer. The base handler then runs for every message.
 */
package com.brarofen.update.toolkit;

import android.content.Intent;
import android.os.Message;

import com.brarofen.update.LocalUpdateService;
import com.brarofen.update.RemoteUpdateService;

public class UpdateService extends LocalUpdateService {

  @Override
  protected void handleMessageOnUiThread(Message msg) {
    if (msg.what == 4) {
      if (getListener() == null) {
        Intent intent = InstallUtils.getInstallerPendingIntent(getApplicationContext(),
            RemoteUpdateService.class, getInstallerPath());
        UpdateUtils.showNewVersionReadyNotification(getApplicationContext(), intent,
            getUpdateInfo(), false);
      }
    }
    super.handleMessageOnUiThread(msg);
  }
}
