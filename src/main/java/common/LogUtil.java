package common;

import android.util.Log;

/**
 * Debug log of the walkman player.
 */
public class LogUtil {

  public static void log(String tag, String msg) {
    Log.d(tag, msg);
  }
}
