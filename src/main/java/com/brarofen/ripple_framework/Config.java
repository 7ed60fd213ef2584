/*
 * Stores the app's settings as static accessors over two private SharedPreferences files: a
 * generic one for local flags, counters, timestamps and cached strings, and an online one that is
 * replaced as a whole from a string map and read back as strings, booleans or ints. Both files
 * open lazily on first use through CommonDataContext's context, so that context must exist before
 * any accessor runs; preLoadPreferences can open them early. Persisted writes go through
 * SharePrefSubmitor, and lists or sets are flattened into comma-joined or JSON strings. Channel
 * identifiers come from a bundled asset, SharedSettings and the generic file, then stay cached in
 * static fields, while the directory helpers map ContentDir constants onto folders on external
 * storage, with an internal fallback.
 */
package com.brarofen.ripple_framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.DateUtil;
import com.brarofen.base.utils.FileUtil;
import com.brarofen.base.utils.IOUtils;
import com.brarofen.base.utils.SharePrefSubmitor;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.shared_storage.SharedSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The lint suppression covers the editors here: none calls commit or apply itself, and each is
 * passed to SharePrefSubmitor.submit directly or through submit(Editor).
 */
@SuppressLint("CommitPrefEdits") public class Config {

    /**
     * The string values below are the names under which data is actually saved. Changing a string
     * leaves existing data stranded under the old name. Renaming a constant only changes Java
     * code.
     */
    private static final String KEY_LAST_CHECK_UPGRADE_TIME = "LAST_CHECK_UPGRADE_TIME";
    private static final String KEY_UPGRADE_NEED_UNINSTALL_NOTIFY = "UPGRADE_NEED_UNINSTALL_NOTIFY";
    private static final String KEY_REPLACE_COPY_CAT_NOTIFY = "REPLACE_COPY_CAT_NOTIFY";
    private static final String KEY_USER_EXTERNAL_STORAGE_FOR_CACHE = "USER_EXTERNAL_STORAGE_FOR_CACHE";

    private static final String KEY_FEEDBACK_CATEGORY = "FEEDBACK_CATEGORY";
    private static final String KEY_FEEDBACK_CHILDREN_CATEGORY = "FEEDBACK_CHILDREN_CATEGORY";
    private static final String KEY_PAYMENT_FEEDBACK_CATEGORY = "PAYMENT_FEEDBACK_CATEGORY";
    private static final String KEY_PAYMENT_FEEDBACK_CHILDREN_CATEGORY = "PAYMENT_FEEDBACK_CHILDREN_CATEGORY";

    private static final String KEY_LAST_DOWNLOAD_UPDATE_VERSION_CODE = "LAST_DOWNLOAD_UPDATE_VERSION_CODE";

    private static final String KEY_IS_FIRST_START = "IS_FIRST_START";
    private static final String KEY_FIRST_START_UI = "FIRST_START_UI";
    private static final String KEY_FIRST_SHOW_ZEROFLOW_SETTINGS = "FIRST_SHOW_ZEROFLOW_SETTINGS";

    private static final String KEY_IS_FIRST_START_ACTIVITY = "IS_FIRST_START_ACTIVITY";
    private static final String KEY_IS_FIRST_SHOW_CONNECTION_TIPS = "IS_FIRST_SHOW_CONNECTION_TIPS";
    private static final String KEY_LATEST_SMS_DATE = "LATEST_SMS_DATE";
    private static final String KEY_CRASH_COUNT = "CRASH_COUNT";

    /**
     * The stored key name differs from the constant name, and getDeviceId reads whatever is saved
     * under the stored name.
     */
    private static final String KEY_DEVICE_ID = "CLIENT_ID";
    public static final String KEY_WDJ_AUTH = "WDJ_AUTH";
    private static final String KEY_SHORTCUT_CREATED = "SHORTCUT_CREATED";
    private static final String KEY_SHORTCUT_EXISTED = "SHORTCUT_EXISTED";
    private static final String KEY_SHORTCUT_RECREATED = "SHORTCUT_RECREATED";
    private static final String KEY_DRAFT_APP_COMMENT_CONTENT = "DRAFT_APP_COMMENT_CONTENT";
    /**
     * The constant name and the stored string are spelled differently; only the stored string has
     * to stay the same for saved drafts to be found.
     */
    private static final String KEY_DRAFT_APP_COMMNET_ENJOY = "DRAFT_APP_COMMENT_ENJOY";

    private static final String KEY_HAS_SEND_SHORTCUT_DELETED_LOG = "HAS_SEND_SHORTCUT_DELETED_LOG";
    private static final String KEY_GPU_INFO = "GPU_INFO";
    private static final String KEY_SAVED_APP_NAMES = "SAVED_APP_NAMES";
    private static final String KEY_DOWNLOAD_HTTPS_ENABLE = "KEY_DOWNLOAD_HTTPS_ENABLE";

    /**
     * Only the first line of this asset is read, by loadChannelFromAssets.
     */
    private static final String ASSETS_CHANNEL_FILE_NAME = "channel.mf";
    /**
     * Stored in SharedSettings, not in the generic preferences file, so getFirstChannel reads and
     * writes it through that store.
     */
    private static final String KEY_FIRST_CHANNEL = "first_channel";
    /**
     * Kept in the generic preferences file and read by getServerChannel, which falls back to the
     * asset channel when it is empty.
     */
    private static final String KEY_SERVER_CHANNEL = "server_channel";
    /**
     * Mirrored in memory by sIsOEM once isOEM or setIsOEM has run.
     */
    private static final String KEY_IS_OEM = "is_oem";
    /**
     * Mirrored in memory by sIsPaid once isPaid or setIsPaid has run.
     */
    private static final String KEY_IS_PAID = "is_paid";
    private static final String KEY_IS_APP_FIRST_SYNCED = "IS_APP_FIRST_SYNCED";
    private static final String KEY_LAST_CHECK_USER_LOCATION_TIME = "KEY_LAST_CHECK_USER_LOCATION_TIME";
    private static final String KEY_USER_LOC_INFO = "KEY_USER_LOC_INFO";
    private static final String KEY_IS_ACTIVATED = "IS_ACTIVATED";
    private static final String KEY_NEED_SHOW_MUST_HAVE = "NEED_SHOW_MUST_HAVE";

    private static final String KEY_NEED_BIND_DOWNLOAD = "KEY_NEED_BIND_DOWNLOAD";
    private static final String KEY_SHOW_PUSH_ALERT = "SHOW_PUSH_ALERT";
    private static final String KEY_SHOW_PUSH_CONFIRM = "SHOW_PUSH_CONFIRM";
    private static final String KEY_LAST_WIFI_IP = "LAST_WIFI_IP";
    private static final String KEY_LAST_LAUNCH_TIME = "LAST_LAUNCH";
    private static final String KEY_LAST_NOTIFY_PHOTOSYNC_DATE = "LAST_NOTIFY_PHOTOSYNC_DATE";
    private static final String KEY_DELAY_PHOTOSYNC_NOTIFICATION = "DELAY_PHOTOSYNC_NOTIFICATION";
    private static final String MUST_HAVE_SUGGESTION_SHOWN_TIMES = "MUST_HAVE_SUGGESTION_SHOWN_TIMES";
    private static final String SHOW_GAME_MAST_HAVE_SUGGESTION_TIMES = "SHOW_GAME_MAST_HAVE_SUGGESTION_TIMES";

    private static final String KEY_USER_GUIDE = "USER_GUIDE";
    private static final String KEY_USER_GUIDE_CARD = "USER_GUIDE_CARD";
    private static final String KEY_PATCH_UPGRADE_SAVE_TRAFFIC_SIZE = "PATCH_UPGRADE_SAVE_TRAFFIC_SIZE";
    private static final String KEY_ZERO_FLOW_DOWNLOAD_LOWER_LIMIT = "zero_flow_download_lower_limit";
    /**
     * The product is 15 * 1024 * 1024 = 15,728,640 bytes. It is computed in int, which fits, then
     * widened to long. getZeroFlowDownloadLowerLimitSize returns it whenever no limit is stored.
     */
    private static final long DEFAULT_ZERO_FLOW_LOWER_LIMIT_SIZE = 15 * 1024 * 1024;
    private static final String KEY_APP_DEFAULT_DOWNLOAD_FOLDER = "KEY_APP_DEFAULT_DOWNLOAD_FOLDER";
    private static final String FIRST_USE_VIDEO_SUBSCRIBE = "first_use_video_subscribe";
    private static final String PROFILE_VIDEO_HISTORY_CONFIG = "profile_video_history";
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String KEY_GL_VERSION = "GL_VERSION";
    private static final String KEY_GL_VENDOR = "GL_VENDOR";
    private static final String KEY_GL_RENDERER = "GL_RENDERER";
    private static final String KEY_GPU_VERSION_INT = "GPU_VERSION_INT";
    private static final String KEY_HAS_FINISHED_CLEANING = "KEY_HAS_FIRST_FINISHED_CLEANING";
    private static final String KEY_HAS_SHOWN_CLEAN_SUGGEST = "KEY_HAS_SHOWN_CLEAN_SUGGEST";
    private static final String KEY_LAST_LOG_UNINSTALL_TIME = "KEY_LAST_LOG_UNINSTALL_TIME";
    private static final String KEY_LAST_CHECK_ROOT_TIME = "KEY_LAST_CHECK_ROOT_TIME";
    private static final String KEY_IS_MULTIMEDIA_LEGAL_ACCEPTED = "KEY_IS_MULTIMEDIA_LEGAL_ACCEPTED";
    private static final String KEY_COMMUNITY_S_IMAGE_SIZE = "KEY_COMMUNITY_S_IMAGE_SIZE";
    private static final String KEY_COMMUNITY_M_IMAGE_SIZE = "KEY_COMMUNITY_M_IMAGE_SIZE";
    private static final String KEY_LAST_FETCH_COMMUNITY_SHOW_INDEX_TIME = "KEY_LAST_FETCH_COMMUNITY_SHOW_INDEX_TIME";
    private static final String KEY_LAST_FETCH_COMMUNITY_SUBJECT_IDS_TIME = "KEY_LAST_FETCH_COMMUNITY_SUBJECT_IDS_TIME";
    private static final String KEY_COMMUNITY_VIDEO_REDSPOT_SHOWN_IDS = "KEY_COMMUNITY_VIDEO_REDSPOT_SHOWN_IDS";
    private static final String KEY_COMMUNITY_GAME_SUBJECT_IDS = "KEY_COMMUNITY_GAME_SUBJECT_IDS";
    private static final String KEY_COMMUNITY_VIDEO_SUBJECT_IDS = "KEY_COMMUNITY_VIDEO_SUBJECT_IDS";
    private static final String KEY_MUSIC_SUBSCRIBE_DIVISION_SHOWN_TIMES = "KEY_MUSIC_SUBSCRIBE_DIVISION_SHOWN_TIMES";
    private static final String KEY_MUSIC_SELECTED_PROVIDER = "KEY_MUSIC_SELECTED_PROVIDER";
    private static final String KEY_CLEAN_SHORTCUT_GARBAGE_SIZE = "KEY_CLEAN_SHORTCUT_GARBAGE_SIZE";
    private static final String KEY_CLEAN_IGNORE_DIALOG_SHOWN = "KEY_CLEAN_IGNORE_DIALOG_SHOWN";

