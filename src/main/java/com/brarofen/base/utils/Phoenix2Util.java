package com.brarofen.base.utils;

import android.content.Context;

/** The package of the companion app (the one the account single sign-on goes through). */
public class Phoenix2Util {
  private static final String PHOENIX2_PACKAGE_NAME = "com.brarofen.phoenix2";

  public static String resolvePhoenix2PackageName(Context context) {
    return PHOENIX2_PACKAGE_NAME;
  }
}
