package com.brarofen.ripple;

import android.content.Context;

import com.brarofen.base.log.Log;

/**
 * The app's handler of uncaught exceptions: writes the exception to the log with the thread it
 * killed, then hands it to the handler that was there before.
 */
public class RippleUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

  private static final String TAG = "RippleCrash";

  private final Thread.UncaughtExceptionHandler defaultHandler;

  public RippleUncaughtExceptionHandler(Context context) {
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
    if (defaultHandler != null) {
      defaultHandler.uncaughtException(thread, ex);
    }
  }
}
