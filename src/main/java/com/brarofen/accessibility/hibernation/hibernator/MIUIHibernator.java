package com.brarofen.accessibility.hibernation.hibernator;

import com.brarofen.ripple_framework.accessibility.R;

/**
 * MIUI's app-details screen names its stop button in its own words.
 */
public class MIUIHibernator extends DefaultHibernator {

  private static MIUIHibernator instance;

  private MIUIHibernator() {
    super(R.string.hibernation_force_stop_miui);
  }

  public static synchronized MIUIHibernator getInstance() {
    if (instance == null) {
      instance = new MIUIHibernator();
    }
    return instance;
  }
}
