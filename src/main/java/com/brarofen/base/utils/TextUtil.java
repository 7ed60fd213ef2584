package com.brarofen.base.utils;

import java.util.Locale;

public class TextUtil {
  private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

  /** A byte count for people: 1536 gives "1.5KB", 500 gives "500B". */
  public static String formatSizeInfo(long bytes) {
    double size = bytes;
    int unit = 0;
    while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
      size /= 1024;
      unit++;
    }
    if (unit == 0) {
      return bytes + SIZE_UNITS[0];
    }
    String number = String.format(Locale.US, "%.1f", size);
    if (number.endsWith(".0")) {
      number = number.substring(0, number.length() - 2);
    }
    return number + SIZE_UNITS[unit];
  }

  /** A media time in milliseconds as "h:mm:ss": 3723000 gives "1:02:03". */
  public static String stringForTime(long milliSeconds) {
    long totalSeconds = milliSeconds / 1000;
    return String.format(Locale.US, "%d:%02d:%02d", totalSeconds / 3600,
        (totalSeconds / 60) % 60, totalSeconds % 60);
  }

  /** A media time in milliseconds as "mm:ss": 83000 gives "01:23". */
  public static String stringForTimeInMinutes(long milliSeconds) {
    long totalSeconds = milliSeconds / 1000;
    return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
  }
}
