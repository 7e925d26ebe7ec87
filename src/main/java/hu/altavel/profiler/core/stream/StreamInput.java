/*
 * read chooses the format from the file name. Each format loop builds one record at a time with
 * createData, lets the record read its own fields, and hands it to the processor at once, so at
 * most one record is held. An unknown identifier ends the read with an IOException, and the
 * records before it have already been processed.
 */
package hu.altavel.profiler.core.stream;

import hu.altavel.profiler.core.data.IData;
import hu.altavel.profiler.core.data.InstrEventData;
import hu.altavel.profiler.core.data.InstrRegistryData;
import hu.altavel.profiler.core.data.MemoryData;
import hu.altavel.profiler.core.data.ThreadData;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads a stream file and hands its records, in file order, to a StreamProcessor. A file whose name
 * ends with ".xml" holds one root element with one child element per record, named by the record's
 * identifier without the '#'. Any other file is binary: each record is its identifier (UTF)
 * followed by the record's own binary form, up to the end of the file.
 */
public class StreamInput {

    /**
     * Must be set before read; it is also named in the unknown-record message.
     */
    protected String inputFile;

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    /**
     * Opens the file anew on each call, so the same file can be read more than once.
     */
    public void read(StreamProcessor processor) throws IOException, XMLStreamException {
        InputStream stream = new BufferedInputStream(new FileInputStream(inputFile));
        try {
            // endsWith is case-sensitive, so a name ending in ".XML" is read as binary.
            if (inputFile.endsWith(".xml")) {
                readXML(stream, processor);
            } else {
                readBinary(new DataInputStream(stream), processor);
            }
        } finally {
            stream.close();
        }
    }

    protected void readBinary(DataInputStream in, StreamProcessor processor) throws IOException {
        while (true) {
            String identifier;
            try {
                // EOF counts as a clean end only here, between records. An EOFException thrown
                // inside data.read propagates to the caller as a truncated record.
                identifier = in.readUTF();
            } catch (EOFException e) {
                return;
            }
            IData data = createData(identifier);
            data.read(in);
            processor.process(data);
        }
    }

    protected void readXML(InputStream stream, StreamProcessor processor) throws IOException, XMLStreamException {
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(stream);
        try {
            // Moves past the prolog onto the root element, whose name is not checked.
            reader.nextTag();
            // Stops at the root's END_ELEMENT. For this to hold, each record's read must leave the
            // reader on its own END_ELEMENT.
            while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
                // Restores the '#' stripped in the XML form; for example, element Thread gives
                // "#Thread".
                IData data = createData("#" + reader.getLocalName());
                data.read(reader);
                processor.process(data);
            }
        } finally {
            // The input stream itself is closed by read's finally.
            reader.close();
        }
    }

    protected IData createData(String identifier) throws IOException {
        if (ThreadData.IDENTIFIER.equals(identifier)) {
            return new ThreadData();
        } else if (InstrEventData.IDENTIFIER.equals(identifier)) {
            return new InstrEventData();
        } else if (InstrRegistryData.IDENTIFIER.equals(identifier)) {
            return new InstrRegistryData();
        } else if (MemoryData.IDENTIFIER.equals(identifier)) {
            return new MemoryData();
        }
        throw new IOException("Unknown record in " + inputFile + ": " + identifier);
    }
}
