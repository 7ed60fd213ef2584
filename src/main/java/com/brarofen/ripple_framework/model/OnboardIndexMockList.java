/*
 * A MockList whose mocked entities come from MockUtils.mockOnboardIndex, with the given processor
 * passed through to the superclass.
 */
package com.brarofen.ripple_framework.model;

import com.brarofen.api.proto.Entity;
import com.brarofen.nirvana.framework.network.page.DataList;

import java.util.List;

public class OnboardIndexMockList extends MockList {

  public OnboardIndexMockList(
      DataList.DataProcessor<Model> baseProcessor) {
    super(baseProcessor);
  }

  @Override
  protected List<Entity> mock() {
    return MockUtils.mockOnboardIndex();
  }

}
