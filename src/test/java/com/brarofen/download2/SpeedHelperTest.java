package com.brarofen.download2;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SpeedHelperTest {

  /** Bytes per 500 ms tick, as bytes per second over the last five ticks (fewer at the start). */
  @Test
  public void speedIsTheMeanOfTheLastFiveTicks() {
    SpeedHelper helper = new SpeedHelper();
    assertEquals(200, helper.update(100));
    assertEquals(300, helper.update(200));
    for (int i = 0; i < 3; i++) {
      helper.update(100);
    }
    // The first tick (100) leaves the window: 200 + 100 * 3 + 600 in 2.5 s.
    assertEquals(440, helper.update(600));
    helper.reset();
    assertEquals(100, helper.update(50));
  }
}
