/*
 * Builds two cumulative call trees from profiler stream files, one from thread stack samples and
 * one from instrumentation events, and derives a summary of each. Each file is read twice through
 * the shared streamFilter. The first pass feeds start and end events into one Trace per thread and
 * adds each thread sample that passes the filter to a per-file sampling tree. The second pass
 * replays those samples against a ThreadHistory to attach CPU and elapsed time estimates. Per-file
 * trees are merged into the cumulative ones only after both passes, and the instrumentation
 * overhead totals keep growing across all files.
 */
package hu.altavel.profiler.analyzer.tree;

import hu.altavel.profiler.analyzer.util.history.ThreadHistory;
import hu.altavel.profiler.core.data.InstrEventData;
import hu.altavel.profiler.core.data.InstrRegistryData;
import hu.altavel.profiler.core.data.ThreadData;
import hu.altavel.profiler.core.stream.StreamFilter;
import hu.altavel.profiler.core.stream.StreamInput;
import hu.altavel.profiler.core.stream.StreamProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.stream.XMLStreamException;

public class TreeBuilder {

    /**
     * These trees are cumulative: processFile merges each file's local tree into them, so they
     * grow across files until the setters replace them.
     */
    protected Tree samplingTree = new Tree(0, "JVM", "sampling");
    
    /**
     * Only createSummaries sets the summaries, so they stay null, or stale, until it runs after
     * the last file.
     */
    protected Tree samplingSummary;

    protected Tree instrTree = new Tree(0, "JVM", "instrumentation");
    
    protected Tree instrSummary;
    
    /**
     * These are sums of each Trace's overhead times over all processed files, and only the setters
     * can reset them.
     */
    protected long instrOverheadCpuTime = 0;
    
    protected long instrOverheadSystemTime = 0;

    protected StreamFilter streamFilter;
    
    protected TreeFilter treeFilter;
    
    /**
     * streamFilter is assigned only here, so this method must run before processFile or
     * process(String...) are used. The input property must be present, because its value is split
     * directly.
     */
    public void process(Properties prop) throws IOException, XMLStreamException {
        streamFilter = new StreamFilter(null, prop);
        treeFilter = new TreeFilter(prop);
        // For example, input "a.xml, b.xml" splits into "a.xml" and " b.xml", and processFile
        // trims the space.
        process(prop.getProperty("input").split("\\,"));
    }

    public void process(String...files) throws IOException, XMLStreamException {
        for (String file : files) 
            processFile(file);
        // The summaries are rebuilt once, after every file has been merged.
        createSummaries();
    }
    
    public void createSummaries() {
        samplingSummary = samplingTree.summary();
        instrSummary = instrTree.summary();
    }
    
