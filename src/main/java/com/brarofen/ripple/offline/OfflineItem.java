/*
 * Pairs a model with a long timestamp in public mutable fields.
 */
package com.brarofen.ripple.offline;

import com.brarofen.ripple_framework.model.Model;

public class OfflineItem {
  public long timestamp;
  public Model model;
}
