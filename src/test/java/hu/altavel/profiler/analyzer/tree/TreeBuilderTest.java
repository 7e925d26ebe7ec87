/*
 * Each test writes RECORDS as a stream file in a TemporaryFolder, points property "input" at it
 * and runs TreeBuilder.process. It then compares the trees, dumped as nested text, with expected
 * strings. build(Properties) creates "stream.xml" on every call, and newFile refuses an existing
 * name, so a test may call it only once. Tests needing another source write a binary file or reuse
 * one path.
 */
package hu.altavel.profiler.analyzer.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hu.altavel.profiler.core.data.IData;
import hu.altavel.profiler.core.data.InstrEventData;
import hu.altavel.profiler.core.data.InstrRegistryData;
import hu.altavel.profiler.core.data.ThreadData;
import hu.altavel.profiler.core.stream.StreamInputTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of TreeBuilder, each run through process(Properties) on a small stream file.
 */
public class TreeBuilderTest {

    /**
     * Samples of main (thread 1) and worker (thread 2), instrumented calls of both, and an end
     * event of thread 3, whose call began before recording did.
     */
    protected static final List<IData> RECORDS = Arrays.<IData>asList(
            new ThreadData(1, "main", 100, 1000, frames("A.b", "A.a")),
            new ThreadData(2, "worker", 50, 1500, frames("A.a")),
            new ThreadData(1, "main", 400, 2000, frames("A.b", "A.c", "A.a")),
            new ThreadData(1, "main", 500, 2600, frames("A.b", "A.a")),
            new InstrRegistryData("A", "a"),
            new InstrRegistryData("A", "b"),
            new InstrEventData(0, true, 1, 0, 0),
            new InstrEventData(1, true, 1, 10, 100),
            new InstrEventData(-1, true, 1, 20, 150),
            new InstrEventData(-1, false, 1, 25, 160),
            new InstrEventData(1, false, 1, 40, 300),
            new InstrEventData(0, false, 1, 100, 1000),
            new InstrEventData(0, false, 1, 200, 2000),
            new InstrEventData(1, true, 2, 0, 0),
            new InstrEventData(1, false, 2, 7, 70),
            new InstrEventData(0, false, 3, 5, 50));

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void samplingTreeCountsPathsAndChargesTimeSincePreviousSample() throws Exception {
        // The root's 2100 real time is 1000 and 600 charged along main's later stacks, plus 500
        // that only the root and A.a get, on worker's single-frame path with no cpu. Main's sample
        // at 2000 shows the rule: it adds cpu 400 - 100 = 300 and real 2000 - 1000 = 1000 to A.a,
        // A.c and A.b.
        assertEquals("JVM.sampling 4 400 2100 [A.a 4 400 2100 [A.b 2 100 600, A.c 1 300 1000 [A.b 1 300 1000]]]",
                dump(build(new Properties()).getSamplingTree()));
    }

    @Test
    public void threadNameInStackTraceAndThreadFilter() throws Exception {
        Properties prop = new Properties();
        prop.setProperty("sampling.thread.nameInStackTrace", "true");
        // "x, mai*" becomes the patterns x and mai*, so worker is dropped and only main's three
        // samples count. Main's name is inserted as a Thread.main level between the root and the
        // frames, and the root itself stays 0 0 0.
        prop.setProperty("sampling.thread.filter", "x, mai*");
        assertEquals("JVM.sampling 0 0 0 [Thread.main 3 400 1600 [A.a 3 400 1600 [A.b 2 100 600, A.c 1 300 1000 [A.b 1 300 1000]]]]",
                dump(build(prop).getSamplingTree()));
    }

    @Test
    public void instrumentationTreeOfNestedCallsAndOverhead() throws Exception {
        TreeBuilder builder = build(new Properties());
        // Thread 1's A.b runs from cpu 10, nano 100 to 40, 300, giving 30 and 200 with the
        // overhead pair inside it included. The second end of A.a on thread 1 and thread 3's lone
        // end match no open start and add nothing.
        assertEquals("JVM.instrumentation 0 0 0 [A.a 1 100 1000 [A.b 1 30 200], A.b 1 7 70]", dump(builder.getInstrTree()));
        // The overhead pair gives 25 - 20 = 5 cpu and 160 - 150 = 10 real.
        assertEquals(5, builder.getInstrOverheadCpuTime());
        assertEquals(10, builder.getInstrOverheadSystemTime());
    }

    @Test
    public void summariesSumEachMethodOverAllItsNodes() throws Exception {
        TreeBuilder builder = build(new Properties());
        // Sampling A.b sums its node under A.a (2 100 600) and its node under A.c (1 300 1000);
        // the roots keep their own totals.
        assertEquals("JVM.sampling 4 400 2100 [A.a 4 400 2100, A.b 3 400 1600, A.c 1 300 1000]", dump(builder.getSamplingSummary()));
        assertEquals("JVM.instrumentation 0 0 0 [A.a 1 100 1000, A.b 2 37 270]", dump(builder.getInstrSummary()));
    }

