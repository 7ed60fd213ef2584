/*
 * Lists the kinds of items a feed can hold. Each constant carries a type name string spelled the
 * same as its constant name, and UNKNOWN is one of the kinds.
 */
package com.brarofen.ripple.av.model;

public enum FeedItemType {

  BANNER("BANNER"),
  APP("APP"),
  VIDEO("VIDEO"),
  EBOOK("EBOOK"),
  DIVERSION("DIVERSION"),
  CARD_LIST("CARD_LIST"),
  DEFINE_ACTION_CARD_LIST("DEFINE_ACTION_CARD_LIST"),
  SECTION_DIVERSION("SECTION_DIVERSION"),
  SECTION_LIST("SECTION_LIST"),
  SECTION_INNER_CUSTOM_ITEM("SECTION_INNER_CUSTOM_ITEM"),
  APP_UPDATE("APP_UPDATE"),
  BACKUP("BACKUP"),
  SELF_UPDATE("SELF_UPDATE"),
  FREE_FLOW("FREE_FLOW"),
  GUIDE("GUIDE"),
  APP_MINI("APP_MINI"),
  DEFINE_ACTION_APP_MINI("DEFINE_ACTION_APP_MINI"),
  UNKNOWN("UNKNOWN");


  /**
   * getTypeName returns this stored string rather than name(), though the two match for every
   * constant.
   */
  private final String type;

  FeedItemType(String type) {
    this.type = type;
  }

  public String getTypeName() {
    return type;
  }

}
