package com.brarofen.log;

/**
 * The network an event was logged on; the int values are NetworkUtil's types (0 mobile, 1 Wi-Fi,
 * -1 none).
 */
public enum MuceNetworkType {
  NONE(-1),
  MOBILE(0),
  WIFI(1);

  private final int intValue;

  MuceNetworkType(int intValue) {
    this.intValue = intValue;
  }

  public int getIntValue() {
    return intValue;
  }
}
