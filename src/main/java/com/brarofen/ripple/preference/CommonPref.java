/*
 * Keeps app-wide settings and counters in one private SharedPreferences file, "pref_common",
 * opened through the application context that GlobalConfig returns. Each getter reads a single key
 * and falls back to a fixed default. Each setter builds an editor change and hands it to
 * SharePrefSubmitor.submit; the one exception is isFirstLaunchQingmang, which writes with apply().
 * Many key names are public, so callers can also read and write them through the generic
 * getBoolean, putBoolean and push methods. TipsStep turns the stored guide-step integer back into
 * an enum value and moves it forward.
 */
package com.brarofen.ripple.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple.fragment.FontFragment;
import com.brarofen.base.utils.SharePrefSubmitor;

import java.util.Map;

/**
 * common pref
 */
public class CommonPref {

  /**
   * Name of the backing SharedPreferences file; every CommonPref instance opens this same file, so
   * all instances see the same values.
   */
  private static final String PREF_COMMON = "pref_common";
  public static final String KEY_LAST_LAUCH_TIME = "KEY_LAST_LAUCH_TIME";
  public static final String KEY_PUSH_LIKE_APP = "push_like_app";
  public static final String KEY_PUSH_GENESIS = "push_genesis";
  public static final String KEY_LAST_NO_LAUNCH_PUSH_TIME = "KEY_LAST_NO_LAUNCH_PUSH_TIME";
  public static final String KEY_LAST_OFFLINE_PUSH_TIME = "KEY_LAST_OFFLINE_PUSH_TIME";
  public static final String KEY_LAST_NO_CONNECT_PUSH_TIME = "KEY_LAST_NO_CONNECT_PUSH_TIME";
  public static final String PREFETCH_OFFLINE = "PREFETCH_OFFLINE";
  public static final String ENABLE_PUSH = "ENABLE_PUSH";
  public static final String ENABLE_LOAD_IMAGE_MOBILE = "enable_load_image_mobile";
  private static final String KEY_FAVOR_PULL_VERSION = "favor_pull_version";


  public static final String KEY_FONT_SIZE = "KEY_FONT_SIZE";

  public static final String KEY_MIGRATE_SUBSCRIBE_SUCCESS = "KEY_MIGRATE_SUBSCRIBE_SUCCESS";

  public static final String KEY_NIGHT_MODE_ON = "NIGHT_MODE_ON";
  public static final String KEY_ENTER_TAB = "enter_tab";

  /**
   * 通知栏引导提示音
   */
  private static final String KEY_NOTIFICATION_ALARM_SHOWN = "notification_alarm_shown";
  private static final String KEY_NEXT_DAY_NOTIFICATION = "next_day_notification";

  /**
   * 应用更新/关注/搜索新功能用户指引计数
   */
  public static final String KEY_NUX_TIPS_STEP = "nux_tips_step";
  public static final String KEY_NUX_TIPS_DETAIL_SHOWN = "nux_tips_detail_shown";
  public static final String KEY_TIPS_SHOWN = "tips_shown";

  public static final String VIDEO_AUTO_PLAY = "video_auto_play";
  public static final String CLIENT_CONFIG_PULL_TIMESTAMP = "client_config_pull_timestamp";

  private static final String KEY_FIRST_LAUNCH_QINGMANG = "KEY_FIRST_LAUNCH_QINGMANG";
  private static final String KEY_FIRST_LOGIN_TIME = "first_login_time";
  private static final String KEY_FIRST_LAUNCH_TIME = "KEY_FIRST_LAUNCH_TIME";
  private static final String KEY_HOME_LAUNCH_TIME = "KEY_HOME_LAUNCH_TIME";
  private static final String KEY_OFFLINE_ONBOARD_SHOWN = "offline_onboard_shown";
  private static final String KEY_LAUNCH_ACTION = "KEY_LAUNCH_ACTION";
  private static final String KEY_LAUNCH_IMAGE_URL = "KEY_LAUNCH_IMAGE_URL";
  private static final String KEY_LAUNCH_TITLE = "KEY_LAUNCH_TITLE";
  private static final String KEY_NEW_APPS_REQUEST_TIME = "KEY_NEW_APPS_REQUEST_TIME";
  public static final long DEFAULT_NEW_APPS_REQUEST_TIME = 0;

  /**
   * welcome page display
   */
  public static final String KEY_DISPLAY_UNLOGIN_WELCOME = "display_unlogin_welcome";
  /** 登陆或注册过人 **/
  public static final String KEY_EVER_LOGIN = "ever_login";

