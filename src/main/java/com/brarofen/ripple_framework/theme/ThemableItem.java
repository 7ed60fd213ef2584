/*
 * Pairs a view id with how to theme that view: a ThemeType with a resource id, or a custom
 * ThemeAction.
 */
package com.brarofen.ripple_framework.theme;

public class ThemableItem {

  public ThemeType type;
  public ThemeAction themeAction;
  public int viewId;
  public int resourceId;

  /**
   * With this constructor, themeAction stays null.
   */
  public ThemableItem(int viewId, ThemeType type, int resourceId) {
    this.type = type;
    this.viewId = viewId;
    this.resourceId = resourceId;
  }

  public ThemableItem(int viewId, ThemeAction themeAction) {
    // The action form always sets type CUSTOM and leaves resourceId at 0.
    this.type = ThemeType.CUSTOM;
    this.viewId = viewId;
    this.themeAction = themeAction;
  }
}
