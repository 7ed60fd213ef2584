/*
 * Names a category by alias and name. With no setters, only same-package code or reflection fills
 * the package-private fields.
 */
package com.brarofen.entities.video;

import java.io.Serializable;

public class VideoCategory implements Serializable {

  String alias;
  String name;

  public String getAlias() {
    return alias;
  }

  public String getName() {
    return name;
  }


}
