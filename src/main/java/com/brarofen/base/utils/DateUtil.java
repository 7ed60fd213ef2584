package com.brarofen.base.utils;

/** Lengths of time in milliseconds. */
public class DateUtil {
  public static final long HOUR = 60 * 60 * 1000L;
  public static final long DAY = 24 * HOUR;
}
