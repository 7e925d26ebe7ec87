/*
 * Keeps the latest sample per thread id and the earliest nanoTime over all samples, so callers can
 * compute per-thread and since-start deltas.
 */
package hu.altavel.profiler.analyzer.util.history;

import hu.altavel.profiler.core.data.ThreadData;

import java.util.HashMap;
import java.util.Map;

public class ThreadHistory {

    protected Map<Long, ThreadData> threads = new HashMap<Long, ThreadData>();
    
    /**
     * Long.MAX_VALUE means no sample yet; TreeBuilder tests for it before using the value.
     */
    protected long firstNanoTime = Long.MAX_VALUE;

    public void processThread(ThreadData thread) {
        threads.put(thread.getThreadId(), thread);
        firstNanoTime = Math.min(firstNanoTime, thread.getNanoTime());
    }

    public ThreadData getThread(long threadId) {
        return threads.get(threadId);
    }

    public void clearThreads() {
        firstNanoTime = Long.MAX_VALUE;
        threads.clear();
    }

    public long getFirstNanoTime() {
        return firstNanoTime;
    }

    public Map<Long, ThreadData> getThreads() {
        return threads;
    }
}
