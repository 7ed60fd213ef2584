/*
 * Holds only the Entrance enum, which pairs each entry point with the lowercase string returned by
 * getName.
 */
package com.brarofen.ripple.av;

public class LocalFeedManager {

  public enum Entrance {
    TIPS_VIEW("tips_view"),
    OTHER("other")
    ;

    private final String entryName;

    private Entrance(String entryName) {
      this.entryName = entryName;
    }

    public String getName() {
      return entryName;
    }
  }
}
