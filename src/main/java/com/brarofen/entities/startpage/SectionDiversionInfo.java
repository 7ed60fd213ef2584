/*
 * Describes a start-page section by title, id and description, with its cards and two click
 * actions, a default one and a specific one. Values are read only through getters.
 */
package com.brarofen.entities.startpage;

import java.io.Serializable;
import java.util.List;

public class SectionDiversionInfo implements Serializable {

  private static final long serialVersionUID = -2972256114057649032L;

  private String title;
  private String id;
  private String description;
  private StartFeedActionInfo action;
  private StartFeedActionInfo defaultAction;
  private List<StartCardInfo> cards;

  public String getTitle() {
    return title;
  }

  public String getId() {
    return id;
  }

  public String getDescription() {
    return description;
  }

  public StartFeedActionInfo getAction() {
    return action;
  }
  
  public StartFeedActionInfo getDefaultAction() {
    return defaultAction;
  }

  /**
   * Returns the stored list itself, so changes made by a caller show up in this section.
   */
  public List<StartCardInfo> getCards() {
    return cards;
  }

}
