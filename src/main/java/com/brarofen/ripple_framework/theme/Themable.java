/*
 * Declares one no-argument hook for an object to apply the current theme.
 */
package com.brarofen.ripple_framework.theme;

public interface Themable {
  void applyTheme();
}
