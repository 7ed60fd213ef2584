/*
 * Polls the push server on a background thread and delivers new messages on the main thread. start
 * stores the application context, config and click handler and starts or restarts the fetch loop;
 * fetchTask downloads messages newer than the stored last id, saves the highest id, and
 * reschedules itself after the server's interval or 30 minutes. Each message body, decoded as
 * UTF-8, goes to the subscribed processors in descending priority until one returns true. Context,
 * config and click handler stay null until start runs.
 */
package com.brarofen.push2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.brarofen.base.utils.IOUtils;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.push2.protocol.Download;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The push channel: fetches this device's messages from the push server (a
 * {@link com.brarofen.push2.protocol.proto.Download}), hands each new one to the subscribed
 * processors, highest priority first, until one consumes it, and passes notification taps and
 * requested downloads to the app's {@link ClickHandler}.
 */
public class PushClient {

    public interface ClickHandler {
        void onClick(Intent intent);

        void onDownload(Download download);
    }

    /**
     * Gets the taps on push notifications (ACTION_CLICK) and their dismissal (ACTION_CANCEL), with
     * the intent the tap opens as extra.
     */
    public static class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // NormalEntityProcessor puts the target here; a broadcast without one is ignored.
            Intent target = intent.getParcelableExtra(EXTRA_TARGET);
            if (target == null) {
                return;
            }
            LogHelper.LogBuilder log =
                    new LogHelper.LogBuilder().add("push2_id", target.getStringExtra("push2_id"));
            // If start has not run in this process the handler is null; the tap is still logged
            // but opens nothing.
            ClickHandler handler = getInstance().clickHandler;
            if (ACTION_CLICK.equals(intent.getAction())) {
                LogHelper.record(LogHelper.Action.NOTIFICATION_CLICK, log);
                if (handler != null) {
                    handler.onClick(target);
                }
            } else if (ACTION_CANCEL.equals(intent.getAction())) {
                LogHelper.record(LogHelper.Action.NOTIFICATION_CANCELED, log);
            }
        }
    }

    static final String ACTION_CLICK = "com.brarofen.push2.NOTIFICATION_CLICK";
    static final String ACTION_CANCEL = "com.brarofen.push2.NOTIFICATION_CANCEL";
    static final String EXTRA_TARGET = "target";
    private static final String MESSAGES_URL = "http://push.example/v2/messages";
    private static final String PREF_NAME = "push2";
    private static final String KEY_LAST_ID = "last_message_id";
    /**
     * 30 minutes, 1800000 ms; used when the server gives no positive timeout or the fetch fails.
     */
    private static final long DEFAULT_INTERVAL_MS = 30 * 60 * 1000L;
    private static final int TIMEOUT_MS = 30 * 1000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final PushClient INSTANCE = new PushClient();

    /**
     * Parallel to priorities: index i of both lists belongs to the same subscriber, kept in
     * descending priority.
     */
    private final List<PushEntityProcessor> processors = new ArrayList<PushEntityProcessor>();
    private final List<Integer> priorities = new ArrayList<Integer>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private PushConfig config;
    private ClickHandler clickHandler;
    private Handler fetchHandler;

    private PushClient() {
    }

    public static PushClient getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Context context, PushConfig config, ClickHandler clickHandler) {
        // The application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        this.config = config;
        this.clickHandler = clickHandler;
        if (fetchHandler == null) {
            HandlerThread thread = new HandlerThread("push2");
            thread.start();
            fetchHandler = new Handler(thread.getLooper());
        }
        // Removing before posting keeps one fetch loop when start is called again.
        fetchHandler.removeCallbacks(fetchTask);
        fetchHandler.post(fetchTask);
    }

    public synchronized void subscribe(PushEntityProcessor processor, int priority) {
        int index = 0;
        // Skips each entry with priority >= the new one, so equal priorities keep subscription
        // order. With priorities [10, 5], subscribing at 5 inserts at index 2, at 7 at index 1.
        while (index < priorities.size() && priorities.get(index) >= priority) {
            index++;
        }
        processors.add(index, processor);
        priorities.add(index, priority);
    }

    public Context getContext() {
        return context;
    }

    PushConfig getConfig() {
        return config;
    }

    ClickHandler getClickHandler() {
        return clickHandler;
    }

    private final Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            long interval = DEFAULT_INTERVAL_MS;
            try {
                com.brarofen.push2.protocol.proto.Download download = fetch();
                if (download.conf != null && download.conf.timeout != null
                        && download.conf.timeout > 0) {
                    // conf.timeout is in seconds: 600 becomes 600000 ms.
                    interval = download.conf.timeout * 1000L;
                }
                deliverNew(download.messages);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reposts itself whether or not the fetch succeeded, so polling goes on after an
            // IOException.
            fetchHandler.postDelayed(this, interval);
        }
    };

    private com.brarofen.push2.protocol.proto.Download fetch() throws IOException {
        Uri uri = Uri.parse(MESSAGES_URL).buildUpon()
                .appendQueryParameter("udid", config.getUdid())
                .appendQueryParameter("channel", config.getChannel())
                .appendQueryParameter("last_id", String.valueOf(getLastId()))
                .build();
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        InputStream input = null;
        try {
            input = connection.getInputStream();
            // The response is a Wire protobuf message; the finally block closes the stream and
            // disconnects whether parsing succeeds or not.
            return new Wire().parseFrom(input, com.brarofen.push2.protocol.proto.Download.class);
        } finally {
            IOUtils.close(input);
            connection.disconnect();
        }
    }

    /** Messages already delivered (by id) are skipped. */
    private void deliverNew(List<com.brarofen.push2.protocol.proto.Download.Msg> messages) {
        long lastId = getLastId();
        for (final com.brarofen.push2.protocol.proto.Download.Msg message : messages) {
            // With stored last id 40 and ids 38, 41, 45: 38 is skipped, 41 and 45 are posted, and
            // 45 is saved.
            if (message.id <= lastId) {
                continue;
            }
            lastId = message.id;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(new String(message.body.toByteArray(), UTF_8));
                }
            });
        }
        // Saved before the posted deliveries run, so a message is not delivered again even if no
        // processor consumes it.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAST_ID, lastId).apply();
    }

    private long getLastId() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(KEY_LAST_ID, 0);
    }

    private void deliver(String data) {
        List<PushEntityProcessor> snapshot;
        synchronized (this) {
            // Copied under the lock so a subscribe during delivery does not change the list being
            // iterated.
            snapshot = new ArrayList<PushEntityProcessor>(processors);
        }
        LogHelper.record(LogHelper.Action.RECV_MSG_FROM_SERVER);
        for (PushEntityProcessor processor : snapshot) {
            if (processor.consumeMessage(data)) {
                LogHelper.record(LogHelper.Action.DELIVER_TO_APP);
                return;
            }
        }
        // Reached only when no processor consumed the message; logged as a failed delivery.
        LogHelper.record(LogHelper.Action.DELIVER_TO_APP, TaskEvent.Result.FAIL, null);
    }
}
