/*
 * Static settings for the player kept in the "pref_walkman_config" preference store: a widget
 * flag, two version numbers, a ready timeout and the blacklist. Each getter reads the store with a
 * default, and each setter submits its edit through SharePrefSubmitor. setBlackList also keeps the
 * list in a static field, saves it as JSON and then compiles each entry's regex into pPattern for
 * later matching.
 */
package com.brarofen.walkman.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.Preferences;
import com.brarofen.base.utils.SharePrefSubmitor;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class WalkmanConfig {

  public static List<BlackList> blackLists = null;

  /**
   * Read once when the class loads, so the application context must already be set before any
   * member here is first used.
   */
  private static Context context = GlobalConfig.getAppContext();

  private static Preferences preferences = Preferences.getById(context,
      "pref_walkman_config");

  public static synchronized boolean isWidgetNoHome() {
    // Defaults to true when the key has never been written.
    return preferences.getBoolean("key_widget_no_home", true);
  }

  public static synchronized void setWidgetNoHome(boolean noHome) {
    SharePrefSubmitor.submit(preferences.edit().putBoolean(
        "key_widget_no_home", noHome));
  }

  public static synchronized int getJsConfigVersion() {
    return preferences.getInt("key_js_config_version", 0);
  }

  public static int getWalkmanConfigVersion() {
    return preferences.getInt("key_walkman_config_version", 0);
  }

  public static void setWalkmanConfigVersion(int version) {
    SharePrefSubmitor.submit(preferences.edit().putInt("key_walkman_config_version",
        version));
  }

  /**
   * Getter and setter use the same key, so listeners registered below see changes made here.
   */
  public static long getOnReadyTimeout() {
    // default to 1 min
    return preferences.getLong("key_walkman_onready_timeout", 60 * 1000);
  }

  public static void setOnReadyTimeout(long timeout) {
    // Zero or negative values are ignored, so the stored timeout is always positive or the
    // default.
    if (timeout <= 0) {
      return;
    }
    SharePrefSubmitor.submit(preferences.edit().putLong("key_walkman_onready_timeout",
        timeout));
  }

  public static void setBlackList(List<BlackList> blackList) {
    // A null or empty list leaves both the in-memory list and the stored JSON unchanged.
    if (CollectionUtils.isEmpty(blackList)) {
      return;
    }
    blackLists = blackList;
    SharePrefSubmitor.submit(preferences.edit()
        .putString("key_walkman_blacklist_config", new Gson().toJson(blackList)));

    // Runs after blackLists is assigned because compilePatterns reads that static field rather
    // than the argument.
    compilePatterns();
  }

  public static void registerPreferenceListener(
      SharedPreferences.OnSharedPreferenceChangeListener listener) {
    preferences.registerOnSharedPreferenceChangeListener(listener);
  }

  public static void unregisterPreferenceListener(
      SharedPreferences.OnSharedPreferenceChangeListener listener) {
    preferences.unregisterOnSharedPreferenceChangeListener(listener);
  }

  private static void compilePatterns() {
    if (blackLists == null) {
      return;
    }
    for (BlackList blackList : blackLists) {
      if (blackList != null && blackList.pattern != null) {
        // An invalid regex leaves this entry uncompiled; the remaining entries are still compiled.
        try {
          blackList.pPattern = Pattern.compile(blackList.pattern);
        } catch (PatternSyntaxException e) {
          blackList.pPattern = null;
        }
      }
    }

  }

  public static class BlackList implements Serializable {

    private static final long serialVersionUID = 1590374640570376015L;
    public String pattern;
    //compiled value, kept out of the JSON
    public transient Pattern pPattern;
    public List<String> deadlink;
  }
}
