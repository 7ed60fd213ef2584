/*
 * Theme name constants; NIGHT becomes the middle part of themed resource names.
 */
package com.brarofen.ripple_framework.theme;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ThemeDef {

  /**
   * Source-retained marker annotation with no members, dropped at compile time.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Theme {
  }

  public static final String DAY = "";
  public static final String NIGHT = "Night";

}
