package com.brarofen.shared_storage;

import android.content.Context;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings kept in a file of the external config directory (see {@link StorageUtil}), so they
 * outlive a reinstall and are seen by every app that reads that directory. Each read loads the
 * file again, so a value another app wrote is seen. Without external storage the file is kept in
 * the app's own files directory.
 */
public class SharedSettings {
  private static final String FILE_NAME = "shared_settings";
  private static SharedSettings instance;
  private boolean loadFailed;

  private SharedSettings() {}

  public static synchronized SharedSettings getInstance() {
    if (instance == null) {
      instance = new SharedSettings();
    }
    return instance;
  }

  public synchronized String getSetting(String key, String defValue) {
    return load().getProperty(key, defValue);
  }

  public synchronized boolean getSetting(String key, boolean defValue) {
    String value = load().getProperty(key);
    return value == null ? defValue : Boolean.parseBoolean(value);
  }

  public synchronized void setSetting(String key, String value) {
    Properties properties = load();
    if (loadFailed) {
      return;
    }
    if (value == null) {
      properties.remove(key);
    } else {
      properties.setProperty(key, value);
    }
    store(properties);
  }

  public synchronized void setSetting(String key, boolean value) {
    setSetting(key, String.valueOf(value));
  }

  private File getFile() {
    String directory = StorageUtil.getExternalConfigDirectory();
    if (directory == null) {
      Context context = GlobalConfig.getAppContext();
      return new File(context.getFilesDir(), FILE_NAME);
    }
    return new File(directory, FILE_NAME);
  }

  private Properties load() {
    Properties properties = new Properties();
    loadFailed = false;
    File file = getFile();
    if (file.exists()) {
      InputStream input = null;
      try {
        input = new FileInputStream(file);
        properties.load(input);
      } catch (IOException e) {
        loadFailed = true;
        e.printStackTrace();
      } finally {
        IOUtils.close(input);
      }
    }
    return properties;
  }

  private void store(Properties properties) {
    File file = getFile();
    File tmp = new File(file.getPath() + ".tmp");
    OutputStream output = null;
    try {
      file.getParentFile().mkdirs();
      output = new FileOutputStream(tmp);
      properties.store(output, null);
      output.close();
      output = null;
      // The new file replaces the old one whole, so a reader never sees half a file.
      if (!tmp.renameTo(file)) {
        throw new IOException("can't replace " + file);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      IOUtils.close(output);
    }
  }
}
