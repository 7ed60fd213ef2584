/*
 * Configures a SectionItemContainer view from a section model; other view types are left alone.
 * The row limit always comes from the model. When every sub-model uses one of the tiny or
 * highlight templates, it also sets a minimum item width and an injector. For a range of items,
 * the injector picks the index whose title is longest. Unbind removes the injector.
 */
package com.brarofen.ripple_framework.presenter;

import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.SectionItemContainer;

import java.util.Arrays;
import java.util.List;

public class SectionItemContainerPresenter extends BasePresenter {

  /**
   * Templates whose items allow the container to measure only the tallest item in a range.
   */
  private static final List<TemplateTypeEnum.TemplateType> CAN_OPT_TYPES = Arrays.asList(TemplateTypeEnum.TemplateType.SINGLE_TINY,
      TemplateTypeEnum.TemplateType.SINGLE_TINY_NO_BUTTON, TemplateTypeEnum.TemplateType.SINGLE_HIGHLIGHT);

  @Override
  protected void bind(Model model) {
    if (view() instanceof SectionItemContainer) {
      SectionItemContainer container = ((SectionItemContainer) view());
      container.setMaxLines(model.getSectionAutoGridRows());
      if (canOptimizeMeasure(model)) {
        container.setMinItemWidth(context().getResources().getDimensionPixelOffset(R.dimen.card_section_item_width));
        container.setItemHeightInjector(new SectionItemContainer.ItemHeightInjector() {
          // Reads model() at call time, not the model passed to bind, and handles a null model.
          @Override
          public int getHighestItemIndex(int startIndex, int count) {
            Model sectionModel = model();
            int index = -1;
            int maxLength = 0;
            if (sectionModel != null && !CollectionUtils.isEmpty(sectionModel.getSubModels())) {
              // Clamped so that a range running past the list stops at its end.
              int endIndex = Math.min(startIndex + count, sectionModel.getSubModels().size());
              for (int i = startIndex; i < endIndex; i++) {
                if (sectionModel.getSubModels().get(i) != null && sectionModel.getSubModels().get(i).getTitle() != null) {
                  int length = sectionModel.getSubModels().get(i).getTitle().length();
                  // Strict greater-than keeps the earliest of equal lengths. Example: titles of
                  // length 4, 9, 9 from index 0 give 1. With no non-empty titles the result is -1.
                  if (length > maxLength) {
                    maxLength = length;
                    index = i;
                  }
                }
              }
            }
            return index;
          }
        });
      }
    }
  }

  private boolean canOptimizeMeasure(Model model) {
    // An empty or missing list returns false. Any sub-model outside CAN_OPT_TYPES also returns
    // false.
    if (!CollectionUtils.isEmpty(model.getSubModels())) {
      for (Model subModel : model.getSubModels()) {
        if (!CAN_OPT_TYPES.contains(subModel.getTemplate())) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void unbind() {
    // The injector is cleared so the container drops the callback, then the base unbind runs.
    if (view() instanceof SectionItemContainer) {
      ((SectionItemContainer) view()).setItemHeightInjector(null);
    }
    super.unbind();
  }

}
