/*
 * Keeps the most recent memory sample and the earliest nanoTime seen since creation or the last
 * clearMemory.
 */
package hu.altavel.profiler.analyzer.util.history;

import hu.altavel.profiler.core.data.MemoryData;

public class MemoryHistory {

    protected MemoryData memory;
    
    /**
     * Long.MAX_VALUE marks that no sample has been seen yet; the first Math.min replaces it.
     */
    protected long firstNanoTime = Long.MAX_VALUE;

    public void processMemory(MemoryData memory) {
        this.memory = memory;
        firstNanoTime = Math.min(firstNanoTime, memory.getNanoTime());
    }

    public void clearMemory() {
        firstNanoTime = Long.MAX_VALUE;
        memory = null;
    }
    
    public long getFirstNanoTime() {
        return firstNanoTime;
    }

    public MemoryData getMemory() {
        return memory;
    }
}
