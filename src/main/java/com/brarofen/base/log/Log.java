package com.brarofen.base.log;

/**
 * Logging front of android.util.Log. Messages may be a format with arguments
 * ({@code Log.d(TAG, "id = %d", id)}); e and w also take a throwable, logged with its trace.
 */
public class Log {

  public static String tag(Class<?> clazz) {
    return clazz.getSimpleName();
  }

  public static void v(String tag, String msg, Object... args) {
    android.util.Log.v(tag, format(msg, args));
  }

  public static void d(String tag, String msg, Object... args) {
    android.util.Log.d(tag, format(msg, args));
  }

  public static void i(String tag, String msg, Object... args) {
    android.util.Log.i(tag, format(msg, args));
  }

  public static void w(String tag, String msg, Object... args) {
    android.util.Log.w(tag, format(msg, args));
  }

  public static void e(String tag, String msg, Object... args) {
    android.util.Log.e(tag, format(msg, args));
  }

  public static void e(String tag, String msg, Throwable tr) {
    android.util.Log.e(tag, String.valueOf(msg), tr);
  }

  public static void w(String tag, String msg, Throwable tr) {
    android.util.Log.w(tag, String.valueOf(msg), tr);
  }

  public static void printStackTrace(Throwable tr) {
    android.util.Log.e("Log", android.util.Log.getStackTraceString(tr));
  }

  private static String format(String msg, Object... args) {
    if (msg == null) {
      return "null";
    }
    if (args == null || args.length == 0) {
      return msg;
    }
    try {
      return String.format(msg, args);
    } catch (java.util.IllegalFormatException e) {
      return msg;
    }
  }
}
