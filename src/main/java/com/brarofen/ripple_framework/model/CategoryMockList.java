/*
 * A MockList whose mock() returns the full category list from MockUtils.mockCategoryAllList; the
 * processor is handed to MockList unchanged.
 */
package com.brarofen.ripple_framework.model;

import com.brarofen.api.proto.Entity;
import com.brarofen.nirvana.framework.network.page.DataList;

import java.util.List;

public class CategoryMockList extends MockList {
  public CategoryMockList(DataList.DataProcessor<Model> baseProcessor) {
    super(baseProcessor);
  }

  @Override
  protected List<Entity> mock() {
    return MockUtils.mockCategoryAllList();
  }

}
