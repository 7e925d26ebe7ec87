/*
 * Names one instrumented method and moves its className and methodName through both stream
 * formats: two writeUTF strings in binary, or two attributes of the record's element in XML.
 */
package hu.altavel.profiler.core.data;

import hu.altavel.profiler.core.stream.XMLStreamUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * One instrumented method. Its event code is its position among the registry records of its
 * stream, counted from 0.
 */
public class InstrRegistryData implements IData {

    public static final String IDENTIFIER = "#InstrRegistry";

    protected String className;

    protected String methodName;

    /**
     * Used by StreamInput.createData; read fills the fields afterwards.
     */
    public InstrRegistryData() {
    }

    public InstrRegistryData(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    @Override
    public void read(DataInput in) throws IOException {
        // Same order as write, because only the strings' length prefixes separate them in the
        // binary data.
        className = in.readUTF();
        methodName = in.readUTF();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(className);
        out.writeUTF(methodName);
    }

    @Override
    public void read(XMLStreamReader reader) throws XMLStreamException {
        className = reader.getAttributeValue(null, "className");
        methodName = reader.getAttributeValue(null, "methodName");
        // Leaves the reader on this record's END_ELEMENT, skipping any child elements, which is
        // where StreamInput.readXML's next nextTag expects it.
        XMLStreamUtils.closeActualOpenedNode(reader);
    }

    @Override
    public void write(XMLStreamWriter writer) throws XMLStreamException {
        // Only attributes are written; the caller opens and closes the element around this call.
        writer.writeAttribute("className", className);
        writer.writeAttribute("methodName", methodName);
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public String getDataIdentifier() {
        return IDENTIFIER;
    }
}
