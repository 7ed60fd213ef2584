package com.brarofen.logv3.toolkit;

import android.content.Context;
import android.util.Log;

import com.brarofen.logv3.model.packages.ApplicationCrashEvent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The process's handler of uncaught exceptions: logs each as a crash event, then hands it to the
 * handler that was there before. Also reports a hang of the main thread ({@link ANRWatchDog}) and
 * the log module's own failures.
 */
public class LogUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

  private static final String TAG = "LogUncaughtException";

  private final Thread.UncaughtExceptionHandler defaultHandler;

  LogUncaughtExceptionHandler(Context context) {
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    try {
      LogManager.getLogger().logApplicationCrash(ApplicationCrashEvent.Type.CRASH, getDetail(ex));
    } catch (RuntimeException e) {
      reportLogCrashDetail(e);
    }
    if (defaultHandler != null) {
      defaultHandler.uncaughtException(thread, ex);
    }
  }

  static void reportANRDetail(Throwable t) {
    LogManager.getLogger().logApplicationCrash(ApplicationCrashEvent.Type.ANR, getDetail(t));
  }

  /** A failure of the log module itself goes to the system log, never to the app. */
  static void reportLogCrashDetail(Throwable t) {
    Log.e(TAG, "log failed", t);
  }

  private static String getDetail(Throwable t) {
    StringWriter writer = new StringWriter();
    t.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }
}
