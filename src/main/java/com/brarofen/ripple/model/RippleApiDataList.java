/*
 * RippleApiList variants that use UnfoldDataProcessor by default, optionally with extra request
 * parameters. The third constructor takes a processor from the caller instead.
 */
package com.brarofen.ripple.model;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.model.processor.UnfoldDataProcessor;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;

import java.util.Map;

public class RippleApiDataList extends RippleApiList {

  public RippleApiDataList(String initialUrl) {
    super(initialUrl, new UnfoldDataProcessor());
  }

  public RippleApiDataList(String initialUrl, Map<String, String> extraParams) {
    super(initialUrl, new UnfoldDataProcessor(), extraParams);
  }
  
  public RippleApiDataList(String initialUrl, DataList.DataProcessor<Model> baseProcessor) {
    super(initialUrl, baseProcessor);
  }

}
