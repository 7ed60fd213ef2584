/*
 * Kinds of theming an item can ask for; CUSTOM delegates to a ThemeAction.
 */
package com.brarofen.ripple_framework.theme;

public enum ThemeType {

  TEXT_COLOR, BACKGROUND, CUSTOM
}
