package com.brarofen.net;

import android.net.Uri;

import com.brarofen.download.utils.HttpUtils;

import java.io.File;
import java.io.IOException;

/**
 * File and URL helpers of the NIO client.
 */
class DownloadUtils {

  private static final String CACHE_SUFFIX = ".tmp";

  private DownloadUtils() {}

  static String getDefaultUserAgent() {
    return HttpUtils.getUserAgent();
  }

  /**
   * The port the URI names, else the default port of http or https; other schemes throw.
   */
  static int getSchemePort(Uri uri) {
    if (uri.getPort() != -1) {
      return uri.getPort();
    }
    if ("http".equalsIgnoreCase(uri.getScheme())) {
      return 80;
    } else if ("https".equalsIgnoreCase(uri.getScheme())) {
      return 443;
    }
    throw new IllegalArgumentException("unsupported scheme: " + uri.getScheme());
  }

  /**
   * Where the file bound for path is received until it is complete.
   */
  static String getCachePath(String path) {
    return path + CACHE_SUFFIX;
  }

  /**
   * Deletes the file, or the folder with all it holds; a path that is not there is no error.
   */
  static void forceDelete(File file) throws IOException {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        forceDelete(child);
      }
    }
    if (file.exists() && !file.delete()) {
      throw new IOException("cannot delete " + file);
    }
  }
}
