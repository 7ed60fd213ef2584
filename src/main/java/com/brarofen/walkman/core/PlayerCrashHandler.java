package com.brarofen.walkman.core;

import common.LogUtil;

/**
 * Logs a crash of the walkman service's process, then hands it to the handler that was there
 * before.
 */
public class PlayerCrashHandler implements Thread.UncaughtExceptionHandler {

  private final Thread.UncaughtExceptionHandler previous =
      Thread.getDefaultUncaughtExceptionHandler();

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    LogUtil.log("walkman_event", "walkman crash in " + thread.getName() + " : " + throwable);
    if (previous != null) {
      previous.uncaughtException(thread, throwable);
    }
  }
}
