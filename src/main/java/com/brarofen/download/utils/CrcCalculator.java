package com.brarofen.download.utils;

import com.brarofen.base.utils.MD5Utils;

public class CrcCalculator {

  /**
   * Checks the downloaded file against the MD5 digest its download was given.
   */
  public static void verify(String path, String md5) throws CrcVerifiedException {
    StringBuilder actual = new StringBuilder();
    if (!MD5Utils.checkMd5(path, md5, actual)) {
      throw new CrcVerifiedException("md5 of " + path + " is " + actual + ", not " + md5);
    }
  }
  
  /**
   * Checked exception carrying a message for a CRC verification failure.
   */
  public static class CrcVerifiedException extends Exception {
    public CrcVerifiedException(String message) {
      super(message);
    }
  }
  
}
