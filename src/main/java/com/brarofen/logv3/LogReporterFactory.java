/*
 * Gives code outside this package its way to build a reporter, since the LogReporter constructor
 * is package-private; each call makes a new one.
 */
package com.brarofen.logv3;

import android.content.Context;

public class LogReporterFactory {

  private LogReporterFactory() {
  }

  public static LogReporter newLogReporter(Context context, LogConfiguration configuration) {
    return new LogReporter(context, configuration);
  }
}
