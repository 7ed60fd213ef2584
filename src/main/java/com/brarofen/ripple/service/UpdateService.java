/*
 * Adapts the inherited update service to this app: it names the app "ripple" with a non-OEM flag
 * for update checks, sets the notification icon, and may post an update notification when the base
 * class handles message code 4. Tapping the notification opens the update activity. Dismissing it
 * sends a broadcast, and a receiver registered at runtime passes the dismissed version to
 * onNotificationDeleted. The receiver is unregistered when it fires or when the service is
 * destroyed.
 */
package com.brarofen.ripple.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.brarofen.R;
import com.brarofen.update.LocalUpdateService;
import com.brarofen.update.protocol.CheckUpdateProtocol;
import com.brarofen.update.protocol.UpdateInfo;

import shared.NotificationIntents;

public class UpdateService extends LocalUpdateService {
    /**
     * Holds the receiver for the dismissal broadcast, or null when none is registered;
     * showUpdateNotification sets it, and its own onReceive and onDestroy clear it.
     */
    private BroadcastReceiver deleteReceiver;

    @Override
    public void onDestroy() {
        // The null check matters because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        if (deleteReceiver != null) {
            unregisterReceiver(deleteReceiver);
            deleteReceiver = null;
        }
        super.onDestroy();
    }
    @Override
    protected CheckUpdateProtocol createCheckUpdateProtocol() {
        // Starts from the base protocol, so only the app name and OEM flag differ from the
        // defaults.
        CheckUpdateProtocol ret = super.createCheckUpdateProtocol();
        ret.appName = "ripple";
        ret.isOem = false;
        return ret;
    }

    @Override
    protected NotificationConfig createNotificationConfig() {
        NotificationConfig config = super.createNotificationConfig();
        config.iconResId = R.drawable.icon;
        return config;
    }

    @Override
    protected void handleMessage(Message msg) {
        // The notification is posted only for code 4 with no download info and shouldNotify
        // agreeing; every message, including code 4, still goes on to the base handler.
        if (msg.what == 4) {
            if (getDownloadInfo() == null && shouldNotify(getUpdateInfo().getPriority(), getExtraInfo())) {
                showUpdateNotification(getUpdateInfo(), getExtraInfo());
            }
        }
        super.handleMessage(msg);
    }

    private void showUpdateNotification(final UpdateInfo updateInfo, String extraInfo) {

        Intent updateActivityIntent = NotificationIntents.createUpdateIntent(extraInfo);
        PendingIntent contextIntent = PendingIntent.getActivity(getApplicationContext(), 0, updateActivityIntent, 0);
        Intent delIntent = new Intent("RIPPLE_UPDATE_NOTIFICATION_DELETED");
        delIntent.putExtra("version", updateInfo.getVersion());
        // Request code 0 matches any earlier broadcast PendingIntent for this action, so its
        // extras are replaced with the current "version".
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, delIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Only one receiver is kept registered: the earlier one is removed before a new one is
        // registered, and the current one is removed on a delete broadcast or at destroy.
        if (deleteReceiver != null) {
            unregisterReceiver(deleteReceiver);
        }
        deleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself, so one dismissal is handled once and the field
                // no longer points at a dead receiver.
                unregisterReceiver(this);
                deleteReceiver = null;

                // Reads the version put on delIntent, which FLAG_UPDATE_CURRENT keeps current for
                // the latest notification.
                String id = intent.getStringExtra("version");
                onNotificationDeleted(id);
            }
        };
        // Registered before notify, so the dismissal broadcast has a listener as soon as the
        // notification can be removed.
        registerReceiver(deleteReceiver, new IntentFilter("RIPPLE_UPDATE_NOTIFICATION_DELETED"));


        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(updateInfo.getUpdateTitle())
                .setContentText(updateInfo.getUpdateSubTitle())
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true)
                .setContentIntent(contextIntent)
                .setDeleteIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes each new update notification replace the previous one rather than
        // stacking.
        notificationManager.notify(100, builder.build());
    }
}
