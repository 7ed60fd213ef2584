/*
 * Keeps follow-pull state in the private preferences file "pref_follow": a flag for whether
 * following has been pulled, and the last pulled follow as a string.
 */
package com.brarofen.ripple.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.SharePrefSubmitor;

public class FollowPref {

  private static final String PREF_FOLLOW = "pref_follow";
  /**
   * The stored key is "pref_follow_pulled_v2", so a value kept under any other key name is not
   * read here.
   */
  private static final String KEY_FOLLOW_PULLED = "pref_follow_pulled_v2";
  private static final String KEY_LAST_PULLED_FOLLOW = "LAST_PULLED_FOLLOW";

  private SharedPreferences preferences;

  public FollowPref() {
    preferences = GlobalConfig.getAppContext().getSharedPreferences(PREF_FOLLOW, Context.MODE_PRIVATE);
  }

  public boolean getFollowPulled() {
    return preferences.getBoolean(KEY_FOLLOW_PULLED, false);
  }

  public void setFollowPulled(boolean val) {
    SharePrefSubmitor.submit(preferences.edit().putBoolean(KEY_FOLLOW_PULLED, val));
  }

  public String getLastPulledFollow() {
    // Reads as an empty string, not null, until a value has been stored.
    return preferences.getString(KEY_LAST_PULLED_FOLLOW, "");
  }

  public void setLastPulledFollow(String val) {
    SharePrefSubmitor.submit(preferences.edit().putString(KEY_LAST_PULLED_FOLLOW, val));
  }

}