    private static final String KEY_IS_FIRST_MUSIC_PLAY = "KEY_IS_FIRST_MUSIC_PLAY";
    /**
     * A vertical name is appended to this prefix, so each vertical gets its own stored tab
     * configuration, for example the prefix plus "music".
     */
    private static final String KEY_TAB_CONFIG_PREFIX = "KEY_TAB_CONFIG_";
    //最后缓存Tab query的时间
    private static final String KEY_TAB_CONFIG_LAST_CACHE_TIME = "KEY_TAB_CONFIG_LAST_CACHE_TIME";
    private static final String KEY_FIRST_SUBSCRIBE = "KEY_FIRST_SUBSCRIBE";
    private static final String KEY_FIRST_SUBSCRIBE_VERTICAL = "KEY_FIRST_SUBSCRIBE_VERTICAL";
    private static final String KEY_LAST_ALBUM_MODEL_JSON = "KEY_LAST_ALBUM_MODEL_JSON";
    private static final String KEY_FIRST_VISIT_INST_PLAY = "KEY_FIRST_VISIT_INST_PLAY";
    private static final String KEY_INST_PLAY_SUM = "KEY_INST_PLAY_SUM";
    private static final String KEY_SUBSCRIBE_CATEGORY = "KEY_SUBSCRIBE_CATEGORY";
    private static final String KEY_INST_PLAY_BETA = "KEY_INST_PLAY_BETA";
    private static final String KEY_LAST_CACHE_SCENE_JSON = "KEY_LAST_CACHE_SCENE";
    private static final String KEY_LAST_FETCH_SCENE_TIME = "KEY_LAST_FETCH_SCENE_TIME";
    private static final String KEY_LAST_CHECK_PRE_DOWNLOAD_TIME = "KEY_LAST_CHECK_PRE_DOWNLOAD_TIME";
    private static final String KEY_LANUCH_TIMES = "KEY_LANUCH_TIMES";
    private static final String KEY_INST_PLAY_TIMES = "KEY_INST_PLAY_TIMES";
    private static final String KEY_IS_FIRST_LIKE_SONG = "KEY_IS_FIRST_LIKE_SONG";
    private static final String KEY_ACCOUNT_GUIDE_FLAG = "ACCOUNT_GUIDE_FLAG";
    /**
     * Holds a countdown that starts from CLOUD_SHOW_TIMES when absent and is lowered by
     * decreaseCloudGuideLaunchTimes.
     */
    private static final String KEY_CLOUD_GUIDE_LANUCH_TIME = "KEY_CLOUD_GUIDE_LANUCH_TIME";
    /**
     * Holds a countdown that starts from VIDEO_SHOW_TIMES when absent and is lowered by
     * decreaseVideoGuideLaunchTimes.
     */
    private static final String KEY_VIDEO_GUIDE_LANUCH_TIME = "KEY_VIDEO_GUIDE_LANUCH_TIME";
    private static final String KEY_LAST_COVER_URL = "KEY_LAST_COVER_URL";
    private static final String KEY_PLUGIN_CACHE_PATH = "KEY_PLUGIN_CACHE_PATH";
    /**
     * The stored name is shorter than the constant name; saved data lives under the stored string.
     */
    private static final String KEY_IS_FILE_NAME_COLLECTED = "KEY_IS_FNCED";
    private static final String KEY_HAS_ENTERED_COMMUNITY = "KEY_HAS_ENTERED_COMMUNITY";
    private static final String KEY_KEYGUARD_TURNED_ON = "KEY_KEYGUARD_TURNED_ON";
    private static final String KEY_LAST_GARBAGE_BACKGROUND_SCAN_TIME = "KEY_LAST_GARBAGE_BACKGROUND_SCAN_TIME";
    private static final String KEY_LAST_GARBAGE_FOREGROUND_SCAN_TIME = "KEY_LAST_GARBAGE_FOREGROUND_SCAN_TIME";
    private static final String KEY_PLUGIN_LAST_CHECK_VERSION = "KEY_PLUGIN_LAST_CHECK_VERSION";
    private static final String KEY_PLUGIN_LAST_INSTALL_PRESET_VERSION = "KEY_PLUGIN_LAST_INSTALL_PRESET_VERSION";
    private static final String KEY_PLUGIN_LAST_CHECK_TIME = "KEY_PLUGIN_LAST_CHECK_TIME";
    private static final String KEY_AUTO_INSTALL_HINT = "KEY_AUTO_INSTALL_HINT";
    private static final String KEY_AUTO_INSTALL_DIALOG_HINT = "KEY_AUTO_INSTALL_DIALOG_HINT";
    private static final String KEY_AUTO_INSTALL_SAVE_STEPS = "KEY_AUTO_INSTALL_SAVE_STEPS";
    private static final String KEY_AUTO_INSTALL_BLOCK = "KEY_AUTO_INSTALL_BLOCK";
    /**
     * The stored string is spelled differently from the constant; keep the string as is so that
     * existing heartbeat times stay readable.
     */
    private static final String KEY_AUTO_INSTALL_HEART_BEAT_TIME = "KEY_AUTO_INSTALL_HEARD_BEAT_TIME";
    private static final String KEY_AUTO_INSTALL_LAUNCHED = "KEY_AUTO_INSTALL_LAUNCHED";
    private static final String KEY_AUTO_INSTALL_USER_TURN_OFF = "KEY_AUTO_INSTALL_USER_TURN_OFF";
    
    private static final String KEY_AUTO_INSTALL_RELOAD_TIP_HINT = "KEY_AUTO_INSTALL_RELOAD_TIP_HINT";
    private static final String KEY_AUTO_INSTALL_RELOAD_TIP_SHOW_TIME = "KEY_AUTO_INSTALL_RELOAD_TIP_SHOW_TIME";
    
    private static final String KEY_P4_DOWNLOAD_DB_MIGRATED = "KEY_P4_DOWNLOAD_DB_MIGRATED";
    
    private static final String KEY_IS_FIRST_MUSIC_SUBSCRIBE = "KEY_FIRST_MUSIC_SUBSCRIBE";
    
    private static final String KEY_SHOW_EBOOK_NEW = "KEY_SHOW_EBOOK_NEW";
    
    private static final String KEY_SHOW_WALLPAPER_NEW = "KEY_SHOW_WALLPAPER_NEW";
    
    private static boolean isCloudLogined = false;

    /**
     * Held only in memory: it is not written to preferences, so it starts at 0 again in every new
     * process.
     */
    private static long lastSendUDPTime = 0;

    // 是否支持诊断
    private static boolean supportDisgnosis = false;

    private static final String DEFAULT_CHANNEL = "wandoujia_debug";

    private static boolean logv = false;

    private static boolean logi = false;

    /**
     * Calling both getters forces both preference files to open now, instead of on the first real
     * read or write.
     */
    public static void preLoadPreferences() {
        getGenericSharedPrefs();
        getOnlineSharedPrefs();
    }
    
    /**
     * Checks only the generic file. Keys saved through saveOnlineSetting live in the online file
     * and are not seen here.
     */
    public static boolean contains(String key) {
        return getGenericSharedPrefs().contains(key);
    }

    /**
     * Lazy caches for the channel and flag values. Null or empty means not loaded yet, and the
     * synchronized getters below fill them on first use.
     */
    private static String sFirstChannel = null;
    private static String sLastChannel = null;
    private static String sServerChannel = null;
    /**
     * Boxed Boolean so that null can mean "not read yet", as distinct from a stored false.
     */
    private static Boolean sIsPaid = null;
    private static Boolean sIsOEM = null;

    /**
     * The ordinal of each constant indexes CONTENT_DIRS, so a constant added or moved here needs a
     * matching entry at the same position in that array. Otherwise the lookup picks the wrong
     * folder or runs off the end of the array.
     */
    public static enum ContentDir {
        APP,
        MUSIC,
        VIDEO,
        IMAGE,
        BOOK,
        BACKUP,
        DIAGNOSIS,
        EXPORT,
        CONFIG,
        MD5,
        DATA,
        CLIENT,
        CAPTURE,
        PHOTOSYNC,
        MISC,
        MARIO,
        COMMUNITY
    }

    /**
     * Opened on first use by getGenericSharedPrefs and then reused for the life of the process.
     */
    private static SharedPreferences genericSharedPrefs;
    /**
     * Opened on first use by getOnlineSharedPrefs. Only the online-setting methods touch it.
     */
    private static SharedPreferences onlineSharedPrefs;
    private static final String GENERIC_CONFIG_PREFERENCE_NAME = "com.brarofen.phoenix2";
    /**
     * The online file name is the generic name plus ".config", so the two files never share keys.
     */
    private static final String ONLINE_CONFIG_PREFERENCE_NAME = GENERIC_CONFIG_PREFERENCE_NAME
            + ".config";
    public static final String ROOT_DIR = "wandoujia";
    /**
     * Seventeen folder names, in the same order as ContentDir's seventeen constants. Names with a
     * leading dot are ordinary folder names on disk.
     */
    private static final String[] CONTENT_DIRS = { "app", "music",
                                                        "video", "image",
                                                        "book", "backup",
                                                        "diagnosis", "export",
                                                        ".config", ".md5",
                                                        "data", ".client", "capture",
                                                        "wandoujia photos",
                                                        "misc", "mario", "community" };

    /**
     * Synchronized on the class, so two threads racing on the first call open the file once and
     * both get the same instance. Later calls just return the cached field.
     */
    public synchronized static SharedPreferences getGenericSharedPrefs() {
        if (genericSharedPrefs == null) {
            genericSharedPrefs = getSharedPreferences(GENERIC_CONFIG_PREFERENCE_NAME);
        }
        return genericSharedPrefs;
    }

    /**
     * Same lazy, class-locked pattern as getGenericSharedPrefs, but for the file that holds
     * server-supplied values.
     */
    private synchronized static SharedPreferences getOnlineSharedPrefs() {
        if (onlineSharedPrefs == null) {
            onlineSharedPrefs = getSharedPreferences(ONLINE_CONFIG_PREFERENCE_NAME);
        }
        return onlineSharedPrefs;
    }

    /**
     * Relies on CommonDataContext already holding a context. Both files are opened in private
     * mode.
     */
    private static SharedPreferences getSharedPreferences(String name) {
        return CommonDataContext.getInstance().getContext()
                .getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setCloudLogined(boolean isLogined) {
        isCloudLogined = isLogined;
    }

    /**
     * Starting value of the video guide countdown when nothing is stored yet.
     */
    private static final int VIDEO_SHOW_TIMES = 7;

    /**
     * Starting value of the cloud guide countdown when nothing is stored yet.
     */
    private static final int CLOUD_SHOW_TIMES = 4;

    /**
     * Holds a JSON array of group titles, written by addTimeShardVideo and parsed back by
     * getTimeShardVideos.
     */
    private static final String TIME_SHARD_VIDEOS = "TIME_SHARD_VIDEOS";
    private static final String TIME_SHARD_VIDEOS_DIALOG_SHOWN = "TIME_SHARD_VIDEOS_DIALOG_SHOWN";

    private static final String KEY_IS_LAUNCHER_IN_WIHTELIST = "IS_LAUNCHER_IN_WIHTELIST";

    /**
     * Defaults to false until setLauncherInWhiteList has stored a value.
     */
    public static boolean getLauncherInWhiteList() {
        return getGenericSharedPrefs().getBoolean(KEY_IS_LAUNCHER_IN_WIHTELIST, false);
    }

    public static void setLauncherInWhiteList(boolean isIn) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_IS_LAUNCHER_IN_WIHTELIST, isIn);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Returns the in-memory value only, which is 0 until setLastSendUDPTime has been called in
     * this process.
     */
    public static long getLastSendUDPTime() {
        return lastSendUDPTime;
    }

    public static void setLastSendUDPTime(long UDPTime) {
        Config.lastSendUDPTime = UDPTime;
    }

    /**
     * Public entry point for callers that build their own editor from getGenericSharedPrefs; it
     * delegates to SharePrefSubmitor like every setter in this class.
     */
    @TargetApi(9)
    public static void submit(Editor editor) {
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Only String is supported: a String request returns the stored value, or "" when the key is
     * missing, through an unchecked cast. Any other class returns null without reading the file.
     */
    public static <T> T getSetting(String key, Class<T> cls) {
        if (String.class.equals(cls)) {
            return (T) getGenericSharedPrefs().getString(key, "");
        }
        return null;
    }

    /**
     * Writes to the generic file under an arbitrary key. setServerChannel and setSavedAppNames
     * reuse it.
     */
    public static void setSetting(String key, String value) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putString(key, value);
        SharePrefSubmitor.submit(editor);
    }

