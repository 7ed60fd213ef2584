package com.brarofen.base.utils;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library, falling back to the app's own native library directory when the system
 * loader can't find it.
 */
public class LibraryLoaderHelper {

  public static boolean loadLibrarySafety(Context context, String libraryName) {
    try {
      System.loadLibrary(libraryName);
      return true;
    } catch (UnsatisfiedLinkError e) {
      File library = new File(context.getApplicationInfo().nativeLibraryDir,
          System.mapLibraryName(libraryName));
      if (!library.exists()) {
        return false;
      }
      try {
        System.load(library.getAbsolutePath());
        return true;
      } catch (UnsatisfiedLinkError e2) {
        return false;
      }
    }
  }
}
