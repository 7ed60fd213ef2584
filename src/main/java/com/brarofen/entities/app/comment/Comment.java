/*
 * Read-only serializable record of one comment: its id, text, target version code and author. It
 * also holds the author's favorite flag, raw and preformatted update times, a UserInfo, and counts
 * of approvals and replies.
 */
package com.brarofen.entities.app.comment;

import java.io.Serializable;

public class Comment implements Serializable {

  /**
   * Tri-state flag in which UNKNOWN is kept apart from NO, so a missing answer does not read as a
   * negative one.
   */
  enum Favorite {
    YES, NO, UNKNOWN
  }

  private long id;
  private String content;
  private long versionCode;
  private Author author;
  private Favorite authorFavorite;
  /**
   * The raw long and the display string arrive separately, and nothing in this class keeps the two
   * in step.
   */
  private long updatedDate;
  private String updatedDateStr;
  private UserInfo userInfo;
  private int approvalsCount;
  private int repliesCount;

  public long getId() {
    return id;
  }

  public String getContent() {
    return content;
  }

  public long getVersionCode() {
    return versionCode;
  }

  public Favorite getAuthorFavorite() {
    return authorFavorite;
  }

  public Author getAuthor() {
    return author;
  }

  public long getUpdatedDate() {
    return updatedDate;
  }

  public String getUpdatedDateStr() {
    return updatedDateStr;
  }

  public UserInfo getUserInfo() {
    return userInfo;
  }

  public int getApprovalsCount() {
    return approvalsCount;
  }

  public int getRepliesCount() {
    return repliesCount;
  }

}
