/*
 * Emits each model's provider, when it has one, just before that model. The provider is marked
 * FEED_PROVIDER and given the feed's publish date. Models without a provider are emitted alone.
 */
package com.brarofen.ripple.model.processor;

import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

public class FavorFeedDataProcessor implements DataList.DataProcessor<Model> {

  @Override
  public void clear() {

  }

  @Override
  public List<Model> generate(List<Model> newList) {
    List<Model> result = new ArrayList<Model>();
    for (Model model : newList) {
      Model providerModel = model.getProvider();
      if (providerModel != null) {
        providerModel.setListViewTemplate(TemplateTypeEnum.TemplateType.FEED_PROVIDER);
        // The provider object itself is changed, so its row shows the date of the feed that
        // follows it.
        providerModel.setPublishDate(model.getPublishDate());
        result.add(providerModel);
      }
      result.add(model);
    }
    return result;
  }
}
