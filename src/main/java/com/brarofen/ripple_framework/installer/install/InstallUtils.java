/*
 * Static helpers for the installer. They read package metadata from installed apps and from APK
 * archives, build file URIs, and probe for the Lollipop confirm-permissions activity. They also
 * rebuild a full APK from a patch against the installed copy. Every PackageManager call goes
 * through one lazily cached instance taken from the CommonDataContext context.
 */
package com.brarofen.ripple_framework.installer.install;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.brarofen.appmanager.AppConfigStore;
import com.brarofen.appmanager.AppManager;
import com.brarofen.appmanager.LocalAppInfo;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.FileUtil;
import com.brarofen.ripple_framework.CommonDataContext;

import java.io.File;
import java.util.List;

public class InstallUtils {

  /**
   * Error codes start at 1000 and count up, so IO_ERROR is 1001 and RED_STONE_ERROR is 1011.
   */
  public static final int UNKNOWN = 1000;
  public static final int IO_ERROR = UNKNOWN + 1;
  public static final int ROOTKIT_INTERNAL_ERROR = UNKNOWN + 2;
  public static final int TIMEOUT_ERROR = UNKNOWN + 3;
  public static final int INTERRUPTED_ERROR = UNKNOWN + 4;
  public static final int STORAGE_ERROR = UNKNOWN + 5;
  public static final int INCONSISTENT_CERTIFICATES = UNKNOWN + 6;
  public static final int INSUFFICIENT_STORAGE = UNKNOWN + 7;
  public static final int PACKAGE_PARSE_ERROR = UNKNOWN + 8;
  public static final int PACKAGE_NAME_ERROR = UNKNOWN + 9;
  public static final int NO_PERMISSION_ERROR = UNKNOWN + 10;
  public static final int RED_STONE_ERROR = UNKNOWN + 11;

  /**
   * Set on the first getPackageManager call and reused afterwards.
   */
  private static PackageManager pm;

  private static final String FILE_PATH_PREFIX = "file://";

  public static PackageManager getPackageManager() {
    if (pm == null) {
      pm = CommonDataContext.getInstance().getContext().getPackageManager();
    }
    return pm;
  }

  /**
   * Returns null when the package is not installed or the PackageManager call throws a runtime
   * exception.
   */
  public static PackageInfo getPackageInfo(String packageName, int flag) {
    PackageInfo packageInfo = null;
    try {
      packageInfo = getPackageManager().getPackageInfo(packageName, flag);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    catch (RuntimeException e) {
      e.printStackTrace();
    }
    return packageInfo;
  }

  public static PackageInfo getPackageInfo(String filePath) {
    // Yields null when the file cannot be parsed as an APK.
    PackageInfo info = getPackageManager().getPackageArchiveInfo(filePath, 0);
    if (info == null || info.applicationInfo == null) {
      info = null;
    } else {
      // Pointing both source paths at the archive lets resources such as the label be loaded from
      // a package that is not installed.
      info.applicationInfo.sourceDir = filePath;
      info.applicationInfo.publicSourceDir = filePath;
    }
    return info;
  }

  public static String getPackageLabel(String filePath) {
    PackageInfo info = InstallUtils.getPackageInfo(filePath);
    if (info != null) {
      try {
        // pm is already set here because getPackageInfo above went through getPackageManager.
        return String.valueOf(info.applicationInfo.loadLabel(pm));
      } catch (Exception ignored) {
      }
    }
    // An unreadable archive or a failed label load gives an empty string, not null.
    return "";
  }

  public static String getPackageName(String filePath) {
    PackageInfo info = InstallUtils.getPackageInfo(filePath);
    if (info != null) {
      try {
        return info.applicationInfo.packageName;
      } catch (Exception ignored) {
      }
    }
    return "";
  }

  public static Uri getFilePathUri(String filePath) {
    Uri uriPath;
    if (filePath.startsWith(FILE_PATH_PREFIX)) {
      uriPath = Uri.parse(filePath);
    } else {
      uriPath = Uri.fromFile(new File(filePath));
    }
    return uriPath;
  }

  private static final String CONFIRM_PERMISSIONS_INTENT_ACTION = "android.content.pm.action.CONFIRM_PERMISSIONS";
  public static boolean isLollipopPackageInstallerAvailable() {
    // True only on API 21 or later and when some activity handles the confirm-permissions action.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        && isActivityActionAvailable(CONFIRM_PERMISSIONS_INTENT_ACTION);
  }

  private static boolean isActivityActionAvailable(String action) {
    Intent intent = new Intent(action);
    // MATCH_DEFAULT_ONLY keeps only activities in the default category, which a plain
    // startActivity could reach.
    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return !CollectionUtils.isEmpty(list);
  }

  /**
   * Always reports no root access.
   */
  public static boolean hasRoot() {
    return false;
  }

  /**
   * Returns the rebuilt APK path, or null. Each failure path deletes the patch file first: no
   * target path, package not installed, or a decode exception.
   */
  public static String buildAPk(String patchFilePath, String packageName) {
    String newApkPath = AppManager.getNewApkPath(patchFilePath);
    if(TextUtils.isEmpty(newApkPath)) {
      FileUtil.deletePath(patchFilePath);
      return null;
    }
    PackageInfo packageInfo = InstallUtils.getPackageInfo(packageName, 0);
    if(packageInfo == null) {
      FileUtil.deletePath(patchFilePath);
      return null;
    }
    // The installed APK is the base that the patch is applied to.
    String oldApkPath = packageInfo.applicationInfo.sourceDir;
    try{
      AppConfigStore.getConfig().decode(oldApkPath, patchFilePath, newApkPath);
    }catch (Exception e) {
      FileUtil.deletePath(patchFilePath);
      return null;
    }
    // patched apk built, record the traffic saved by the patch
    LocalAppInfo localAppInfo = AppManager.getInstance().getAppInfo(packageName);
    if (localAppInfo != null
        && localAppInfo.getUpgradeInfo() != null && localAppInfo.getUpgradeInfo().hasPatch()) {
      // For a full size of 20,000,000 and a patch size of 5,000,000, 15,000,000 is added to the
      // saved-traffic total.
      long patchSaveSize = localAppInfo.getUpgradeInfo().getFullSize() - localAppInfo.getUpgradeInfo().getPatchSize();
      AppConfigStore.getConfig().addSavedTrafficSize(patchSaveSize);
    }
    return newApkPath;
  }

}
