package com.brarofen.ripple.model;

import com.brarofen.ripple.model.processor.BoxOfflineProcessor;

/**
 * The box feed as the offline job reads it. With offlineImages its images are read through the
 * offline redirect urls; without, they keep the server's urls, which the offline job downloads.
 */
public class BoxOfflineList extends RippleApiDataList {

  public BoxOfflineList(String initialUrl, boolean offlineImages) {
    super(initialUrl);
    if (offlineImages) {
      setProcessor(new BoxOfflineProcessor());
    }
  }
}
