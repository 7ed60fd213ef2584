package com.brarofen.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.brarofen.base.config.GlobalConfig;

public class ClipboardUtil {

  /** Puts the text on the system clipboard. */
  public static void copyText(String text) {
    ClipboardManager manager = (ClipboardManager) GlobalConfig.getAppContext()
        .getSystemService(Context.CLIPBOARD_SERVICE);
    if (manager != null) {
      manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }
  }
}
