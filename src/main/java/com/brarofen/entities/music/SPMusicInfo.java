/*
 * Holds the basic fields of a music entry: its kind, id, titles, description, an updatedDate value
 * and a cover picture, all as public mutable fields.
 */
package com.brarofen.entities.music;

import java.io.Serializable;

/**
 * StartPage 的音乐基础数据类
 * 
 */
public class SPMusicInfo implements Serializable {

  private static final long serialVersionUID = -498814116423725205L;

  public SPMusicType type;

  public long id;

  public String title;

  public String subTitle;

  public String description;

  public long updatedDate;

  public MusicPicture cover;

  /**
   * Each constant stores a string equal to its own name.
   */
  public static enum SPMusicType {
    FEED_PLAYLIST("FEED_PLAYLIST"), FEED_RANKING("FEED_RANKING"), FEED_ALBUM("FEED_ALBUM");
    private String type;

    private SPMusicType(String type) {
      this.type = type;
    }
  }
}
