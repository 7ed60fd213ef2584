/*
 * Offline readiness states with integer codes for storage; valueOf(int) maps a code back to its
 * state, and any unknown code becomes OFFLINE_NOT_READY.
 */
package com.brarofen.ripple.offline;

public enum OfflineStatus {

  OFFLINE_NOT_READY(0),
  OFFLINE_READY(1),
  OFFLINE_IN_PROGRESS(2);

  private final int value;

  OfflineStatus(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static OfflineStatus valueOf(int status) {
    switch (status) {
      case 0:
        return OFFLINE_NOT_READY;
      case 1:
        return OFFLINE_READY;
      case 2:
        return OFFLINE_IN_PROGRESS;
      default:
        return OFFLINE_NOT_READY;
    }
  }
}
