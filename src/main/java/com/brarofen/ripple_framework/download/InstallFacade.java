/*
 * Declares install operations for patch files, full package files and packs, plus a query for
 * whether a package is installing.
 */
package com.brarofen.ripple_framework.download;

public interface InstallFacade {
  void installPatch(String patchFilePath, String packageName);

  void install(String filePath, String packageName);

  void installPack(String packageName, String packFilePath, String srcPath, String dstPath);

  boolean isInstallingPacket(String packageName);
}
