package com.brarofen.ripple;

import java.util.HashSet;
import java.util.Set;

/**
 * Whether the box feed is out of date: the apps the user follows have changed since it was last
 * asked.
 */
public class FeedState {

  private Set<String> followed;

  /**
   * True when the followed apps differ from those of the last call (the first call only notes
   * them).
   */
  public boolean needsRefresh() {
    Set<String> now = new HashSet<String>(RippleApplication.getInstance().getFollowManager().getPackages());
    boolean changed = followed != null && !followed.equals(now);
    followed = now;
    return changed;
  }
}
