/*
 * Serializable app entry with a title, an icon URL and a package name; getPackageName reads the
 * package name from pn.
 */
package com.brarofen.entities.ebook;

import android.content.ComponentName;

import java.io.Serializable;

public class EbookAppInfo implements Serializable {
  private String title;
  private String icon;
  private String pn;
  /**
   * Public and assignable directly, unlike the private fields, and it has no getter.
   */
  public ComponentName componentName;

  public String getTitle() {
    return title;
  }

  public String getPackageName() {
    return pn;
  }

  public String getIconUrl() {
    return icon;
  }

}
