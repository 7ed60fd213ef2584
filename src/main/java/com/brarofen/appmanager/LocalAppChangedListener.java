package com.brarofen.appmanager;

import android.util.Pair;

import java.util.Map;

/**
 * What {@link AppManager} tells of the installed apps: the first load, installs, replacements and
 * uninstalls, the upgrades found and the steps of installs it runs. Calls come on the UI thread.
 */
public interface LocalAppChangedListener {

  /** Why an install, uninstall or patch failed: one of {@link Installer}'s codes. */
  class Error {
    public final int code;

    public Error(int code) {
      this.code = code;
    }
  }

  void onLoaded();

  void onReady(Map<String, LocalAppInfo> appItems);

  void onWaitingInstall(String pkgName);

  void onStartNonRootInstall(String pkgName);

  void onInstalled(LocalAppInfo appItem, boolean isRoot);

  void onUninstalled(String packageName, LocalAppInfo appItem, boolean isRoot);

  void onReplaced(LocalAppInfo oldAppItem, LocalAppInfo newAppItem, boolean isRoot);

  void onInstallFailed(String packageName, Error error, boolean isRoot);

  void onUninstallFailed(String packageName, Error error, boolean isRoot);

  /** Per package: the app before and after its upgrade info changed. */
  void onUpgradeInfoChange(Map<String, Pair<LocalAppInfo, LocalAppInfo>> upgradeInfos);

  void onRootInstalling(String packageName);

  void onRootUninstalling(String packageName, LocalAppInfo appItem);

  void onPatching(String packageName);

  void onPatchFailed(String packageName, Error error);

  void onPatched(String packageName);

}