    @Test
    public void severalInputFilesAddUp() throws Exception {
        String file = StreamInputTest.writeXML(folder.newFile("stream.xml"), RECORDS).getPath();
        // The two paths in "input" are separated by a comma with spaces around it, and reading the
        // same file twice doubles every total.
        TreeBuilder builder = build(new Properties(), file + " , " + file);
        assertEquals("JVM.sampling 8 800 4200 [A.a 8 800 4200 [A.b 4 200 1200, A.c 2 600 2000 [A.b 2 600 2000]]]",
                dump(builder.getSamplingTree()));
        assertEquals(10, builder.getInstrOverheadCpuTime());
    }

    @Test
    public void binaryStreamGivesTheTreesOfItsXMLTwin() throws Exception {
        File binary = folder.newFile("stream.bin");
        Files.write(binary.toPath(), StreamInputTest.bytes(RECORDS));
        TreeBuilder fromXML = build(new Properties());
        TreeBuilder fromBinary = build(new Properties(), binary.getPath());
        assertEquals(dump(fromXML.getSamplingTree()), dump(fromBinary.getSamplingTree()));
        assertEquals(dump(fromXML.getInstrTree()), dump(fromBinary.getInstrTree()));
        assertEquals(fromXML.getInstrOverheadCpuTime(), fromBinary.getInstrOverheadCpuTime());
    }

    @Test
    public void unknownRecordsAndMissingFilesThrow() throws Exception {
        File binary = folder.newFile("bad.bin");
        // A writeUTF-encoded string: a two-byte length of 1 followed by the identifier "X", which
        // createData does not know.
        Files.write(binary.toPath(), new byte[] { 0, 1, 'X' });
        File xml = folder.newFile("bad.xml");
        Files.write(xml.toPath(), "<stream><Bogus/></stream>".getBytes("UTF-8"));
        // A bad binary record, an unknown XML element and a missing file must all surface from
        // process as an IOException.
        for (File file : new File[] { binary, xml, new File(folder.getRoot(), "missing.xml") }) {
            try {
                build(new Properties(), file.getPath());
                fail(file.getName());
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void treeFilterOutputMethodFilterWinsAndAbsentKeysKeepValues() {
        Properties prop = new Properties();
        prop.setProperty("method.filter", "A.*");
        prop.setProperty("output.method.filter", "B.x , *.run");
        TreeFilter filter = new TreeFilter(prop);
        assertTrue(filter.getOutputMethodFilter().accept("B.x"));
        assertTrue(filter.getOutputMethodFilter().accept("C.run"));
        // output.method.filter replaces method.filter here, so A.y is rejected although A.* would
        // take it. B.xy fails because a pattern must match the whole name.
        assertFalse(filter.getOutputMethodFilter().accept("A.y"));
        assertFalse(filter.getOutputMethodFilter().accept("B.xy"));
        filter.setOutputMethodMinCounter(5);
        filter.setSamplingThreadNameInStackTrace(true);
        // init with no keys leaves the values set earlier in place.
        filter.init(new Properties());
        assertEquals(5, filter.getOutputMethodMinCounter());
        assertTrue(filter.isSamplingThreadNameInStackTrace());
        // A non-numeric minimum makes init throw NumberFormatException.
        prop.setProperty("output.method.minCounter", "many");
        try {
            filter.init(prop);
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    protected TreeBuilder build(Properties prop) throws Exception {
        return build(prop, StreamInputTest.writeXML(folder.newFile("stream.xml"), RECORDS).getPath());
    }

    protected TreeBuilder build(Properties prop, String input) throws Exception {
        prop.setProperty("input", input);
        TreeBuilder builder = new TreeBuilder();
        builder.process(prop);
        return builder;
    }

    /** Frames named "Class.method", innermost first. */
    protected static StackTraceElement[] frames(String... names) {
        StackTraceElement[] frames = new StackTraceElement[names.length];
        for (int i = 0; i < names.length; i++) {
            // Splits at the dot, so "A.b" gives class A and method b.
            String[] name = names[i].split("\\.");
            frames[i] = new StackTraceElement(name[0], name[1], null, -1);
        }
        return frames;
    }

    /** "class.method counter cpuTime realTime [children]", all the way down. */
    protected static String dump(Tree tree) {
        List<String> children = new ArrayList<String>();
        for (Tree child : tree.getChildren()) {
            children.add(dump(child));
        }
        // Children print through List.toString, as "[x, y]" after a space; a leaf has no brackets.
        return tree.getClassName() + "." + tree.getMethodName() + " " + tree.getCounter() + " " + tree.getCpuTime()
                + " " + tree.getRealTime() + (children.isEmpty() ? "" : " " + children);
    }
}