    /**
     * Trees, traces and the registry list are local to this call, so one file's state never mixes
     * with another's. Only the final merge and the overhead sums touch the shared fields.
     */
    public void processFile(String file) throws IOException, XMLStreamException {
        file = file.trim();
        final Tree localSamples = new Tree(0, "JVM", "sampling");
        final Tree localInstr = new Tree(0, "JVM", "instrumentation");
        // There is one Trace per thread id, created at that thread's first start event. All traces
        // receive the same list object, which keeps growing as registry records arrive.
        final Map<Long, Trace> instrTracePerThread = new HashMap<Long, Trace>();
        final List<InstrRegistryData> instrRegistryList = new ArrayList<InstrRegistryData>();

        StreamInput in = new StreamInput();
        in.setInputFile(file);

        streamFilter.reset(new StreamProcessor() {
            @Override
            protected void processInstrEvent(InstrEventData instrEvent) {
                Trace trace = instrTracePerThread.get(instrEvent.getThreadId());
                if (instrEvent.isStart()) {
                    if (trace == null) {
                        trace = new Trace(localInstr, instrRegistryList);
                        instrTracePerThread.put(instrEvent.getThreadId(), trace);
                    }
                    trace.addStart(instrEvent);
                } else if (trace != null) {
                    trace.addEnd(instrEvent);
                }
            }

            @Override
            protected void processInstrRegistry(InstrRegistryData instrRegistry) {
                instrRegistryList.add(instrRegistry);
            }

            @Override
            protected void processThread(ThreadData thread) {
            	Tree t = localSamples;
            	// With the thread-name option on, each thread's samples go under a "Thread"
            	// subtree keyed by its name instead of the root.
            	if (treeFilter.isSamplingThreadNameInStackTrace()) {
            		t = localSamples.getOrCreateSubTree("Thread", thread.getThreadName());
            	}
                t.add(thread.getStackTrace(), 0);
            }});
        // This is the first pass; the overhead totals are read from the traces only after the
        // whole file has been consumed.
        in.read(streamFilter);
        for (Trace trace : instrTracePerThread.values()) {
            instrOverheadCpuTime += trace.overheadCpuTime;
            instrOverheadSystemTime += trace.overheadSystemTime;
        }
        // A fresh history per file means time deltas never span two files.
        final ThreadHistory threadHistory = new ThreadHistory();
        streamFilter.reset(new StreamProcessor() {
            @Override
            protected void processThread(ThreadData thread) {
                ThreadData th = threadHistory.getThread(thread.getThreadId());
            	// The tree is chosen exactly as in the first pass, so estimates go to the same
            	// tree the stacks were added to.
            	Tree t = localSamples;
            	if (treeFilter.isSamplingThreadNameInStackTrace()) {
            		t = localSamples.getOrCreateSubTree("Thread", thread.getThreadName());
            	}
                // Example: a thread sampled at nanoTime 1000 with cpuTime 200 and again at 1500
                // with cpuTime 350 gets estimate(stack, 150, 500).
                if (th != null) {
                    long elapsedCpu = thread.getCpuTime() - th.getCpuTime();
                    long elapsedReal = thread.getNanoTime() - th.getNanoTime();
                    t.estimate(thread.getStackTrace(), elapsedCpu, elapsedReal);
                } else if (threadHistory.getFirstNanoTime() < Long.MAX_VALUE) {
                    // no earlier sample of this thread, so its CPU time is unknown
                    long elapsedCpu = -1;
                    // A thread first seen at nanoTime 1800, after the file's earliest sample at
                    // 1000, gets an elapsed real time of 800. The very first sample of a file
                    // matches neither branch and gets no estimate.
                    long elapsedReal = thread.getNanoTime() - threadHistory.getFirstNanoTime();
                    t.estimate(thread.getStackTrace(), elapsedCpu, elapsedReal);
                }
                // The sample is recorded after estimating so the lookup above sees the thread's
                // previous sample, not this one.
                threadHistory.processThread(thread);
            }});
        // This second pass reads the same input; the filter was reset with the new processor
        // above.
        in.read(streamFilter);

        // The merge waits until both passes are done so the cumulative trees receive the file's
        // estimates too.
        samplingTree.add(localSamples);
        instrTree.add(localInstr);
    }
    
    public Tree getSamplingTree() {
        return samplingTree;
    }

    public void setSamplingTree(Tree samplingTree) {
        this.samplingTree = samplingTree;
    }
    
    public Tree getSamplingSummary() {
        return samplingSummary;
    }
    
    public void setSamplingSummary(Tree samplingSummary) {
        this.samplingSummary = samplingSummary;
    }

    public Tree getInstrTree() {
        return instrTree;
    }

    public void setInstrTree(Tree instrTree) {
        this.instrTree = instrTree;
    }
    
    public Tree getInstrSummary() {
        return instrSummary;
    }

    public void setInstrSummary(Tree instrSummary) {
        this.instrSummary = instrSummary;
    }

    public long getInstrOverheadCpuTime() {
        return instrOverheadCpuTime;
    }

    public void setInstrOverheadCpuTime(long instrOverheadCpuTime) {
        this.instrOverheadCpuTime = instrOverheadCpuTime;
    }

    public long getInstrOverheadSystemTime() {
        return instrOverheadSystemTime;
    }

    public void setInstrOverheadSystemTime(long instrOverheadSystemTime) {
        this.instrOverheadSystemTime = instrOverheadSystemTime;
    }

	public TreeFilter getTreeFilter() {
		return treeFilter;
	}

	public void setTreeFilter(TreeFilter treeFilter) {
		this.treeFilter = treeFilter;
	}
}
