/*
 * Describes one start-page card: id, feed name, template, item type string, a raw JSON item,
 * sub-card and detail strings, and whether a button shows.
 */
package com.brarofen.entities.startpage;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class StartCardInfo implements Serializable {

  private static final long serialVersionUID = 8041621367020364963L;

  private String id;
  private String feedName;
  /**
   * Kept as an untyped Gson JsonObject, so callers must decode it into a concrete type themselves.
   */
  private JsonObject feedItem;
  private String feedItemType;
  private String template;
  private String feedSubCardList;
  private String feedDetail;
  /**
   * Primitive boolean, so it reads false when never set.
   */
  private boolean showButton;

  public boolean isShowButton() {
    return showButton;
  }

  public String getId() {
    return id;
  }

  public String getTemplate() {
    return template;
  }

  public String getFeedName() {
    return feedName;
  }

  public JsonObject getFeedItem() {
    return feedItem;
  }

  public String getFeedItemType() {
    return feedItemType;
  }

  public String getFeedSubCardList() {
    return feedSubCardList;
  }

  public String getFeedDetail() {
    return feedDetail;
  }
}