    public static void setBooleanSetting(String key, boolean value) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(key, value);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Clears the online file before writing, so the map becomes the complete new content. Keys
     * missing from changes are dropped, and an empty map leaves the file empty. Every value is
     * stored as a string, which the typed getters below parse back.
     */
    public static void saveOnlineSetting(Map<String, String> changes) {
        Editor edit = getOnlineSharedPrefs().edit();
        edit.clear();
        for (Entry<String, String> e : changes.entrySet()) {
            edit.putString(e.getKey(), e.getValue());
        }
        SharePrefSubmitor.submit(edit);
    }

    /**
     * Returns "" when the key is missing.
     */
    public static String getOnlineSetting(String key) {
        return getOnlineSharedPrefs().getString(key, "");
    }

    public static String getOnlineSetting(String key, String def) {
        return getOnlineSharedPrefs().getString(key, def);
    }

    /**
     * def must not be null, because its text form is used as the fallback string.
     * Boolean.parseBoolean returns true only for "true" in any letter case, so a stored "yes" or
     * "1" reads as false while a missing key yields def.
     */
    public static boolean getOnlineSetting(String key, Boolean def) {
        String booleanStr = getOnlineSharedPrefs().getString(key, def.toString());
        return Boolean.parseBoolean(booleanStr);
    }

    /**
     * The value is stored as text and parsed here. A missing key parses the text form of def back
     * to def. A stored "30" gives 30. A stored "30s" throws NumberFormatException, which is
     * swallowed, so n keeps def.
     */
    public static int getOnlineSetting(String key, int def) {
        int n = def;
        try {
            String integetStr = getOnlineSharedPrefs().getString(key, Integer.toString(def));
            n = Integer.parseInt(integetStr);
        } catch (NumberFormatException ex) {}
        return n;
    }
    
    /**
     * The key is KEY_USER_GUIDE with the type number appended, so type 3 reads "USER_GUIDE3". The
     * default false means the guide has not been shown.
     */
    public static boolean getUserGuide(int type) {
        return getGenericSharedPrefs().getBoolean(KEY_USER_GUIDE + type, false);
    }
    
