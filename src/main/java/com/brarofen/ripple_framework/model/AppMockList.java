/*
 * A MockList whose mock() returns the app entities from MockUtils.mockApps; the processor is
 * handed to MockList unchanged.
 */
package com.brarofen.ripple_framework.model;

import com.brarofen.api.proto.Entity;
import com.brarofen.nirvana.framework.network.page.DataList;

import java.util.List;

public class AppMockList extends MockList {
  public AppMockList(DataList.DataProcessor<Model> baseProcessor) {
    super(baseProcessor);
  }

  @Override
  protected List<Entity> mock() {
    return MockUtils.mockApps();
  }

}
