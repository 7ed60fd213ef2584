/*
 * Expands each SECTION_TITLE model into a title row, its sub-models as FOLLOW_APP rows, and a
 * SECTION_FOOTER row. Other models pass through unchanged, and the processor keeps no state.
 */
package com.brarofen.ripple.model.processor;

import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

public class AppsDataProcessor extends UnfoldDataProcessor {
  @Override
  public void clear() {
  }

  @Override
  public List<Model> generate(List<Model> newList) {
    List<Model> result = new ArrayList<Model>();

    for (Model m : newList) {
      if (m.getTemplate() != TemplateType.SECTION_TITLE) {
        result.add(m);
        continue;
      }
      List<Model> list = m.getSubModels();
      // A section with no sub-models is dropped, so it never yields a title and footer with
      // nothing between them.
      if (CollectionUtils.isEmpty(list)) {
        continue;
      }
      // generate section title model
      m.setListViewTemplate(TemplateType.SECTION_TITLE);
      result.add(m);
      // generate section app models
      for (Model mm : m.getSubModels()) {
        // Sub-models are retemplated in place before being appended after their title.
        mm.setListViewTemplate(TemplateTypeEnum.TemplateType.FOLLOW_APP);
      }
      result.addAll(m.getSubModels());

      // generate section footer model
      Model footer = new Model(m.getEntity());
      // The footer is a new Model over the same entity as the title, so the two differ only in
      // list-view template.
      footer.setListViewTemplate(TemplateType.SECTION_FOOTER);
      result.add(footer);
    }

    return result;
  }
}
