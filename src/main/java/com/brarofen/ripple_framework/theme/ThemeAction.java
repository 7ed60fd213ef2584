/*
 * Callback that applies theme-specific changes to a given view.
 */
package com.brarofen.ripple_framework.theme;

import android.view.View;

public interface ThemeAction {

  void applyTheme(View v);

}
