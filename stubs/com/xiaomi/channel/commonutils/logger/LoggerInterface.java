package com.xiaomi.channel.commonutils.logger;

/**
 * Stand-in for the Xiaomi push SDK's logger interface (no registry serves the SDK): what the app
 * gives the SDK to write its log lines to.
 */
public interface LoggerInterface {

  void setTag(String tag);

  void log(String content, Throwable t);

  void log(String content);
}
