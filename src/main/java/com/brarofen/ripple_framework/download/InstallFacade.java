package com.brarofen.ripple_framework.download;

public interface InstallFacade {
  /**
   * Implementations receive the raw strings as given here.
   */
  void installPatch(String path, String pp);

  void install(String pp, String md5);

  void installPack(String path, String pp, String lp, String md5);

  boolean isInstallingPacket(String lp);
}
