package com.brarofen.ripple.util;

import com.brarofen.base.utils.MD5Utils;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.CommonDataContext;

import java.io.File;
import java.io.IOException;

/**
 * Where Ripple keeps its cached files, under the ripple cache folder.
 */
public class FileUtil {

  /**
   * The launch-screen image of the stored launch data: launch/MD5(image url).png, where
   * LaunchScreenPreFetcher saves it. The folder is made if missing.
   */
  public static String getLaunchScreenImagePath() {
    String url = RippleApplication.getInstance().getCommonPref().getLaunchImageUrl();
    return getCacheFilePath("launch", url) + ".png";
  }

  /**
   * The cached copy of a video: video/MD5(url).
   */
  public static String getVideoFilePath(String url) {
    return getCacheFilePath("video", url);
  }

  private static String getCacheFilePath(String folder, String url) {
    File dir = new File(CommonDataContext.getInstance().getRippleCacheDir(), folder);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    String name;
    try {
      name = MD5Utils.md5Digest(url);
    } catch (IOException e) {
      name = String.valueOf(url.hashCode());
    }
    return new File(dir, name).getAbsolutePath();
  }
}
