/*
 * Dispatches by runtime type through an instanceof chain, so a record of none of the four kinds,
 * or null, falls through and is dropped. A subclass may instead override process itself, as
 * StreamFilter and StreamInputTest's collector do. Then the hooks are reached only if it calls
 * super.process.
 */
package hu.altavel.profiler.core.stream;

import hu.altavel.profiler.core.data.IData;
import hu.altavel.profiler.core.data.InstrEventData;
import hu.altavel.profiler.core.data.InstrRegistryData;
import hu.altavel.profiler.core.data.MemoryData;
import hu.altavel.profiler.core.data.ThreadData;

/**
 * Receives the records of a stream one by one and hands each to the hook of its kind. The hooks do
 * nothing by default; subclasses override the ones they need.
 */
public class StreamProcessor {

    public void process(IData data) {
        if (data instanceof ThreadData) {
            processThread((ThreadData) data);
        } else if (data instanceof InstrEventData) {
            processInstrEvent((InstrEventData) data);
        } else if (data instanceof InstrRegistryData) {
            processInstrRegistry((InstrRegistryData) data);
        } else if (data instanceof MemoryData) {
            processMemory((MemoryData) data);
        }
    }

    protected void processThread(ThreadData thread) {
    }

    protected void processInstrEvent(InstrEventData instrEvent) {
    }

    protected void processInstrRegistry(InstrRegistryData instrRegistry) {
    }

    protected void processMemory(MemoryData memory) {
    }
}
