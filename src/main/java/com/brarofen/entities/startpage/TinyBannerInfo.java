/*
 * Small banner with an image URL and a default click action, both read-only.
 */
package com.brarofen.entities.startpage;

import java.io.Serializable;

public class TinyBannerInfo implements Serializable {

  private String imageUrl;

  private StartFeedActionInfo defaultAction;

  public String getImageUrl() {
    return imageUrl;
  }

  public StartFeedActionInfo getDefaultAction() {
    return defaultAction;
  }

}
