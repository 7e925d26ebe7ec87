/*
 * Builds and combines call trees. Sampling fills them with add(StackTraceElement[], int), which
 * counts, and estimate, which charges times; both walk a stack from its outermost frame down.
 * add(Tree) merges whole trees and summary flattens one by method. Children are found by a linear
 * scan on equal className and methodName, so each method occurs once under a parent. Trace, in the
 * same package, updates counter and the time fields directly.
 */
package hu.altavel.profiler.analyzer.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a call tree: a method, how often it was counted, the CPU and real time charged to it
 * (ns), and its children, one per className and methodName, in first-seen order.
 */
public class Tree {

    protected int counter;

    protected String className;

    protected String methodName;

    protected long cpuTime;

    protected long realTime;

    protected List<Tree> children = new ArrayList<Tree>();

    public Tree(int counter, String className, String methodName) {
        this.counter = counter;
        this.className = className;
        this.methodName = methodName;
    }

    public Tree getOrCreateSubTree(String className, String methodName) {
        for (Tree child : children) {
            if (child.className.equals(className) && child.methodName.equals(methodName)) {
                return child;
            }
        }
        Tree child = new Tree(0, className, methodName);
        children.add(child);
        return child;
    }

    /**
     * Counts one sample here and goes on into the child for the frame index places from the
     * outermost one, the last element of stackTrace.
     */
    public void add(StackTraceElement[] stackTrace, int index) {
        // Every node on the path counts the sample, so a node's counter is the sum of its
        // children's counters plus the samples whose stack ended at it. For example, stack {A.b,
        // A.a} from index 0 adds 1 to this node, to child A.a (element 1) and to its child A.b
        // (element 0), then stops at index 2.
        counter++;
        if (index < stackTrace.length) {
            getOrCreateSubTree(stackTrace[stackTrace.length - 1 - index]).add(stackTrace, index + 1);
        }
    }

    /**
     * Charges realTime, and cpuTime unless it is negative (unknown), to this node and to every node
     * on the path of stackTrace below it.
     */
    public void estimate(StackTraceElement[] stackTrace, long cpuTime, long realTime) {
        Tree node = this;
        // i runs from stackTrace.length down to 0, charging this node and then one node per frame,
        // outermost first. Counters are left alone, so a sample needs both add and estimate to get
        // both a count and a time.
        for (int i = stackTrace.length; ; i--) {
            node.realTime += realTime;
            if (cpuTime >= 0) {
                node.cpuTime += cpuTime;
            }
            if (i == 0) {
                return;
            }
            node = node.getOrCreateSubTree(stackTrace[i - 1]);
        }
    }

    /**
     * Merges a tree of the same method into this one, all the way down.
     */
    public void add(Tree tree) {
        addTotals(tree);
        for (Tree child : tree.children) {
            // The argument's root names are not compared; only its children are matched by name.
            getOrCreateSubTree(child.className, child.methodName).add(child);
        }
    }

    /**
     * A new tree with this root's names and totals, and one child per method found anywhere below
     * the root, holding the sums over all of that method's nodes.
     */
    public Tree summary() {
        Tree summary = new Tree(0, className, methodName);
        summary.addTotals(this);
        for (Tree child : children) {
            child.addToSummary(summary);
        }
        return summary;
    }

    /**
     * A method seen at several places, or nested in itself, gets the totals of all those nodes
     * summed. For example, A.b with 1 30 200 under A.a and 1 7 70 elsewhere becomes A.b 2 37 270.
     */
    protected void addToSummary(Tree summary) {
        summary.getOrCreateSubTree(className, methodName).addTotals(this);
        for (Tree child : children) {
            child.addToSummary(summary);
        }
    }

    protected void addTotals(Tree tree) {
        counter += tree.counter;
        cpuTime += tree.cpuTime;
        realTime += tree.realTime;
    }

    protected Tree getOrCreateSubTree(StackTraceElement frame) {
        return getOrCreateSubTree(frame.getClassName(), frame.getMethodName());
    }

    public int getCounter() {
        return counter;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public long getCpuTime() {
        return cpuTime;
    }

    public long getRealTime() {
        return realTime;
    }

    public List<Tree> getChildren() {
        return children;
    }
}
