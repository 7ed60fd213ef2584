/*
 * Holds an icon string and three lists of image strings, storing and returning them by reference,
 * and merges the three lists into one set without duplicates.
 */
package com.brarofen.ripple.offline;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Package-private, so only code in this package builds these sets.
 */
class OfflineFileSet {
  private String icon;
  private List<String> boxCoverImages;
  private List<String> videoCoverImages;
  private List<String> articleImages;

  public OfflineFileSet(String icon, List<String> boxCoverImages,
                        List<String> videoCoverImages, List<String> articleImages) {
    this.icon = icon;
    this.boxCoverImages = boxCoverImages;
    this.videoCoverImages = videoCoverImages;
    this.articleImages = articleImages;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public List<String> getVideoCoverImages() {
    return videoCoverImages;
  }

  public void setVideoCoverImages(List<String> videoCoverImages) {
    this.videoCoverImages = videoCoverImages;
  }

  public List<String> getBoxCoverImages() {
    return boxCoverImages;
  }

  public void setBoxCoverImages(List<String> boxCoverImages) {
    this.boxCoverImages = boxCoverImages;
  }

  public List<String> getArticleImages() {
    return articleImages;
  }

  public void setArticleImages(List<String> articleImages) {
    this.articleImages = articleImages;
  }

  /**
   * The icon is left out of the set, and every list must be non-null because addAll throws on
   * null. Duplicates across lists collapse, e.g. one string present in both box and article lists
   * appears once.
   */
  public Set<String> getAllImageSet() {
    Set<String> imageSet = new HashSet<>();
    imageSet.addAll(boxCoverImages);
    imageSet.addAll(videoCoverImages);
    imageSet.addAll(articleImages);
    return imageSet;
  }
}
