package com.brarofen.ripple_framework.config;

import android.content.Context;
import android.os.Environment;

import com.brarofen.base.utils.SystemUtil;

import java.io.File;

/**
 * The app's folders: the app root folder (named by the app) on external storage when it is
 * mounted, with the content folders under it.
 */
public class Config {

  private Config() {
  }

  /**
   * The app root folder on external storage, made if missing; the app's files folder when there is
   * no external storage.
   */
  public static String getRootDirectory(Context context, String appRootName) {
    if (SystemUtil.isSDCardMounted()) {
      File root = new File(Environment.getExternalStorageDirectory(), appRootName);
      if (root.isDirectory() || root.mkdirs()) {
        return root.getPath();
      }
    }
    return context.getFilesDir().getPath();
  }

  /**
   * The folder under the app root folder on external storage, made if missing; null when there is
   * no external storage.
   */
  public static String getExternalContentDirectory(Context context, String folder, String appRootName) {
    if (!SystemUtil.isSDCardMounted()) {
      return null;
    }
    File dir = new File(new File(Environment.getExternalStorageDirectory(), appRootName), folder);
    return dir.isDirectory() || dir.mkdirs() ? dir.getPath() : null;
  }
}
