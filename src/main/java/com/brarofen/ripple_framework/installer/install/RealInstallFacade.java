/*
 * Implements InstallFacade by forwarding each call to the InstallManager registered under
 * "install" in CommonDataContext. The manager is looked up again on every call. Pack installs and
 * the installing-pack check go to its game packet installer. Full-APK and patch installs go to the
 * manager itself.
 */
package com.brarofen.ripple_framework.installer.install;

import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.download.InstallFacade;

public class RealInstallFacade implements InstallFacade {

  @Override
  public void installPack(String packageName, String packFilePath, String srcPath, String dstPath) {
    InstallManager installManager = (InstallManager) CommonDataContext.getInstance().getServiceManager(
        "install");
    installManager.getGamePacketInstaller().installPack(packageName, packFilePath, srcPath, dstPath);
  }

  @Override
  public void install(String filepath, String packageName) {
    InstallManager installManager = (InstallManager) CommonDataContext.getInstance().getServiceManager(
        "install");
    installManager.install(filepath, packageName);
  }

  @Override
  public void installPatch(String patchFilePath, String packageName) {
    InstallManager installManager = (InstallManager) CommonDataContext.getInstance().getServiceManager(
        "install");
    // The patch is passed on as is, together with the package it applies to.
    installManager.installPatch(patchFilePath, packageName);
  }

  @Override
  public boolean isInstallingPacket(String packageName) {
    InstallManager installManager = (InstallManager) CommonDataContext.getInstance().getServiceManager(
        "install");
    return installManager.getGamePacketInstaller().isInstallingPacket(packageName);
  }

}
