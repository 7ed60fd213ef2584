/*
 * Filters the received list in place down to APP models and marks each one FOLLOW_APP. The same
 * list object is returned, so the caller's list is modified and must support removal.
 */
package com.brarofen.ripple.model.processor;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple_framework.model.Model;

import java.util.Iterator;
import java.util.List;

public class AppsHomeProcessor implements DataList.DataProcessor<Model> {

  @Override
  public void clear() {

  }

  @Override
  public List<Model> generate(List<Model> newList) {
    Iterator<Model> iter = newList.iterator();

    while (iter.hasNext()) {
      Model next = iter.next();
      if (next.getType() == ContentTypeEnum.ContentType.APP) {
        next.setListViewTemplate(TemplateType.FOLLOW_APP);
      } else {
        // Removing through the iterator avoids a ConcurrentModificationException during the loop.
        iter.remove();
      }
    }

    return newList;
  }

}
