/*
 * Describes a list-style start-page section: title, id, description, banner image URL, a
 * sectionType string, its cards and two click actions, a default one and a specific one.
 */
package com.brarofen.entities.startpage;

import java.io.Serializable;
import java.util.List;

public class SectionListInfo implements Serializable {

  private static final long serialVersionUID = 252944971384233867L;

  private String title;
  private String id;
  private String description;
  private String bannerImageUrl;
  /**
   * Kept as a raw string with no enum conversion, so comparisons must match the exact text.
   */
  private String sectionType;
  private StartFeedActionInfo action;
  private List<StartCardInfo> cards;
  private StartFeedActionInfo defaultAction;

  public String getSectionType() {
    return sectionType;
  }

  public StartFeedActionInfo getDefaultAction() {
    return defaultAction;
  }
  
  public String getTitle() {
    return title;
  }

  public String getId() {
    return id;
  }

  public String getBannerImageUrl() {
    return bannerImageUrl;
  }

  public String getDescription() {
    return description;
  }

  public StartFeedActionInfo getAction() {
    return action;
  }

  public List<StartCardInfo> getCards() {
    return cards;
  }

}
