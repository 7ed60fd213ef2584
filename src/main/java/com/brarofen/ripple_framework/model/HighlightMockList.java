/*
 * List whose page comes from MockUtils.mockHighlightSection(); loading, paging and notification
 * are inherited from MockList.
 */
package com.brarofen.ripple_framework.model;

import com.brarofen.api.proto.Entity;
import com.brarofen.nirvana.framework.network.page.DataList;

import java.util.List;

public class HighlightMockList extends MockList {

  public HighlightMockList(DataList.DataProcessor<Model> baseProcessor) {
    super(baseProcessor);
  }

  /**
   * Called on every load for the highlight section entities.
   */
  protected List<Entity> mock() {
    return MockUtils.mockHighlightSection();
  }

}
