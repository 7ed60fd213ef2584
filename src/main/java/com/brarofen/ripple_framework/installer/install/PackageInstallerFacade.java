/*
 * Base of a chain of installers, in which each instance holds the next one for a subclass to hand
 * work on to. The listener reports the progress and success of an install, or its failure with an
 * error code and name.
 */
package com.brarofen.ripple_framework.installer.install;

public abstract class PackageInstallerFacade {

  protected PackageInstallerFacade next;

  protected PackageInstallerFacade(PackageInstallerFacade next) {
    this.next = next;
  }

  public abstract void install(String apkFilePath, InstallListener listener);
  public abstract void install(String apkFilePath, String packageName, InstallListener listener);
  public abstract void uninstall(String packageName);

  public interface InstallListener {
    void onProgressChanged(String packageName, float progress);
    void onSucceeded(String packageName);
    void onFailed(String packageName, int errorCode, String name);
  }

}
