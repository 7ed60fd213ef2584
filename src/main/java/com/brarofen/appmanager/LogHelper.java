/*
 * Relays events to the reporter that LogReporterFactory supplies at call time.
 */
package com.brarofen.appmanager;

import com.brarofen.log.LogReporter;
import com.brarofen.log.LogReporterFactory;

import java.util.Map;

public class LogHelper {

  public static void onEvent(String eventName, Map<String, String> eventValues) {
    LogReporter logReporter = LogReporterFactory.getLogReporter();
    // A null reporter drops the event silently.
    if (logReporter != null) {
      logReporter.onEvent(eventName, eventValues);

    }
  }
}
