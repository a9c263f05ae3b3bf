/*
 * Holds a list of management elements with its size, count and totalCount attributes, mapped to a
 * strict "elements" XML node whose "element" children appear inline. Besides the accessors it
 * offers lookup by full name, and equality and hashing cover all four fields.
 */
package pl.privozo.dysk.api.data.common;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = true makes the serializer reject unknown attributes and elements instead of skipping
 * them.
 */
@Root(name = "elements", strict = true)
public class MngMetaInfElemList {

    @Attribute(name = "size", required = true)
    private long size;

    @Attribute(name = "count")
    private int count;

    @Attribute(name = "totalCount", required = true)
    private int totalCount;

    /**
     * Not required, so a list with no element children still reads; the default constructor
     * supplies an empty list.
     */
    @ElementList(inline = true, entry = "element", required = false)
    private ArrayList<MngMetaInfElem> elements;

    public MngMetaInfElemList() {

        this.size = 0;
        this.count = 0;
        this.totalCount = 0;
        this.elements = new ArrayList<>();
    }

    /**
     * Stores the given list itself, so changes made through getElements also show in the caller's
     * list.
     */
    public MngMetaInfElemList(long size, int count, int totalCount, ArrayList<MngMetaInfElem> elements) {
        this.size = size;
        this.count = count;
        this.totalCount = totalCount;
        this.elements = elements;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setElements(final ArrayList<MngMetaInfElem> elements) {
        this.elements = elements;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }

    public int getCount() {
        return this.count;
    }

    public ArrayList<MngMetaInfElem> getElements() {
        return this.elements;
    }

    public long getSize() {
        return this.size;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Scans the elements in order and returns the first whose "name" property equals fullName, or
     * null when none matches. fullName must not be null, since equals is called on it. For
     * example, elements named "/a" and "/b" with fullName "/b" return the second one.
     */
    public MngMetaInfElem getElemByFullName(final String fullName) {

        for (final MngMetaInfElem elem : this.elements) {

            if (fullName.equals(elem.getStringProperty(MngMetaInfElem.PROPERTY_FULL_NAME))) {
                return elem;
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MngMetaInfElemList that = (MngMetaInfElemList) o;
        return (size == that.size) && (count == that.count) &&
               (totalCount == that.totalCount) &&
               ((elements == that.elements) || (elements != null && elements.equals(that.elements)));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit size into an int with XOR of its halves before mixing in the other
        // fields.
        int result = 335 + (int) (size ^ (size >>> 32));
        result = 67 * result + count;
        result = 67 * result + totalCount;
        result = 67 * result + (elements != null ? elements.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        final String newLine = System.getProperty("line.separator");
        sb.append(getClass().getName()).append(" {").append(newLine);
        sb.append(" size=\"").append(this.size).append("\" ").append(newLine);
        sb.append(" count=\"").append(this.count).append("\" ").append(newLine);
        sb.append(" totalCount=\"").append(this.totalCount).append("\" ").append(newLine);
        // Each element goes on its own line, and its nested lines get one extra space of indent
        // per level.
        if (elements != null) {
            for (MngMetaInfElem e : this.elements) {
                sb.append(" ").append("element").append(": ").
                        append(e.toString().replaceAll(newLine, newLine + " ")).
                        append(newLine);
            }
        }
        return sb.append("}").toString();
    }
}
