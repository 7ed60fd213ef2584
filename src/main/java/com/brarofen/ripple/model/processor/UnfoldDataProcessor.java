/*
 * Flattens a page by dropping TODAY models and expanding container models into their sub-models.
 * Each emitted model passes through processModel, which remaps list-view templates. Subclasses can
 * override filterSelfButSubModel to decide when a container's own row is hidden and can reuse
 * processModel. No state is kept.
 */
package com.brarofen.ripple.model.processor;

import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.util.RippleConfig;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

public class UnfoldDataProcessor implements DataList.DataProcessor<Model> {

  @Override
  public void clear() {

  }

  @Override
  public List<Model> generate(List<Model> newList) {
    List<Model> result = new ArrayList<Model>();
    for (Model m : newList) {
    	// TODAY models are removed before any unfolding.
    	if (filter(m)) {
    		continue;
    	}
      if (unfold(m)) {
        List<Model> subList = new ArrayList<Model>();
        List<Model> subModels = m.getSubModels();
        for (Model subModel : subModels) {
          addModel(subList, subModel);

        }
        // subList is empty only when the container has no sub-models, and then the container
        // itself is dropped too.
        if (CollectionUtils.isEmpty(subList)) {
          continue;
        }
        // By default, containers whose first sub-model is a TAB lose their own row. For example, a
        // container with sub-models [TAB a, b] yields just a and b.
        if (!filterSelfButSubModel(m)) {
          addModel(result, m);
        }
        result.addAll(subList);
      } else {
        addModel(result, m);
      }

    }

    return result;
  }

  private boolean filter(Model model) {
	  return model.getTemplate() == TemplateType.TODAY;
  }

  private boolean unfold(Model model) {
    // && binds tighter than ||, so this is true for FEED_PROVIDER or FEED_CHANNEL templates, or
    // for non-empty sub-models whose first one lists as TAB.
    return model.getTemplate() == TemplateType.FEED_PROVIDER
        || model.getTemplate() == TemplateType.FEED_CHANNEL
        || !CollectionUtils.isEmpty(model.getSubModels())
        && model.getSubModels().get(0).getListViewTemplate() == TemplateType.TAB;
  }

  protected boolean filterSelfButSubModel(Model model) {
    return !CollectionUtils.isEmpty(model.getSubModels())
        && model.getSubModels().get(0).getListViewTemplate() == TemplateType.TAB;
  }

  private void addModel(List<Model> result, Model model) {
	  result.add(processModel(model));
  }

  /**
   * Changes and returns the same model, and the first matching rule wins. When hideAppButton is
   * set, APP_ATTACH becomes TEXT_VENTI. Otherwise, SINGLE_PIC_VENTI with a first video that has a
   * cover becomes BOX_VIDEO. Other models are returned unchanged.
   */
  protected final Model processModel(Model m) {
    if (RippleConfig.hideAppButton() && m.getListViewTemplate() == TemplateType.APP_ATTACH) {
      m.setListViewTemplate(TemplateType.TEXT_VENTI);
    } else if (m.getListViewTemplate() == TemplateType.SINGLE_PIC_VENTI && !CollectionUtils.isEmpty(m.getVideos())
        && !CollectionUtils.isEmpty(m.getVideos().get(0).cover)) {
      m.setListViewTemplate(TemplateType.BOX_VIDEO);
    }
    return m;
  }
}
