/*
 * Wraps another StreamProcessor by overriding process itself, so records that pass reach the
 * wrapped processor whole and its own dispatch picks the hook.
 */
package hu.altavel.profiler.core.stream;

import hu.altavel.profiler.core.data.IData;
import hu.altavel.profiler.core.data.ThreadData;
import hu.altavel.profiler.core.filter.Filter;

import java.util.Properties;

/**
 * Hands every record on to its processor, except the thread samples whose thread name the filter
 * of property "sampling.thread.filter" rejects. Without that property every record passes.
 */
public class StreamFilter extends StreamProcessor {

    protected StreamProcessor processor;

    protected Filter samplingThreadFilter;

    public StreamFilter(StreamProcessor processor, Properties prop) {
        this.processor = processor;
        if (prop.containsKey("sampling.thread.filter")) {
            samplingThreadFilter = new Filter(prop.getProperty("sampling.thread.filter"));
        }
    }

    /**
     * Swaps the target while keeping the filter built from the properties, so one filter can serve
     * several processors in turn.
     */
    public void reset(StreamProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void process(IData data) {
        // Only ThreadData is tested; records of other kinds pass whatever the filter says.
        if (samplingThreadFilter == null || !(data instanceof ThreadData)
                || samplingThreadFilter.accept(((ThreadData) data).getThreadName())) {
            processor.process(data);
        }
    }
}
