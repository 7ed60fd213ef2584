/*
 * Declares how a log tree is read: one method derives the page's UrlPackage from a tree, and the
 * other turns the tree into view-log and extra package builders.
 */
package com.brarofen.logv3.toolkit;

import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.UrlPackage;
import com.brarofen.logv3.model.packages.ViewLogPackage;

public interface LogTreeProcessor {
  /**
   * Pairs the two builders so both can be returned from one call.
   */
  public static class ViewLogModelV3 {
    public ViewLogPackage.Builder viewLogBuilder;
    public ExtraPackage.Builder extraBuilder;

    public ViewLogModelV3(ViewLogPackage.Builder viewLogBuilder, ExtraPackage.Builder extraBuilder) {
      super();
      this.viewLogBuilder = viewLogBuilder;
      this.extraBuilder = extraBuilder;
    }
  }

  public UrlPackage getPageUri(LogTreeNode logTree);

  public ViewLogModelV3 buildViewLogModel(LogTreeNode logTree);
}
