/*
 * Registers a file-system watch on the parent of the app's data folder and runs a daemon thread
 * that blocks on it for deletions; when a deleted entry has the data folder's name, it opens the
 * given url with a view intent and the thread ends. A static flag, set under the class lock, lets
 * only the first successful call start a watch.
 */
package com.brarofen.ripple.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brarofen.base.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

/**
 * Watches for the app's uninstall: when the app's data folder is deleted, the survey page opens in
 * the browser. One watch per process.
 */
public class UninstallGuardUtils {
  private static final String TAG = "UninstallGuard";

  private static boolean watching;

  public static synchronized void startWatch(Context context, final String packageName,
      final String surveyUrl) {
    if (watching) {
      return;
    }
    final Context appContext = context.getApplicationContext();
    final File dataDir = new File(context.getApplicationInfo().dataDir);
    WatchService service = null;
    try {
      service = FileSystems.getDefault().newWatchService();
      // Deletions are reported for entries inside a watched folder, not for the folder itself, so
      // the parent is watched and events are matched by name.
      dataDir.getParentFile().toPath().register(service,
          StandardWatchEventKinds.ENTRY_DELETE);
    } catch (IOException | RuntimeException e) {
      Log.w(TAG, "can't watch " + dataDir, e);
      // On failure the half-made service is closed and the flag stays false, so a later call may
      // try again.
      if (service != null) {
        try {
          service.close();
        } catch (IOException ignored) {
        }
      }
      return;
    }
    final WatchService watchService = service;
    watching = true;
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          while (true) {
            WatchKey key = watchService.take();
            for (WatchEvent<?> event : key.pollEvents()) {
              if (dataDir.getName().equals(String.valueOf(event.context()))) {
                Log.d(TAG, "%s uninstalled, open %s", packageName, surveyUrl);
                appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(surveyUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
              }
            }
            // Without reset the key queues no further events and take() would block for good.
            key.reset();
          }
        } catch (InterruptedException | RuntimeException e) {
          Log.w(TAG, "uninstall watch ended", e);
        }
      }
    }, "uninstall_guard");
    thread.setDaemon(true);
    thread.start();
  }
}
