/*
 * Watches the main thread for stalls with a ping/check cycle. A runnable posted to the main looper
 * marks the status as responded, and every 15 s a check on a low-priority background thread looks
 * at the status. If no response came since the last check, it sends the main thread's stack trace
 * to LogUncaughtExceptionHandler. All status changes after construction happen on the watchdog
 * thread.
 */
package com.brarofen.logv3.toolkit;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

final class ANRWatchDog {

    private enum ACKStatus {
        ACK_WAITING,
        ACK_RESPONDED,
        ANR
    }

    private static final int DEFAULT_ANR_TIMEOUT = 15000;

    private Handler watchDogHandler;
    private Handler mainHandler;
    private ACKStatus ackStatus;
    /**
     * The status is written by posting back to watchDogHandler rather than set directly on the
     * main thread, so ackStatus is only changed on the watchdog thread.
     */
    private Runnable requestACK = new Runnable() {
        @Override
        public void run() {
            watchDogHandler.post(new Runnable() {
                @Override
                public void run() {
                    ackStatus = ACKStatus.ACK_RESPONDED;
                }
            });
        }
    };
    private Runnable checkACK = new Runnable() {
        @Override
        public void run() {
            // Timeline: ping sent at 0 s and answered, check at 15 s resets and pings again, main
            // blocks, check at 30 s finds WAITING and reports. In ANR state nothing is reported
            // again until the pending ping finally runs and sets ACK_RESPONDED, so each stall is
            // reported once.
            switch(ackStatus) {
                case ACK_RESPONDED:
                    ackStatus = ACKStatus.ACK_WAITING;
                    mainHandler.post(requestACK);
                    break;
                case ACK_WAITING:
                    reportANR();
                    ackStatus = ACKStatus.ANR;
                    break;
            }

            watchDogHandler.postDelayed(checkACK, DEFAULT_ANR_TIMEOUT);
        }
    };

    public ANRWatchDog() {
        ackStatus = ACKStatus.ACK_WAITING;

        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread watchDogThread = new HandlerThread("ANRWatchDog");
        watchDogThread.setPriority(Thread.MIN_PRIORITY);
        watchDogThread.start();
        this.watchDogHandler = new Handler(watchDogThread.getLooper());

        mainHandler.post(requestACK);
        watchDogHandler.postDelayed(checkACK, DEFAULT_ANR_TIMEOUT);
    }

    private void reportANR() {
        StackTraceElement[] mainThreadTrace =
                Looper.getMainLooper().getThread().getStackTrace();
        Throwable t = new Throwable("Application Not Responding");
        t.setStackTrace(mainThreadTrace);
        LogUncaughtExceptionHandler.reportANRDetail(t);
    }
}
