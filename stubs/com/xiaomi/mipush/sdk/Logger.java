package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Stand-in for the Xiaomi push SDK's Logger (no registry serves the SDK): keeps the app's logger,
 * which the stand-in {@link MiPushClient} writes to.
 */
public class Logger {

  private static LoggerInterface logger;

  public static void setLogger(Context context, LoggerInterface newLogger) {
    logger = newLogger;
  }

  static void log(String content) {
    if (logger != null) {
      logger.log(content);
    }
  }
}
