/*
 * Resolves paths on external storage through the shared StorageManager instance, reporting whether
 * storage is mounted and building a hidden config directory under a fixed root folder.
 */
package com.brarofen.shared_storage;

import android.text.TextUtils;

import com.brarofen.base.storage.StorageManager;

import java.io.File;

public class StorageUtil {
  private static final String ROOT_DIR = "wandoujia";

  public static boolean isExternalStorageAvailable() {
    return StorageManager.getInstance().isStorageMounted();
  }

  /**
   * 获取当前扩展存储卡下的配置目录，无法获取或创建时返回null
   */
  public static String getExternalConfigDirectory() {
    String externalConfigPath = null;
    String storagePath = StorageManager.getInstance().getExternalStorageDirectory();
    if (!TextUtils.isEmpty(storagePath)) {
      externalConfigPath = storagePath + File.separator + ROOT_DIR + File.separator + ".config"
          + File.separator;
      File externalConfigPathFile = new File(externalConfigPath);
      // An existing path is returned as is; if creating it fails, null is returned instead, as it
      // is when the storage path is empty.
      if (!externalConfigPathFile.exists()) {
        if (!externalConfigPathFile.mkdirs()) {
          externalConfigPath = null;
        }
      }
    }
    return externalConfigPath;
  }
}
