/*
 * Gathers stored log rows, gzip-compresses and encrypts them, and posts them to a profile-specific
 * HTTP endpoint. triggerSend is the entry point: unless forced, checkPolicy uses the network type
 * and the matching SenderPolicyModel to decide whether to send. It then queues a single MSG_SEND
 * on a dedicated HandlerThread under LOCK. A scheduled executor forces a send 5 minutes after
 * construction and then with 10 minutes between runs. The handler clears the pending flag and
 * calls sendLog, which reports each batch's outcome to logStorage and records the last success
 * time that the SCHEDULE policy reads.
 */
package com.brarofen.logv3;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CipherUtil;
import com.brarofen.base.utils.IOUtils;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.base.utils.SharePrefSubmitor;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.rpc.http.client.PhoenixHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class LogSender {
    private static final String TAG = Log.tag(LogSender.class);

    private static final int BUFFER_SIZE = 1024;

    /**
     * Both values are in minutes, as passed to the scheduler in the constructor.
     */
    private static final long AUTO_TRIGGERSEND_INITIAL_DELAY = 5;
    private static final long AUTO_TRIGGERSEND_DELAY = 10;

    /**
     * Positional arguments are profile name, version code, version name, key version and log
     * version, in that order; buildMuceUrl fills them once per instance.
     */
    private static final String MUCE_URL_RAW =
            "http://log.example/muce/data/proxy?" +
                    "profile=%1$s&vc=%2$s&vn=%3$s&gzip=true&encrypt=true&key_version=%4$s&log_version=%5$s";
    private static final String MUCE_URL_RAW_DEBUG =
            "http://log-debug.example/muce/data/proxy?" +
                    "profile=%1$s&vc=%2$s&vn=%3$s&gzip=true&encrypt=true&key_version=%4$s&log_version=%5$s";
    /**
     * Holds the wall-clock millis of the last 200 response. A missing value reads as 0, so the
     * first SCHEDULE check passes.
     */
    private static final String PREF_KEY_LAST_SEND_SUCCESS_TIME = "log_senderv3_last_success_time";

    static final String PREF_NAME = "log_modulev3";

    private static final String LOG_SENDER_THREAD_NAME = "log-senderv3-thread";
    private static final int MSG_INIT = 1000;
    private static final int MSG_SEND = 1001;
    /**
     * Applies to every send after the first one; the first send, with lastTaskTime still 0, is
     * queued with no delay.
     */
    private  static final int MSG_SEND_DELAY_MILLS = 5000;
    /**
     * Static, so it is shared across instances; it guards waitingToSend and lastTaskTime between
     * callers and the handler thread.
     */
    private static final Object LOCK = new Object();

    private final Context context;
    private final DatabaseLogStorage logStorage;
    private final LogConfiguration logConfiguration;
    private final SenderPolicyModel wifiSenderPolicy;
    private final SenderPolicyModel mobileSenderPolicy;
    private final LogSenderHandler handler;
    private HttpClient httpClient;
    private String muceUrl;

    // 防止短时间内重复发送
    private boolean waitingToSend = false;
    private long lastTaskTime = 0;
    /**
     * Consumed by the ON_LAUNCH policy, so only one policy check per instance can pass on that
     * rule.
     */
    private boolean isJustLaunch = true;

    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * The URL is built here once, so version code and name stay fixed for the sender's lifetime.
     */
    LogSender(Context context, DatabaseLogStorage logStorage, LogConfiguration configuration) {
        this.context = context;
        this.logStorage = logStorage;
        logConfiguration = configuration;
        wifiSenderPolicy = logConfiguration.getWifiSendPolicy();
        mobileSenderPolicy = logConfiguration.getMobileSendPolicy();
        muceUrl = buildMuceUrl(context, configuration.getProfileName(),
                configuration.getKeyVersion(), configuration.getLogVersion());

        //init handlerThread
        HandlerThread handlerThread = new HandlerThread(LOG_SENDER_THREAD_NAME);
        handlerThread.start();
        handler = new LogSenderHandler(handlerThread.getLooper());
        // periodic forced send
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Forced sends skip checkPolicy but are still collapsed by the waitingToSend
                // check.
                triggerSend(true);
            }
        }, AUTO_TRIGGERSEND_INITIAL_DELAY, AUTO_TRIGGERSEND_DELAY, TimeUnit.MINUTES);
    }

    public void triggerSend(boolean forceRealTime) {
        if (!forceRealTime && !checkPolicy())
            return;

        long taskTime = 0;
        long delayMills = 0;
        boolean sendTask = false;
        synchronized (LOCK) {
            // While a send is pending, further triggers are dropped, because the queued send will
            // output whatever rows are stored by then.
            if (!waitingToSend) {
                // just send once
                taskTime = SystemClock.elapsedRealtime();
                // For example, the first trigger posts at 0 ms, and a later trigger after the
                // handler ran posts 5000 ms out.
                delayMills = lastTaskTime == 0 ? 0 : MSG_SEND_DELAY_MILLS;
                waitingToSend = true;
                lastTaskTime = taskTime;
                sendTask = true;
            }
        }

        if (sendTask) {
            Message msg = Message.obtain();
            msg.what = MSG_SEND;
            // The boxed elapsedRealtime lets the handler tell this task apart from newer ones.
            msg.obj = taskTime;
            handler.sendMessageDelayed(msg, delayMills);
        }
    }

    private boolean checkPolicy() {
        // debug 模式下，完全不发策略直接发
        if (GlobalConfig.isDebug())
            return true;

        // check net: mobile or wifi
        int netType = NetworkUtil.getNetworkType();
        boolean shouldSend = false;
        SenderPolicyModel senderPolicyModel;
        switch (netType) {
            case ConnectivityManager.TYPE_MOBILE:
                senderPolicyModel = mobileSenderPolicy;
                break;
            case ConnectivityManager.TYPE_WIFI:
                senderPolicyModel = wifiSenderPolicy;
                break;
            default:
                // Any network type other than mobile or wifi, including no connection, blocks
                // unforced sends.
                return false;
        }

        switch (senderPolicyModel.timePolicy) {
            case REAL_TIME:
                shouldSend = true;
                break;
            case ON_LAUNCH:
                // 只要app启动后第一次send，执行send
                if (isJustLaunch) {
                    shouldSend = true;
                    isJustLaunch = false;
                }
                break;
            case SCHEDULE:
                // 判断距离上次发送是否已经过了一定时间
                long duration = senderPolicyModel.duration;
                long lastProcessTime = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).
                        getLong(PREF_KEY_LAST_SEND_SUCCESS_TIME, 0);
                // Duration is in millis, as it is compared with currentTimeMillis. For example,
                // with duration 3600000 and last success at 1000, sending resumes once now reaches
                // 3601000.
                if (lastProcessTime + duration <= System.currentTimeMillis()) {
                    shouldSend = true;
                }
                break;
            // NONE lands here, so under it only forced sends go out.
            default:
                break;
        }
        return shouldSend;
    }

    public enum TimePolicy {
        NONE,
        ON_LAUNCH,
        REAL_TIME,
        SCHEDULE
    }

    public static class SenderPolicyModel implements Serializable {
        private TimePolicy timePolicy;
        private long duration;

        public SenderPolicyModel() {
        }

        public SenderPolicyModel(TimePolicy timePolicy, long duration) {
            this.timePolicy = timePolicy;
            this.duration = duration;
        }
    }

    private String buildMuceUrl(Context context, String profileName, String keyVersion, String logVersion) {
        String vc = String.valueOf(SystemUtil.getVersionCode(context));
        String vn = SystemUtil.getVersionName(context);
        if (GlobalConfig.isDebug())
            return String.format(MUCE_URL_RAW_DEBUG, profileName, vc, vn, keyVersion, logVersion);
        else
            return String.format(MUCE_URL_RAW, profileName, vc, vn, keyVersion, logVersion);
    }

    /**
     * Runs only on the handler thread. It sends at most one batch per call and makes no request
     * when storage has nothing to output.
     */
    private void sendLog() {
        ByteArrayOutputStream bos = null;
        GZIPOutputStream out = null;
        HttpEntity entity = null;
        long rowId = -1;
        boolean success = false;
        try {
            bos = new ByteArrayOutputStream();
            out = new GZIPOutputStream(bos, BUFFER_SIZE);
            // The storage writes one batch into the gzip stream and returns its row id. A value of
            // 0 or less means there is nothing to send, and no storage callback is made.
            rowId = logStorage.output(out);
            if (rowId > 0) {
                // finish writes the gzip trailer, so it must come before toByteArray or the
                // payload would be truncated.
                out.finish();
                byte[] payload = bos.toByteArray();
                byte[] AESKey = CipherUtil.getAESKey(context);
                payload = CipherUtil.encrypt(payload, AESKey);

                HttpPost post = new HttpPost(muceUrl);
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(payload);
                post.setEntity(byteArrayEntity);

                if (httpClient == null) {
                    // Created lazily and reused; only the handler thread touches it.
                    httpClient = new PhoenixHttpClient();
                }

                HttpResponse response = httpClient.execute(post);
                entity = response.getEntity();
                int responseCode = response.getStatusLine().getStatusCode();
                // Only status 200 counts as delivered; any other code leads to onOutputFail for
                // the batch.
                if (responseCode == 200) {
                    success = true;
                    // update user last send time
                    SharedPreferences.Editor editor =
                            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
                    editor.putLong(PREF_KEY_LAST_SEND_SUCCESS_TIME, System.currentTimeMillis());
                    SharePrefSubmitor.submit(editor);
                }
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            IOUtils.close(out);
            IOUtils.close(bos);
            // Placed in finally so each output batch gets exactly one outcome callback, even when
            // an exception was thrown.
            if (rowId > 0) {
                if (success) {
                    logStorage.onOutputSuccess(rowId);
                } else {
                    logStorage.onOutputFail(rowId);
                }
            }

            // Consuming the response body releases the connection for reuse by the client.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class LogSenderHandler extends Handler {

        public LogSenderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND:
                    Long taskTime = (Long) msg.obj;
                    // A message older than the latest recorded task is skipped as stale.
                    if (lastTaskTime > taskTime)
                        return;
                    synchronized (LOCK) {
                        // Cleared before the upload starts, so triggers arriving during sendLog
                        // can queue the next send instead of being dropped.
                        waitingToSend = false;
                        lastTaskTime = taskTime;
                    }

                    sendLog();
                    break;
                default:
                    break;
            }
        }
    }
}
