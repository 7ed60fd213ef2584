/*
 * One page of start-page content: its cards, a session id, a content type, a token for the next
 * page and an end time string.
 */
package com.brarofen.entities.startpage;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StartPageInfo implements Serializable {

  /**
   * The SerializedName values equal the constant names, so Gson reads "SUBSCRIBE" and "STARTPAGE"
   * directly.
   */
  public enum ContentType {
    @SerializedName("SUBSCRIBE")
    SUBSCRIBE,

    @SerializedName("STARTPAGE")
    STARTPAGE,
  }

  private static final long serialVersionUID = 7110007513844067548L;
  private List<StartCardInfo> cards;
  private String sessionId;
  private ContentType type;
  private String nextPageToken;
  private String endTime;

  public List<StartCardInfo> getCards() {
    return cards;
  }

  public String getSessionId() {
    return sessionId;
  }

  public ContentType getType() {
    return type;
  }

  public String getNextPageToken() {
    return nextPageToken;
  }

  public String getEndTime() {
    return endTime;
  }

}
