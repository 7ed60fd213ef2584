package com.brarofen.ripple.util;

import com.brarofen.base.log.Log;

/**
 * Runs the wrapped runnable and logs what it throws, so a failed task doesn't end the thread that
 * runs it.
 */
public class NonExceptionRunnable implements Runnable {
  private static final String TAG = "NonExceptionRunnable";

  private final Runnable runnable;

  public NonExceptionRunnable(Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void run() {
    try {
      runnable.run();
    } catch (Exception e) {
      Log.e(TAG, "task failed", e);
    }
  }
}
