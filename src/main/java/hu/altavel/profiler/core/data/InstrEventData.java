/*
 * Represents one instrumentation event: the start or end of the item identified by code on one
 * thread, with its CPU time and nanoTime. The event can be read and written in both binary and XML
 * forms. The binary read and write methods use the same fixed field order, and the XML ones use
 * the same attribute names, so a record written one way reads back equal the same way.
 */
package hu.altavel.profiler.core.data;

import hu.altavel.profiler.core.stream.XMLStreamUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

@SuppressWarnings("restriction")
public class InstrEventData implements IData {

    public static final String IDENTIFIER = "#InstrEvent";

    protected int code;
    
    protected boolean start;

    protected long threadId;

    protected long cpuTime;

    protected long nanoTime;
    
    public InstrEventData(int code, boolean start, long threadId, long cpuTime, long nanoTime) {
        this.code = code;
        this.start = start;
        this.threadId = threadId;
        this.cpuTime = cpuTime;
        this.nanoTime = nanoTime;
    }

    /**
     * Leaves every field zero or false until one of the read methods fills it.
     */
    public InstrEventData() {
    }

    @Override
    public void read(DataInput in) throws IOException {
        // The order must match write: an int, a boolean, then three longs, which is 29 bytes in
        // DataOutput encoding.
        code = in.readInt();
        start = in.readBoolean();
        threadId = in.readLong();
        cpuTime = in.readLong();
        nanoTime = in.readLong();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(code);
        out.writeBoolean(start);
        out.writeLong(threadId);
        out.writeLong(cpuTime);
        out.writeLong(nanoTime);
    }

    @Override
    public void read(XMLStreamReader reader) throws XMLStreamException {
        // Attributes are looked up without a namespace. A missing numeric attribute reaches
        // parseInt or parseLong as null and throws NumberFormatException, while a missing start
        // becomes false.
        code = Integer.parseInt(reader.getAttributeValue(null, "code"));
        start = Boolean.parseBoolean(reader.getAttributeValue(null, "start"));
        threadId = Long.parseLong(reader.getAttributeValue(null, "threadId"));
        cpuTime = Long.parseLong(reader.getAttributeValue(null, "cpuTime"));
        nanoTime = Long.parseLong(reader.getAttributeValue(null, "nanoTime"));
        XMLStreamUtils.closeActualOpenedNode(reader);
    }

    @Override
    public void write(XMLStreamWriter writer) throws XMLStreamException {
        // Only attributes are written, so the writer must already be positioned in a start element
        // that the caller opened.
        writer.writeAttribute("code", Integer.toString(code));
        writer.writeAttribute("start", Boolean.toString(start));
        writer.writeAttribute("threadId", Long.toString(threadId));
        writer.writeAttribute("cpuTime", Long.toString(cpuTime));
        writer.writeAttribute("nanoTime", Long.toString(nanoTime));
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public long getCpuTime() {
        return cpuTime;
    }

    public void setCpuTime(long cpuTime) {
        this.cpuTime = cpuTime;
    }

    public long getNanoTime() {
        return nanoTime;
    }

    public void setNanoTime(long nanoTime) {
        this.nanoTime = nanoTime;
    }
    
    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    @Override
    public String getDataIdentifier() {
        return IDENTIFIER;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds each long's high and low 32 bits into an int and uses 1231 or 1237 for the
        // boolean, the same values Boolean.hashCode uses. It covers exactly the fields that equals
        // compares.
        result = prime * result + code;
        result = prime * result + (int) (cpuTime ^ (cpuTime >>> 32));
        result = prime * result + (int) (nanoTime ^ (nanoTime >>> 32));
        result = prime * result + (start ? 1231 : 1237);
        result = prime * result + (int) (threadId ^ (threadId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Using instanceof rather than a class check lets a subclass instance equal a base
        // instance with the same fields.
        if (!(obj instanceof InstrEventData))
            return false;
        InstrEventData other = (InstrEventData) obj;
        if (code != other.code)
            return false;
        if (cpuTime != other.cpuTime)
            return false;
        if (nanoTime != other.nanoTime)
            return false;
        if (start != other.start)
            return false;
        if (threadId != other.threadId)
            return false;
        return true;
    }
}
