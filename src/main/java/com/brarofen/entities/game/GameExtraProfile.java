/*
 * Holds extra display data for a game: a user notice string and an optional cover image that wraps
 * one URL, both read through getters.
 */
package com.brarofen.entities.game;

import java.io.Serializable;

public class GameExtraProfile implements Serializable {

  private String userNotice;
  private CoverImage coverImage;

  public String getUserNotice() {
    return userNotice;
  }

  public CoverImage getCoverImage() {
    return coverImage;
  }

  /**
   * Static nested, so it needs no enclosing profile instance and serializes on its own.
   */
  public static class CoverImage implements Serializable {
    private String url;
    public String getUrl() {
      return url;
    }
  }

}
