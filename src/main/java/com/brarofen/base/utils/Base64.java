package com.brarofen.base.utils;

/**
 * Base64 of text, with android.util.Base64's flags (e.g. 10 = NO_WRAP | URL_SAFE).
 */
public class Base64 {

  public static String encodeToString(byte[] input, int flags) {
    return android.util.Base64.encodeToString(input, flags);
  }

  /** Decodes to the UTF-8 text the bytes hold. */
  public static String decodeFromString(String input, int flags) {
    try {
      return new String(android.util.Base64.decode(input, flags), "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
