/*
 * Chains two DataProcessors, so generate feeds the upstream output into the downstream processor
 * and clear resets both in that order. Connectors nest to the left: connect(a, b).connect(c) gives
 * ((a then b) then c), so input passes through a, then b, then c.
 */
package com.brarofen.nirvana.framework.network.page;

import java.util.List;

/**
 * A processor which connect several processor together.
 */
public class DataProcessorConnector<T> implements DataList.DataProcessor<T> {

    private final DataList.DataProcessor<T> upstreamProcessor;
    private final DataList.DataProcessor<T> downstreamProcessor;

    public static <T> DataProcessorConnector<T> connect(DataList.DataProcessor<T> first, DataList.DataProcessor<T> second) {
        return new DataProcessorConnector<T>(first, second);
    }

    public DataProcessorConnector<T> connect(DataList.DataProcessor<T> processor) {
        return new DataProcessorConnector<T>(this, processor);
    }

    private DataProcessorConnector(DataList.DataProcessor<T> upstream, DataList.DataProcessor<T> downstream) {
        upstreamProcessor = upstream;
        downstreamProcessor = downstream;
    }

    @Override
    public List<T> generate(List<T> input) {
        // Upstream runs first, and its result is passed unchanged to downstream.
        return downstreamProcessor.generate(upstreamProcessor.generate(input));
    }

    @Override
    public void clear() {
        upstreamProcessor.clear();
        downstreamProcessor.clear();
    }
}
