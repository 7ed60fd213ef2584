package com.brarofen.ripple.search.manage;

/**
 * Constants of the search screens.
 */
public class SearchConst {

  /**
   * Which searches a history lookup covers.
   */
  public enum SearchType {
    ALL
  }
}
