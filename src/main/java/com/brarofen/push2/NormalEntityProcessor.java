/*
 * Parses a push message's JSON and, when the subclass reports push enabled and the body has an id,
 * passes any download to the app's click handler and shows a notification if there is a title.
 * Returning false lets PushClient offer the message to the next processor; a parsed message with
 * an id is consumed even when nothing is shown. Notifications are rate-limited by a timestamp kept
 * in the "push2" preferences, the file PushClient also keeps its last message id in. A tap or
 * dismissal returns as a broadcast to PushClient.NotificationReceiver carrying the intent to open.
 */
package com.brarofen.push2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brarofen.push2.protocol.NormalBody;

/**
 * Consumes normal push messages (JSON {@link NormalBody}) while push is enabled: hands a requested
 * download to the click handler and shows the message as a notification, at most one per the
 * config's display frequency; a tap goes to the click handler with the message's intent.
 */
public abstract class NormalEntityProcessor implements PushEntityProcessor {

    private static final String PREF_NAME = "push2";
    private static final String KEY_LAST_SHOW_TIME = "last_notification_time";
    private static final String NOTIFICATION_TAG = "push2";

    protected abstract boolean isPushEnable();

    @Override
    public boolean consumeMessage(String data) {
        NormalBody body;
        try {
            body = new Gson().fromJson(data, NormalBody.class);
        } catch (JsonParseException e) {
            // Malformed JSON is not consumed, so a lower-priority processor can still take the
            // message.
            return false;
        }
        if (body == null || TextUtils.isEmpty(body.getId()) || !isPushEnable()) {
            return false;
        }
        PushClient client = PushClient.getInstance();
        if (body.getDownload() != null && client.getClickHandler() != null) {
            client.getClickHandler().onDownload(body.getDownload());
        }
        if (!TextUtils.isEmpty(body.getTitle())) {
            showNotification(client.getContext(), client.getConfig(), body);
        }
        return true;
    }

    private void showNotification(Context context, PushConfig config, NormalBody body) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // A missing timestamp reads as 0, i.e. shown long ago. With displayFrequency 3600000,
        // after a notification at time t a message at t + 600000 shows nothing, yet consumeMessage
        // still returns true.
        if (now - pref.getLong(KEY_LAST_SHOW_TIME, 0) < config.getDisplayFrequency()) {
            return;
        }

        Intent target = new Intent(body.getAction());
        if (!TextUtils.isEmpty(body.getData())) {
            target.setData(Uri.parse(body.getData()));
        }
        // NotificationReceiver reads push2_id from this target to log the tap or dismissal.
        target.putExtra("intent", body.getIntent());
        target.putExtra("push2_id", body.getId());
        Intent click = new Intent(context, PushClient.NotificationReceiver.class)
                .setAction(PushClient.ACTION_CLICK)
                .putExtra(PushClient.EXTRA_TARGET, target);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, body.getId().hashCode(),
                click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The dismiss intent copies the click intent, target included, and differs only in action;
        // that difference keeps it a separate PendingIntent under the same request code.
        Intent cancel = new Intent(click).setAction(PushClient.ACTION_CANCEL);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, body.getId().hashCode(),
                cancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(config.getSmallIconRes())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        config.getLargeIconRes()))
                .setContentTitle(body.getTitle())
                .setContentText(body.getContent())
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Keyed by tag and the id's hash, so a later message with the same id replaces this
        // notification instead of adding one.
        manager.notify(NOTIFICATION_TAG, body.getId().hashCode(), builder.build());
        // Written only after a notification is shown, so dropped messages do not extend the quiet
        // period.
        pref.edit().putLong(KEY_LAST_SHOW_TIME, now).apply();
        LogHelper.record(LogHelper.Action.NOTIFICATION_SHOW, new LogHelper.LogBuilder(body));
    }
}
