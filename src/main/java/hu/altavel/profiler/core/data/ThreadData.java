/*
 * Carries one thread sample through both stream formats. The binary form holds threadId,
 * threadName, cpuTime and nanoTime, then a frame count and each frame's two names. The XML form
 * puts the four scalars into attributes of the record element and each frame into an empty Frame
 * child. Each read mirrors its write field for field, since the binary data has no markers between
 * fields. Frames read back carry no file name and line number -1.
 */
package hu.altavel.profiler.core.data;

import hu.altavel.profiler.core.stream.XMLStreamUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * One sample of one thread: its id and name, its CPU time and the nanoTime of the sample, and its
 * stack trace, innermost frame first. A frame keeps only className and methodName.
 */
public class ThreadData implements IData {

    public static final String IDENTIFIER = "#Thread";

    protected long threadId;

    protected String threadName;

    protected long cpuTime;

    protected long nanoTime;

    protected StackTraceElement[] stackTrace;

    /**
     * Used by StreamInput.createData before read fills the fields.
     */
    public ThreadData() {
    }

    public ThreadData(long threadId, String threadName, long cpuTime, long nanoTime, StackTraceElement[] stackTrace) {
        this.threadId = threadId;
        this.threadName = threadName;
        this.cpuTime = cpuTime;
        this.nanoTime = nanoTime;
        this.stackTrace = stackTrace;
    }

    @Override
    public void read(DataInput in) throws IOException {
        threadId = in.readLong();
        threadName = in.readUTF();
        cpuTime = in.readLong();
        nanoTime = in.readLong();
        // The int written by write sizes the array; a negative count throws
        // NegativeArraySizeException.
        stackTrace = new StackTraceElement[in.readInt()];
        for (int i = 0; i < stackTrace.length; i++) {
            // Java evaluates arguments left to right, so className is read before methodName,
            // matching write.
            stackTrace[i] = new StackTraceElement(in.readUTF(), in.readUTF(), null, -1);
        }
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(threadId);
        out.writeUTF(threadName);
        out.writeLong(cpuTime);
        out.writeLong(nanoTime);
        out.writeInt(stackTrace.length);
        for (StackTraceElement frame : stackTrace) {
            out.writeUTF(frame.getClassName());
            out.writeUTF(frame.getMethodName());
        }
    }

    @Override
    public void read(XMLStreamReader reader) throws XMLStreamException {
        // A missing numeric attribute makes Long.parseLong throw NumberFormatException.
        threadId = Long.parseLong(reader.getAttributeValue(null, "threadId"));
        threadName = reader.getAttributeValue(null, "threadName");
        cpuTime = Long.parseLong(reader.getAttributeValue(null, "cpuTime"));
        nanoTime = Long.parseLong(reader.getAttributeValue(null, "nanoTime"));
        // A list is used because the XML form carries no frame count.
        List<StackTraceElement> frames = new ArrayList<StackTraceElement>();
        // Each child is one Frame; the loop ends on this record's own END_ELEMENT.
        while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
            frames.add(new StackTraceElement(reader.getAttributeValue(null, "className"),
                    reader.getAttributeValue(null, "methodName"), null, -1));
            // Leaves the reader on the Frame's END_ELEMENT, so the next nextTag reaches either the
            // next Frame or the record's end.
            XMLStreamUtils.closeActualOpenedNode(reader);
        }
        // A record without Frame children gives an empty array, not null.
        stackTrace = frames.toArray(new StackTraceElement[frames.size()]);
    }

    @Override
    public void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeAttribute("threadId", Long.toString(threadId));
        writer.writeAttribute("threadName", threadName);
        writer.writeAttribute("cpuTime", Long.toString(cpuTime));
        writer.writeAttribute("nanoTime", Long.toString(nanoTime));
        // All four attributes must come before the first Frame, since XMLStreamWriter attaches
        // attributes only to the element just started.
        for (StackTraceElement frame : stackTrace) {
            writer.writeEmptyElement("Frame");
            writer.writeAttribute("className", frame.getClassName());
            writer.writeAttribute("methodName", frame.getMethodName());
        }
    }

    public long getThreadId() {
        return threadId;
    }

    public String getThreadName() {
        return threadName;
    }

    public long getCpuTime() {
        return cpuTime;
    }

    public long getNanoTime() {
        return nanoTime;
    }

    public StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    @Override
    public String getDataIdentifier() {
        return IDENTIFIER;
    }
}
