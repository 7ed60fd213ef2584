package com.brarofen.account.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * The resources of the app the account SDK runs in, kept at init.
 */
public class RR {
  private static Resources resources;

  private RR() {}

  public static void init(Context context) {
    resources = context.getResources();
  }
}
