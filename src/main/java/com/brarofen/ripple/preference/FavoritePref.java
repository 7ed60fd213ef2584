/*
 * Keeps one long value, the favorite head, in the private preferences file "pref_favorite". It
 * reads back as 0 until setHead stores a value.
 */
package com.brarofen.ripple.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.SharePrefSubmitor;

public class FavoritePref {

  private static final String PREF_FAVORITE = "pref_favorite";
  private static final String KEY_HEAD = "pref_head";

  private static final long DEFALUT_HEAD = 0;

  private SharedPreferences preferences;

  public FavoritePref() {
    preferences = GlobalConfig.getAppContext().getSharedPreferences(PREF_FAVORITE, Context.MODE_PRIVATE);
  }

  public long getHead() {
    return preferences.getLong(KEY_HEAD, DEFALUT_HEAD);
  }

  public void setHead(long val) {
    SharePrefSubmitor.submit(preferences.edit().putLong(KEY_HEAD, val));
  }
}
