/*
 * Adds a badge tag string to the inherited list info.
 */
package com.brarofen.entities.startpage;

public class SpecialListInfo extends ListInfo {
  
  private String badgeTag;
  
  public String getBadgeTag() {
    return badgeTag;
  }
  
}
