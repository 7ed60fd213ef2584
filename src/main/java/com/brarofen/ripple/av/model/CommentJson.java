package com.brarofen.ripple.av.model;

import java.io.Serializable;

/**
 * One comment on an app as the detail page shows it: the text, whether its author enjoys the app
 * (null when they did not say), the author and the day it was written.
 */
public class CommentJson implements Serializable {

  private String content;
  private Boolean enjoy;
  private String authorId;
  private String authorName;
  private String avatar;
  private String date;

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setEnjoy(Boolean enjoy) {
    this.enjoy = enjoy;
  }

  public void setAuthorId(String authorId) {
    this.authorId = authorId;
  }

  public void setAuthorName(String authorName) {
    this.authorName = authorName;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setDate(String date) {
    this.date = date;
  }
}
