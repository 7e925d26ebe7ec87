/*
 * Turns one thread's ordered start and end events into counts and times on a call tree. addStart
 * pushes the event and the node it opened onto starts and nodes, and addEnd pops both and charges
 * the difference between the two events' readings. So the two lists always have the same length,
 * and entry i of one belongs to entry i of the other. Events must be fed in the thread's own order
 * for each end to meet its own start.
 */
package hu.altavel.profiler.analyzer.tree;

import hu.altavel.profiler.core.data.InstrEventData;
import hu.altavel.profiler.core.data.InstrRegistryData;

import java.util.LinkedList;
import java.util.List;

/**
 * The open instrumented calls of one thread. A start with a code opens a call of that registry
 * method under the innermost open call; the matching end counts the call and charges its times. A
 * start/end pair with a negative code brackets the profiler's own work, which goes to the overhead
 * totals instead.
 */
public class Trace {

    protected Tree tree;

    protected List<InstrRegistryData> registry;

    /** The start event of each open call, innermost last. */
    protected LinkedList<InstrEventData> starts = new LinkedList<InstrEventData>();

    /** The node of each open call, innermost last; an overhead pair keeps its caller's node. */
    protected LinkedList<Tree> nodes = new LinkedList<Tree>();

    protected long overheadCpuTime = 0;

    protected long overheadSystemTime = 0;

    public Trace(Tree tree, List<InstrRegistryData> registry) {
        this.tree = tree;
        this.registry = registry;
    }

    public void addStart(InstrEventData start) {
        Tree node = nodes.isEmpty() ? tree : nodes.getLast();
        if (start.getCode() >= 0) {
            // The code indexes the registry list directly, so a code not below registry.size()
            // throws IndexOutOfBoundsException.
            InstrRegistryData method = registry.get(start.getCode());
            node = node.getOrCreateSubTree(method.getClassName(), method.getMethodName());
        }
        starts.addLast(start);
        nodes.addLast(node);
    }

    /**
     * Closes the innermost open call; an end with no open call is ignored.
     */
    public void addEnd(InstrEventData end) {
        // This covers a thread whose call was already open when recording began.
        if (starts.isEmpty()) {
            return;
        }
        InstrEventData start = starts.removeLast();
        Tree node = nodes.removeLast();
        long cpuTime = end.getCpuTime() - start.getCpuTime();
        long realTime = end.getNanoTime() - start.getNanoTime();
        // Only the start's code is read, so any end closes the innermost open call whatever its
        // own code. For example, a call from cpu 10, nano 100 to cpu 40, nano 300 adds 30 and 200,
        // and an overhead pair inside it stays in those totals.
        if (start.getCode() < 0) {
            overheadCpuTime += cpuTime;
            overheadSystemTime += realTime;
        } else {
            node.counter++;
            node.cpuTime += cpuTime;
            node.realTime += realTime;
        }
    }
}
