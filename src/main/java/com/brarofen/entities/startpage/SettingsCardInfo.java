/*
 * Describes a settings card by title and id, with a default action and a specific action, each
 * returned as stored.
 */
package com.brarofen.entities.startpage;

import java.io.Serializable;

public class SettingsCardInfo implements Serializable {

  private String title;

  private String id;

  private StartFeedActionInfo defaultAction;

  private StartFeedActionInfo action;

  public StartFeedActionInfo getDefaultAction() {
    return defaultAction;
  }
  
  public String getTitle() {
    return title;
  }

  public String getId() {
    return id;
  }

  public StartFeedActionInfo getAction() {
    return action;
  }

}
