/*
 * Adds game listing fields to the shared app summary: recommendation text, a pos value, a game
 * stat string, screenshot URLs, a section tag label and tag strings, all read-only.
 */
package com.brarofen.entities.game;

import com.brarofen.entities.app.AppLiteInfo;

import java.util.List;

public class GameLiteInfo extends AppLiteInfo {

  private String recommend;
  /**
   * Boxed Long, so it can be null; unboxing it without a check throws.
   */
  private Long pos;
  private String gameStat;
  private List<String> originalScreenshots;
  private String sectionTagWording;
  private List<String> gameTags;

  public List<String> getOriginalScreenshots() {
    return originalScreenshots;
  }
  
  public String getSectionTagWording() {
    return sectionTagWording;
  }

  public String getRecommend() {
    return recommend;
  }

  public Long getPos() {
    return pos;
  }

  public String getGameStat() {
    return gameStat;
  }

  public List<String> getGameTags() {
    return gameTags;
  }

}
