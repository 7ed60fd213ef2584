/*
 * Holds process-wide web download settings in static fields guarded by the class lock: the storage
 * root folder, a strategy type string and a list of offline process names. The root directory is
 * worked out on the first getWebDownloadRootDir call and cached after that. A later
 * setWebDownloadRootDir call has no effect once the directory is cached, so the folder name must
 * be set before the first read.
 */
package com.brarofen.p4.webdownload.util;

import android.os.Environment;
import android.text.TextUtils;

import com.brarofen.base.config.GlobalConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebDownloadConfig {

  private static String sSdcardFolderName = "wandoujia";
  private static final String WEB_DOWNLOAD_DIR = "webdownload";
  private static String rootDir;
  private static String strategyType = "musicx_proxy";
  private static List<String> offlineProcessName;

  public static synchronized void setWebDownloadRootDir(String appName) {
    sSdcardFolderName = appName;
  }

  /**
   * Tries three sources in turn: the GlobalConfig app root with the download folder name appended
   * directly, then external storage, then a relative "sdcard/<folder>/webdownload" path. Because
   * no separator is added to the app root, "/x/" becomes "/x/webdownload". The result of mkdirs is
   * ignored.
   */
  public static synchronized String getWebDownloadRootDir() {
    if (rootDir == null) {
      //优先使用应用的专有目录
      String appRootDir = GlobalConfig.getAppRootDir();
      if (TextUtils.isEmpty(appRootDir)) {
        rootDir = getRootDirectory(sSdcardFolderName + File.separator + WEB_DOWNLOAD_DIR);
        if (rootDir == null) {
          rootDir = "sdcard" + File.separator + sSdcardFolderName + File.separator + WEB_DOWNLOAD_DIR;
        }
      } else {
        rootDir = appRootDir + WEB_DOWNLOAD_DIR;
      }
      File file = new File(rootDir);
      file.mkdirs();
    }
    return rootDir;
  }

  /**
   * Returns an absolute path with a trailing separator only when storage is mounted and the folder
   * exists or can be created; otherwise returns null. A NullPointerException from the state query
   * is treated as not mounted.
   */
  private static String getRootDirectory(String appName) {
    String rootDir = null;

    String storageState = null;
    try {
      storageState = Environment.getExternalStorageState();
    } catch (NullPointerException e) {
    }
    boolean mounted = Environment.MEDIA_MOUNTED.equals(storageState);
    if (mounted) {
      rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()
          + File.separator
          + appName
          + File.separator;
      File file = new File(rootDir);
      if (!file.exists() && !file.mkdirs()) {
        rootDir = null;
      }
    }
    return rootDir;
  }

  public static synchronized void addOfflineProcessName(String processName) {
    // The list is created on the first add, so getOfflineProcessNames returns null until then;
    // duplicate names are kept.
    if (offlineProcessName == null) {
      offlineProcessName = new ArrayList<String>();
    }
    offlineProcessName.add(processName);
  }

  public static synchronized List<String> getOfflineProcessNames() {
    return offlineProcessName;
  }

  public static synchronized void setStrategyType(String type) {
    strategyType = type;
  }

  public static synchronized String getStrategyType() {
    return strategyType;
  }
}
