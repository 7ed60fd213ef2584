/*
 * Stores the signed-in account in a private preferences file whose name comes from the storage
 * type given to initAccount. Static getters and setters share the two static fields that
 * initAccount sets. Until initAccount runs, each read returns null or false and each write is
 * skipped, because the private helpers check for the preferences first. Each write is a one-key
 * edit committed synchronously. Social platforms are stored as a platform name joined to a suffix.
 */
package com.brarofen.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brarofen.account.constants.AccountParamConstants;
import com.brarofen.account.storage.AccountStorageType;

import java.util.List;
import java.util.Locale;

/**
 * The signed-in account as this device keeps it: its auth, profile fields and bound platforms, in
 * the preferences of the storage chosen at init. Nothing is kept before initAccount; the last saved
 * email and telephone outlive a logout.
 */
public class AccountConfig {

  /**
   * Kept through clearAccount, together with the two LAST_SAVED keys.
   */
  private static final String WDJ_ACCOUNT_EVER_LOGOUT = "WDJ_ACCOUNT_EVER_LOGOUT";
  private static final String WDJ_ACCOUNT_NEED_UPDATE_PASSWORD = "WDJ_ACCOUNT_NEED_UPDATE_PASSWORD";
  private static final String WDJ_ACCOUNT_TRUSTED = "WDJ_ACCOUNT_TRUSTED";
  private static final String WDJ_ACCOUNT_ROLES = "WDJ_ACCOUNT_ROLES";
  private static final String WDJ_SECCODE_KEY = "WDJ_SECCODE_KEY";
  private static final String LAST_SAVED_EMAIL = "WDJ_ACCOUNT_LAST_SAVED_EMAIL";
  private static final String LAST_SAVED_TELEPHONE = "WDJ_ACCOUNT_LAST_SAVED_TELEPHONE";
  /**
   * Joined after a platform name to make per-platform keys, so "QQ" + ACTIVE gives "QQ_ACTIVE".
   */
  private static final String ACTIVE = "_ACTIVE";
  private static final String NICK = "_NICK";

  private static Context context;
  /**
   * Null until initAccount; every private helper below checks it first.
   */
  private static SharedPreferences preferences;

  private AccountConfig() {}

  public static void initAccount(Context ctx, AccountStorageType type) {
    context = ctx;
    // Each storage type gets its own file, named with the type in lower case; calling this again
    // sends every later read and write to the other type's file.
    preferences = ctx.getSharedPreferences(
        "wdj_account_" + type.name().toLowerCase(Locale.US), Context.MODE_PRIVATE);
  }

  /**
   * Reads the storage in now, so the first account lookup does not wait for the disk.
   */
  public static void preLoadPreferences() {
    if (preferences != null) {
      // getAll makes the file load now; the returned map is dropped.
      preferences.getAll();
    }
  }

  public static Context getContext() {
    return context;
  }

  public static boolean checkSaveStatus() {
    // True once initAccount has run; it does not mean anyone is signed in.
    return preferences != null;
  }

  public static void saveCustomData(String key, String value) {
    // The key goes into the same file as the account, so clearAccount wipes it too.
    putString(key, value);
  }

  public static boolean isLogin() {
    // Signed in means a non-empty auth is stored, so this is false before initAccount.
    return !TextUtils.isEmpty(getWDJAuth());
  }

  /**
   * Forgets the signed-in account; the last saved email and telephone stay.
   */
  public static void clearAccount() {
    if (preferences != null) {
      String email = getWDJLastSavedEmail();
      String telephone = getWDJLastSavedTelephone();
      boolean everLogout = preferences.getBoolean(WDJ_ACCOUNT_EVER_LOGOUT, false);
      // The editor applies clear() before the puts, whatever order they are called in, so the
      // three carried-over values survive this one commit.
      preferences.edit().clear()
          .putString(LAST_SAVED_EMAIL, email)
          .putString(LAST_SAVED_TELEPHONE, telephone)
          .putBoolean(WDJ_ACCOUNT_EVER_LOGOUT, everLogout)
          .commit();
    }
  }

  public static String getWDJAuth() {
    return getString(AccountParamConstants.WDJ_AUTH);
  }

  public static void setWDJAuth(String auth) {
    putString(AccountParamConstants.WDJ_AUTH, auth);
  }

  /**
   * The auth now belongs to this username: both are kept together.
   */
  public static void replaceWDJAuth(String username, String auth) {
    // Two separate commits, with the name stored before the auth.
    setWDJUserName(username);
    setWDJAuth(auth);
  }

  public static String getWDJSeccode() {
    return getString(WDJ_SECCODE_KEY);
  }

  public static void setWDJSeccode(String seccodeKey) {
    putString(WDJ_SECCODE_KEY, seccodeKey);
  }

  /**
   * The name the account signs in with.
   */
  public static String getWDJAccount() {
    return getString(AccountParamConstants.WDJ_ACCOUNT_USERNAME);
  }

  public static void setWDJUserName(String username) {
    putString(AccountParamConstants.WDJ_ACCOUNT_USERNAME, username);
  }

  public static String getWDJUid() {
    return getString(AccountParamConstants.WDJ_ACCOUNT_UID);
  }

  public static void setWDJUid(String uid) {
    putString(AccountParamConstants.WDJ_ACCOUNT_UID, uid);
  }

