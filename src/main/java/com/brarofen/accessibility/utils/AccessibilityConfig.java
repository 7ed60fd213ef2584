/*
 * Keeps the accessibility module's flags, counters and package-name sets as static getters and
 * setters over one private preferences file. Each call looks that file up again through the app
 * context that GlobalConfig holds. Reads fall back to fixed defaults when a key was never written,
 * and each write is a single-key edit handed to SharePrefSubmitor.submit. The class holds no state
 * of its own, so calls can come in any order once GlobalConfig has a context.
 */
package com.brarofen.accessibility.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.SharePrefSubmitor;

import java.util.HashSet;
import java.util.Set;

/**
 * The accessibility module's settings: auto-install state and the booster's lists, kept in one
 * preferences file of the app context.
 */
public class AccessibilityConfig {

  /**
   * Every key below lives only inside this file, so changing the name leaves all saved values
   * behind in the old file.
   */
  private static final String PREFERENCE_NAME = "accessibility";

  private static final String KEY_AUTO_INSTALL_ENABLE = "KEY_AUTO_INSTALL_ENABLE";
  private static final String KEY_AUTO_INSTALL_USER_TURN_OFF = "KEY_AUTO_INSTALL_USER_TURN_OFF";
  private static final String KEY_AUTO_INSTALL_BLOCK = "KEY_AUTO_INSTALL_BLOCK";
  private static final String KEY_AUTO_INSTALL_SAVE_STEPS = "KEY_AUTO_INSTALL_SAVE_STEPS";
  private static final String KEY_HEART_BEAT_TIME = "KEY_HEART_BEAT_TIME";
  private static final String KEY_ACCESSIBILITY_CONTACTED = "KEY_ACCESSIBILITY_CONTACTED";
  private static final String KEY_USER_WHITE_LIST = "KEY_USER_WHITE_LIST";
  private static final String KEY_USER_BLACK_LIST = "KEY_USER_BLACK_LIST";
  private static final String KEY_SHOW_HIBERNATION_ON_BOARD = "KEY_SHOW_HIBERNATION_ON_BOARD";

  private AccessibilityConfig() {
  }

  private static SharedPreferences getSharedPrefs() {
    // Every getter and setter goes through here, so GlobalConfig.getAppContext() must already
    // return a context on the first call.
    return GlobalConfig.getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
  }

  public static boolean getAutoInstallEnable() {
    // Defaults to true, so auto-install counts as enabled until false is stored.
    return getSharedPrefs().getBoolean(KEY_AUTO_INSTALL_ENABLE, true);
  }

  public static void setAutoInstallEnable(boolean enable) {
    SharePrefSubmitor.submit(getSharedPrefs().edit().putBoolean(KEY_AUTO_INSTALL_ENABLE, enable));
  }

  public static boolean getAutoInstallIsUserTurnOff() {
    return getSharedPrefs().getBoolean(KEY_AUTO_INSTALL_USER_TURN_OFF, false);
  }

  public static void setAutoInstallIsUserTurnOff(boolean isUser) {
    SharePrefSubmitor.submit(getSharedPrefs().edit().putBoolean(KEY_AUTO_INSTALL_USER_TURN_OFF, isUser));
  }

  public static boolean getAutoInstallBlock() {
    // False until a block is stored.
    return getSharedPrefs().getBoolean(KEY_AUTO_INSTALL_BLOCK, false);
  }

  public static void setAutoInstallBlock(boolean inBlackList) {
    SharePrefSubmitor.submit(getSharedPrefs().edit().putBoolean(KEY_AUTO_INSTALL_BLOCK, inBlackList));
  }

  public static int getKeyAutoInstallSaveSteps() {
    // Zero until the first increase.
    return getSharedPrefs().getInt(KEY_AUTO_INSTALL_SAVE_STEPS, 0);
  }

  public static void increaseAutoInstallSaveSteps() {
    // Reads the count and then writes it plus one, so with 4 stored this stores 5.
    int steps = getKeyAutoInstallSaveSteps() + 1;
    SharePrefSubmitor.submit(getSharedPrefs().edit().putInt(KEY_AUTO_INSTALL_SAVE_STEPS, steps));
  }

  /**
   * When the accessibility service last marked itself alive.
   */
  public static long getLastHeartBeatTime() {
    // 0 means no heartbeat has been stored yet.
    return getSharedPrefs().getLong(KEY_HEART_BEAT_TIME, 0);
  }

  public static void setLastHeartBeatTime(long time) {
    SharePrefSubmitor.submit(getSharedPrefs().edit().putLong(KEY_HEART_BEAT_TIME, time));
  }

  /**
   * True once the accessibility service has connected at least once.
   */
  public static boolean getAccessibilityContacted() {
    // False until set, so a fresh install reads as never connected.
    return getSharedPrefs().getBoolean(KEY_ACCESSIBILITY_CONTACTED, false);
  }

  public static void setAccessibilityContacted(boolean contacted) {
    SharePrefSubmitor.submit(getSharedPrefs().edit().putBoolean(KEY_ACCESSIBILITY_CONTACTED, contacted));
  }

  /**
   * A copy the caller may change; save it back with setUserWhiteList.
   */
  public static Set<String> getUserWhiteList() {
    // The set that getStringSet returns must not be modified, so it is copied first; an absent key
    // gives an empty set.
    return new HashSet<String>(getSharedPrefs().getStringSet(KEY_USER_WHITE_LIST, new HashSet<String>()));
  }

  public static void setUserWhiteList(Set<String> packageNames) {
    // Stores a copy, so later changes to the caller's set do not reach the stored value.
    SharePrefSubmitor.submit(getSharedPrefs().edit()
        .putStringSet(KEY_USER_WHITE_LIST, new HashSet<String>(packageNames)));
  }

  public static Set<String> getUserBlackList() {
    // Copied on read the same way as the white list, and empty when it was never saved.
    return new HashSet<String>(getSharedPrefs().getStringSet(KEY_USER_BLACK_LIST, new HashSet<String>()));
  }

  public static void setUserBlackList(Set<String> packageNames) {
    SharePrefSubmitor.submit(getSharedPrefs().edit()
        .putStringSet(KEY_USER_BLACK_LIST, new HashSet<String>(packageNames)));
  }

  public static boolean isHibernationOnBoardShow() {
    // False until setKeyShowHibernationOnBoard stores true.
    return getSharedPrefs().getBoolean(KEY_SHOW_HIBERNATION_ON_BOARD, false);
  }

  public static void setKeyShowHibernationOnBoard(boolean show) {
    SharePrefSubmitor.submit(getSharedPrefs().edit().putBoolean(KEY_SHOW_HIBERNATION_ON_BOARD, show));
  }
}
