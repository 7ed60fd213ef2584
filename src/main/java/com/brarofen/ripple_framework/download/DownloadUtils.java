package com.brarofen.ripple_framework.download;

import com.brarofen.ripple_framework.model.Model;

public class DownloadUtils {

  private DownloadUtils() {
  }

  /**
   * The identity a model's download is kept under: its app's package name.
   */
  public static String generateIdentity(Model model) {
    return model.getAppDetail().package_name;
  }
}
