/*
 * Prepends a titled TEXT_DIVIDER section row to the first non-empty page after construction or
 * after clear. The row is inserted into the received list, so that list must be modifiable.
 */
package com.brarofen.ripple.model.processor;

import com.brarofen.R;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.model.Model;

import java.util.List;

public class ManualBoxProcessor implements DataList.DataProcessor<Model> {

  /**
   * Prevents later pages from getting another title until clear resets it.
   */
  private boolean titleAdded = false;

  @Override
  public void clear() {
    titleAdded = false;

  }

  @Override
  public List<Model> generate(List<Model> newList) {
    // An empty or null page is returned untouched and does not use up the title, so the next
    // non-empty page still receives it.
    if (CollectionUtils.isEmpty(newList)) {
      return newList;
    }
    if (!titleAdded) {
      titleAdded = true;
      Entity.Builder b = new Entity.Builder();
      b.content_type(ContentTypeEnum.ContentType.SECTION);
      b.template_type(TemplateTypeEnum.TemplateType.TEXT_DIVIDER);
      String title = RippleApplication.getInstance().getString(R.string.manual_box_title);
      b.title(title);
      Entity divider = b.build();
      Model m = new Model(divider);
      // Inserting at index 0 puts the title ahead of the page's models.
      newList.add(0, m);
    }
    return newList;

  }

}
