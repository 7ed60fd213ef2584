/*
 * Checks TextUtil's time and size formatting against worked values: 3723000 ms is 1 h 2 min 3 s,
 * 83000 ms is 1 min 23 s, and 1536 bytes is 1.5 × 1024.
 */
package com.brarofen.base.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TextUtilTest {

  @Test
  public void formatsMediaTimesAndSizes() {
    assertEquals("1:02:03", TextUtil.stringForTime(3723000));
    assertEquals("00:00", TextUtil.stringForTimeInMinutes(999));
    assertEquals("01:23", TextUtil.stringForTimeInMinutes(83000));
    assertEquals("500B", TextUtil.formatSizeInfo(500));
    assertEquals("1.5KB", TextUtil.formatSizeInfo(1536));
    assertEquals("2MB", TextUtil.formatSizeInfo(2L * 1024 * 1024));
  }
}
