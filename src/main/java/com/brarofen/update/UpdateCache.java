/*
 * Finds the external-storage folder that holds downloaded installers, names installer files by
 * their MD5 and deletes stale .apk files there. Each public method resolves the directory again,
 * so it returns null or does nothing when storage is unmounted, write permission is missing or the
 * folder cannot be created.
 */
package com.brarofen.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.brarofen.base.utils.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

public class UpdateCache {

  private static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
  private static final String CACHE_FOLDER = "update";
  private static final String APK_FILE_EXTENSION = ".apk";

  /**
   * Needs both mounted external storage and granted write permission. Missing directories are
   * created, and a failed mkdirs yields null rather than a directory that does not exist.
   */
  public static File getCacheDirectory(Context context) {
    File cacheDir = null;
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
        context.checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      cacheDir = getExternalCacheDir();
    }

    if (cacheDir != null) {
      if (!cacheDir.exists()) {
        if (!cacheDir.mkdirs()) {
          cacheDir = null;
        }
      }
    }

    return cacheDir;
  }

  private static File getExternalCacheDir() {
    File cacheDir = SystemUtil.getDeviceExternalCacheDir();
    if (cacheDir != null) {
      if (!cacheDir.exists()) {
        if (!cacheDir.mkdirs()) {
          cacheDir = null;
        }
      }
    }

    return cacheDir;
  }

  public static File generateApkFile(Context context, String md5) {
    File cacheDir = getCacheDirectory(context);
    if (cacheDir == null) {
      return null;
    }
    // An md5 string holding separators or parent-directory steps could resolve elsewhere, so the
    // canonical path must stay under the cache directory or null is returned.
    File apkFile = new File(cacheDir, md5 + APK_FILE_EXTENSION);
    return isInsideDirectory(cacheDir, apkFile) ? apkFile : null;
  }

  private static boolean isInsideDirectory(File dir, File file) {
    try {
      String dirPath = dir.getCanonicalPath();
      // The trailing separator stops a sibling such as cache/update2 from matching the prefix
      // cache/update.
      if (!dirPath.endsWith(File.separator)) {
        dirPath = dirPath + File.separator;
      }
      return file.getCanonicalPath().startsWith(dirPath);
    } catch (IOException e) {
      return false;
    }
  }

  public static void clearApkFiles(Context context, HashSet<String> skipFileNames) {
    File cacheDir = getCacheDirectory(context);
    if (cacheDir != null) {
      final File[] caches = cacheDir.listFiles();
      // Only regular files with a case-insensitive .apk suffix are removed, and names in the skip
      // set are compared exactly, case included.
      for (File file : caches) {
        if (file.isFile() && file.getName().toLowerCase().endsWith(APK_FILE_EXTENSION)
            && !skipFileNames.contains(file.getName())) {
          file.delete();
        }
      }
    }
  }

}
