package com.brarofen.download.utils;

public class CrcCalculator {
  
  /**
   * Checked exception carrying a message for a CRC verification failure.
   */
  public static class CrcVerifiedException extends Exception {
    public CrcVerifiedException(String message) {
      super(message);
    }
  }
  
}