  public static String getWDJAvatar() {
    return getString(AccountParamConstants.WDJ_ACCOUNT_AVATAR);
  }

  public static void setWDJAvatar(String avatar) {
    putString(AccountParamConstants.WDJ_ACCOUNT_AVATAR, avatar);
  }

  public static String getWDJNickName() {
    return getString(AccountParamConstants.WDJ_ACCOUNT_NICKNAME);
  }

  public static void setWDJNickName(String nick) {
    putString(AccountParamConstants.WDJ_ACCOUNT_NICKNAME, nick);
  }

  public static void setWDJEmail(String email) {
    putString(AccountParamConstants.WDJ_ACCOUNT_EMAIL, email);
    // An empty or null email clears the current field but leaves the last saved one, so the last
    // known address outlives both a cleared field and a logout.
    if (!TextUtils.isEmpty(email)) {
      putString(LAST_SAVED_EMAIL, email);
    }
  }

  public static String getWDJTelephone() {
    return getString(AccountParamConstants.WDJ_ACCOUNT_TELEPHONE);
  }

  public static void setWDJTelephone(String telephone) {
    putString(AccountParamConstants.WDJ_ACCOUNT_TELEPHONE, telephone);
    // As with email, only a non-empty telephone replaces the last saved one.
    if (!TextUtils.isEmpty(telephone)) {
      putString(LAST_SAVED_TELEPHONE, telephone);
    }
  }

  public static String getWDJLastSavedEmail() {
    return getString(LAST_SAVED_EMAIL);
  }

  public static String getWDJLastSavedTelephone() {
    return getString(LAST_SAVED_TELEPHONE);
  }

  public static void setWDJEmailValidated(boolean validated) {
    putBoolean(AccountParamConstants.WDJ_ACCOUNT_EMAIL_VALIDATED, validated);
  }

  public static boolean isWDJTelValidated() {
    // False before initAccount and when nothing was stored.
    return preferences != null
        && preferences.getBoolean(AccountParamConstants.WDJ_ACCOUNT_TELEPHONE_VALIDATED, false);
  }

  public static void setWDJTelValidated(boolean validated) {
    putBoolean(AccountParamConstants.WDJ_ACCOUNT_TELEPHONE_VALIDATED, validated);
  }

  public static String getWDJRegisterSource() {
    return getString(AccountParamConstants.WDJ_ACCOUNT_REGISTER_SOURCE);
  }

  public static void setWDJRegisterSource(String registerSource) {
    putString(AccountParamConstants.WDJ_ACCOUNT_REGISTER_SOURCE, registerSource);
  }

  public static void setWDJAccountCompleted(boolean completed) {
    putBoolean(AccountParamConstants.WDJ_ACCOUNT_COMPLETED, completed);
  }

  public static void setWDJNeedUpdatePassword(boolean needUpdatePassword) {
    putBoolean(WDJ_ACCOUNT_NEED_UPDATE_PASSWORD, needUpdatePassword);
  }

  public static void setWDJAccountTrusted(boolean trusted) {
    putBoolean(WDJ_ACCOUNT_TRUSTED, trusted);
  }

  public static void setWDJUserRole(List<String> roles) {
    // Roles are stored joined by commas, so [a, b] becomes "a,b"; a null list stores null, which
    // removes the key.
    putString(WDJ_ACCOUNT_ROLES, roles == null ? null : TextUtils.join(",", roles));
  }

  public static void setWDJAccountEverLogout(boolean everLogout) {
    putBoolean(WDJ_ACCOUNT_EVER_LOGOUT, everLogout);
  }

  public static void setActiveSina(long bindTime) {
    // The bind time is stored under "SINA_ACTIVE"; each platform below follows the same
    // name-plus-suffix pattern.
    putLong("SINA" + ACTIVE, bindTime);
  }

  public static void setSinaNick(String nick) {
    putString("SINA" + NICK, nick);
  }

  public static void setActiveQQ(long bindTime) {
    putLong("QQ" + ACTIVE, bindTime);
  }

  public static void setQQNick(String nick) {
    putString("QQ" + NICK, nick);
  }

  public static void setActiveRenren(long bindTime) {
    putLong("RENREN" + ACTIVE, bindTime);
  }

  public static void setRenrenNick(String nick) {
    putString("RENREN" + NICK, nick);
  }

  public static void setActiveWechat(long bindTime) {
    putLong("WECHAT" + ACTIVE, bindTime);
  }

  public static void setWechatNick(String nick) {
    putString("WECHAT" + NICK, nick);
  }

  private static String getString(String key) {
    // Returns null both before initAccount and when the key is absent, so callers cannot tell the
    // two apart.
    return preferences == null ? null : preferences.getString(key, null);
  }

  private static void putString(String key, String value) {
    if (preferences != null) {
      // commit() writes synchronously on the calling thread; a null value removes the key.
      preferences.edit().putString(key, value).commit();
    }
  }

  private static void putBoolean(String key, boolean value) {
    if (preferences != null) {
      preferences.edit().putBoolean(key, value).commit();
    }
  }

  private static void putLong(String key, long value) {
    if (preferences != null) {
      preferences.edit().putLong(key, value).commit();
    }
  }
}
