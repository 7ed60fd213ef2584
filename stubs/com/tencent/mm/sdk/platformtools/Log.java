package com.tencent.mm.sdk.platformtools;

/**
 * Stand-in for the old WeChat SDK's log (not served anywhere): formats the message with its
 * arguments and hands it to android.util.Log.
 */
public class Log {

  public static void d(String tag, String format, Object... args) {
    android.util.Log.d(tag, args.length == 0 ? format : String.format(format, args));
  }
}