  public static final String KEY_LAST_VISIBLE_FEED_ID = "KEY_LAST_VISIBLE_FEED_ID";
  public static final String KEY_LAST_VISIBLE_FEED_TIME = "KEY_LAST_VISIBLE_FEED_TIME";

  /**
   * 引导项
   */
  public static enum TipsStep {
    /**
     * The indices run 0 to 3 with no gaps, so setNextTipsStep() can move forward by adding 1 to
     * the stored index.
     */
    Nux(0), Apps(1), Search(2), End(3);
    /**
     * Reverse lookup from stored index to constant. The static block below fills it after every
     * constant has been built.
     */
    private static Map<Integer, TipsStep> map = new ArrayMap<Integer, TipsStep>();
    static {
      for (TipsStep step : TipsStep.values()) {
        map.put(step.getStepIndex(), step);
      }
    }

    private TipsStep(int stepIndex) {
      this.stepIndex = stepIndex;
    }

    private int stepIndex;

    public int getStepIndex() {
      return this.stepIndex;
    }

    /**
     * This overloads the enum's built-in valueOf(String); it takes the int index that is kept in
     * preferences.
     */
    public static TipsStep valueOf(int stepIndex) {
      // Any index with no matching constant, for example 7 or -1, falls back to End instead of
      // returning null.
      return map.containsKey(stepIndex) ? map.get(stepIndex) : End;
    }
  }

  private SharedPreferences preferences;

  public CommonPref() {
    // Opened with MODE_PRIVATE. This needs GlobalConfig to return a non-null context before any
    // CommonPref is created.
    preferences = GlobalConfig.getAppContext().getSharedPreferences(PREF_COMMON, Context.MODE_PRIVATE);
  }

  public boolean isNotificationAlarmShown() {
    return preferences.getBoolean(KEY_NOTIFICATION_ALARM_SHOWN, false);
  }

  public void setNotificationAlarmShown() {
    SharePrefSubmitor.submit(preferences.edit().putBoolean(KEY_NOTIFICATION_ALARM_SHOWN, true));
  }

  public void setNextDayNotification(String next) {
    SharePrefSubmitor.submit(preferences.edit().putString(KEY_NEXT_DAY_NOTIFICATION, next));
  }

  public String getNextDayNotification() {
    return preferences.getString(KEY_NEXT_DAY_NOTIFICATION, null);
  }

  /**
   * Counts launches of the home screen, not times: it reads the stored count with a default of 0,
   * adds one, stores it and returns it.
   */
  public long addHomeActivityLaunchTime() {
    long launchTime = preferences.getLong(KEY_HOME_LAUNCH_TIME, 0);
    // The pre-increment makes the stored value and the returned value both the new count, so the
    // first call ever returns 1.
    SharePrefSubmitor.submit(preferences.edit().putLong(KEY_HOME_LAUNCH_TIME, ++launchTime));
    return launchTime;
  }

  public long getHomeActivityLaunchTime() {
    return preferences.getLong(KEY_HOME_LAUNCH_TIME, 0);
  }

  public void initializeFirstLaunchTime() {
    SharePrefSubmitor.submit(preferences.edit().putLong(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis()));
  }

  /**
   * True until initializeFirstLaunchTime() has stored a timestamp, because an unset key reads back
   * as 0.
   */
  public boolean isFirstLaunch() {
    return getFirstLaunchTime() == 0;
  }

  /**
   * A read with a side effect: the first call returns true and clears the flag, and every later
   * call returns false.
   */
  public boolean isFirstLaunchQingmang() {
    boolean value = preferences.getBoolean(KEY_FIRST_LAUNCH_QINGMANG, true);
    if (value) {
      // Writes with apply() directly, so the in-memory value turns false at once and the next call
      // already sees false.
      preferences.edit().putBoolean(KEY_FIRST_LAUNCH_QINGMANG, false).apply();
    }

    return value;
  }

  public long getFirstLaunchTime() {
    return preferences.getLong(KEY_FIRST_LAUNCH_TIME, 0);
  }

  public long getLastLaunchTime() {
    return preferences.getLong(KEY_LAST_LAUCH_TIME, 0);
  }

  public void setLastLaunchTime() {
    SharePrefSubmitor.submit(preferences.edit().putLong(KEY_LAST_LAUCH_TIME, System.currentTimeMillis()));
  }

