package com.brarofen.ripple_framework.theme;

import android.view.View;
import android.widget.TextView;

import com.brarofen.nirvana.framework.ui.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a card or a page the colours of the current theme: each item names a view (0: the root
 * view) and the text colour or background it takes, or an action that themes it. Items whose view
 * isn't there are skipped.
 */
public class ColorThemePresenter extends Presenter {

  private final List<ThemableItem> items = new ArrayList<ThemableItem>();

  public ColorThemePresenter add(int viewId, ThemeType type, int resourceId) {
    items.add(new ThemableItem(viewId, type, resourceId));
    return this;
  }

  public ColorThemePresenter add(ThemeType type, int resourceId) {
    return add(0, type, resourceId);
  }

  public ColorThemePresenter add(ThemeAction themeAction) {
    items.add(new ThemableItem(0, themeAction));
    return this;
  }

  @Override
  protected void bind(Object data) {
    applyTheme(view());
  }

  /**
   * Themes the views under root.
   */
  public void applyTheme(View root) {
    for (ThemableItem item : items) {
      View view = item.viewId == 0 ? root : root.findViewById(item.viewId);
      if (view == null) {
        continue;
      }
      switch (item.type) {
        case TEXT_COLOR:
          if (view instanceof TextView) {
            ColorThemeUtil.setTextColor((TextView) view, item.resourceId);
          }
          break;
        case BACKGROUND:
          ColorThemeUtil.setBackground(view, item.resourceId);
          break;
        case CUSTOM:
          item.themeAction.applyTheme(view);
          break;
        default:
          break;
      }
    }
  }
}
