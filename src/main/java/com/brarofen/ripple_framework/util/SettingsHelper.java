/*
 * Stores and reads app-wide flags, timestamps, a version code and an install-location choice as
 * key/value pairs. Most accessors resolve the default SharedPreferences file through getSettings
 * and save changes by handing an Editor to SharePrefSubmitor. The Wi-Fi flags are read from and
 * written to the SharedSettings singleton instead, and the auto-install flag is only read from it.
 * Methods without a Context parameter take theirs from the CommonDataContext singleton, so they
 * depend on the context that holder returns. Each getter supplies its own default, which is what
 * callers see for a key never written, and the key constants at the end are the names that both
 * sides use.
 */
package com.brarofen.ripple_framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brarofen.base.utils.SharePrefSubmitor;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.shared_storage.SharedSettings;

/**
 * Utility class to get and set settings shared across the entire application. Most values
 * are kept in the default shared preferences; a few are kept in {@link SharedSettings}.
 */
@SuppressLint("CommitPrefEdits")
public class SettingsHelper {

  /**
   * Every default-preferences accessor resolves the same file through here, so all keys in this
   * class share one namespace and must stay distinct from each other.
   */
  private static SharedPreferences getSettings (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  // basic......
  public static boolean getBoolean (Context context, String key, boolean def) {
    // Returns def only when the key is absent; if the key already holds a non-boolean value,
    // SharedPreferences throws ClassCastException rather than returning def.
    return getSettings(context).getBoolean(key, def);
  }

  public static void setBoolean (Context context, String key, boolean val) {
    // The null check means a missing preferences object drops the write without any error, and the
    // edit is saved only through SharePrefSubmitor rather than by a commit or apply here.
    SharedPreferences prefs = getSettings(context);
    if (prefs != null) {
      SharedPreferences.Editor edit = prefs.edit();
      edit.putBoolean(key, val);
      SharePrefSubmitor.submit(edit);
    }
  }

  public static boolean isFirstTimeConfirmRootInstall (Context context) {
    // An absent key counts as the first time and reads true; only setFirstTimeConfirmRootInstall
    // changes it.
    return getSettings(context).getBoolean(KEY_FIRST_SETTING, true);
  }

  public static void setFirstTimeConfirmRootInstall (Context context) {
    SharedPreferences prefs = getSettings(context);
    if (prefs != null) {
      SharedPreferences.Editor edit = prefs.edit();
      // Only ever writes false, so after one call isFirstTimeConfirmRootInstall keeps returning
      // false while the stored key remains; no method here sets it back to true.
      edit.putBoolean(KEY_FIRST_SETTING, false);
      SharePrefSubmitor.submit(edit);
    }
  }

  public static boolean isWifiAutoConnect (Context context) {
    // Unlike most accessors here, this value lives in the SharedSettings singleton, with false
    // when it was never set.
    return SharedSettings.getInstance().getSetting(KEY_WIFI_AUTO_CONNECT, false);
  }

  public static void setWifiAutoConnect (Context context, boolean isAutoConnect) {
    // Writes to the same SharedSettings entry that isWifiAutoConnect reads, not to the default
    // preferences.
    SharedSettings.getInstance().setSetting(KEY_WIFI_AUTO_CONNECT, isAutoConnect);
  }

  public static boolean isWifiConnectAlert (Context conext) {
    // Also kept in SharedSettings, defaulting to false, paired with setWifiConnectAlert below.
    return SharedSettings.getInstance().getSetting(KEY_WIFI_CONNECT_ALERT, false);
  }

  public static void setWifiConnectAlert (Context context, boolean isAlert) {
    SharedSettings.getInstance().setSetting(KEY_WIFI_CONNECT_ALERT, isAlert);
  }

  public static boolean preferRootInstall (Context context) {
    // Starting from false means any exception while reading yields false instead of propagating;
    // for example, a ClassCastException when the key holds a non-boolean value.
    boolean value = false;
    try {
      value = getSettings(context).getBoolean(KEY_ROOT_INSTALL, false);
    } catch (Exception e) {
    }
    return value;
  }

  public static boolean hasRootInstallKey (Context context) {
    // Tells a never-set key apart from an explicit false, which preferRootInstall cannot do
    // because both read as false there.
    return getSettings(context).contains(KEY_ROOT_INSTALL);
  }

  public static boolean isAlertUpdate (Context context) {
    // An unset key reads as true, so update alerts count as on until false is stored.
    return getSettings(context).getBoolean(KEY_ALERT_UPDATE, true);
  }

  public static boolean enableBatteryNotify (Context context) {
    // Defaults to true when the key is missing; there is no setter for this key in this helper.
    return getSettings(context).getBoolean(KEY_ENABLE_BATTERY_NOTIFY, true);
  }

  public static boolean enableCleanNotify (Context context) {
    // Same pattern as the battery flag: missing key means enabled.
    return getSettings(context).getBoolean(KEY_ENABLE_CLEAN_NOTIFY, true);
  }

  public static void setPreferRootInstall (Context context, boolean val) {
    SharedPreferences settings = getSettings(context);
    if (settings != null) {
      SharedPreferences.Editor edit = settings.edit();
      // Stored in the default preferences under the same key that preferRootInstall and
      // hasRootInstallKey read.
      edit.putBoolean(KEY_ROOT_INSTALL, val);
      SharePrefSubmitor.submit(edit);
    }
  }

  public static boolean isAutoInstall () {
    // There is no setter in this helper; the value comes from SharedSettings and is false when
    // never set.
    return SharedSettings.getInstance().getSetting(KEY_AUTO_INSTALL, false);
  }

  public static boolean isAutoCheckAppUpgrade (Context context) {
    // Stays true both when the key is absent and when no preferences object is returned.
    boolean auto = true;
    SharedPreferences settings = getSettings(context);
    if (settings != null) {
      auto = settings.getBoolean(KEY_SETTING_AUTO_CHECK_APP_UPGRADE, true);
    }
    return auto;
  }

  public static void setAutoCheckAppUpgrade (Context context, boolean auto) {
    SharedPreferences settings = getSettings(context);
    if (settings != null) {
      SharedPreferences.Editor edit = settings.edit();
      edit.putBoolean(KEY_SETTING_AUTO_CHECK_APP_UPGRADE, auto);
      SharePrefSubmitor.submit(edit);
    }
  }

  public static void setInstallLocation (Context context, SystemUtil.InstallOption option) {
    // Maps the enum to a stored int: AUTO becomes 0, EXTERNAL 1 and INTERNAL 2. Any other
    // constant, such as ERROR, leaves -1, which getInstallLocation later turns back into ERROR. A
    // null option throws NullPointerException at the switch.
    int choosenNum = -1;
    switch (option) {
      case AUTO:
        choosenNum = 0;
        break;
      case EXTERNAL:
        choosenNum = 1;
        break;
      case INTERNAL:
        choosenNum = 2;
        break;
    }
    SharedPreferences settings = getSettings(context);
    if (settings != null) {
      SharedPreferences.Editor edit = settings.edit();
      edit.putInt(KEY_SAVE_INSTALL_LOCATION, choosenNum);
      SharePrefSubmitor.submit(edit);
    }
  }

  public static SystemUtil.InstallOption getInstallLocation (Context context) {
    SharedPreferences settings = getSettings(context);
    if (settings != null) {
      // Default 0 makes a never-set location read as AUTO. For example, stored 1 returns EXTERNAL,
      // while stored -1 matches no case and falls through.
      int chosenNum = settings.getInt(KEY_SAVE_INSTALL_LOCATION, 0);
      switch (chosenNum) {
        case 0:
          return SystemUtil.InstallOption.AUTO;
        case 1:
          return SystemUtil.InstallOption.EXTERNAL;
        case 2:
          return SystemUtil.InstallOption.INTERNAL;
      }
    }
    // Reached for any stored value outside 0 to 2, or when no preferences object is available.
    return SystemUtil.InstallOption.ERROR;
  }

  public static void registerDefaultSharedPrefsChangeListener (Context context,
      SharedPreferences.OnSharedPreferenceChangeListener listener) {
    // SharedPreferences holds registered listeners only weakly, so the caller has to keep its own
    // strong reference to listener or callbacks can stop once it is collected.
    getSettings(context).registerOnSharedPreferenceChangeListener(listener);
  }

  public static void unregisterDefaultSharedPrefsChangeListener (Context context,
      SharedPreferences.OnSharedPreferenceChangeListener listener) {
    // Must be given the same listener instance that was registered for the removal to take effect.
    getSettings(context).unregisterOnSharedPreferenceChangeListener(listener);
  }

  // Font.....
  public static boolean isUsingCustomFont (Context context) {
    // An unset key means the custom font is in use.
    return getSettings(context).getBoolean(SettingsHelper.KEY_CUSTOM_FONT, true);
  }

  // Version code....
  public static final String PREFIX_KEY_HAS_SET = "has_set_";

  /**
   * @return The version code of the app that was previously on the device. The returned code
   *         is -1 if no value was previously stored.
   */
  public static int getPreviousWDJVersionCode (Context context) {
    return getSettings(context).getInt(KEY_WDJ_VERSIONCODE, -1);
  }

  /**
   * Sets the version code of the WDJ app currently installed on the device.
   */
  public static void setWDJVersionCode (Context context, int code) {
    // This replaces the stored code in place, so callers that need the old value must read
    // getPreviousWDJVersionCode before calling this.
    SharedPreferences sp = getSettings(context);
    SharedPreferences.Editor edit = sp.edit();
    edit.putInt(KEY_WDJ_VERSIONCODE, code);
    edit.putInt(KEY_WDJ_VERSIONCODE, code);
    SharePrefSubmitor.submit(edit);
  }

  // settings
  public static boolean isAppChangeWashOn () {
    // Context-free getters like this one take their Context from the CommonDataContext singleton;
    // an unset key reads as on.
    return getSettings(CommonDataContext.getInstance().getContext())
        .getBoolean(KEY_SETTING_APP_CHANGE_WASH, true);
  }

  public static boolean isDailyWashOn () {
    return getSettings(CommonDataContext.getInstance().getContext())
        .getBoolean(KEY_SETTING_DAILY_WASH, true);
  }

  public static boolean isNotifyEnableDataCollect () {
    return getSettings(CommonDataContext.getInstance().getContext()).getBoolean(
        KEY_SETTING_NOTIFY_ENABLE_DATA_COLLECT, true);
  }

  public static void setEnableUploadContacts (boolean bEnable) {
    // Shares KEY_SETTING_UPLOAD_CONTACTS with isEnableUploadContacts, where an unset key reads as
    // enabled.
    SharedPreferences prefs =
        getSettings(CommonDataContext.getInstance().getContext());
    SharedPreferences.Editor edit = prefs.edit();
    edit.putBoolean(KEY_SETTING_UPLOAD_CONTACTS, bEnable);
    SharePrefSubmitor.submit(edit);
  }

  public static boolean isEnableUploadContacts () {
    return getSettings(CommonDataContext.getInstance().getContext()).getBoolean(
        KEY_SETTING_UPLOAD_CONTACTS, true);
  }

  public static void setEnableSuggestGame (boolean bEnable) {
    SharedPreferences prefs =
        getSettings(CommonDataContext.getInstance().getContext());
    SharedPreferences.Editor edit = prefs.edit();
    edit.putBoolean(KEY_GAME_SUGGESTION_IN_CONTENT_SUGGESTION, bEnable);
    // commit() writes to disk synchronously on the calling thread before returning, whereas the
    // other setters in this class hand the editor to SharePrefSubmitor.
    edit.commit();
  }

  public static boolean isEnableSuggestGame () {
    // Returns true until setEnableSuggestGame stores false.
    return getSettings(CommonDataContext.getInstance().getContext()).getBoolean(
        KEY_GAME_SUGGESTION_IN_CONTENT_SUGGESTION, true);
  }

  public static void setAutoDownloadSubscribedVideo (boolean value) {
    SharedPreferences prefs =
        getSettings(CommonDataContext.getInstance().getContext());
    SharedPreferences.Editor edit = prefs.edit();
    // Pairs with isAutoDownloadSubscribedVideo, which treats a missing key as true.
    edit.putBoolean(KEY_SETTING_AUTO_DOWNLOAD_SUBSCRIBED_VIDEO, value);
    SharePrefSubmitor.submit(edit);
  }

  public static boolean isAutoDownloadSubscribedVideo () {
    // An unset key reads as on, so subscribed-video auto-download counts as enabled until false is
    // stored.
    return getSettings(CommonDataContext.getInstance().getContext()).getBoolean(
        KEY_SETTING_AUTO_DOWNLOAD_SUBSCRIBED_VIDEO, true);
  }

  public static void setAutoDownloadSubscribedMusic (boolean value) {
    SharedPreferences prefs =
        getSettings(CommonDataContext.getInstance().getContext());
    SharedPreferences.Editor edit = prefs.edit();
    // Same pattern as the video setting, under its own music key.
    edit.putBoolean(KEY_SETTING_AUTO_DOWNLOAD_SUBSCRIBED_MUSIC, value);
    SharePrefSubmitor.submit(edit);
  }

  public static boolean isAutoDownloadSubscribedMusic () {
    // Defaults to true when the music key has never been written.
    return getSettings(CommonDataContext.getInstance().getContext()).getBoolean(
        KEY_SETTING_AUTO_DOWNLOAD_SUBSCRIBED_MUSIC, true);
  }

  public static void setEnablePush (boolean enablePush) {
    SharedPreferences prefs =
            getSettings(CommonDataContext.getInstance().getContext());
    SharedPreferences.Editor edit = prefs.edit();
    // Read back by isEnablePush, which defaults to true.
    edit.putBoolean(KEY_SETTING_ENABLE_PUSH, enablePush);
    SharePrefSubmitor.submit(edit);
  }

  public static boolean isEnablePush () {
    return getSettings(CommonDataContext.getInstance().getContext()).getBoolean(
            KEY_SETTING_ENABLE_PUSH, true);
  }

  public static void setNoLongerMindAutoDownloadSubscribedVideo () {
    SharedPreferences prefs =
        getSettings(CommonDataContext.getInstance().getContext());
    SharedPreferences.Editor edit = prefs.edit();
    // Only ever writes true, and no method here clears it; the getter below defaults to false, so
    // it reads false until this runs once.
    edit.putBoolean(KEY_SETTING_NO_LONGER_MIND_AUTO_DOWNLOAD_SUBSCRIBED_VIDEO, true);
    SharePrefSubmitor.submit(edit);
  }

  public static boolean isNoLongerMindAutoDownloadSubscribedVideo () {
    return getSettings(CommonDataContext.getInstance().getContext()).getBoolean(
        KEY_SETTING_NO_LONGER_MIND_AUTO_DOWNLOAD_SUBSCRIBED_VIDEO, false);
  }

  public static boolean isFirstTimeConfirmPreDownload () {
    Context context = CommonDataContext.getInstance().getContext();
    // Read-and-clear: the first call returns true and stores false, so later calls return false.
    // For example, on a fresh install call one returns true and writes false, and call two returns
    // false.
    boolean getBoolean = getBoolean(context, KEY_FIRST_TIME_CONFIRM_PRE_DOWNLOAD, true);
    if (getBoolean) {
      setBoolean(context, KEY_FIRST_TIME_CONFIRM_PRE_DOWNLOAD, false);
    }
    return getBoolean;
  }

  public static boolean isDeleteAfterInstalled () {
    // An unset key reads as true.
    return getBoolean(CommonDataContext.getInstance().getContext(), KEY_IS_DELETE_AFTER_INSTALL,
        true);
  }

  public static long getLastScheduleBookNotifyAlarmTime () {
    // -1 means no time was recorded; this helper has no setter for this key.
    return getSettings(CommonDataContext.getInstance().getContext()).getLong(
        KEY_LAST_SCHEDULE_BOOK_NOTIFY_TIME, -1);
  }

  public static long getLastShowFirstBookNotifyTime () {
    // Returns -1 when nothing was stored; otherwise it returns the long that
    // setLastShowFirstBookNotifyTime saved, in whatever unit the caller used.
    return getSettings(CommonDataContext.getInstance().getContext()).getLong(
        KEY_LAST_SHOW_FIRST_BOOK_NOTIFY_TIME, -1);
  }

  public static void setLastShowFirstBookNotifyTime (long time) {
    SharedPreferences prefs = getSettings(CommonDataContext.getInstance().getContext());
    // putLong returns the same editor, so the chained result is the editor to submit.
    SharedPreferences.Editor putLong = prefs.edit().putLong(KEY_LAST_SHOW_FIRST_BOOK_NOTIFY_TIME, time);
    SharePrefSubmitor.submit(putLong);
  }

  public static void setLastShowSecondBookNotifyTime (long time) {
    SharedPreferences prefs = getSettings(CommonDataContext.getInstance().getContext());
    // Mirrors the first-notification setter under the second-notification key.
    SharedPreferences.Editor putLong = prefs.edit().putLong(KEY_LAST_SHOW_SECOND_BOOK_NOTIFY_TIME,
        time);
    SharePrefSubmitor.submit(putLong);
  }

  public static long getLastShowSecondBookNotifyTime () {
    return getSettings(CommonDataContext.getInstance().getContext()).getLong(
        KEY_LAST_SHOW_SECOND_BOOK_NOTIFY_TIME, -1);
  }

  public static void setBookFirstNotifyConsumed (boolean consumed) {
    // Goes through setBoolean, so it takes the same SharePrefSubmitor save path.
    setBoolean(CommonDataContext.getInstance().getContext(), KEY_FIRST_BOOK_NOTIFY_CONSUMED,
        consumed);
  }

  public static void setBookSecondNotifyConsumed (boolean consumed) {
    setBoolean(CommonDataContext.getInstance().getContext(), KEY_SECOND_BOOK_NOTIFY_CONSUMED,
        consumed);
  }

  public static boolean isBookFirstNotifyConsumed () {
    // Default true makes an unset key read as consumed; only an explicit
    // setBookFirstNotifyConsumed(false) makes this return false.
    return getBoolean(CommonDataContext.getInstance().getContext(),
        KEY_FIRST_BOOK_NOTIFY_CONSUMED, true);
  }

  public static boolean isBookSecondNotifyConsumed () {
    // Same rule for the second notification: consumed unless false was stored.
    return getBoolean(CommonDataContext.getInstance().getContext(),
        KEY_SECOND_BOOK_NOTIFY_CONSUMED, true);
  }

  public static boolean isAppAndPatchCleaned () {
    // False until setAppPatchCleaned(true) has been stored.
    return getBoolean(CommonDataContext.getInstance().getContext(),
        KEY_IS_APP_PATCH_CLEANED, false);
  }

  public static void setAppPatchCleaned (boolean cleaned) {
    setBoolean(CommonDataContext.getInstance().getContext(), KEY_IS_APP_PATCH_CLEANED,
        cleaned);
  }

  public static long getLastFullyScanTime () {
    // -1 means no full scan time has been stored.
    return getSettings(CommonDataContext.getInstance().getContext()).getLong(
        KEY_LAST_FULLY_SCAN_TIME, -1);
  }

  public static void setLastFullyScanTime (long time) {
    // Gets the editor in one chain; unlike some setters here, there is no null check on the
    // preferences object.
    SharedPreferences.Editor edit = getSettings(CommonDataContext.getInstance().getContext()).edit();
    edit.putLong(KEY_LAST_FULLY_SCAN_TIME, time);
    SharePrefSubmitor.submit(edit);
  }

  public static boolean isFirstShowPreviewGuide () {
    // True until setFirstShowPreviewGuide(false) is stored.
    return getBoolean(CommonDataContext.getInstance().getContext(),
        KEY_FIRST_SHOW_PREVIEW_GUIDE, true);
  }

  public static void setFirstShowPreviewGuide (boolean show) {
    setBoolean(CommonDataContext.getInstance().getContext(), KEY_FIRST_SHOW_PREVIEW_GUIDE,
        show);
  }

  public static long getLastIpFeedbackTime () {
    // Defaults to 0 rather than the -1 that the other timestamps in this class use.
    return getSettings(CommonDataContext.getInstance().getContext()).getLong(
        KEY_LAST_IP_FEEDBACK, 0);
  }

  public static void setLastIpFeedbackTime (long time) {
    SharedPreferences.Editor edit = getSettings(CommonDataContext.getInstance().getContext()).edit();
    edit.putLong(KEY_LAST_IP_FEEDBACK, time);
    SharePrefSubmitor.submit(edit);
  }

  // ----------------------
  // Clean notification settings
  // ----------------------
  public static boolean isCleanResidentNotificationSwitcherOn () {
    // Off by default; the setter below can only switch it on.
    return getBoolean(CommonDataContext.getInstance().getContext(),
        KEY_CLEAN_RESIDENT_NOTIFICATION, false);
  }

  public static void setCleanResidentNotificationSwitcherOn () {
    // Always writes true; no method in this helper turns the resident notification switch off.
    setBoolean(CommonDataContext.getInstance().getContext(), KEY_CLEAN_RESIDENT_NOTIFICATION,
        true);
  }

  public static boolean isAllCleanNotificationSwitcherOn () {
    // Defaults to true, and this helper has no setter for KEY_CLEAN_ALL_NOTIFICATION.
    return getBoolean(CommonDataContext.getInstance().getContext(),
        SettingsHelper.KEY_CLEAN_ALL_NOTIFICATION, true);
  }

  public static void setInstPlayAutoPlay (boolean value) {
    // Stored in the default preferences and read back by getInstPlayAutoPlay.
    setBoolean(CommonDataContext.getInstance().getContext(), KEY_INST_PLAY_AUTO_PLAY, value);
  }

  public static boolean getInstPlayAutoPlay () {
    // False until setInstPlayAutoPlay(true) has been stored.
    return getBoolean(CommonDataContext.getInstance().getContext(), KEY_INST_PLAY_AUTO_PLAY,
        false);
  }

  /**
   * keys.
   */
  public static final String KEY_FEED_BACK = "setting_feed_back";
  /**
   * Keys for entries and for stored values live in the same default preferences file, so every
   * string in this list must be unique.
   */
  public static final String KEY_ABOUT = "setting_about";
  public static final String KEY_GAME = "setting_game";
  public static final String KEY_CONNECTION = "setting_connection";
  public static final String KEY_PUSH = "setting_push";
  public static final String KEY_UPDATE = "setting_update";
  public static final String KEY_SHORTCUT = "setting_shortcut";
  public static final String KEY_CLEAN = "setting_clean_entry";
  public static final String KEY_SYNC = "setting_sync";
  public static final String KEY_CUSTOM_FONT = "setting_custom_font";
  public static final String KEY_DOWNLOAD_ALWAYS = "setting_download_always";
  public static final String KEY_DOWNLOAD_ALERT = "setting_download_alert";
  /**
   * This key is read through SharedSettings, not the default preferences.
   */
  public static final String KEY_AUTO_INSTALL = "setting_auto_install_apk";
  public static final String KEY_IS_DELETE_AFTER_INSTALL = "is_delete_after_install";
  /**
   * Read by preferRootInstall and hasRootInstallKey, written by setPreferRootInstall.
   */
  public static final String KEY_ROOT_INSTALL = "setting_root_install";
  public static final String KEY_APK_DOWNLOAD_LOCATION = "setting_apk_download_location";
  /**
   * Holds the int code that setInstallLocation writes (0, 1, 2 or -1), not a boolean.
   */
  public static final String KEY_SAVE_INSTALL_LOCATION = "setting_root_install_location";
  public static final String KEY_ALERT_UPDATE = "setting_alert_update";
  /**
   * The two Wi-Fi keys are used only with SharedSettings in this helper.
   */
  public static final String KEY_WIFI_AUTO_CONNECT = "setting_wifi_auto_connect";
  public static final String KEY_WIFI_CONNECT_ALERT = "setting_wifi_connect_alert";
  public static final String KEY_NOTIFY_WIFI_MOBILE_SWITCH = "setting_notify_wifi_mobile_switch";
  public static final String KEY_ACCEPT_APP_BACKUP = "setting_accept_app_backup";
  public static final String KEY_ACCEPT_CONTACT_BACKUP = "setting_accept_contact_backup";
  public static final String KEY_ACCEPT_PHOTO_BACKUP = "setting_accept_photosync_new";
  public static final String KEY_ACCEPT_SMS_BACKUP = "setting_accept_sms_backup";
  public static final String KEY_ACCEPT_PHOTO_RESTORE = "setting_accept_photo_restore";
  public static final String KEY_BACKGROUND_SERVICE = "setting_background_service";
  public static final String KEY_ENABLE_BATTERY_NOTIFY = "setting_enable_battery_notify";
  public static final String KEY_ENABLE_CLEAN_NOTIFY = "setting_enable_clean_notify";

  public static final String KEY_ACCOUNT_LOGOUT = "account_logout";
  public static final String KEY_FORGET_ALL_DEVICES = "setting_forget_all_devices";

  /**
   * Holds the int read by getPreviousWDJVersionCode, which reads -1 when absent.
   */
  public static final String KEY_WDJ_VERSIONCODE = "setting_wdj_versioncode";

  public static final String KEY_SETTING_RESTORE_IGNORED_APPS = "setting_restore_ignored_apps";
  public static final String KEY_SETTINGS_ABOUT_ENTRY = "setting_about_entry";
  public static final String KEY_SETTINGS_PERSONALIZATION_ENTRY = "key_settings_personalization_entry";
  public static final String KEY_SETTINGS_NOTIFY_ENTRY = "setting_notify_entry";
  public static final String KEY_SETTINGS_CONTENT_RECOMMEND_ENTRY = "setting_content_recommend_entry";
  public static final String KEY_SETTINGS_DOWNLOAD_ENTRY = "setting_download_entry";
  public static final String KEY_SETTINGS_XIBAIBAI_ENTRY = "setting_xibaibai_entry";
  public static final String KEY_SETTINGS_CLOUND_BACKUP_ENTRY = "setting_clound_backup_entry";
  public static final String KEY_SETTINGS_END_TERMS = "setting_terms";
  public static final String KEY_SETTING_APKPATH = "setting_delete_all_apk";
  public static final String KEY_SETTING_BACKUP = "setting_backup";
  public static final String KEY_CLEAR_CACHE = "setting_clear_cache";
  public static final String KEY_SETTING_SCAN_USELESS_APP = "setting_scan_useless_app";

  public static final String KEY_IS_APP_PATCH_CLEANED = "is_app_patch_cleaned_new";
  /**
   * Backs the first book-notification consumed flag, whose getter defaults to true.
   */
  public static final String KEY_FIRST_BOOK_NOTIFY_CONSUMED = "first_book_notify_fired";
  public static final String KEY_SECOND_BOOK_NOTIFY_CONSUMED = "second_book_notify_fired";
  /**
   * Backs the read-and-clear flag used by isFirstTimeConfirmPreDownload.
   */
  public static final String KEY_FIRST_TIME_CONFIRM_PRE_DOWNLOAD = "first_time_confirm_pre_download";
  public static final String KEY_SETTING_APP_CHANGE_WASH = "setting_app_change_wash";
  public static final String KEY_SETTING_DAILY_WASH = "setting_daily_wash";
  public static final String KEY_SETTING_NOTIFY_ENABLE_DATA_COLLECT = "setting_notify_enable_data_collect";
  public static final String KEY_SETTING_AUTO_CHECK_APP_UPGRADE = "setting_auto_check_app_upgrade";
  public static final String KEY_GAME_SUGGESTION = "setting_game_suggestion";
  public static final String KEY_GAME_SUGGESTION_IN_CONTENT_SUGGESTION = "setting_game_suggestion_in_content_suggestion";
  public static final String KEY_SETTING_UPLOAD_CONTACTS = "setting_upload_contacts";
  /**
   * Backs the subscribed-video auto-download toggle, which defaults to true.
   */
  public static final String KEY_SETTING_AUTO_DOWNLOAD_SUBSCRIBED_VIDEO =
      "setting_auto_download_subscribed_video";
  public static final String KEY_SETTING_AUTO_DOWNLOAD_SUBSCRIBED_MUSIC =
      "setting_auto_download_subscribed_music";
  public static final String KEY_SAVE_MOBILE_FLOW = "setting_save_mobile_flow";

  /**
   * One-way flag: set to true by setNoLongerMindAutoDownloadSubscribedVideo and never reset here.
   */
  public static final String KEY_SETTING_NO_LONGER_MIND_AUTO_DOWNLOAD_SUBSCRIBED_VIDEO =
      "setting_no_longer_mind_auto_download_subscribed_video";
  public static final String KEY_SETTING_WECHAT_FOLLOWING = "setting_wechat_following";
  public static final String KEY_SETTING_ZERO_FLOW = "setting_zero_flow";
  public static final String KEY_SETTING_TRAFFIC_COLLECT = "setting_collect_data";
  public static final String KEY_SETTING_ENABLE_PUSH = "setting_enable_push";

  /**
   * Only read in this helper; the getter returns -1 when it is missing.
   */
  public static final String KEY_LAST_SCHEDULE_BOOK_NOTIFY_TIME = "last_schedule_book_notify_time";
  public static final String KEY_LAST_SHOW_FIRST_BOOK_NOTIFY_TIME = "last_show_first_book_notify_time";
  public static final String KEY_LAST_SHOW_SECOND_BOOK_NOTIFY_TIME = "last_show_second_book_notify_time";
  public static final String KEY_FIRST_SHOW_PREVIEW_GUIDE = "first_show_preview_guide";
  public static final String KEY_LAST_FULLY_SCAN_TIME = "last_fully_scan_time";
  public static final String KEY_SETTING_MULTIMEDIA_LEGAL = "setting_multimedia_legal";
  /**
   * Backs isAllCleanNotificationSwitcherOn, which defaults to true.
   */
  public static final String KEY_CLEAN_ALL_NOTIFICATION = "clean_all_notification";
  /**
   * Backs the resident notification switch, which defaults to false.
   */
  public static final String KEY_CLEAN_RESIDENT_NOTIFICATION = "clean_resident_notification";
  public static final String KEY_CLEAN_CREATING_SHORTCUT = "clean_creating_shortcut";
  /**
   * Backs the root-install first-time confirmation flag, which reads true until it is cleared.
   */
  public static final String KEY_FIRST_SETTING = "key_first_setting";
  public static final String MULTIMEDIA_LEGAL_WEBSITE =
      "http://www.media-portal.example/multimedia_legal.html";
  /**
   * Each media variant appends a fragment to the multimedia legal page address, so it points at
   * that page's section for wallpaper, video, music or book.
   */
  public static final String MM_WALLPAPER_LEGAL_WEBSITE =
      MULTIMEDIA_LEGAL_WEBSITE + "#wallpaper";
  public static final String MM_VIDEO_LEGAL_WEBSITE = MULTIMEDIA_LEGAL_WEBSITE + "#video";
  public static final String MM_MUSIC_LEGAL_WEBSITE = MULTIMEDIA_LEGAL_WEBSITE + "#music";
  public static final String MM_EBOOK_LEGAL_WEBSITE = MULTIMEDIA_LEGAL_WEBSITE + "#book";

  /**
   * Stores the timestamp that getLastIpFeedbackTime reads with a default of 0.
   */
  public static final String KEY_LAST_IP_FEEDBACK = "last_ip_feedback";
  /**
   * Backs the auto-play flag, which defaults to false.
   */
  public static final String KEY_INST_PLAY_AUTO_PLAY = "key_inst_play_auto_play";
}
