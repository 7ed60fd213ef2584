/*
 * Returns one reporter, built once at class load, to every caller.
 */
package com.brarofen.log;

public class LogReporterFactory {

  private static final LogReporter LOG_REPORTER = new LogReporter();

  private LogReporterFactory() {
  }

  public static LogReporter getLogReporter() {
    return LOG_REPORTER;
  }
}
