/*
 * Holds the options that shape the call trees, read from Properties: whether samples are grouped
 * by thread name, an output method filter, and a minimum counter.
 */
package hu.altavel.profiler.analyzer.tree;

import hu.altavel.profiler.core.filter.Filter;

import java.util.Properties;

public class TreeFilter {

    public TreeFilter() {
    }
    
    public TreeFilter(Properties prop) {
        init(prop);
    }
    
    /**
     * Only keys that are present change a field, so calling init again keeps earlier values for
     * absent keys. With the no-arg constructor the defaults are false, null and 0.
     */
    public void init(Properties prop) {
        if (prop.containsKey("method.filter")) {
            this.outputMethodFilter = new Filter(prop.getProperty("method.filter"));
        }
        if (prop.containsKey("sampling.thread.nameInStackTrace")) {
            // Boolean.parseBoolean yields true only for "true" in any case; any other text gives
            // false.
            this.samplingThreadNameInStackTrace = Boolean.parseBoolean(prop.getProperty("sampling.thread.nameInStackTrace"));
        }
        // This key is checked after method.filter, so it wins when both are set.
        if (prop.containsKey("output.method.filter")) {
            this.outputMethodFilter = new Filter(prop.getProperty("output.method.filter"));
        }
        if (prop.containsKey("output.method.minCounter")) {
            // A non-numeric value throws NumberFormatException.
            this.outputMethodMinCounter = new Long(prop.getProperty("output.method.minCounter"));
        }
    }
    
    public Filter getOutputMethodFilter() {
        return outputMethodFilter;
    }

    public void setOutputMethodFilter(Filter outputMethodFilter) {
        this.outputMethodFilter = outputMethodFilter;
    }

    public long getOutputMethodMinCounter() {
        return outputMethodMinCounter;
    }

    public void setOutputMethodMinCounter(long outputMethodMinCounter) {
        this.outputMethodMinCounter = outputMethodMinCounter;
    }
    
    public boolean isSamplingThreadNameInStackTrace() {
        return samplingThreadNameInStackTrace;
    }

    public void setSamplingThreadNameInStackTrace(boolean samplingThreadNameInStackTrace) {
        this.samplingThreadNameInStackTrace = samplingThreadNameInStackTrace;
    }

    protected boolean samplingThreadNameInStackTrace;

    protected Filter outputMethodFilter;

    protected long outputMethodMinCounter = 0;
}
