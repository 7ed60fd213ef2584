package com.esafirm.imagepicker.model;

/** Stand-in for the esafirm image picker's picked image (not served from a registry the build reaches): its path. */
public class Image {
  private final String path;

  public Image(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }
}
