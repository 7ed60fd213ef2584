/*
 * Carries one playback entry for an episode: a URL, an app package and version code, an action and
 * URI, extra data, string params, and open and promotion types. Fields are private and only title
 * has a setter, so the other values arrive through reflection or deserialization.
 */
package com.brarofen.entities.video;

import java.io.Serializable;
import java.util.Map;

public class PlayInfo implements Serializable {
  private static final long serialVersionUID = 2103860933327653049L;
  private String                   url;
  private String                   packageName;
  private int                      appVersionCode;
  private String                   title;
  private String                   action;
  private String                   uri;
  private String                   extra;
  private Map<String, String>      params;
  /**
   * The boxed Integer lets getOpenType return null when absent, unlike promotType, which defaults
   * to 0. Unboxing a null into an int throws NullPointerException.
   */
  private Integer                  openType;
  private int                      promotType;

  public String getUrl() {
    return url;
  }

  public int getAppVersionCode() {
    return appVersionCode;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Integer getOpenType() {
    return openType;
  }

  public String getAction() {
    return action;
  }

  public String getUri() {
    return uri;
  }

  public String getExtra() {
    return extra;
  }

  public Map<String, String> getParams() {
    return params;
  }

  public int getPromotType() {
    return promotType;
  }

}
