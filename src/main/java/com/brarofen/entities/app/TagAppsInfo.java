/*
 * Serializable pairing of a tag with a list of apps.
 */
package com.brarofen.entities.app;

import java.io.Serializable;
import java.util.List;

public class TagAppsInfo implements Serializable {

  /**
   * Before any assignment, getApps returns null while getCategory returns a fresh TagInfo, so only
   * the app list needs a null check.
   */
  private List<AppLiteInfo> apps = null;
  private TagInfo category = new TagInfo();

  public TagInfo getCategory() {
    return category;
  }

  public List<AppLiteInfo> getApps() {
    return apps;
  }

}