  public long getFirstLoginTime() {
    return preferences.getLong(KEY_FIRST_LOGIN_TIME, 0);
  }

  public void initializeFirstLoginTime() {
    SharePrefSubmitor.submit(preferences.edit().putLong(KEY_FIRST_LOGIN_TIME, System.currentTimeMillis()));
  }

  /**
   * Works like isFirstLaunch: true until initializeFirstLoginTime() stores a timestamp.
   */
  public boolean isFirstLogin() {
    return getFirstLoginTime() == 0;
  }

  public boolean isOfflineOnboardShown() {
    return preferences.getBoolean(KEY_OFFLINE_ONBOARD_SHOWN, false);
  }

  public void setOfflineOnboardShown() {
    putBoolean(KEY_OFFLINE_ONBOARD_SHOWN, true);
  }

  public boolean isDetailTipsShown() {
    return preferences.getBoolean(KEY_NUX_TIPS_DETAIL_SHOWN, false);
  }

  public void setDetailTipsShown(boolean val) {
    putBoolean(KEY_NUX_TIPS_DETAIL_SHOWN, val);
  }

  /**
   * Whether the tips screen (TipsActivity) has been shown.
   */
  public boolean isTipsShown() {
    return preferences.getBoolean(KEY_TIPS_SHOWN, false);
  }

  public void setTipsShown(boolean val) {
    putBoolean(KEY_TIPS_SHOWN, val);
  }

  /**
   * The default depends on the key: night mode and subscribe migration read as false when unset,
   * and every other key reads as true. For example, getBoolean(ENABLE_PUSH) on a fresh install
   * returns true.
   */
  public boolean getBoolean(String key) {
    return (!KEY_NIGHT_MODE_ON.equals(key) && !KEY_MIGRATE_SUBSCRIBE_SUCCESS.equals(key)) ? preferences.getBoolean(key,
        true) : preferences.getBoolean(key, false);
  }

  /**
   * Use this overload when the key-dependent default of getBoolean(String) is not the one you
   * want.
   */
  public boolean getBoolean(String key, boolean defValue) {
    return preferences.getBoolean(key, defValue);
  }

  public void putBoolean(String key, boolean value) {
    SharePrefSubmitor.submit(preferences.edit().putBoolean(key, value));
  }

  public void setLaunchAction(String action) {
    SharePrefSubmitor.submit(preferences.edit().putString(KEY_LAUNCH_ACTION, action));
  }

  public String getLaunchAction() {
    // An unset launch action reads as an empty string, not null; the image URL and title getters
    // below do the same.
    return preferences.getString(KEY_LAUNCH_ACTION, "");
  }

  public void setLaunchImageUrl(String imageUrl) {
    SharePrefSubmitor.submit(preferences.edit().putString(KEY_LAUNCH_IMAGE_URL, imageUrl));
  }

  public String getLaunchImageUrl() {
    return preferences.getString(KEY_LAUNCH_IMAGE_URL, "");
  }

  public void setLaunchTitle(String title) {
    SharePrefSubmitor.submit(preferences.edit().putString(KEY_LAUNCH_TITLE, title));
  }

  public String getLaunchTitle() {
    return preferences.getString(KEY_LAUNCH_TITLE, "");
  }

  public void setNewAppsRequestTime(long newAppRequestTime) {
    SharePrefSubmitor.submit(preferences.edit().putLong(KEY_NEW_APPS_REQUEST_TIME, newAppRequestTime));
  }

  public long getNewAppsRequestTime() {
    return preferences.getLong(KEY_NEW_APPS_REQUEST_TIME, DEFAULT_NEW_APPS_REQUEST_TIME);
  }

  public long getLastVisibleFeedId() {
    return preferences.getLong(KEY_LAST_VISIBLE_FEED_ID, 0);
  }

  public void setLastVisibleFeedId(long id) {
    SharePrefSubmitor.submit(preferences.edit().putLong(KEY_LAST_VISIBLE_FEED_ID, id));
  }

  public long getLastVisibleFeedTime() {
    return preferences.getLong(KEY_LAST_VISIBLE_FEED_TIME, 0);
  }

  public void setLastVisibleFeedTime(long time) {
    SharePrefSubmitor.submit(preferences.edit().putLong(KEY_LAST_VISIBLE_FEED_TIME, time));
  }

  public String getFontSize() {
    // The default is the name() string of the MIDDLE constant, so a stored value is expected to be
    // a FONTSIZE constant name.
    return preferences.getString(KEY_FONT_SIZE, FontFragment.FONTSIZE.MIDDLE.name());
  }

