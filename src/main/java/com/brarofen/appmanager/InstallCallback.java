package com.brarofen.appmanager;

/**
 * What {@link Installer} tells of one install, patch or uninstall; codes are Installer's errors.
 * Calls come from the installer's threads.
 */
public interface InstallCallback {

  void onWaitingInstall(String packageName);

  void onStartNonRootInstall(String packageName);

  void onInstallFailed(String packageName, int errorCode, boolean isRoot);

  void onUninstallFailed(String packageName, int errorCode, boolean isRoot);

  void onPatching(String packageName);

  void onPatchFailed(String packageName, int errorCode);

  void onPatched(String packageName);

}
