/*
 * Exposes the ColorThemePresenter an implementing object uses for theming.
 */
package com.brarofen.ripple_framework.theme;

public interface ThemableContainer {

  public ColorThemePresenter getThemePresenter();

}
