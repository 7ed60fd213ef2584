/*
 * Keeps per-user flags and values in a private preferences file whose name is the user string
 * passed in, so every distinct user string gets its own separate store. Onboarding, NPS and tip
 * flags only ever get set to true here. The unlogged-user follow limit is stored already raised by
 * the default of 5, and isOldLocalUser compares against that.
 */
package com.brarofen.ripple.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.SharePrefSubmitor;

/**
 * 存储user相关数据
 */
public class UserPref {

  public static final String KEY_INSTAGRAM_UPGRADE_SHOWN = "instagram_upgrade_shown";
  private static final String KEY_ONBOARD_SHOWN = "onboard_shown";
  private static final String KEY_NPS_SHOWN = "nps_shown";

  // notification box
  public static final String KEY_NOTIFICATION_BOX = "notification_box";
  public static final String KEY_NOTIFICATION_BOX_UPDATE_TIME = "notification_box_update_time";

  public static final String KEY_MAX_FOLLOW_COUNT_FOR_UNLOGIN = "max_follow_count_for_login";
  /**
   * The base limit. setMaxFollowCountForUnlogin adds it to the value it is given, and
   * isOldLocalUser compares against it.
   */
  private static final int DEFAULT_MAX_FOLLOW_COUNT_FOR_UNLOGIN = 5;

  public static final String KEY_USE_APP_INFO = "use_app_info";
  public static final String KEY_MEDIA_PRESS_ONBOARD_SHOWN  = "media_press_onboard_shown";

  private SharedPreferences preferences;

  public UserPref(String user) {
    // The user string becomes the file name, so it must not be null and must match exactly to
    // reach the same store again.
    preferences = GlobalConfig.getAppContext().getSharedPreferences(user, Context.MODE_PRIVATE);
  }

  /**
   * 关注页面指引
   */
  public boolean ifOnboardShown() {
    return preferences.getBoolean(KEY_ONBOARD_SHOWN, false);
  }

  public void setOnboardShown() {
    SharePrefSubmitor.submit(preferences.edit().putBoolean(KEY_ONBOARD_SHOWN, true));
  }

  public boolean isNpsShown() {
    return preferences.getBoolean(KEY_NPS_SHOWN, false);
  }

  public void setNpsShown() {
    SharePrefSubmitor.submit(preferences.edit().putBoolean(KEY_NPS_SHOWN, true));
  }

  public boolean isNotificationBoxOn() {
    // The notification box counts as on until it is turned off explicitly.
    return preferences.getBoolean(KEY_NOTIFICATION_BOX, true);
  }

  public void setNotificationBoxOn(boolean on) {
    SharePrefSubmitor.submit(preferences.edit().putBoolean(KEY_NOTIFICATION_BOX, on));
  }

  public long getNotificationBoxUpdateTime() {
    return preferences.getLong(KEY_NOTIFICATION_BOX_UPDATE_TIME, 0);
  }

  public void setNotificationBoxLastUpdateTime(long time) {
    SharePrefSubmitor.submit(preferences.edit().putLong(KEY_NOTIFICATION_BOX_UPDATE_TIME, time));
  }

  /**
   * The caller supplies the key, so any string works as a tip flag, and an unset flag reads as
   * false.
   */
  public boolean isTipShown(String key) {
    return preferences.getBoolean(key, false);
  }

  public void setTipShown(String key) {
    SharePrefSubmitor.submit(preferences.edit().putBoolean(key, true));
  }

  /**
   * True only when the stored limit is above 5, that is, after setMaxFollowCountForUnlogin was
   * called with a positive count. Calling it with 0 stores 5, and this stays false.
   */
  public boolean isOldLocalUser() {
    return getMaxFollowCountForUnlogin() > DEFAULT_MAX_FOLLOW_COUNT_FOR_UNLOGIN;
  }

  public void setMaxFollowCountForUnlogin(int matchCount) {
    // Stores the count plus 5, so passing 3 stores 8, and getMaxFollowCountForUnlogin then returns
    // 8, not 3.
    SharePrefSubmitor.submit(preferences.edit().putInt(KEY_MAX_FOLLOW_COUNT_FOR_UNLOGIN, matchCount
        + DEFAULT_MAX_FOLLOW_COUNT_FOR_UNLOGIN));
  }

  public int getMaxFollowCountForUnlogin() {
    return preferences.getInt(KEY_MAX_FOLLOW_COUNT_FOR_UNLOGIN, DEFAULT_MAX_FOLLOW_COUNT_FOR_UNLOGIN);
  }

  /**
   * Lets a caller tell an unset key apart from one stored as false or 0, which the getters with
   * defaults cannot show.
   */
  public boolean containsKey(String key) {
      return preferences.contains(key);
  }
}
