/*
 * Models one story paragraph as a type that says how to render it, plus its content object.
 */
package com.brarofen.entities.game;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoryParagraph implements Serializable {

  /**
   * Gson maps the lowercase JSON names, so "quote" becomes QUOTE and "space" becomes SPACE.
   */
  public enum ParagraphType {
    @SerializedName("text")
    TEXT,
    @SerializedName("image")
    IMAGE,
    @SerializedName("quote")
    QUOTE,

    @SerializedName("space")
    SPACE,
  }

  private ParagraphType type;
  private ParagraphContent item;

  public ParagraphType getType() {
    return type;
  }

  public ParagraphContent getItem() {
    return item;
  }

}
