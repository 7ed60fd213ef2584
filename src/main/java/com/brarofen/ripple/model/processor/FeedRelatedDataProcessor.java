/*
 * Builds a related-feeds section from one page. When there are at least MIN_SHOW_COUNT models, the
 * result is a title row followed by a single LIST_LANDSCAPE container that holds all the models as
 * RECOMMEND_FEED sub-models. Otherwise the result is empty. No state is kept.
 */
package com.brarofen.ripple.model.processor;

import com.brarofen.R;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

public class FeedRelatedDataProcessor implements DataList.DataProcessor<Model> {
  private static final int MIN_SHOW_COUNT = 3;

  @Override
  public void clear() {
  }

  @Override
  public List<Model> generate(List<Model> newList) {
    List<Model> result = new ArrayList<Model>();
    // For example, 2 models give an empty list and 3 give the title plus the container. A null
    // list also gives an empty list.
    if (newList == null || newList.size() < MIN_SHOW_COUNT) {
      return result;
    }

    Entity.Builder entityBuilder = new Entity.Builder();
    // Both synthetic entities use id 0.
    entityBuilder.id(0L);
    entityBuilder.template_type(TemplateTypeEnum.TemplateType.LIST_LANDSCAPE);
    entityBuilder.content_type(ContentTypeEnum.ContentType.CONTAINER);
    Entity containerEntity = entityBuilder.build();
    Model model = new Model(containerEntity);
    model.putExtra(R.id.item_height, 200);

    List<Model> subModels = new ArrayList<Model>();
    for (Model m : newList) {
      // The input models are retemplated in place and become the container's children in their
      // original order.
      m.setListViewTemplate(TemplateType.RECOMMEND_FEED);
      subModels.add(m);
    }
    model.setSubModels(subModels);

    Entity.Builder titleBuilder = new Entity.Builder();
    // The title row uses the END template with BANNER content, and its text comes from a string
    // resource.
    titleBuilder.id(0L).template_type(TemplateType.END);
    titleBuilder.content_type(ContentTypeEnum.ContentType.BANNER);
    String title = RippleApplication.getInstance().getString(R.string.feed_related_title);
    titleBuilder.title(title);
    Entity titleModel = titleBuilder.build();

    result.add(new Model(titleModel));
    result.add(model);
    return result;
  }

}
