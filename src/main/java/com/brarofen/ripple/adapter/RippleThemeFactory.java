/*
 * Maps a template to a ColorThemePresenter that lists which view, by id or with no id given, takes
 * which background color or drawable. Templates without a case get a presenter with nothing added.
 * ListAdapter calls this once for each card it creates.
 */
package com.brarofen.ripple.adapter;

import com.brarofen.R;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.ripple_framework.theme.ColorThemePresenter;
import com.brarofen.ripple_framework.theme.ThemeType;

public class RippleThemeFactory {

  public static ColorThemePresenter createThemePresenter(TemplateType templateType) {
    ColorThemePresenter themePresenter = new ColorThemePresenter();

    switch (templateType) {
      case FEED_TYPE_IMAGE:
        themePresenter.add(R.id.top_margin, ThemeType.BACKGROUND, R.color.list_background);
        break;
      case BAR:
      case DIVIDER:
        themePresenter.add(ThemeType.BACKGROUND, R.color.list_background);
        break;
      case QUERY_HISTORY_KEYWORD:
      case QUERY_HISTORY_CLEAR_ALL:
        // Two entries are chained: the divider view gets the divider color, and the add without an
        // id uses the selector drawable as background.
        themePresenter.add(R.id.divider, ThemeType.BACKGROUND, R.color.divider)
            .add(ThemeType.BACKGROUND, R.drawable.category_line_item_selector);
        break;
      case VIDEO_ATTACH:
      case APP_ATTACH:
      case ARTICLE_APP_ATTACH:
      case ARTICLE_VIDEO_ATTACH:
        // All four attachment templates color only the view with the attachment id.
        themePresenter.add(R.id.attachment, ThemeType.BACKGROUND, R.color.list_background);
        break;
      case TAB:
      case RECOMMEND_FEED:
        themePresenter.add(R.id.corner, ThemeType.BACKGROUND, R.drawable.round_corner_mask);
        break;
      case QUERY_KEYWORD:
        themePresenter.add(R.id.divider, ThemeType.BACKGROUND, R.color.list_background)
            .add(R.id.corner, ThemeType.BACKGROUND, R.drawable.round_corner_mask);
        break;
      case APP:
      case APP_LITE:
      case APP_PROVIDER:
      case FEED_PROVIDER:
      case FEED_CHANNEL:
        themePresenter.add(R.id.divider, ThemeType.BACKGROUND, R.color.divider);
        break;
      case SECTION_TITLE:
        themePresenter.add(R.id.divider, ThemeType.BACKGROUND, R.color.list_background);
        break;
      case END:
        // Replaces the presenter with a new one instead of adding to it; nothing has been added at
        // this point, so the result equals adding the white background.
        themePresenter = new ColorThemePresenter()
            .add(ThemeType.BACKGROUND, R.color.bg_white);
        break;
      case EMPTY:
        themePresenter.add(ThemeType.BACKGROUND, R.color.grey_98);
        break;
    }

    return themePresenter;
  }

}
