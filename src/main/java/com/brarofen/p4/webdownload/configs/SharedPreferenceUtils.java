/*
 * Stores and reads long values in the app's default shared preferences, which are looked up once
 * from the global app context and cached in a static field; writes go through an editor handed to
 * SharePrefSubmitor.
 */
package com.brarofen.p4.webdownload.configs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.SharePrefSubmitor;

public class SharedPreferenceUtils {

  private SharedPreferenceUtils() {
  }

  public static void setPrefLong(String key, long value) {
    SharedPreferences.Editor editor = getsSharedPreferences().edit().putLong(key, value);
    SharePrefSubmitor.submit(editor);
  }

  public static long getPrefLong(String key, long defValue) {
    return getsSharedPreferences().getLong(key, defValue);
  }

  private static SharedPreferences sSharedPreferences;

  /**
   * Synchronized so that concurrent first calls create only one cached instance.
   */
  private static synchronized SharedPreferences getsSharedPreferences() {
    if (sSharedPreferences == null) {
      sSharedPreferences =
          PreferenceManager.getDefaultSharedPreferences(GlobalConfig.getAppContext());
    }
    return sSharedPreferences;
  }

}
