/*
 * Represents one memory snapshot: wall-clock and monotonic timestamps, used heap and non-heap
 * bytes, and the count of objects pending finalization. The same five fields have binary and XML
 * forms. A MemoryHistory keeps the latest of these snapshots, and equality and hashing cover all
 * five fields.
 */
package hu.altavel.profiler.core.data;

import hu.altavel.profiler.core.stream.XMLStreamUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.management.MemoryUsage;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class MemoryData implements IData {

    public static final String IDENTIFIER = "#Memory";

    protected long systemTime;

    protected long nanoTime;

    protected long usedHeap;

    protected long usedNonHeap;

    protected int pendingFinalizationCount;

    /**
     * Leaves all fields zero so that read can fill them.
     */
    public MemoryData() {
    }

    /**
     * Copies only getUsed from each MemoryUsage, so the init, committed and max figures are
     * dropped. A null heap or nonHeap throws NullPointerException, and the this() call adds
     * nothing beyond the field defaults.
     */
    public MemoryData(long systemTime, long nanoTime, MemoryUsage heap, MemoryUsage nonHeap, int pendingFinalizationCount) {
        this();
        this.systemTime = systemTime;
        this.nanoTime = nanoTime;
        this.usedHeap = heap.getUsed();
        this.usedNonHeap = nonHeap.getUsed();
        this.pendingFinalizationCount = pendingFinalizationCount;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        // The field order is shared with read: four longs then one int, 36 bytes. Reading with a
        // different order would silently swap values.
        out.writeLong(systemTime);
        out.writeLong(nanoTime);
        out.writeLong(usedHeap);
        out.writeLong(usedNonHeap);
        out.writeInt(pendingFinalizationCount);
    }

    @Override
    public void read(DataInput in) throws IOException {
        // Mirrors write field for field; a stream that ends early makes DataInput throw
        // EOFException.
        systemTime = in.readLong();
        nanoTime = in.readLong();
        usedHeap = in.readLong();
        usedNonHeap = in.readLong();
        pendingFinalizationCount = in.readInt();
    }

    @Override
    public void read(XMLStreamReader reader) throws XMLStreamException {
        // Attributes are read without a namespace; any missing one arrives as null and makes
        // parseLong or parseInt throw NumberFormatException.
        systemTime = Long.parseLong(reader.getAttributeValue(null, "systemTime"));
        nanoTime = Long.parseLong(reader.getAttributeValue(null, "nanoTime"));
        usedHeap = Long.parseLong(reader.getAttributeValue(null, "usedHeap"));
        usedNonHeap = Long.parseLong(reader.getAttributeValue(null, "usedNonHeap"));
        pendingFinalizationCount = Integer.parseInt(reader.getAttributeValue(null, "pendingFinalizationCount"));
        XMLStreamUtils.closeActualOpenedNode(reader);
    }

    @Override
    public void write(XMLStreamWriter writer) throws XMLStreamException {
        // Only attributes are written, so the writer must be positioned in a start element that
        // the caller opened. The names here must match the ones read above.
        writer.writeAttribute("systemTime", Long.toString(systemTime));
        writer.writeAttribute("nanoTime", Long.toString(nanoTime));
        writer.writeAttribute("usedHeap", Long.toString(usedHeap));
        writer.writeAttribute("usedNonHeap", Long.toString(usedNonHeap));
        writer.writeAttribute("pendingFinalizationCount", Integer.toString(pendingFinalizationCount));
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public long getNanoTime() {
        return nanoTime;
    }

    public void setNanoTime(long nanoTime) {
        this.nanoTime = nanoTime;
    }

    public long getUsedHeap() {
        return usedHeap;
    }

    public void setUsedHeap(long usedHeap) {
        this.usedHeap = usedHeap;
    }

    public long getUsedNonHeap() {
        return usedNonHeap;
    }

    public void setUsedNonHeap(long usedNonHeap) {
        this.usedNonHeap = usedNonHeap;
    }

    public int getPendingFinalizationCount() {
        return pendingFinalizationCount;
    }

    public void setPendingFinalizationCount(int pendingFinalizationCount) {
        this.pendingFinalizationCount = pendingFinalizationCount;
    }

    @Override
    public String getDataIdentifier() {
        return IDENTIFIER;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the high and low halves of each long into the hash. These are the same five fields
        // that equals compares, so equal snapshots hash equally.
        result = prime * result + (int) (nanoTime ^ (nanoTime >>> 32));
        result = prime * result + pendingFinalizationCount;
        result = prime * result + (int) (systemTime ^ (systemTime >>> 32));
        result = prime * result + (int) (usedHeap ^ (usedHeap >>> 32));
        result = prime * result + (int) (usedNonHeap ^ (usedNonHeap >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Using instanceof lets a subclass instance equal a plain MemoryData with the same field
        // values.
        if (!(obj instanceof MemoryData))
            return false;
        MemoryData other = (MemoryData) obj;
        if (nanoTime != other.nanoTime)
            return false;
        if (pendingFinalizationCount != other.pendingFinalizationCount)
            return false;
        if (systemTime != other.systemTime)
            return false;
        if (usedHeap != other.usedHeap)
            return false;
        if (usedNonHeap != other.usedNonHeap)
            return false;
        return true;
    }
}
