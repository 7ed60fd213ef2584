/*
 * Static helpers for the app's private file storage: objects are saved and loaded with Java
 * serialization under a given name, and files can be deleted or looked up by exact name. Read and
 * write failures are printed rather than thrown, so callers only ever see a null result or nothing
 * at all. A separate path helper tells whether one path equals or lies under another by walking up
 * its parents.
 */
package com.brarofen.p4.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

  public static void writePrivateFile(Context context, String fileName, Object writeObj) {
    ObjectOutputStream output = null;
    try {
      // MODE_PRIVATE replaces any existing file of that name, so each call leaves only the latest
      // object.
      output = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
      output.writeObject(writeObj);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (output != null) {
        try {
          // Runs whenever the stream was opened, even after writeObject threw.
          output.flush();
          output.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public static Object readPrivateFile(Context context, String fileName) {
    ObjectInputStream inputStream = null;
    FileInputStream fileStream = null;
    try {
      fileStream = context.openFileInput(fileName);
      inputStream = new ObjectInputStream(fileStream);
      // The finally block still runs after this return and closes the streams.
      return inputStream.readObject();

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      // A file whose class can't be loaded is deleted, so later reads take the
      // FileNotFoundException path instead.
      deletePrivateFile(context, fileName);
      e.printStackTrace();
    } finally {
      // Closing the object stream also closes the file stream under it; the file stream is closed
      // directly only when wrapping it failed.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else if (fileStream != null) {
        try {
          fileStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  public static void deletePrivateFile(Context context, String fileName) {
    context.deleteFile(fileName);
  }

  public static boolean checkPrivateExist(Context context, String fileName) {
    String[] fileArray = context.fileList();
    for (int i = 0; i < fileArray.length; i++) {
      if (fileArray[i].equals(fileName))
        return true;
    }
    return false;
  }

  public static boolean isChildPath(String parentPath, String childPath) {
    if (TextUtils.isEmpty(parentPath) || TextUtils.isEmpty(childPath)) {
      return false;
    }
    try {
      File parent = new File(parentPath);

      File child = new File(childPath);
      // For parent /data/x and child /data/x/y/z this compares z, then y, then x and returns true;
      // equal paths also count as a child.
      while (child != null) {
        if (parent.equals(child)) {
          return true;
        }
        child = child.getParentFile();
      }

      return false;
    } catch (Exception e) {
      return false;
    }
  }
}
