/*
 * Supplies empty bodies for the LocalAppChangedListener callbacks, so a subclass overrides only
 * the install, uninstall, upgrade and patch events it needs and the rest do nothing.
 */
package com.brarofen.appmanager;

import android.util.Pair;

import java.util.Map;

public class SimpleLocalAppChangedListener implements LocalAppChangedListener {

  @Override
  public void onLoaded() {

  }

  @Override
  public void onReady(Map<String, LocalAppInfo> appItems) {

  }

  @Override
  public void onWaitingInstall(String pkgName) {

  }

  @Override
  public void onStartNonRootInstall(String pkgName) {

  }

  @Override
  public void onInstalled(LocalAppInfo appItem, boolean isRoot) {

  }

  @Override
  public void onUninstalled(String packageName, LocalAppInfo appItem, boolean isRoot) {

  }

  @Override
  public void onReplaced(LocalAppInfo oldAppItem, LocalAppInfo newAppItem, boolean isRoot) {

  }

  /**
   * Failure callbacks carry an Error object; the default swallows it, so a subclass that must
   * report failures has to override these.
   */
  @Override
  public void onInstallFailed(String packageName, Error error, boolean isRoot) {

  }

  @Override
  public void onUninstallFailed(String packageName, Error error, boolean isRoot) {

  }

  /**
   * Default drops the upgrade map, which pairs two LocalAppInfo values per key.
   */
  @Override
  public void onUpgradeInfoChange(Map<String, Pair<LocalAppInfo, LocalAppInfo>> upgradeInfos) {

  }

  @Override
  public void onRootInstalling(String packageName) {

  }

  @Override
  public void onRootUninstalling(String packageName, LocalAppInfo appItem) {

  }

  @Override
  public void onPatching(String packageName) {

  }

  /**
   * Patch failures are likewise ignored unless overridden.
   */
  @Override
  public void onPatchFailed(String packageName, Error error) {

  }

  @Override
  public void onPatched(String packageName) {

  }

}