    public static void setZeroFlowDownloadLowerLimitSize(long size) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_ZERO_FLOW_DOWNLOAD_LOWER_LIMIT, size);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Falls back to DEFAULT_ZERO_FLOW_LOWER_LIMIT_SIZE when no size has been stored, or after
     * clearZeroFlowDownloadLowerLimitSize.
     */
    public static long getZeroFlowDownloadLowerLimitSize() {
        return getGenericSharedPrefs().getLong(KEY_ZERO_FLOW_DOWNLOAD_LOWER_LIMIT, DEFAULT_ZERO_FLOW_LOWER_LIMIT_SIZE);
    }
    
    /**
     * Removing the key, rather than storing a value, makes the getter return the default again.
     */
    public static void clearZeroFlowDownloadLowerLimitSize() {
        SharePrefSubmitor.submit(getGenericSharedPrefs().edit().remove(KEY_ZERO_FLOW_DOWNLOAD_LOWER_LIMIT));
    }
    
    public static void setPatchUpgradeSaveTrafficSize(long size) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_PATCH_UPGRADE_SAVE_TRAFFIC_SIZE, size);
        SharePrefSubmitor.submit(editor);
    }
    
    /**
     * -1 marks that no size has been stored yet.
     */
    public static long getPatchUpgradeSaveTrafficSize() {
        return getGenericSharedPrefs().getLong(KEY_PATCH_UPGRADE_SAVE_TRAFFIC_SIZE, -1l);
    }

    public static void setLastWifiIp(String lastWifiIp) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_LAST_WIFI_IP, lastWifiIp);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Returns "" when no address has been stored.
     */
    public static String getLastWifiIp() {
        return getGenericSharedPrefs().getString(KEY_LAST_WIFI_IP, "");
    }

    public static void setLastCheckUpgradeTime(long lastCheckUpgradeTime) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_LAST_CHECK_UPGRADE_TIME, lastCheckUpgradeTime);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * 0 means no check time has been recorded.
     */
    public static long getLastCheckUpgradeTime() {
        return getGenericSharedPrefs().getLong(KEY_LAST_CHECK_UPGRADE_TIME, 0);
    }

    /**
     * The argument-less variants below delegate to the boolean overloads with false, so they use
     * the non-payment keys.
     */
    public static String getFeedbackCategoryList() {
        return getFeedbackCategoryList(false);
    }

    public static void setFeedbackCategoryList(String value) {
        setFeedbackCategoryList(false, value);
    }

    public static String getFeedbackChildrenCategoryList() {
        return getFeedbackChildrenCategoryList(false);
    }

    public static void setFeedbackChildrenCategoryList(String value) {
        setFeedbackChildrenCategoryList(false, value);
    }

    /**
     * isPayment picks between two separate keys, so payment and ordinary feedback categories are
     * cached independently. Returns "" when nothing is stored.
     */
    public static String getFeedbackCategoryList(boolean isPayment) {
        return getGenericSharedPrefs().getString(isPayment ? KEY_PAYMENT_FEEDBACK_CATEGORY
                : KEY_FEEDBACK_CATEGORY, "");
    }

    public static void setFeedbackCategoryList(boolean isPayment, String value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(isPayment ? KEY_PAYMENT_FEEDBACK_CATEGORY : KEY_FEEDBACK_CATEGORY, value);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Same key choice as getFeedbackCategoryList, for the child category lists.
     */
    public static String getFeedbackChildrenCategoryList(boolean isPayment) {
        return getGenericSharedPrefs().getString(isPayment ? KEY_PAYMENT_FEEDBACK_CHILDREN_CATEGORY
                : KEY_FEEDBACK_CHILDREN_CATEGORY, "");
    }

    public static void setFeedbackChildrenCategoryList(boolean isPayment, String value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(isPayment ? KEY_PAYMENT_FEEDBACK_CHILDREN_CATEGORY
                : KEY_FEEDBACK_CHILDREN_CATEGORY, value);
        SharePrefSubmitor.submit(editor);
    }

    public static void setFirstStart(boolean isFirstStart) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_IS_FIRST_START, isFirstStart);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Defaults to true, so a fresh install counts as a first start until setFirstStart(false) is
     * called.
     */
    public static boolean getFirstStart() {
        return getGenericSharedPrefs().getBoolean(KEY_IS_FIRST_START, true);
    }

    private static final String FIRST_LAUNCH_APP_TIME = "first_launch_app_time";

    /**
     * 0 means the first launch time has not been recorded.
     */
    public static long getFirstLaunchAppTime() {
        return getGenericSharedPrefs().getLong(FIRST_LAUNCH_APP_TIME, 0L);
    }

    public static void setFirstLaunchAppTime(long firstLaunchTime) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(FIRST_LAUNCH_APP_TIME, firstLaunchTime);
        SharePrefSubmitor.submit(editor);
    }

    public static void setFirstStartActivity(boolean isFirstStart) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_IS_FIRST_START_ACTIVITY, isFirstStart);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Separate from KEY_IS_FIRST_START; defaults to true until setFirstStartActivity stores false.
     */
    public static boolean getFirstStartActivity() {
        return getGenericSharedPrefs().getBoolean(KEY_IS_FIRST_START_ACTIVITY, true);
    }

    public static void setNeedShowMustHave(boolean needShow) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_NEED_SHOW_MUST_HAVE, needShow);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Defaults to true, so the screen is wanted until setNeedShowMustHave(false) is stored.
     */
    public static boolean needShowMustHave() {
        return getGenericSharedPrefs().getBoolean(KEY_NEED_SHOW_MUST_HAVE, true);
    }

    public static void setActivated(boolean isActivated) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_IS_ACTIVATED, isActivated);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Defaults to false until setActivated(true) is stored.
     */
    public static boolean isActivated() {
        return getGenericSharedPrefs().getBoolean(KEY_IS_ACTIVATED, false);
    }

    public static void setFirstShowConnectionTips(boolean b) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_IS_FIRST_SHOW_CONNECTION_TIPS, b);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Defaults to true until setFirstShowConnectionTips(false) is stored.
     */
    public static boolean getFirstShowConnectionTips() {
        return getGenericSharedPrefs().getBoolean(KEY_IS_FIRST_SHOW_CONNECTION_TIPS, true);
    }

    public static void setLatestSmsDate(long l) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_LATEST_SMS_DATE, l);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * 0 when no date has been stored.
     */
    public static long getLatestSmsDate() {
        return getGenericSharedPrefs().getLong(KEY_LATEST_SMS_DATE, 0);
    }

    /**
     * Unlike most string getters here, the default is null, so callers must handle a missing id.
     */
    public static String getDeviceId() {
        return getGenericSharedPrefs().getString(KEY_DEVICE_ID, null);
    }
    
    public static void setShortcutCreated(boolean created) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_SHORTCUT_CREATED, created);
        SharePrefSubmitor.submit(editor);
    }
    
    private static final String KEY_USES_FEATURE_COOKIE = "KEY_USES_FEATURE_COOKIE";
    
    public static void setUsesFeatureCookie(String cookie) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_USES_FEATURE_COOKIE, cookie);
        SharePrefSubmitor.submit(editor);
    }
    
    /**
     * Returns "" when no cookie has been stored.
     */
    public static String getUsesFeatureCookie() {
        return getGenericSharedPrefs().getString(KEY_USES_FEATURE_COOKIE, "");
    }

    public static boolean isShortcutCreated() {
        return getGenericSharedPrefs().getBoolean(KEY_SHORTCUT_CREATED, false);
    }

    public static void setCrashCount(int count) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(KEY_CRASH_COUNT, count);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Defaults to 0. setCrashCount overwrites the value rather than adding to it.
     */
    public static int getCrashCount() {
        return getGenericSharedPrefs().getInt(KEY_CRASH_COUNT, 0);
    }

    public static void setDownloadHttpsEnable(boolean enable){
        SharePrefSubmitor.submit(getGenericSharedPrefs().edit().putBoolean(KEY_DOWNLOAD_HTTPS_ENABLE, enable));
    }

    /**
     * Defaults to false until setDownloadHttpsEnable(true) is stored.
     */
    public static boolean isDownloadHttpsEnable(){
        return getGenericSharedPrefs().getBoolean(KEY_DOWNLOAD_HTTPS_ENABLE, false);
    }

    /**
     * Returns the application root directory on external storage.
     * @return The absolute path or null if can not be created.
     */
    public static String getRootDirectory() {
        // res stays null when storage is not mounted or the check throws, and the method then
        // returns null.
        String res = null;
        try {
            // The path ends with a slash, so callers can append a folder name directly.
            // getExternalContentDirectory relies on this.
            res = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment
                    .getExternalStorageDirectory().getAbsolutePath() + "/" + ROOT_DIR + "/" : null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (res != null) {
            File resDir = new File(res);
            // Short-circuit: mkdirs runs only when the folder is missing, and res becomes null
            // only when creating it fails.
            if (resDir.exists() == false && resDir.mkdirs() == false) {
                // Failed to mkdirs.
                res = null;
            }
        }
        return res;
    }

    /**
     * Builds the external root plus the ContentDir folder name plus a slash. For MUSIC this is the
     * root directory followed by "music/". Returns null when the root is unavailable or the folder
     * cannot be created.
     */
    public static String getExternalContentDirectory(ContentDir type) {
        String res = null;
        String rootDirectory = getRootDirectory();
        if (!TextUtils.isEmpty(rootDirectory)) {
            // No slash is inserted here, because getRootDirectory's result already ends with one.
            res = rootDirectory + CONTENT_DIRS[type.ordinal()] + "/";

            File resDir = new File(res);
            if (resDir.exists() == false) {
                if (!resDir.mkdirs()) {
                    res = null;
                }
            }
        }
        return res;
    }

    /**
     * Same layout as the external variant, but under the app's private files directory, so it does
     * not depend on mounted storage. Returns null only if the folder cannot be created.
     */
    public static String getInternalContentDirectory(ContentDir type) {
        String res = null;
        String rootDirectory = CommonDataContext.getInstance().getContext().getFilesDir()
                .getAbsolutePath();
        if (!TextUtils.isEmpty(rootDirectory)) {
            // getFilesDir's absolute path has no trailing slash, so one is inserted before the
            // folder name.
            res = rootDirectory + "/" + CONTENT_DIRS[type.ordinal()] + "/";

            File resDir = new File(res);
            if (resDir.exists() == false) {
                if (!resDir.mkdirs()) {
                    res = null;
                }
            }
        }
        return res;
    }

    /**
     * Prefers the external folder and falls back to the internal one when the external path is
     * empty or FileUtil.exists rejects it. The result can still be null if creating the internal
     * folder fails too.
     */
    public static String getContentDirectory(ContentDir type) {
        String res = null;
        res = getExternalContentDirectory(type);
        if (TextUtils.isEmpty(res) || !FileUtil.exists(res)) {
            res = getInternalContentDirectory(type);
        }
        return res;
    }

    /**
     * true stores the flag, while false removes the key entirely rather than storing false.
     */
    public static void setAppFirstSynced(boolean synced) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        if (synced) {
            editor.putBoolean(KEY_IS_APP_FIRST_SYNCED, true);
        } else {
            editor.remove(KEY_IS_APP_FIRST_SYNCED);
        }
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Defaults to true, so push alerts show until setShowPushAlert(false) is stored.
     */
    public static boolean getShowPushAlert() {
        return getGenericSharedPrefs().getBoolean(KEY_SHOW_PUSH_ALERT, true);
    }

    public static void setShowPushAlert(boolean show) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_SHOW_PUSH_ALERT, show);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Defaults to true until setShowPushConfirm(false) is stored.
     */
    public static boolean getShowPushConfirm() {
        return getGenericSharedPrefs().getBoolean(KEY_SHOW_PUSH_CONFIRM, true);
    }

    public static void setShowPushConfirm(boolean show) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_SHOW_PUSH_CONFIRM, show);
        SharePrefSubmitor.submit(editor);
    }

    public static void setLastDownloadVersion(String versionCode) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_LAST_DOWNLOAD_UPDATE_VERSION_CODE, versionCode);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Returns "" when no version code has been stored; the value is kept as text, not as a number.
     */
    public static String getLastDownloadVersion() {
        return getGenericSharedPrefs().getString(KEY_LAST_DOWNLOAD_UPDATE_VERSION_CODE, "");
    }

    /**
     * An empty stored string counts the same as a missing key, so only a non-empty value makes the
     * flag exist.
     */
    public static boolean accountGuideFlagExists() {
        String value = getGenericSharedPrefs().getString(KEY_ACCOUNT_GUIDE_FLAG, "");
        if (TextUtils.isEmpty(value)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Looks in order at the static cache, then SharedSettings, then the channel asset. When the
     * asset is used, its value also seeds sLastChannel and is written to SharedSettings under
     * KEY_FIRST_CHANNEL, so later lookups find the stored value before reaching the asset.
     */
    public synchronized static String getFirstChannel() {
        if (TextUtils.isEmpty(sFirstChannel)) {
            sFirstChannel = SharedSettings.getInstance().getSetting(KEY_FIRST_CHANNEL, "");
            if (TextUtils.isEmpty(sFirstChannel)) {
                sFirstChannel = loadChannelFromAssets(GlobalConfig.getAppContext());
                sLastChannel = sFirstChannel;
                SharedSettings.getInstance().setSetting(KEY_FIRST_CHANNEL, sFirstChannel);
            }
        }
        return sFirstChannel;
    }
    
    /**
     * Caches the generic file's server channel, or getLastChannel's asset value when none is
     * stored. Once sServerChannel is non-empty it is returned as is. A later setServerChannel call
     * persists a new value, but the cached field is not updated in this process.
     */
    public synchronized static String getServerChannel() {
        if (TextUtils.isEmpty(sServerChannel)) {
            sServerChannel = getGenericSharedPrefs().getString(KEY_SERVER_CHANNEL, "");
            if (TextUtils.isEmpty(sServerChannel)) {
                sServerChannel = getLastChannel();
            }
        }
        return sServerChannel;
    }
    
    /**
     * Empty or null input is ignored, so an existing server channel cannot be cleared through this
     * method.
     */
    public synchronized static void setServerChannel(String serverChannel) {
        if(!TextUtils.isEmpty(serverChannel)){
            setSetting(KEY_SERVER_CHANNEL, serverChannel);
        }
    }

    /**
     * Reads the stored flag once, defaulting to false, and then serves the cached Boolean.
     * setIsPaid keeps the cache in step.
     */
    public synchronized static boolean isPaid() {
    	if(sIsPaid == null){
    		sIsPaid = getGenericSharedPrefs().getBoolean(KEY_IS_PAID, false);
    	}
    	return sIsPaid;
    }
    
    /**
     * Same read-once caching as isPaid, for the OEM flag.
     */
    public synchronized static boolean isOEM() {
    	if(sIsOEM == null){
    		sIsOEM = getGenericSharedPrefs().getBoolean(KEY_IS_OEM, false);
    	}
    	return sIsOEM;
    }
    
    /**
     * Persists first and then updates the cache, both under the class lock, so a concurrent isPaid
     * call sees either the old pair or the new one.
     */
    public synchronized static void setIsPaid(boolean isPaid){
    	setBooleanSetting(KEY_IS_PAID, isPaid);
    	sIsPaid = isPaid;
    }
    
    public synchronized static void setIsOEM(boolean isOEM){
    	setBooleanSetting(KEY_IS_OEM, isOEM);
    	sIsOEM = isOEM;
    }

    /**
     * Reads the channel asset once per process, unless getFirstChannel has already filled
     * sLastChannel from the asset.
     */
    public synchronized static String getLastChannel() {
        if (TextUtils.isEmpty(sLastChannel)) {
            sLastChannel = loadChannelFromAssets(GlobalConfig.getAppContext());
        }
        return sLastChannel;
    }

    /**
     * Returns the first line of the asset, or DEFAULT_CHANNEL when that line is empty, the file is
     * missing or any exception occurs. The finally block closes the reader on both the return path
     * and the failure path.
     */
    private static String loadChannelFromAssets(Context context) {
        BufferedReader reader = null;
        try {
            AssetManager assetManager = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(
                    assetManager.open(ASSETS_CHANNEL_FILE_NAME)));
            String channel = reader.readLine();
            if (TextUtils.isEmpty(channel)) {
                channel = DEFAULT_CHANNEL;
            }
            return channel;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(reader);
        }
        return DEFAULT_CHANNEL;
    }

    public static boolean isDisgnosis() {
        return supportDisgnosis;
    }

    public static boolean isLogv() {
        return logv;
    }

    public static boolean isLogi() {
        return logi;
    }

    /**
     * Returns "" when no names are stored.
     */
    public static String getSavedAppNames() {
        return getGenericSharedPrefs().getString(KEY_SAVED_APP_NAMES, "");
    }

    public static String getGpuInfo() {
        return getGenericSharedPrefs().getString(KEY_GPU_INFO, "");
    }

    /**
     * Synchronized on the class, like the channel methods, so it also waits on any thread inside
     * them.
     */
    public static synchronized void setSavedAppNames(String names) {
        setSetting(KEY_SAVED_APP_NAMES, names);
    }

    /**
     * Defaults to true until setFirstStartUI(false) is stored.
     */
    public static boolean isFirstStartUI() {
        return getGenericSharedPrefs().getBoolean(KEY_FIRST_START_UI, true);
    }

    public static void setFirstStartUI(boolean isFirstStart) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_FIRST_START_UI, isFirstStart);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Defaults to true until setFirstShowZeroFlowSettings(false) is stored.
     */
    public static boolean isFirstShowZeroFlowSettings() {
        return getGenericSharedPrefs().getBoolean(KEY_FIRST_SHOW_ZEROFLOW_SETTINGS, true);
    }

    public static void setFirstShowZeroFlowSettings(boolean isFirstStart) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_FIRST_SHOW_ZEROFLOW_SETTINGS, isFirstStart);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Always stores true under KEY_USER_GUIDE plus the type number. Use the two-argument overload
     * to set the flag back to false.
     */
    public static void setUserGuideShowed(int type) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_USER_GUIDE + type, true);
        SharePrefSubmitor.submit(editor);
    }
    
    public static void setUserGuideShowed(int type, boolean value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_USER_GUIDE + type, value);
        SharePrefSubmitor.submit(editor);
    }
    
    /**
     * The key is KEY_USER_GUIDE_CARD plus the type text, for example "USER_GUIDE_CARD" followed by
     * "home". It defaults to false.
     */
    public static boolean isUserGuideCardShowed(String type) {
        return getGenericSharedPrefs().getBoolean(KEY_USER_GUIDE_CARD + type, false);
    }
    
    public static void setUserGuideCardShowed(String type) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_USER_GUIDE_CARD + type, true);
        SharePrefSubmitor.submit(editor);
    }

    public static void setUpgradeNeedUninstallNotify(boolean value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_UPGRADE_NEED_UNINSTALL_NOTIFY, value);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Defaults to true, so the notice is wanted until false is stored.
     */
    public static boolean isUpgradeNeedUninstallNotify() {
        return getGenericSharedPrefs().getBoolean(KEY_UPGRADE_NEED_UNINSTALL_NOTIFY, true);
    }
    
    public static void setReplaceCopyCatNotify(boolean value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_REPLACE_COPY_CAT_NOTIFY, value);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Defaults to true until setReplaceCopyCatNotify(false) is stored.
     */
    public static boolean isReplaceCopyCatNotify() {
        return getGenericSharedPrefs().getBoolean(KEY_REPLACE_COPY_CAT_NOTIFY, true);
    }

    /**
     * Defaults to false; doesExternalStorageForCacheExist tells a missing value apart from a
     * stored false.
     */
    public static boolean getUseExternalStorageForCache() {
        return getGenericSharedPrefs().getBoolean(KEY_USER_EXTERNAL_STORAGE_FOR_CACHE, false);
    }

    public static void setUseExternalStorageForCache(boolean value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_USER_EXTERNAL_STORAGE_FOR_CACHE, value);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Tests only whether the key is present, whatever its boolean value.
     */
    public static boolean doesExternalStorageForCacheExist() {
        return getGenericSharedPrefs().contains(KEY_USER_EXTERNAL_STORAGE_FOR_CACHE);
    }

    public static int getGpuVersionInt(Context context) {
        return getGenericSharedPrefs().getInt(KEY_GPU_VERSION_INT, -1);
    }

    /**
     * The GL version, vendor and renderer strings below are separate keys, and each returns ""
     * until it is stored.
     */
    public static String getGpuVersion() {
        return getGenericSharedPrefs().getString(KEY_GL_VERSION, "");
    }

    public static void setGpuVersion(String version) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_GL_VERSION, version);
        SharePrefSubmitor.submit(editor);
    }

    public static void setGpuVendor(String vendor) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_GL_VENDOR, vendor);
        SharePrefSubmitor.submit(editor);
    }

    public static void setGpuRenderer(String gpuRenderer) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_GL_RENDERER, gpuRenderer);
        SharePrefSubmitor.submit(editor);
    }

    public static String getGpuVendor() {
        return getGenericSharedPrefs().getString(KEY_GL_VENDOR, "");

    }

    public static String getGpuRenderer() {
        return getGenericSharedPrefs().getString(KEY_GL_RENDERER, "");

    }

    public static void setGpuVersionInt(Context context, int version) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(KEY_GPU_VERSION_INT, version);
        SharePrefSubmitor.submit(editor);
    }

    private static final String KEY_SHOWED_WIFI_IPS = "SHOWED_WIFI_IPS";

    public static void setShowedWifiIps(Set<String> ips) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_SHOWED_WIFI_IPS,
                ips == null ? "" : TextUtils.join(",", ips.toArray(new String[0])));
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Splits the stored text on commas into a new HashSet, and returns an empty set when nothing
     * is stored, so callers may modify the result.
     */
    public static Set<String> getShowedWifiIps() {
        String ips = getGenericSharedPrefs().getString(KEY_SHOWED_WIFI_IPS, "");
        return TextUtils.isEmpty(ips) ? new HashSet<String>() : new HashSet<String>(Arrays.asList(ips.split(",")));
    }

    /**
     * The key is the uid's decimal text alone, for example uid 42 is stored under "42", in the
     * same file as every other generic setting.
     */
    public static void setLastCommentSize(long uid, int commentSize) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(String.valueOf(uid), commentSize);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Returns 0 when nothing is stored for that uid.
     */
    public static int getLastCommentSize(long uid) {
        return getGenericSharedPrefs().getInt(String.valueOf(uid), 0);
    }

    private static final String KEY_USER_TICKETS = "USER_TICKETS";

    /**
     * Joins the ids with commas and no trailing separator: [12, 40] becomes "12,40". An empty list
     * stores "". The list must not be null.
     */
    public static void setFeedbackTickets(List<Long> ticketIds) {
        Iterator<Long> it = ticketIds.iterator();
        StringBuilder res = new StringBuilder();
        while (it.hasNext()) {
            res.append(it.next());
            if (it.hasNext()) {
                res.append(",");
            }
        }
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_USER_TICKETS, res.toString());
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Splits the stored text back into longs in their original order, so "12,40" becomes [12, 40].
     * A missing or empty value gives an empty list. An entry that is not a valid long makes
     * Long.parseLong throw.
     */
    public static List<Long> getFeedbackTickets() {
        String ids = getGenericSharedPrefs().getString(KEY_USER_TICKETS, null);
        List<Long> res = new ArrayList<Long>();
        if (!TextUtils.isEmpty(ids)) {
            String[] items = ids.split(",");
            for (int i = 0; i < items.length; i++) {
                res.add(Long.parseLong(items[i]));
            }
        }
        return res;
    }

    public static void setLastLaunchTime(long time) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_LAST_LAUNCH_TIME, time);
        submit(editor);
    }

    /**
     * 0 means no launch has been recorded.
     */
    public static long getLastLaunchTime() {
        return getGenericSharedPrefs().getLong(KEY_LAST_LAUNCH_TIME, 0);
    }

    /**
     * Stores the given total. The caller supplies the new count, since this method does not add to
     * the old one.
     */
    public static void setMustHaveSuggestionShown(int times) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(MUST_HAVE_SUGGESTION_SHOWN_TIMES, times);
        submit(editor);
    }

    public static int getMustHaveSuggestionShownTimes() {
        return getGenericSharedPrefs().getInt(MUST_HAVE_SUGGESTION_SHOWN_TIMES, 0);
    }

    /**
     * Same overwrite behaviour as setMustHaveSuggestionShown, kept under a separate key for games.
     */
    public static void setGameMustHaveSuggestionShown(int times) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(SHOW_GAME_MAST_HAVE_SUGGESTION_TIMES, times);
        submit(editor);
    }

    public static int getGameMustHaveSuggestionShownTimes() {
        return getGenericSharedPrefs().getInt(SHOW_GAME_MAST_HAVE_SUGGESTION_TIMES, 0);
    }

    /**
     * Defaults to true until setUsedVideoSubscribe stores false. No method here sets it back to
     * true.
     */
    public static boolean isFirstUseVideoSubscribe() {
        return getGenericSharedPrefs().getBoolean(FIRST_USE_VIDEO_SUBSCRIBE, true);
    }

    public static void setUsedVideoSubscribe() {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(FIRST_USE_VIDEO_SUBSCRIBE, false);
        submit(editor);
    }

    /**
     * Reads the current set, adds the title and writes the whole set back as JSON. A duplicate
     * title leaves the set unchanged. The null check covers the case where getTimeShardVideos
     * finds nothing stored.
     */
    public static void addTimeShardVideo(String groupTitle) {
        Set<String> groups = getTimeShardVideos();
        if (groups == null) {
            groups = new HashSet<String>();
        }
        groups.add(groupTitle);
        Editor editor = getGenericSharedPrefs().edit();
        editor.putString(TIME_SHARD_VIDEOS, new Gson().toJson(groups));
        submit(editor);
    }

    /**
     * With nothing stored, the input is "" and Gson returns null for empty input, so callers may
     * get null. On malformed JSON the exception is printed and the empty HashSet created above is
     * returned instead.
     */
    public static Set<String> getTimeShardVideos() {
        String groupsJson = getGenericSharedPrefs().getString(TIME_SHARD_VIDEOS, "");
        Set<String> groups = new HashSet<String>();
        try {
            groups = new Gson().fromJson(groupsJson, groups.getClass());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Removes the key, so the next read finds nothing stored again.
     */
    public static void clearTimeShardVideos() {
        Editor editor = getGenericSharedPrefs().edit();
        editor.remove(TIME_SHARD_VIDEOS);
        submit(editor);
    }

    public static void setTimeShardDialogShown() {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(TIME_SHARD_VIDEOS_DIALOG_SHOWN, true);
        submit(editor);
    }

    /**
     * Defaults to false until setTimeShardDialogShown stores true.
     */
    public static boolean isTimeShardDialogShown() {
        return getGenericSharedPrefs().getBoolean(TIME_SHARD_VIDEOS_DIALOG_SHOWN, false);
    }

    private static final String KEY_ALERT_EXIT_FREE_TRAFFIC_AREA = "ALERT_EXIT_FREE_TRAFFIC_AREA";

    public static void setShouldAlertExitFreeTrafficArea(boolean isAlert) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_ALERT_EXIT_FREE_TRAFFIC_AREA, isAlert);
        submit(editor);
    }

    /**
     * Defaults to true, so the alert shows until false is stored.
     */
    public static boolean shouldAlertExitFreeTrafficArea() {
        return getGenericSharedPrefs().getBoolean(KEY_ALERT_EXIT_FREE_TRAFFIC_AREA, true);
    }

    private static final String KEY_ALERT_CANCEL_FREE_TRAFFIC_TASK = "ALERT_CANCEL_FREE_TRAFFIC_TASK";

    public static void setShouldAlertCancelFreeTrafficTask(boolean isAlert) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_ALERT_CANCEL_FREE_TRAFFIC_TASK, isAlert);
        submit(editor);
    }

    /**
     * Defaults to true until setShouldAlertCancelFreeTrafficTask(false) is stored.
     */
    public static boolean shouldAlertCancelFreeTrafficTask() {
        return getGenericSharedPrefs().getBoolean(KEY_ALERT_CANCEL_FREE_TRAFFIC_TASK, true);
    }

    private static final String KEY_GAMES_HOMEPAGE_CLICK_COUNT = "GAMES_HOMEPAGE_CLICK_COUNT";

    /**
     * 0 before the first recorded click.
     */
    public static int getGamesHomePageClickCount() {
        return getGenericSharedPrefs().getInt(KEY_GAMES_HOMEPAGE_CLICK_COUNT, 0);
    }

    /**
     * Reads the current count and stores it plus one, so starting from nothing the first call
     * stores 1.
     */
    public static void countGamesHomePageClicked() {
        Editor editor = getGenericSharedPrefs().edit().putInt(KEY_GAMES_HOMEPAGE_CLICK_COUNT,
                getGamesHomePageClickCount() + 1);
        submit(editor);
    }

    private static final String KEY_ONLINE_GAMES_AREA_CLICK_COUNT = "ONLINE_GAMES_AREA_CLICK_COUNT";

    /**
     * 0 before the first recorded click.
     */
    public static int getOnlineGamesAreaClickCount() {
        return getGenericSharedPrefs().getInt(KEY_ONLINE_GAMES_AREA_CLICK_COUNT, 0);
    }

    /**
     * Reads and stores the count plus one, with the same read-then-write steps as the games home
     * page counter.
     */
    public static void countOnlineGamesAreaPageClicked() {
        Editor editor = getGenericSharedPrefs().edit().putInt(KEY_ONLINE_GAMES_AREA_CLICK_COUNT,
                getOnlineGamesAreaClickCount() + 1);
        submit(editor);
    }

    private static final String KEY_GAME_VERTICAL_VISIT_DAY_COUNT = "GAME_VERTICAL_VISIT_DAY_COUNT";
    private static final String KEY_GAME_VERTICAL_LAST_DAY_VISIT_TIME = "GAME_VERTICAL_LAST_DAY_VISIT_TIME";

    /**
     * Adds one to the stored count, so with nothing stored yet this returns 1 and the first day of
     * visits counts as day one.
     */
    public static long getGameVerticalVisitDayCount() {
        return getGenericSharedPrefs().getLong(KEY_GAME_VERTICAL_VISIT_DAY_COUNT, 0) + 1;
    }

    /**
     * The first visit only records the current time. Later visits change the stored data only when
     * at least DateUtil.DAY has passed since the recorded time. Because the gap is measured from
     * that stored time, it is a rolling interval and not a change of calendar date.
     */
    public static void visitGameVerticalIndex() {
        long currentTime = System.currentTimeMillis();
        long lastDayVisitTime = getGenericSharedPrefs().getLong(
                KEY_GAME_VERTICAL_LAST_DAY_VISIT_TIME,
                0);
        if (lastDayVisitTime == 0) {
            Editor editor = getGenericSharedPrefs().edit().putLong(
                    KEY_GAME_VERTICAL_LAST_DAY_VISIT_TIME,
                    currentTime);
            submit(editor);
        } else {
            // When this is false, nothing is written, so visits within the interval neither move
            // the recorded time nor change the count.
            if (currentTime - lastDayVisitTime >= DateUtil.DAY) {
                Editor editor = getGenericSharedPrefs().edit()
                        .putLong(KEY_GAME_VERTICAL_LAST_DAY_VISIT_TIME,
                                currentTime)
                        .putLong(KEY_GAME_VERTICAL_VISIT_DAY_COUNT, getGameVerticalVisitDayCount() + 1);
                submit(editor);
            }
        }
    }
    
    private static final String KEY_CREATE_VIDEO_SHORTCUT_DIALOG_SHOWN = "CREATE_VIDEO_SHORTCUT_DIALOG_SHOWN";
    
    public static void setVideoShortcutDialogShown() {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_CREATE_VIDEO_SHORTCUT_DIALOG_SHOWN, true);
        submit(editor);
    }
    
    /**
     * Defaults to false until setVideoShortcutDialogShown stores true.
     */
    public static boolean isVideoShortcutDialogShown() {
        return getGenericSharedPrefs().getBoolean(KEY_CREATE_VIDEO_SHORTCUT_DIALOG_SHOWN, false);
    }
    
    private static final String KEY_CREATE_EBOOK_SHORTCUT_DIALOG_SHOWN = "CREATE_EBOOK_SHORTCUT_DIALOG_SHOWN";
    
    public static void setEbookShortcutDialogShown() {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_CREATE_EBOOK_SHORTCUT_DIALOG_SHOWN, true);
        submit(editor);
    }
    
    /**
     * Defaults to false until setEbookShortcutDialogShown stores true.
     */
    public static boolean isEbookShortcutDialogShown() {
        return getGenericSharedPrefs().getBoolean(KEY_CREATE_EBOOK_SHORTCUT_DIALOG_SHOWN, false);
    }
    
    private static final String KEY_CREATE_WALLPAPER_SHORTCUT_DIALOG_SHOWN = "CREATE_WALLPAPER_SHORTCUT_DIALOG_SHOWN";
    
    public static void setWallpaperShortcutDialogShown() {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_CREATE_WALLPAPER_SHORTCUT_DIALOG_SHOWN, true);
        submit(editor);
    }
    
    private static final String KEY_CREATE_MUSIC_SHORTCUT_DIALOG_SHOWN = "CREATE_WALLPAPER_SHORTCUT_DIALOG_SHOWN";
    
    public static void setMusicShortcutDialogShown() {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_CREATE_MUSIC_SHORTCUT_DIALOG_SHOWN, true);
        submit(editor);
    }
    
    public static boolean isWallpaperShortcutDialogShown() {
        return getGenericSharedPrefs().getBoolean(KEY_CREATE_WALLPAPER_SHORTCUT_DIALOG_SHOWN, false);
    }
    
    public static boolean isMusicShortcutDialogShown() {
        return getGenericSharedPrefs().getBoolean(KEY_CREATE_MUSIC_SHORTCUT_DIALOG_SHOWN, false);
    }
    
    public static void setDraftAppCommentContent(String content){
        Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_DRAFT_APP_COMMENT_CONTENT, content);
        submit(editor);
    }
    /**
     * Returns null, not "", when no draft text is saved.
     */
    public static String getDraftAppCommentContent() {
        return getGenericSharedPrefs().getString(KEY_DRAFT_APP_COMMENT_CONTENT, null);
    }
    
    public static void setDraftAppCommentEnjoy(String enjoy){
        Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_DRAFT_APP_COMMNET_ENJOY, enjoy);
        submit(editor);
    }
    /**
     * Returns null when no draft value is saved.
     */
    public static String getDraftAppCommentEnjoy() {
        return getGenericSharedPrefs().getString(KEY_DRAFT_APP_COMMNET_ENJOY, null);
    }
    
    private static final String KEY_APP_INIT_DURATION_RECORD_TIME = "APP_INIT_DURATION_RECORD_TIME";
    
    /**
     * 0 means no record time has been stored.
     */
    public static long getLastAppInitDurationRecordTime(){
        return getGenericSharedPrefs().getLong(KEY_APP_INIT_DURATION_RECORD_TIME, 0);
    }
    
    public static void setLastAppInitDurationRecordTime(long time){
        Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_APP_INIT_DURATION_RECORD_TIME, time);
        submit(editor);
    }
    
    private static final String KEY_SHOWN_VIDEO_CARD_VIEW= "KEY_SHOWN_VIDEO_CARD_VIEW";
    
    public static void setShownVideoCardView() {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_SHOWN_VIDEO_CARD_VIEW, true);
        submit(editor);
    }
    
    /**
     * Defaults to false until setShownVideoCardView stores true.
     */
    public static boolean isShownVideoCardView() {
        return getGenericSharedPrefs().getBoolean(KEY_SHOWN_VIDEO_CARD_VIEW, false);
    }
    
    private static final String KEY_ALERT_EBOOK_UPDATE = "KEY_ALERT_EBOOK_UPDATE";
    
    /**
     * Defaults to true until false is stored.
     */
    public static boolean shouldAlertEbookUpdateAlert() {
        return getGenericSharedPrefs().getBoolean(KEY_ALERT_EBOOK_UPDATE, true);
    }
    
    public static void setShouldAlertEbookUpdateAlert(boolean value) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_ALERT_EBOOK_UPDATE, value);
        submit(editor);
    }
    
    private static final String KEY_ALERT_EBOOK_DOWNLOAD = "KEY_ALERT_EBOOK_DOWNLOAD";
    
    /**
     * Defaults to true until false is stored.
     */
    public static boolean shouldAlertEbookDownloadAlert() {
        return getGenericSharedPrefs().getBoolean(KEY_ALERT_EBOOK_DOWNLOAD, true);
    }
    
    public static void setShouldAlertEbookDownloadAlert(boolean value) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_ALERT_EBOOK_DOWNLOAD, value);
        submit(editor);
    }
    
    private static final String KEY_SHOWN_EBOOK_SUBSCRIBE_GUIDE_VIEW= "KEY_SHOWN_EBOOK_SUBSCRIBE_GUIDE_VIEW";
    
    /**
     * Defaults to false until setShownEbookSubscribeGuideCardView stores true.
     */
    public static boolean isShowEbookSubscribeGuideCardView() {
        return getGenericSharedPrefs().getBoolean(KEY_SHOWN_EBOOK_SUBSCRIBE_GUIDE_VIEW, false);
    }
    
    public static void setShownEbookSubscribeGuideCardView() {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_SHOWN_EBOOK_SUBSCRIBE_GUIDE_VIEW, true);
        submit(editor);
    }
    
    private static final String KEY_ALERT_EBOOK_NOT_SHOW_AGAIN = "KEY_ALERT_EBOOK_NOT_SHOW_AGAIN";
    
    /**
     * Defaults to false until setEbookNetworkAlertNotShowAgain stores true.
     */
    public static boolean isEbookNetworkAlertNotShowAgain() {
        return getGenericSharedPrefs().getBoolean(KEY_ALERT_EBOOK_NOT_SHOW_AGAIN, false);
    }
    
    public static void setEbookNetworkAlertNotShowAgain() {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_ALERT_EBOOK_NOT_SHOW_AGAIN, true);
        submit(editor);
    }
    
    private static final String KEY_FIRST_EBOOK_SUBSCRIBE = "KEY_FIRST_EBOOK_SUBSCRIBE";
    
    /**
     * Defaults to true. setFirstEbookSubscribe stores false, which ends the first-subscribe state.
     */
    public static boolean isFirstEbookSubscribe() {
        return getGenericSharedPrefs().getBoolean(KEY_FIRST_EBOOK_SUBSCRIBE, true);
    }
    
    public static void setFirstEbookSubscribe() {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_FIRST_EBOOK_SUBSCRIBE, false);
        submit(editor);
    }
    
    /**
     * Defaults to true. setFirstMusicSubscribe stores false.
     */
    public static boolean isFirstMusicSubscribe() {
        return getGenericSharedPrefs().getBoolean(KEY_IS_FIRST_MUSIC_SUBSCRIBE, true);
    }
    
    public static void setFirstMusicSubscribe() {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_IS_FIRST_MUSIC_SUBSCRIBE, false);
        submit(editor);
    }
    
    /**
     * Defaults to true until false is stored.
     */
    public static boolean shouldShowEbookNew() {
        return getGenericSharedPrefs().getBoolean(KEY_SHOW_EBOOK_NEW, true);
    }
    
    public static void setShouldShowEbookNew(boolean value) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_SHOW_EBOOK_NEW, value);
        submit(editor);
    }
    
    /**
     * Defaults to true until false is stored.
     */
    public static boolean shouldShowWallpaperNew() {
        return getGenericSharedPrefs().getBoolean(KEY_SHOW_WALLPAPER_NEW, true);
    }
    
    public static void setShouldShowWallpaperNew(boolean value) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_SHOW_WALLPAPER_NEW, value);
        submit(editor);
    }
    
    /**
     * With nothing stored this returns CLOUD_SHOW_TIMES, which is 4.
     */
    public static int getCloudGuideLaunchTimes() {
        return getGenericSharedPrefs().getInt(KEY_CLOUD_GUIDE_LANUCH_TIME, CLOUD_SHOW_TIMES);
    }
    
    /**
     * Lowers the countdown by one only while it is positive, so it runs 4, 3, 2, 1, 0 and then
     * stays at 0. The first call on a fresh install stores 3.
     */
    public static void decreaseCloudGuideLaunchTimes() {
        if (getCloudGuideLaunchTimes() > 0) {
            Editor editor = getGenericSharedPrefs().edit();
            editor.putInt(KEY_CLOUD_GUIDE_LANUCH_TIME, getCloudGuideLaunchTimes() - 1);
            submit(editor);
        }
    }
    
    /**
     * With nothing stored this returns VIDEO_SHOW_TIMES, which is 7.
     */
    public static int getVideoGuideLaunchTimes() {
        return getGenericSharedPrefs().getInt(KEY_VIDEO_GUIDE_LANUCH_TIME, VIDEO_SHOW_TIMES);
    }
    
    /**
     * Same floor-at-zero countdown as the cloud guide, starting from 7, so a fresh install stores
     * 6 on the first call.
     */
    public static void decreaseVideoGuideLaunchTimes() {
        if (getVideoGuideLaunchTimes() > 0) {
            Editor editor = getGenericSharedPrefs().edit();
            editor.putInt(KEY_VIDEO_GUIDE_LANUCH_TIME, getVideoGuideLaunchTimes() - 1);
            submit(editor);
        }
    }
    
    public static void setLastLogUninstallTime(long time) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_LAST_LOG_UNINSTALL_TIME, time);
        submit(editor);
    }
    
    /**
     * 0 means no uninstall log time has been stored.
     */
    public static long getLastLogUninstallTime() {
        return getGenericSharedPrefs().getLong(KEY_LAST_LOG_UNINSTALL_TIME, 0);
    }
    
    public static void setLastCheckRootTime(long time) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_LAST_CHECK_ROOT_TIME, time);
        submit(editor);
    }
    
    /**
     * 0 means no root check time has been stored.
     */
    public static long getLastCheckRootTime() {
        return getGenericSharedPrefs().getLong(KEY_LAST_CHECK_ROOT_TIME, 0);
    }
    
    public static void setLastCoverUrl(String url) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_LAST_COVER_URL, url);
        submit(editor);
    }
    
    /**
     * Returns null when no URL is stored.
     */
    public static String getLastCoverUrl() {
        return getGenericSharedPrefs().getString(KEY_LAST_COVER_URL, null);
    }
    
    /**
     * The stored value is a comma-joined list of paths under a key derived from the class. Empty
     * pieces are skipped, so ",a,,b" yields [a, b]. Returns an empty list when nothing is stored.
     */
    public static List<String> getCachedPluginPaths(Class<?> templateClazz) {
        List<String> pluginPaths = new LinkedList<String>();
        String pluginCacheInfo = getGenericSharedPrefs().getString(genPluginCacheKey(templateClazz), null);
        if (pluginCacheInfo != null) {
            String[] pluginPathss = pluginCacheInfo.split(",");
            for (String pluginPath : pluginPathss) {
                if (!TextUtils.isEmpty(pluginPath)) {
                    pluginPaths.add(pluginPath);
                }
            }
        }
        return pluginPaths;
    }
    
    /**
     * True when any non-empty text is stored for the class, whatever paths it lists.
     */
    public static boolean isPluginCached(Class<?> templateClazz) {
        String pluginCacheInfo = getGenericSharedPrefs().getString(genPluginCacheKey(templateClazz), null);
        return (!TextUtils.isEmpty(pluginCacheInfo));
    }
    
    /**
     * Appends the path with a comma separator, or stores it alone when the list is empty, so
     * adding "b" to "a" gives "a,b". The append is skipped when the stored text already contains
     * path anywhere as a substring.
     */
    public static void addCachedPluginPath(Class<?> templateClazz, String path) {
        String key = genPluginCacheKey(templateClazz);
        String pluginCacheInfo = getGenericSharedPrefs().getString(key, "");
        if (!pluginCacheInfo.contains(path)) {
            StringBuilder sb = new StringBuilder();
            if (TextUtils.isEmpty(pluginCacheInfo)) {
                sb.append(path);
            } else {
                sb.append(pluginCacheInfo).append(",").append(path);
            }
            Editor editor = getGenericSharedPrefs().edit();
            editor.putString(key, sb.toString());
            submit(editor);
        }
    }
    
    /**
     * The first replacement removes a path that follows a comma, and the second removes one at the
     * very start. Removing "b" from "a,b,c" gives "a,c". Removing "a" from the same list leaves
     * ",b,c", whose leading comma getCachedPluginPaths skips as an empty piece. When nothing
     * remains, the key is removed, so isPluginCached turns false.
     */
    public static void removeCachedPluginPath(Class<?> templateClazz, String path) {
        String key = genPluginCacheKey(templateClazz);
        String pluginCacheInfo = getGenericSharedPrefs().getString(key, "");
        pluginCacheInfo = pluginCacheInfo.replaceAll("," + path, "");
        pluginCacheInfo = pluginCacheInfo.replaceAll(path, "");
        
        Editor editor = getGenericSharedPrefs().edit();
        if (TextUtils.isEmpty(pluginCacheInfo)) {
            editor.remove(key);
        } else {
            editor.putString(key, pluginCacheInfo);
        }
        submit(editor);
    }
    
    /**
     * The full class name keeps different classes' caches apart, for example "com.example.Foo"
     * gives "com.example.Foo_KEY_PLUGIN_CACHE_PATH".
     */
    private static String genPluginCacheKey(Class<?> templateClazz) {
        return templateClazz.getName() + "_" + KEY_PLUGIN_CACHE_PATH;
    }
    
    /**
     * Defaults to false until setFileNameCollected stores true. No method here sets it back to
     * false.
     */
    public static boolean isFileNameCollected() {
        return getGenericSharedPrefs().getBoolean(KEY_IS_FILE_NAME_COLLECTED, false);
    }

    public static void setFileNameCollected() {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_IS_FILE_NAME_COLLECTED, true);
        submit(editor);
    }
    
    /**
     * Defaults to false until setKeyguardTurnedOn(true) is stored.
     */
    public static boolean isKeyguardTurnedOn() {
        return getGenericSharedPrefs().getBoolean(KEY_KEYGUARD_TURNED_ON, false);
    }
    
    public static void setKeyguardTurnedOn(boolean isOn) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_KEYGUARD_TURNED_ON, isOn);
        submit(editor);
    }
    
    /**
     * 0 means no background scan time is stored. The foreground scan time below is a separate
     * entry.
     */
    public static long getLastGarbageBackgroundScanTime() {
        return getGenericSharedPrefs().getLong(KEY_LAST_GARBAGE_BACKGROUND_SCAN_TIME, 0);
    }
    
    public static void setLastGarbageBackgroundScanTime(long time) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_LAST_GARBAGE_BACKGROUND_SCAN_TIME, time);
        submit(editor);
    }
    
    public static long getLastGarbageForegroundScanTime() {
        return getGenericSharedPrefs().getLong(KEY_LAST_GARBAGE_FOREGROUND_SCAN_TIME, 0);
    }
    
    public static void setLastGarbageForegroundScanTime(long time) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_LAST_GARBAGE_FOREGROUND_SCAN_TIME, time);
        submit(editor);
    }
    
    public static void setCommunityEntered(boolean hasEnter) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_HAS_ENTERED_COMMUNITY, hasEnter);
        submit(editor);
    }
    
    /**
     * Defaults to false until setCommunityEntered(true) is stored.
     */
    public static boolean hasEnterCommunity() {
        return getGenericSharedPrefs().getBoolean(KEY_HAS_ENTERED_COMMUNITY, false);
    }
    
    public static void setNeedBindDownload(boolean needBindDownload) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_NEED_BIND_DOWNLOAD, needBindDownload);
        submit(editor);
    }
    
    /**
     * Defaults to true, so binding is wanted until false is stored.
     */
    public static boolean getNeedBindDownload() {
        return getGenericSharedPrefs().getBoolean(KEY_NEED_BIND_DOWNLOAD, true);
    }
    
    /**
     * -1 marks that no version has been checked yet.
     */
    public static int getPluginLastCheckUpdateVersion() {
        return getGenericSharedPrefs().getInt(KEY_PLUGIN_LAST_CHECK_VERSION, -1);
    }
    
    public static void setPluginLastCheckUpdateVersion(int version) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(KEY_PLUGIN_LAST_CHECK_VERSION, version);
        submit(editor);
    }
    
    /**
     * -1 marks that no preset version has been installed yet.
     */
    public static int getPluginLastInstallPresetVersion() {
        return getGenericSharedPrefs().getInt(KEY_PLUGIN_LAST_INSTALL_PRESET_VERSION, -1);
    }
    
    public static void setPluginLastInstallPresetVersion(int version) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(KEY_PLUGIN_LAST_INSTALL_PRESET_VERSION, version);
        submit(editor);
    }
    
    /**
     * -1 here, unlike most timestamps in this class, which default to 0.
     */
    public static long getPluginLastCheckUpdateTime() {
        return getGenericSharedPrefs().getLong(KEY_PLUGIN_LAST_CHECK_TIME, -1);
    }
    
    public static void setPluginLastCheckUpdateTime(long time) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_PLUGIN_LAST_CHECK_TIME, time);
        submit(editor);
    }
    
    /**
     * 0 means no small image size has been stored. The medium size below is a separate entry with
     * the same default.
     */
    public static int getCommunitySImageSize() {
        return getGenericSharedPrefs().getInt(KEY_COMMUNITY_S_IMAGE_SIZE, 0);
    }
    
    public static int getCommunityMImageSize() {
        return getGenericSharedPrefs().getInt(KEY_COMMUNITY_M_IMAGE_SIZE, 0);
    }
    
    public static void setCommunitySImageSize(int size) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(KEY_COMMUNITY_S_IMAGE_SIZE, size);
        submit(editor);
    }
    
    public static void setCommunityMImageSize(int size) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(KEY_COMMUNITY_M_IMAGE_SIZE, size);
        submit(editor);
    }
    
    /**
     * Defaults to false until setHasFinishedCleaning stores true, and no method here clears it.
     */
    public static boolean hasFinishedCleaning() {
        return getGenericSharedPrefs().getBoolean(KEY_HAS_FINISHED_CLEANING, false);
    }
    
    public static void setHasFinishedCleaning() {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_HAS_FINISHED_CLEANING, true);
        submit(editor);
    }
    
    /**
     * Defaults to false until setCleanShortcutSuggestShown stores true.
     */
    public static boolean hasCleanShortcutSuggestShown() {
        return getGenericSharedPrefs().getBoolean(KEY_HAS_SHOWN_CLEAN_SUGGEST, false);
    }
    
    public static void setCleanShortcutSuggestShown() {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_HAS_SHOWN_CLEAN_SUGGEST, true);
        submit(editor);
    }
    
    public static void setKeyLastFetchCommunityShowIndexTime(long time) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_LAST_FETCH_COMMUNITY_SHOW_INDEX_TIME, time);
        submit(editor);
    }
    
    /**
     * 0 means no fetch time has been stored.
     */
    public static long getLastFetchCommunityShowIndexTime() {
        return getGenericSharedPrefs().getLong(KEY_LAST_FETCH_COMMUNITY_SHOW_INDEX_TIME, 0);
    }
    
    public static void setLastFetchCommunitySubjectIdsTime(long time) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_LAST_FETCH_COMMUNITY_SUBJECT_IDS_TIME, time);
        submit(editor);
    }
    
    /**
     * 0 means no fetch time has been stored.
     */
    public static long getLastFetchCommunitySubjectIdsTime() {
        return getGenericSharedPrefs().getLong(KEY_LAST_FETCH_COMMUNITY_SUBJECT_IDS_TIME, 0);
    }
    
    public static void setCommunityVideoRedspotShownIds(String ids) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_COMMUNITY_VIDEO_REDSPOT_SHOWN_IDS, ids);
        submit(editor);
    }
    
    /**
     * Returns "" when no ids are stored. The format of the text is up to the caller.
     */
    public static String getCommunityVideoRedspotShownIds() {
        return getGenericSharedPrefs().getString(KEY_COMMUNITY_VIDEO_REDSPOT_SHOWN_IDS, "");
    }
    
    /**
     * Uses the native string-set preference type, which needs API 11. Each subject kind has its
     * own key.
     */
    @TargetApi(11) public static void setCommunityGameSubjectIds(Set<String> value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putStringSet(KEY_COMMUNITY_GAME_SUBJECT_IDS, value);
        submit(editor);
    }
    
    @TargetApi(11) public static void setCommunityVideoSubjectIds(Set<String> value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putStringSet(KEY_COMMUNITY_VIDEO_SUBJECT_IDS, value);
        submit(editor);
    }
    
    /**
     * Returns null when no set is stored, so callers must check before iterating.
     */
    @TargetApi(11) public static Set<String> getCommunityGameSubjectIds() {
        return getGenericSharedPrefs().getStringSet(KEY_COMMUNITY_GAME_SUBJECT_IDS, null);
    }
    
    @TargetApi(11) public static Set<String> getCommunityVideoSubjectIds() {
        return getGenericSharedPrefs().getStringSet(KEY_COMMUNITY_VIDEO_SUBJECT_IDS, null);
    }
    
    /**
     * Defaults to false until setMultimediaLegalAccepted(true) is stored.
     */
    public static boolean isMultimediaLegalAccepted() {
        return getGenericSharedPrefs().getBoolean(KEY_IS_MULTIMEDIA_LEGAL_ACCEPTED, false);
    }
    
    public static void setMultimediaLegalAccepted(boolean b) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_IS_MULTIMEDIA_LEGAL_ACCEPTED, b);
        submit(editor);
    }
    
    /**
     * 0 before the first recorded showing.
     */
    public static int getMusicSubscribeDivisionShownTimes() {
        return getGenericSharedPrefs().getInt(KEY_MUSIC_SUBSCRIBE_DIVISION_SHOWN_TIMES, 0);
    }
    
    /**
     * Reads the count and stores it plus one, so the first call stores 1.
     */
    public static void markMusicSubscribeDivisionShown() {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(KEY_MUSIC_SUBSCRIBE_DIVISION_SHOWN_TIMES, getMusicSubscribeDivisionShownTimes() + 1);
        submit(editor);
    }
    
    public static void setMusicSelectedProvider(String provider) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_MUSIC_SELECTED_PROVIDER, provider);
        submit(editor);
    }
    
    /**
     * Returns null when no provider has been chosen.
     */
    public static String getMusicSelectedProvider() {
        return getGenericSharedPrefs().getString(KEY_MUSIC_SELECTED_PROVIDER, null);
    }
    
    public static void setCleanShortcutGarbageSize(int currentSize) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(KEY_CLEAN_SHORTCUT_GARBAGE_SIZE, currentSize);
        submit(editor);
    }
    
    /**
     * -1 marks that no size has been stored.
     */
    public static int getCleanShortcutGarbageSize() {
        return getGenericSharedPrefs().getInt(KEY_CLEAN_SHORTCUT_GARBAGE_SIZE, -1);
    }
    
    /**
     * The key holds whether the dialog should still show. The default true means it should show,
     * and setCleanIgnoreDialogShown writes false to stop it.
     */
    public static boolean shouldShowCleanIgnoreDialog() {
        return getGenericSharedPrefs().getBoolean(KEY_CLEAN_IGNORE_DIALOG_SHOWN, true);
    }
    
    public static void setCleanIgnoreDialogShown() {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_CLEAN_IGNORE_DIALOG_SHOWN, false);
        submit(editor);
    }

    public static void setFirstMusicPlay(boolean b) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_IS_FIRST_MUSIC_PLAY, b);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Defaults to true until setFirstMusicPlay(false) is stored.
     */
    public static boolean isFirstMusicPlay() {
        return getGenericSharedPrefs().getBoolean(KEY_IS_FIRST_MUSIC_PLAY, true);
    }
    
    public static void saveTabConfig(String verticalName, String tabConfig) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_TAB_CONFIG_PREFIX + verticalName, tabConfig);
        submit(editor);
    }
    
    /**
     * Returns null when no configuration is cached for that vertical name.
     */
    public static String getTabConfig(String verticalName) {
        return getGenericSharedPrefs().getString(KEY_TAB_CONFIG_PREFIX + verticalName, null);
    }
    
    /**
     * Stamps the current time on the global entry only. The per-vertical overload writes a
     * different key, so neither call refreshes the other.
     */
    public static void updateTabConfigLastCacheTime() {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_TAB_CONFIG_LAST_CACHE_TIME, System.currentTimeMillis());
        submit(editor);
    }
    
    /**
     * 0 means the global configuration has never been cached.
     */
    public static long getTabConfigLastCacheTime() {
        return getGenericSharedPrefs().getLong(KEY_TAB_CONFIG_LAST_CACHE_TIME, 0);
    }
    
    public static void updateTabConfigLastCacheTime(String verticalName) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_TAB_CONFIG_LAST_CACHE_TIME + verticalName, System.currentTimeMillis());
        submit(editor);
    }
    
    /**
     * 0 means that vertical's configuration has never been cached.
     */
    public static long getTabConfigLastCacheTime(String verticalName) {
        return getGenericSharedPrefs().getLong(KEY_TAB_CONFIG_LAST_CACHE_TIME + verticalName, 0L);
    }
    
    public static void setFirstSubscribe(boolean value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_FIRST_SUBSCRIBE, value);
        SharePrefSubmitor.submit(editor);
    }
    
    /**
     * Defaults to true until setFirstSubscribe(false) is stored.
     */
    public static boolean isFirstSubscribe() {
        return getGenericSharedPrefs().getBoolean(KEY_FIRST_SUBSCRIBE, true);
    }
    
    public static void setFirstVisitSubscribeVertical(boolean value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_FIRST_SUBSCRIBE_VERTICAL, value);
        SharePrefSubmitor.submit(editor);
    }
    
    /**
     * Defaults to true until setFirstVisitSubscribeVertical(false) is stored.
     */
    public static boolean isFirstVisitSubscribeVertical() {
        return getGenericSharedPrefs().getBoolean(KEY_FIRST_SUBSCRIBE_VERTICAL, true);
    }
    
    public static void setLastAlbumModelJson(String value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_LAST_ALBUM_MODEL_JSON, value);
        submit(editor);
    }
    
    /**
     * Returns null when no album JSON is cached. The text is stored as given and not parsed here.
     */
    public static String getLastAlbumModelJson() {
        return getGenericSharedPrefs().getString(KEY_LAST_ALBUM_MODEL_JSON, null);
    }
    
    public static void setSubscribeCategory(String value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_SUBSCRIBE_CATEGORY, value);
        submit(editor);
    }
    
    /**
     * Returns null when no category is stored.
     */
    public static String getSubscribeCategory() {
        return getGenericSharedPrefs().getString(KEY_SUBSCRIBE_CATEGORY, null);
    }
    
    public static void setFirstVisitInstPlay(boolean value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_FIRST_VISIT_INST_PLAY, value);
        SharePrefSubmitor.submit(editor);
    }
    
    /**
     * Defaults to true until setFirstVisitInstPlay(false) is stored.
     */
    public static boolean isFirstVisitInstPlay() {
        return getGenericSharedPrefs().getBoolean(KEY_FIRST_VISIT_INST_PLAY, true);
    }
    
    /**
     * Synchronized on the class, so two calls in this process cannot read the same old sum and
     * lose an increment. Starting from nothing, the first call stores 1.
     */
    public static synchronized void addOneInstPlaySum() {
        int value = getGenericSharedPrefs().getInt(KEY_INST_PLAY_SUM, 0) + 1;
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(KEY_INST_PLAY_SUM, value);
        SharePrefSubmitor.submit(editor);
    }
    
    public static int getInstPlaySum() {
        return getGenericSharedPrefs().getInt(KEY_INST_PLAY_SUM, 0);
    }
    
    public static final String KEY_INST_PLAY_OFFLINE = "KEY_INST_PLAY_OFFLINE";
    
    public static void setInstPlayOffline(boolean value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_INST_PLAY_OFFLINE, value);
        SharePrefSubmitor.submit(editor);
    }
    
    /**
     * Defaults to false until setInstPlayOffline(true) is stored.
     */
    public static boolean getInstPlayOffline() {
        return getGenericSharedPrefs().getBoolean(KEY_INST_PLAY_OFFLINE, false);
    }
    
    public static void setInstPlayBetaUser(boolean value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_INST_PLAY_BETA, value);
        SharePrefSubmitor.submit(editor);
    }
    
    /**
     * Requires both the stored flag and a device API level that SystemUtil.aboveApiLevel accepts
     * for ICE_CREAM_SANDWICH. On an older device this returns false even when the flag was stored
     * as true.
     */
    public static boolean isInstPlayBetaUser() {
        boolean isInstPlayBetaUser = getGenericSharedPrefs().getBoolean(KEY_INST_PLAY_BETA, false);
        return SystemUtil.aboveApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && isInstPlayBetaUser;
    }
    
    public static void setLastCacheSceneJson(String value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_LAST_CACHE_SCENE_JSON, value);
        submit(editor);
    }
    
    /**
     * Returns null when no scene JSON is cached.
     */
    public static String getLastCacheSceneJson() {
        return getGenericSharedPrefs().getString(KEY_LAST_CACHE_SCENE_JSON, null);
    }
    
    /**
     * 0 means scenes have never been fetched.
     */
    public static long getLastFetchSceneTime() {
        return getGenericSharedPrefs().getLong(KEY_LAST_FETCH_SCENE_TIME, 0L);
    }
    
    public static void setLastFetchSceneTime(long time) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_LAST_FETCH_SCENE_TIME, time);
        submit(editor);
    }
    
    /**
     * 0 means no pre-download check has been recorded.
     */
    public static long getLastCheckPreDownloadTime() {
        return getGenericSharedPrefs().getLong(KEY_LAST_CHECK_PRE_DOWNLOAD_TIME, 0L);
    }
    
    public static void setLastCheckPreDownloadTime(long time) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_LAST_CHECK_PRE_DOWNLOAD_TIME, time);
        submit(editor);
    }
    
    /**
     * 0 before the first recorded play.
     */
    public static int getInstPlayTimes() {
        return getGenericSharedPrefs().getInt(KEY_INST_PLAY_TIMES, 0);
    }
    
    /**
     * Synchronized like addOneInstPlaySum, so concurrent calls in this process each add one. This
     * count is stored under a different key from that sum.
     */
    public static synchronized void recordInstPlay() {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(KEY_INST_PLAY_TIMES, getInstPlayTimes() + 1);
        submit(editor);
    }
    
    /**
     * Only changes to the generic file reach the listener. Writes made through saveOnlineSetting
     * go to the online file and are not reported.
     */
    public static void registerListener(OnSharedPreferenceChangeListener listener) {
        getGenericSharedPrefs().registerOnSharedPreferenceChangeListener(listener);
    }
    
    public static void unregisterListener(OnSharedPreferenceChangeListener listener) {
        getGenericSharedPrefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
    
    /**
     * Defaults to true until setIsFirstLike(false) is stored.
     */
    public static boolean isFirstLikeSong() {
        return getGenericSharedPrefs().getBoolean(KEY_IS_FIRST_LIKE_SONG, true);
    }
    
    public static void setIsFirstLike(boolean value) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_IS_FIRST_LIKE_SONG, value);
        submit(editor);
    }

    /**
     * 0 means no location check has been recorded.
     */
    public static long getLastCheckUserLocationTime(){
        return getGenericSharedPrefs().getLong(KEY_LAST_CHECK_USER_LOCATION_TIME, 0);
    }

    public static void setLastCheckUserLocationTime(long timestamp) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_LAST_CHECK_USER_LOCATION_TIME, timestamp);
        submit(editor);
    }

    /**
     * Returns null when no location text is stored.
     */
    public static String getUserLocInfo() {
        return getGenericSharedPrefs().getString(KEY_USER_LOC_INFO, null);
    }

    public static void setUserLocInfo(String locInfo) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_USER_LOC_INFO, locInfo);
        submit(editor);
    }

    /**
     * Defaults to false until setKeyAutoInstallHint(true) is stored.
     */
    public static boolean getKeyAutoInstallHint() {
        return getGenericSharedPrefs().getBoolean(KEY_AUTO_INSTALL_HINT, false);
    }

    public static void setKeyAutoInstallHint(boolean hint) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_AUTO_INSTALL_HINT, hint);
        submit(editor);
    }

    /**
     * Defaults to false. It is set through setKeyAutoInstallDialoglHint, whose name is spelled
     * differently from this getter.
     */
    public static boolean getKeyAutoInstallDialogHint() {
        return getGenericSharedPrefs().getBoolean(KEY_AUTO_INSTALL_DIALOG_HINT, false);
    }

    public static void setKeyAutoInstallDialoglHint(boolean hint) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_AUTO_INSTALL_DIALOG_HINT, hint);
        submit(editor);
    }

    /**
     * 0 before any step has been counted.
     */
    public static int getKeyAutoInstallSaveSteps() {
        return getGenericSharedPrefs().getInt(KEY_AUTO_INSTALL_SAVE_STEPS, 0);
    }

    /**
     * Reads the stored step count, adds one and writes it back, so the first call stores 1.
     */
    public static void increaseAutoInstallSaveSteps() {
        int steps = getGenericSharedPrefs().getInt(KEY_AUTO_INSTALL_SAVE_STEPS, 0);
        steps++;
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(KEY_AUTO_INSTALL_SAVE_STEPS, steps);
        submit(editor);
    }

    /**
     * Defaults to false until setAutoInstallBlock(true) is stored.
     */
    public static boolean getAutoInstallBlock() {
        return getGenericSharedPrefs().getBoolean(KEY_AUTO_INSTALL_BLOCK, false);
    }

    public static void setAutoInstallBlock(boolean inBlackList) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_AUTO_INSTALL_BLOCK, inBlackList);
        submit(editor);
    }

    /**
     * 0 means no heartbeat has been recorded.
     */
    public static long getLastAutoInstallHeartBeatTime() {
        return getGenericSharedPrefs().getLong(KEY_AUTO_INSTALL_HEART_BEAT_TIME, 0);
    }

    public static void setLastAutoInstallHeartBeatTime(long time) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putLong(KEY_AUTO_INSTALL_HEART_BEAT_TIME, time);
        submit(editor);
    }

    /**
     * Defaults to false until setAutoInstallLaunched(true) is stored.
     */
    public static boolean getAutoInstallLaunched() {
        return getGenericSharedPrefs().getBoolean(KEY_AUTO_INSTALL_LAUNCHED, false);
    }

    public static void setAutoInstallLaunched(boolean launched) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_AUTO_INSTALL_LAUNCHED, launched);
        submit(editor);
    }
    
    /**
     * Defaults to false until setAutoInstallIsUserTurnOff(true) is stored.
     */
    public static boolean getAutoInstallIsUserTurnOff() {
        return getGenericSharedPrefs().getBoolean(KEY_AUTO_INSTALL_USER_TURN_OFF, false);
    }

    public static void setAutoInstallIsUserTurnOff(boolean isUser) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_AUTO_INSTALL_USER_TURN_OFF, isUser);
        submit(editor);
    }
    
    /**
     * Stores 0 instead of removing the key. The getter's default is also 0, so both cases read the
     * same.
     */
    public static void resetAutoInstallReloadTipShowTime() {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putInt(KEY_AUTO_INSTALL_RELOAD_TIP_SHOW_TIME, 0);
        submit(editor);
    }
    
    /**
     * Reads the current count through the getter and stores it plus one, so after a reset the next
     * call stores 1.
     */
    public static void updateAutoInstallReloadTipShowTime() {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        int times = getAutoInstallReloadTipShowTime() + 1;
        editor.putInt(KEY_AUTO_INSTALL_RELOAD_TIP_SHOW_TIME, times);
        submit(editor);
    }
    
    public static int getAutoInstallReloadTipShowTime() {
        return getGenericSharedPrefs().getInt(KEY_AUTO_INSTALL_RELOAD_TIP_SHOW_TIME, 0);
    }
    
    public static void setP4DownloadDbMigrated(boolean migrated) {
        SharedPreferences.Editor editor = getGenericSharedPrefs().edit();
        editor.putBoolean(KEY_P4_DOWNLOAD_DB_MIGRATED, migrated);
        submit(editor);
    }

    /**
     * Defaults to false until setP4DownloadDbMigrated(true) is stored.
     */
    public static boolean getP4DownloadDBMigrated() {
        return getGenericSharedPrefs().getBoolean(KEY_P4_DOWNLOAD_DB_MIGRATED, false);
    }
    
    /**
     * Returns null when no folder has been chosen, so callers must supply their own default path.
     */
    public static String getAppDefaultDownloadFolder() {
        return getGenericSharedPrefs().getString(KEY_APP_DEFAULT_DOWNLOAD_FOLDER, null);
    }
    
    public static void setAppDefaultDownloadFolder(String path) {
        Editor editor = getGenericSharedPrefs().edit();
        editor.putString(KEY_APP_DEFAULT_DOWNLOAD_FOLDER, path);
        submit(editor);
    }
}
