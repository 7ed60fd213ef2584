/*
 * Works on each page on its own, with no state kept between calls. Null or empty input is returned
 * as is. The divider is created only if at least one TAB model appears.
 */
package com.brarofen.ripple.model.processor;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only TAB models and puts a text divider in front of them.
 */
public class ExploreCategoryProcessor implements DataList.DataProcessor<Model> {
  private static final int HOT_QUERY_CONTAINER_HEIGHT = 60;

  @Override
  public void clear() {
  }

  @Override
  public List<Model> generate(List<Model> newList) {
    if (CollectionUtils.isEmpty(newList)) {
      return newList;
    }
    boolean titleAdded = false;
    List<Model> result = new ArrayList<Model>();
    for (Model m : newList) {
      
      switch(m.getTemplate()){
        case TAB:
          // titleAdded is local, so each call that contains a TAB model gets its own divider.
          if (!titleAdded) {
            titleAdded = true;
            Entity.Builder b = new Entity.Builder();
            b.content_type(ContentTypeEnum.ContentType.SECTION);
            b.template_type(TemplateTypeEnum.TemplateType.TEXT_DIVIDER);
            Entity divider = b.build();
            // result is still empty when the first TAB arrives, so index 0 places the divider
            // ahead of every TAB model.
            result.add(0, new Model(divider));
          }
          result.add(m);
          break;
        default:
          break;
      }
      
    }
    return result;
  }

}
