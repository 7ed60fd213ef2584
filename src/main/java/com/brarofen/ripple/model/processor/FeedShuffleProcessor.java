/*
 * Returns a new list holding only FEED models in their original order. The input list is left
 * unchanged and no state is kept.
 */
package com.brarofen.ripple.model.processor;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

public class FeedShuffleProcessor implements DataList.DataProcessor<Model> {
  @Override
  public void clear() {

  }

  @Override
  public List<Model> generate(List<Model> newList) {
    List<Model> result = new ArrayList<Model>();
    for (Model model : newList) {
      // Models of every other content type are dropped.
      if (model.getType() == ContentTypeEnum.ContentType.FEED) {
        result.add(model);
      }
    }
    return result;
  }
}
