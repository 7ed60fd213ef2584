/*
 * Read-only serializable reply holding an author, text, and raw plus preformatted update times. It
 * links to its parent comment only through the commentId number, not through an object reference.
 */
package com.brarofen.entities.app.comment;

import java.io.Serializable;

public class Reply implements Serializable {

  private long id;
  private String content;
  private long commentId;
  private Author author;
  private long updatedDate;
  private String updatedDateStr;

  public long getId() {
    return id;
  }

  public String getContent() {
    return content;
  }

  public long getCommentId() {
    return commentId;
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

}
