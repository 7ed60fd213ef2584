package com.brarofen.base.storage;

import android.content.Context;
import android.os.Environment;

import com.brarofen.base.config.GlobalConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's external storage: whether it is mounted, its main directory and the root
 * directories of every external volume (the main one first).
 */
public class StorageManager {
  private static final String APP_FILES_MARK = File.separator + "Android" + File.separator;
  private static StorageManager instance;

  private StorageManager() {}

  public static synchronized StorageManager getInstance() {
    if (instance == null) {
      instance = new StorageManager();
    }
    return instance;
  }

  public boolean isStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /** The main external storage directory, or null when it is not mounted. */
  public String getExternalStorageDirectory() {
    if (!isStorageMounted()) {
      return null;
    }
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  /** Root directories of the mounted external volumes, the main one first. */
  public List<String> getExternalStorageDirectories() {
    List<String> directories = new ArrayList<String>();
    String main = getExternalStorageDirectory();
    if (main != null) {
      directories.add(main);
    }
    Context context = GlobalConfig.getAppContext();
    if (context != null) {
      for (File dir : context.getExternalFilesDirs(null)) {
        // A volume's app directory is <root>/Android/data/<package>/files.
        if (dir == null) {
          continue;
        }
        String path = dir.getAbsolutePath();
        int index = path.indexOf(APP_FILES_MARK);
        String root = index > 0 ? path.substring(0, index) : path;
        if (!directories.contains(root)) {
          directories.add(root);
        }
      }
    }
    return directories;
  }
}
