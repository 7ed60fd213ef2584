/*
 * Gives section-footer rows their own divider: always shown, with a height of 1 and drawn from the
 * theme's divider color. Every other row type falls back to the behavior inherited from
 * CommonItemDecoration.
 */
package com.brarofen.ripple.adapter.decoration;

import android.graphics.drawable.Drawable;

import com.brarofen.R;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.ripple_framework.adapter.decoration.BaseItemDecoration;
import com.brarofen.ripple_framework.adapter.decoration.CommonItemDecoration;
import com.brarofen.ripple_framework.theme.ColorThemeUtil;

public class AppsItemDecoration extends CommonItemDecoration {
  @Override
  protected boolean getDividerShown(int itemType, int position) {
    // Row types are matched against the ordinal of SECTION_FOOTER, so the adapter's item types
    // must be these template ordinals.
    if (itemType == TemplateTypeEnum.TemplateType.SECTION_FOOTER.ordinal()) {
      return true;
    }
    return super.getDividerShown(itemType, position);
  }

  @Override
  protected int getDividerHeight(int itemType, int position) {
    if (itemType == TemplateTypeEnum.TemplateType.SECTION_FOOTER.ordinal()) {
      return 1;
    }
    return super.getDividerHeight(itemType, position);
  }

  @Override
  protected Drawable getDividerDrawable(int itemType, int position) {
    if (itemType == TemplateTypeEnum.TemplateType.SECTION_FOOTER.ordinal()) {
      return ColorThemeUtil.getDrawable(R.color.divider);
    }
    return super.getDividerDrawable(itemType, position);
  }

  @Override
  protected BaseItemDecoration.Direction getDividerDirection(int itemType, int position) {
    return super.getDividerDirection(itemType, position);
  }
}
