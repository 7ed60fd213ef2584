/*
 * Describes one game tag: a numeric id and type, a display name, an icon, a configure URL and a
 * pair of colour strings for the normal and pressed states, each read through a getter.
 */
package com.brarofen.entities.game;

import java.io.Serializable;

public class GameTag implements Serializable {

  private long tagId;
  private String tagName;
  private int tagType;
  private String icon;
  private String configureUrl;
  private TagColor color;

  public long getTagId() {
    return tagId;
  }

  public int getTagType() {
    return tagType;
  }

  public String getTagName() {
    return tagName;
  }

  public String getIcon() {
    return icon;
  }

  public TagColor getColor() {
    return color;
  }

  public String getConfigureUrl() {
    return configureUrl;
  }

  /**
   * Non-static inner class, so every instance is bound to an enclosing GameTag, and Java
   * serialization of it also writes that outer object.
   */
  public class TagColor implements Serializable {
    private String normal;
    private String pressed;

    public String getNormal() {
      return normal;
    }

    public String getPressed() {
      return pressed;
    }
  }


}
