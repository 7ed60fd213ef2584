/*
 * Serializable result of a video page download: page title, provider name and URL, plus one Video
 * entry per source found.
 */
package com.brarofen.p4.webdownload.download.bridge;

import java.io.Serializable;
import java.util.List;

public class VideoWebDownloadInfo implements Serializable {

  private static final long serialVersionUID = -6843763304479812803L;

  public String title;
  public List<Video> videos;
  public String providerName;
  public String url;

  /**
   * Built from a JSON entry with Gson; downloadPath is set afterwards from the service's file path
   * list.
   */
  public static class Video implements Serializable {

    private static final long serialVersionUID = 5275481602493515600L;

    public String downloadPath;
    public String quality;
    public String url;
    public boolean isAdvertisement;

  }

}