  public void setFontSize(String fontSize) {
    SharePrefSubmitor.submit(preferences.edit().putString(KEY_FONT_SIZE, fontSize));
  }

  public boolean displayUnloginWelcome() {
    // Defaults to true, so the welcome screen counts as enabled until
    // setDisplayUnloginWelcome(false) is called.
    return preferences.getBoolean(KEY_DISPLAY_UNLOGIN_WELCOME, true);
  }

  public void setDisplayUnloginWelcome(boolean display) {
    SharePrefSubmitor.submit(preferences.edit().putBoolean(KEY_DISPLAY_UNLOGIN_WELCOME, display));
  }

  public boolean everLogin() {
    return preferences.getBoolean(KEY_EVER_LOGIN, false);
  }

  public void setEverLogin(boolean ever) {
    SharePrefSubmitor.submit(preferences.edit().putBoolean(KEY_EVER_LOGIN, ever));
  }

  public long getLastOfflinePushTime() {
    return preferences.getLong(KEY_LAST_OFFLINE_PUSH_TIME, 0);
  }

  public void setLastOfflinePushTime() {
    SharePrefSubmitor.submit(preferences.edit().putLong(KEY_LAST_OFFLINE_PUSH_TIME, System.currentTimeMillis()));
  }

  public long getLastNoLaunchPushTime() {
    return preferences.getLong(KEY_LAST_NO_LAUNCH_PUSH_TIME, 0);
  }

  public void setLastNoLaunchPushTime() {
    SharePrefSubmitor.submit(preferences.edit().putLong(KEY_LAST_NO_LAUNCH_PUSH_TIME, System.currentTimeMillis()));
  }

  /**
   * Takes the key from the caller, so one pair of methods serves every push switch. The caller
   * supplies the default as well.
   */
  public boolean getPushOn(String key, boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  public void setPushOn(String key, boolean on) {
    SharePrefSubmitor.submit(preferences.edit().putBoolean(key, on));
  }

  public void setVideoAutoPlayOption(int option) {
    SharePrefSubmitor.submit(preferences.edit().putInt(VIDEO_AUTO_PLAY, option));
  }

  public int getVideoAutoPlayOption() {
    // An unset option reads as 1.
    return preferences.getInt(VIDEO_AUTO_PLAY, 1);
  }

  public long getClientConfigPullTimestamp() {
    return preferences.getLong(CLIENT_CONFIG_PULL_TIMESTAMP, 0);
  }

  public void setClientConfigPullTimestamp(long time) {
    SharePrefSubmitor.submit(preferences.edit().putLong(CLIENT_CONFIG_PULL_TIMESTAMP, time));
  }

  public void setFavorPullVersion(int version) {
    SharePrefSubmitor.submit(preferences.edit().putInt(KEY_FAVOR_PULL_VERSION, version));
  }

  public int getFavorPullVersion() {
    return preferences.getInt(KEY_FAVOR_PULL_VERSION, 0);
  }

  public TipsStep getNextTipsStep() {
    // The default is Apps (index 1), not Nux (index 0), so on a fresh install the first step
    // returned is Apps.
    return TipsStep.valueOf(preferences.getInt(KEY_NUX_TIPS_STEP, TipsStep.Apps.getStepIndex()));
  }

  public void setNextTipsStep(TipsStep nextStep) {
    // Stores the given step as it is, so it can jump ahead or move back, unlike the no-argument
    // setNextTipsStep().
    SharePrefSubmitor.submit(preferences.edit().putInt(KEY_NUX_TIPS_STEP, nextStep.getStepIndex()));
  }

  public void saveEnterTab(String tab) {
    SharePrefSubmitor.submit(preferences.edit().putString(KEY_ENTER_TAB, tab));
  }

  public String getEnterTab() {
    return preferences.getString(KEY_ENTER_TAB, null);
  }

  /**
   * Moves forward one step and stays at End. For example, a stored 1 becomes 2, and a stored 3 is
   * left as it is.
   */
  public void setNextTipsStep() {
    // Goes through getNextTipsStep(), so an unset key counts as Apps (1). A stored index outside 0
    // to 3, for example 9, maps to End, so nothing is written and 9 stays stored.
    int current = getNextTipsStep().getStepIndex();
    if (current < TipsStep.End.getStepIndex()) {
      SharePrefSubmitor.submit(preferences.edit().putInt(KEY_NUX_TIPS_STEP, current + 1));
    }
  }
}
