/*
 * Immutable value naming the package whose install started and whether it is a root install.
 */
package com.brarofen.ripple_framework.installer.install;

public class InstallStartEvent {
  public final String packageName;
  public final boolean rootInstall;
  public InstallStartEvent(String packageName, boolean rootInstall) {
    this.packageName = packageName;
    this.rootInstall = rootInstall;
  }
}
