/*
 * A string key-value store for client configuration, kept in its own private preferences file,
 * "pref_client_config". It ignores null keys, treats a null value as removal, and reads booleans
 * from their stored text.
 */
package com.brarofen.ripple.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.SharePrefSubmitor;

public class ConfigPref {

  private static final String PREF_CLIENT_CONFIG = "pref_client_config";

  private final SharedPreferences pref;

  public ConfigPref() {
    pref = GlobalConfig.getAppContext().getSharedPreferences(PREF_CLIENT_CONFIG, Context.MODE_PRIVATE);
  }

  public void clear() {
    SharePrefSubmitor.submit(pref.edit().clear());
  }

  public void setValue(String key, String value) {
    // A null key is ignored, so nothing is written or removed.
    if (key != null) {
      // Storing null removes the key instead, so getValue later returns null for it.
      if (value != null) {
        SharePrefSubmitor.submit(pref.edit().putString(key, value));
      } else {
        SharePrefSubmitor.submit(pref.edit().remove(key));
      }
    }
  }

  public String getValue(String key) {
    if (key != null) {
      return pref.getString(key, null);
    }
    return null;
  }

  public boolean getBooleanValue(String key, boolean defaultValue) {
    String value = getValue(key);
    // Boolean.valueOf is true only for "true", ignoring case. A stored "yes" or "1" gives false,
    // and the default is used only when the key is absent.
    return (value != null) ? Boolean.valueOf(value) : defaultValue;
  }

  public static final String ALLOW_INSTAGRAM_LOGIN = "ALLOW_INSTAGRAM_LOGIN";

}
