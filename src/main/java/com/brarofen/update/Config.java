/*
 * Keeps update-check bookkeeping in one private SharedPreferences file: the first check date, the
 * last ignored version and time, the last self-update result, and arbitrary string and long keys.
 * setAppContext must run before any other method, since each accessor reads the static
 * sharedPreference field. Setters use apply(), so writes are queued rather than finished when the
 * call returns.
 */
package com.brarofen.update;

import android.content.Context;
import android.content.SharedPreferences;

public class Config
{
	private static final String APP_CONFIG = "update_config";
	// 首次检查更新的时间
	private static final String KEY_FIRST_CHECK_UPDATE_DATE = "key_first_check_update_date";
	// 上一次被忽略的升级apk的目标版本号
	private static final String KEY_LAST_IGNORE_UPDATE_VERSION = "key_last_ignore_update_version";
	// 上一次忽略更新的时间
	private static final String KEY_LAST_IGNORE_UPDATE_TIME = "key_last_ignore_update_time";
	// 上一次更新结果
	private static final String KEY_LAST_SELFUPDATE_RESULT = "last_selfupdate_result";
	
	/**
	 * Shared by every static method and replaced on each setAppContext call.
	 */
	private static SharedPreferences sharedPreference;
	
	public static void setAppContext(Context appContext)
	{
		sharedPreference = appContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
	}
	
	public static long getFirstCheckUpdateDate()
	{
		// Returns -1 when no first check date has been stored yet.
		return sharedPreference.getLong(KEY_FIRST_CHECK_UPDATE_DATE, -1);
	}
	
	public static void setFirstCheckUpdateDate(long time)
	{
		sharedPreference.edit().putLong(KEY_FIRST_CHECK_UPDATE_DATE, time).apply();
	}
	
	public static String getLastIgnoreUpdateVersion()
	{
		// Returns an empty string when no version has been ignored yet.
		return sharedPreference.getString(KEY_LAST_IGNORE_UPDATE_VERSION, "");
	}
	
	public static void setLastIgnoreSelfUpgradeVersion(String versionName)
	{
		sharedPreference.edit().putString(KEY_LAST_IGNORE_UPDATE_VERSION, versionName).apply();
	}
	
	public static long getLastIgnoreUpdateTime()
	{
		return sharedPreference.getLong(KEY_LAST_IGNORE_UPDATE_TIME, -1);
	}
	
	public static void setLastIgnoreUpdateTime(long time)
	{
		sharedPreference.edit().putLong(KEY_LAST_IGNORE_UPDATE_TIME, time).apply();
	}
	
	public static String getLastSelfUpdateResult()
	{
		return sharedPreference.getString(KEY_LAST_SELFUPDATE_RESULT, "");
	}
	
	public static void setLastSelfUpdateResult(String result)
	{
		sharedPreference.edit().putString(KEY_LAST_SELFUPDATE_RESULT, result).apply();
	}
	
	public static void setCustomStringValue(String key, String value)
	{
		// Custom keys share the same file, so a key equal to one of the constants above overwrites
		// that entry.
		sharedPreference.edit().putString(key, value).apply();
	}
	
	public static String getCustomStringValue(String key)
	{
		return sharedPreference.getString(key, "");
	}

	public static void setCustomLongValue(String key, long value)
	{
		sharedPreference.edit().putLong(key, value).apply();
	}

	public static long getCustomLongValue(String key)
	{
		// Defaults to 0, unlike the fixed time keys, which default to -1, so a stored 0 cannot be
		// told apart from an absent key.
		return sharedPreference.getLong(key, 0);
	}
}
