package com.brarofen.appmanager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;

/** An installed app as {@link AppManager} knows it, with the upgrade the market offers, if any. */
public class LocalAppInfo {

  /** A newer version of an app offered by the market (JSON of UpdateMarketApps). */
  public static class UpgradeInfo {
    private String packageName;
    private int versionCode;
    private String versionName;
    private String fullUrl;
    private long fullSize;
    private String fullMD5;
    private String patchUrl;
    private long patchSize;
    private String patchMD5;

    public String getPackageName() {
      return packageName;
    }

    public int getVersionCode() {
      return versionCode;
    }

    public String getVersionName() {
      return versionName;
    }

    public String getFullUrl() {
      return fullUrl;
    }

    public long getFullSize() {
      return fullSize;
    }

    public String getFullMD5() {
      return fullMD5;
    }

    /** Whether a patch against the installed version is offered besides the full apk. */
    public boolean hasPatch() {
      return !TextUtils.isEmpty(patchUrl);
    }

    public String getPatchUrl() {
      return patchUrl;
    }

    public long getPatchSize() {
      return patchSize;
    }

    public String getPatchMD5() {
      return patchMD5;
    }
  }

  private final String packageName;
  private final String title;
  private final String versionName;
  private final int versionCode;
  private final String sourceDir;
  private final String packageInstaller;
  private final UpgradeInfo upgradeInfo;

  LocalAppInfo(PackageManager packageManager, PackageInfo packageInfo) {
    packageName = packageInfo.packageName;
    title = packageInfo.applicationInfo == null ? packageName
        : String.valueOf(packageManager.getApplicationLabel(packageInfo.applicationInfo));
    versionName = packageInfo.versionName;
    versionCode = packageInfo.versionCode;
    sourceDir = packageInfo.applicationInfo == null ? null : packageInfo.applicationInfo.sourceDir;
    String installer = null;
    try {
      installer = packageManager.getInstallerPackageName(packageName);
    } catch (IllegalArgumentException e) {
      // not installed any more
    }
    packageInstaller = installer;
    upgradeInfo = null;
  }

  /** The same app with another upgrade (null for none). */
  LocalAppInfo(LocalAppInfo app, UpgradeInfo upgradeInfo) {
    packageName = app.packageName;
    title = app.title;
    versionName = app.versionName;
    versionCode = app.versionCode;
    sourceDir = app.sourceDir;
    packageInstaller = app.packageInstaller;
    this.upgradeInfo = upgradeInfo;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getTitle() {
    return title;
  }

  public String getVersionName() {
    return versionName;
  }

  public int getVersionCode() {
    return versionCode;
  }

  /** Size of the installed apk, in bytes. */
  public long getSize() {
    return sourceDir == null ? 0 : new File(sourceDir).length();
  }

  /** MD5 of the installed apk, as the app's config knows it (may be null). */
  public String getMD5() {
    return AppConfigStore.getConfig() == null ? null
        : AppConfigStore.getConfig().getMd5(packageName);
  }

  public String getSourceDir() {
    return sourceDir;
  }

  /** Package name of the app that installed this one, or null. */
  public String getPackageInstaller() {
    return packageInstaller;
  }

  public UpgradeInfo getUpgradeInfo() {
    return upgradeInfo;
  }

}
