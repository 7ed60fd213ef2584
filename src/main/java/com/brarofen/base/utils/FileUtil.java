package com.brarofen.base.utils;

import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
  public static boolean exists(String path) {
    return path != null && new File(path).exists();
  }

  /** Deletes a file, or a directory with everything in it. */
  public static boolean deletePath(String path) {
    return path != null && deleteRecursively(new File(path));
  }

  public static boolean deleteFile(String path) {
    if (path == null) {
      return false;
    }
    File file = new File(path);
    return file.isFile() && file.delete();
  }

  private static boolean deleteRecursively(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteRecursively(child);
      }
    }
    return file.delete();
  }

  /** Moves a file to a new path, replacing what is there; true on success. */
  public static boolean renameFile(String from, String to) {
    File source = new File(from);
    File target = new File(to);
    if (!source.exists()) {
      return false;
    }
    File parent = target.getParentFile();
    if (parent != null && !parent.exists()) {
      parent.mkdirs();
    }
    if (target.exists()) {
      target.delete();
    }
    return source.renameTo(target);
  }

  /** Writes the text as UTF-8, after what the file holds when append is true. */
  public static boolean write(String path, String text, boolean append) {
    File file = new File(path);
    File parent = file.getParentFile();
    if (parent != null && !parent.exists()) {
      parent.mkdirs();
    }
    try {
      IOUtils.writeString(text, new FileOutputStream(file, append));
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /** The size in bytes of a file, or of everything in a directory. */
  public static long getFileSize(String path) {
    return path == null ? 0 : sizeOf(new File(path));
  }

  private static long sizeOf(File file) {
    File[] children = file.listFiles();
    if (children == null) {
      return file.length();
    }
    long size = 0;
    for (File child : children) {
      size += sizeOf(child);
    }
    return size;
  }

  /** The total size in bytes of the file system that holds the path; 0 when it can't be read. */
  public static long getAllBytes(String path) {
    try {
      return new StatFs(path).getTotalBytes();
    } catch (IllegalArgumentException e) {
      return 0;
    }
  }
}
