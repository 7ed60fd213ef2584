/*
 * Chains two DataList.DataProcessor instances into one. generate runs the list through the
 * upstream processor and passes the result to the downstream one, and clear resets both. A
 * connector is itself a processor, so connect(a, b).connect(c) builds a nested pipeline that runs
 * a, then b, then c.
 */
package com.brarofen.ripple_framework.processor;

import com.brarofen.nirvana.framework.network.page.DataList;

import java.util.List;

/**
 * A connector class helping to connect different DataProcessor instance together.
 * 
 */
public class DataProcessorConnector<T> implements DataList.DataProcessor<T> {

  private final DataList.DataProcessor<T> upstreamProcessor;
  private final DataList.DataProcessor<T> downstreamProcessor;

  public static <T> DataProcessorConnector<T> connect(DataList.DataProcessor<T> upstreamProcessor,
      DataList.DataProcessor<T> downstreamProcessor) {
    return new DataProcessorConnector<T>(upstreamProcessor, downstreamProcessor);
  }

  /**
   * Returns a new connector rather than changing this one; the current chain becomes the upstream
   * stage, and c's output is the final result.
   */
  public DataProcessorConnector<T> connect(DataList.DataProcessor<T> downstreamProcessor) {
    return new DataProcessorConnector<T>(this, downstreamProcessor);
  }

  /**
   * Private, so instances only come from the two connect methods.
   */
  private DataProcessorConnector(DataList.DataProcessor<T> upstreamProcessor,
      DataList.DataProcessor<T> downstreamProcessor) {
    this.upstreamProcessor = upstreamProcessor;
    this.downstreamProcessor = downstreamProcessor;
  }

  @Override
  public List<T> generate(List<T> newList) {
    // Order matters: downstream sees only the list that upstream returned, never the original
    // input.
    return downstreamProcessor.generate(upstreamProcessor.generate(newList));
  }

  @Override
  public void clear() {
    upstreamProcessor.clear();
    downstreamProcessor.clear();
  }
}
