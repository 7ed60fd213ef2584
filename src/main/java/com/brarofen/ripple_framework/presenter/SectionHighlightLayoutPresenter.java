/*
 * Styles a section's header and container. The header is hidden when the title is empty. If the
 * first sub-model is SINGLE_HIGHLIGHT, the header is hidden regardless, and the container gets no
 * top margin and a grey background. Otherwise the container gets a section_margin_top margin and a
 * white background. Backgrounds are set only when the model has no covers.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;

public class SectionHighlightLayoutPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    if (TextUtils.isEmpty(model.getTitle())) {
      helper().id(R.id.header).visibility(View.GONE);
    } else {
      helper().id(R.id.header).visibility(View.VISIBLE);
    }
    if (containHighlightItems(model)) {
      LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      containerLayoutParams.setMargins(0, 0, 0, 0);
      // Overrides the title-based header visibility set above.
      helper().id(R.id.header).visibility(View.GONE);
      helper().id(R.id.container).layoutParams(containerLayoutParams);
      helper().id(R.id.container).padding(0, 0, 0, 0);
      // Background is applied only when there are no covers, so sections with covers keep the
      // background they already have.
      if (CollectionUtils.isEmpty(model.getCovers())) {
        helper().id(R.id.container).background(R.color.grey_96);
      }
    } else {
      LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Top margin read from resources as whole pixels.
      int margin = context().getResources().getDimensionPixelOffset(R.dimen.section_margin_top);
      containerLayoutParams.setMargins(0, margin, 0, 0);
      helper().id(R.id.container).layoutParams(containerLayoutParams);
      helper().id(R.id.container).padding(0, 0, 0, 0);
      if (CollectionUtils.isEmpty(model.getCovers())) {
        helper().id(R.id.container).background(R.color.white_no_transparency);
      }
    }
  }

  /**
   * Checks only the first sub-model. An empty or missing list counts as not highlighted.
   */
  private static boolean containHighlightItems(Model model) {
    boolean result = false;
    if (!CollectionUtils.isEmpty(model.getSubModels())) {
      result = model.getSubModels().get(0).getTemplate() == TemplateTypeEnum.TemplateType.SINGLE_HIGHLIGHT;
    }
    return result;
  }
}
