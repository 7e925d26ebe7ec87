/*
 * Loads the properties named by the first argument, lets a TreeBuilder process them, and prints
 * the two sampling trees and the two instrumentation trees it then holds as indented outlines,
 * followed by the overhead totals. The builder's TreeFilter is applied only while printing. Each
 * tree's root line always appears, and each child is kept or dropped together with its whole
 * subtree.
 */
import hu.altavel.profiler.analyzer.tree.Tree;
import hu.altavel.profiler.analyzer.tree.TreeBuilder;
import hu.altavel.profiler.analyzer.tree.TreeFilter;
import hu.altavel.profiler.core.filter.Filter;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Example caller: builds the trees of the stream files that a properties file names, and prints
 * them with the output filter of those properties, then the instrumentation overhead. Run from the
 * project's root after the build:
 * java -cp target/classes examples/PrintTrees.java examples/example.properties
 */
public class PrintTrees {

    public static void main(String[] args) throws Exception {
        Properties prop = new Properties();
        InputStream in = new FileInputStream(args[0]);
        try {
            prop.load(in);
        } finally {
            // Closed in the finally so the file is released even when load throws.
            in.close();
        }
        TreeBuilder builder = new TreeBuilder();
        // process takes the whole Properties, so the input files and the output filter settings
        // come from the one file.
        builder.process(prop);
        TreeFilter filter = builder.getTreeFilter();
        print("Sampling tree", builder.getSamplingTree(), filter);
        print("Sampling summary", builder.getSamplingSummary(), filter);
        print("Instrumentation tree", builder.getInstrTree(), filter);
        print("Instrumentation summary", builder.getInstrSummary(), filter);
        System.out.println("Instrumentation overhead: cpu " + builder.getInstrOverheadCpuTime()
                + " ns, real " + builder.getInstrOverheadSystemTime() + " ns");
    }

    static void print(String title, Tree tree, TreeFilter filter) {
        System.out.println(title + " (class.method counter cpu real, in ns):");
        // The root is indented two spaces, and each level below it adds two more.
        print(tree, "  ", filter);
        System.out.println();
    }

    /** Children that the output filter rejects, or counted under its minimum, are left out. */
    static void print(Tree tree, String indent, TreeFilter filter) {
        System.out.println(indent + tree.getClassName() + "." + tree.getMethodName() + " "
                + tree.getCounter() + " " + tree.getCpuTime() + " " + tree.getRealTime());
        Filter methods = filter.getOutputMethodFilter();
        for (Tree child : tree.getChildren()) {
            // A rejected child hides everything below it, even descendants that would pass on
            // their own. For example, with a minimum counter of 2, a child counted 1 is not
            // printed, and neither is anything under it.
            if ((methods == null || methods.accept(child.getClassName() + "." + child.getMethodName()))
                    && child.getCounter() >= filter.getOutputMethodMinCounter()) {
                print(child, indent + "  ", filter);
            }
        }
    }
}
