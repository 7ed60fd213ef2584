package com.brarofen.base.utils;

import android.content.SharedPreferences;

/** Saves a preferences edit without blocking the caller. */
public class SharePrefSubmitor {

  public static void submit(SharedPreferences.Editor editor) {
    editor.apply();
  }
}
