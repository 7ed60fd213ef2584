package com.brarofen.account.util;

/**
 * Phone numbers as the SIM reports them, brought to digits (and a leading +).
 */
public class PhoneNumberUtil {

  private PhoneNumberUtil() {}

  /**
   * Drops spaces, dashes, dots and brackets: "+86 138-1234-5678" gives "+8613812345678".
   */
  public static String formatPhoneNumber(String number) {
    return number.replaceAll("[\\s\\-.()]", "");
  }
}
