/*
 * Record of one followed app: its model, package name, update timestamp, priority and follow flag,
 * plus a mutable last-visit time that decides whether the app counts as visited since its update.
 */
package com.brarofen.ripple.follow3;

import com.brarofen.ripple_framework.model.Model;

public class FollowItem {
  private static final String PN_INSTAGRAM = "com.instagram.android";

  public final Model model;

  public final long timestamp;

  public final String pn;

  public final int priority;

  public final boolean follow;

  private long latestVisit;

  public FollowItem(Model model, long timestamp) {
    this(model, timestamp, getPriority(model.getPackageName()), true, 0);
  }

  public FollowItem(Model model, long timestamp, int priority, boolean follow, long latestVisit) {
    this.timestamp = timestamp;
    this.model = model;
    this.follow = follow;
    this.priority = priority;
    this.pn = model.getPackageName();
    this.latestVisit = latestVisit;
  }

  /**
   * Strictly greater, so a visit at exactly the update timestamp, or the visit time 0 that the
   * short constructor gives, counts as not visited.
   */
  public boolean wasVisitedAfterUpdate() {
    return latestVisit > timestamp;
  }

  public long getLatestVisit() {
    return latestVisit;
  }

  public void setLatestVisit(long latestVisit) {
    this.latestVisit = latestVisit;
  }

  /**
   * Only the one package in the constant gets priority 1; any other package, null included, gets
   * 0.
   */
  private static int getPriority(String pn) {
    return PN_INSTAGRAM.equals(pn) ? 1 : 0;
  }

}
