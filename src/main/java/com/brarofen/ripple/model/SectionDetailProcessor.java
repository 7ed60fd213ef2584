/*
 * A processor that changes the template of each APP-typed model to FOLLOW_APP in place and returns
 * the same list. Other models are left as they are, and clear has no state to reset.
 */
package com.brarofen.ripple.model;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple_framework.model.Model;

import java.util.List;

public class SectionDetailProcessor implements DataList.DataProcessor<Model> {

  @Override
  public List<Model> generate(final List<Model> newList) {
    for (Model m : newList) {
      if (m.getType() == ContentTypeEnum.ContentType.APP) {
        m.setListViewTemplate(TemplateTypeEnum.TemplateType.FOLLOW_APP);
      }
    }
    return newList;
  }

  @Override
  public void clear() {
  }


}
