/*
 * Round-trips one record of each kind through StreamInput in both formats. The records read back
 * are compared by encoding them again with bytes, so any field lost or misread in either read path
 * shows as a byte difference. bytes and writeXML also produce the stream files that
 * TreeBuilderTest reads, in the layouts readBinary and readXML expect.
 */
package hu.altavel.profiler.core.stream;

import static org.junit.Assert.assertArrayEquals;

import hu.altavel.profiler.core.data.IData;
import hu.altavel.profiler.core.data.InstrEventData;
import hu.altavel.profiler.core.data.InstrRegistryData;
import hu.altavel.profiler.core.data.MemoryData;
import hu.altavel.profiler.core.data.ThreadData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.management.MemoryUsage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Records written in binary and in XML read back through StreamInput; also writes the streams
 * that the other tests read.
 */
public class StreamInputTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachRecordKindReadsBackWhatItWrote() throws Exception {
        // The MemoryUsage values rise from used to committed to max, as its constructor's checks
        // require.
        List<IData> records = Arrays.<IData>asList(
                new ThreadData(7, "main", 11, 12, new StackTraceElement[] {
                        new StackTraceElement("A", "b", null, -1), new StackTraceElement("A", "a", null, -1) }),
                new InstrEventData(-1, true, 7, 13, 14),
                new InstrRegistryData("A", "a"),
                new MemoryData(15, 16, new MemoryUsage(0, 17, 18, 19), new MemoryUsage(0, 20, 21, 22), 23));
        File binary = folder.newFile("records.bin");
        Files.write(binary.toPath(), bytes(records));
        for (File file : new File[] { binary, writeXML(folder.newFile("records.xml"), records) }) {
            final List<IData> read = new ArrayList<IData>();
            StreamInput in = new StreamInput();
            in.setInputFile(file.getPath());
            // Overriding process collects the records themselves and bypasses the type hooks.
            in.read(new StreamProcessor() {
                @Override
                public void process(IData data) {
                    read.add(data);
                }
            });
            // The file name labels a failing assert, telling which format differed.
            assertArrayEquals(file.getName(), bytes(records), bytes(read));
        }
    }

    /** The binary stream of the records. */
    public static byte[] bytes(List<IData> records) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (IData record : records) {
            // Identifier first, then the record body: the layout readBinary loops over.
            out.writeUTF(record.getDataIdentifier());
            record.write(out);
        }
        return bytes.toByteArray();
    }

    /** Writes the records into file as an XML stream. */
    public static File writeXML(File file, List<IData> records) throws Exception {
        OutputStream out = new FileOutputStream(file);
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
        writer.writeStartDocument("UTF-8", "1.0");
        writer.writeStartElement("stream");
        for (IData record : records) {
            // Drops the '#' so the element is named by the rest of the identifier, which readXML
            // turns back into the identifier.
            writer.writeStartElement(record.getDataIdentifier().substring(1));
            // The record writes into the element just opened, so its attributes land on that
            // element.
            record.write(writer);
            writer.writeEndElement();
        }
        writer.writeEndDocument();
        writer.close();
        // out is closed after the writer, whose pending output must reach it first.
        out.close();
        return file;
    }
}
