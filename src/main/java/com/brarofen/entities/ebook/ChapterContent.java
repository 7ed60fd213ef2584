/*
 * Read-only serializable chapter body holding an id, a source URL and text content, with no
 * setters.
 */
package com.brarofen.entities.ebook;

import java.io.Serializable;

public class ChapterContent implements Serializable {

  private String chapterUrl;
  private String content;
  private long id;

  public String getChapterUrl() {
    return chapterUrl;
  }

  public String getContent() {
    return content;
  }

  public long getId() {
    return id;
  }

}
