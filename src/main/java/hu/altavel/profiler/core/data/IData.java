/*
 * Contract for profiler records that serialize themselves both to a binary DataOutput and as XML
 * attributes, each tagged by an identifier string.
 */
package hu.altavel.profiler.core.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public interface IData {

    String getDataIdentifier();

    void read(DataInput in) throws IOException;

    void write(DataOutput out) throws IOException;

    void read(XMLStreamReader reader) throws IOException, XMLStreamException;

    void write(XMLStreamWriter writer) throws IOException, XMLStreamException;
}
