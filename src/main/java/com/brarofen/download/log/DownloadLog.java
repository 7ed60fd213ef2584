/*
 * Forwards each log line to the Log method for the chosen level, passing the tag, message and
 * arguments on unchanged.
 */
package com.brarofen.download.log;

import com.brarofen.base.log.Log;

public class DownloadLog {
  public enum LogLevel {
    I, V, D, W, E
  }

  /**
   * Writes a line of the downloads' log at the level.
   */
  public static void log(LogLevel level, String tag, String msg, Object... args) {
    // Every LogLevel value has its own case, and none falls through.
    switch (level) {
      case I:
        Log.i(tag, msg, args);
        break;
      case V:
        Log.v(tag, msg, args);
        break;
      case D:
        Log.d(tag, msg, args);
        break;
      case W:
        Log.w(tag, msg, args);
        break;
      case E:
        Log.e(tag, msg, args);
        break;
    }
  }
}
