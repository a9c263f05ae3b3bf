/*
 * Describes a move or copy request as a source path, a destination path and an optional source
 * hash. It maps to a "file" XML node with "src", "dst" and "src_hash" attributes. The constructors
 * normalize both paths through NameUtils.normalize, while the setters store values exactly as
 * given. Equality and hashing compare all three fields, treating two nulls as equal.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.NameUtils;

/**
 * Source and destination of a move or copy operation.
 */
@Root(name = "file", strict = false)
public class MoveCopyInfo implements ApiData {

    private String src;
    private String dst;
    private String srcHash;

    /**
     * Leaves all fields null until they are set.
     */
    public MoveCopyInfo() {
    }

    public MoveCopyInfo(final String src, final String dst) {
        this.src = NameUtils.normalize(src);
        this.dst = NameUtils.normalize(dst);
    }

    /**
     * Delegates to the two-argument constructor so both paths get normalized; the hash is kept as
     * given.
     */
    public MoveCopyInfo(final String src, final String dst, final String srcHash) {
        this(src, dst);
        this.srcHash = srcHash;
    }

    /**
     * Stores the path without normalizing it, unlike the constructors.
     */
    @Attribute(name = "src")
    public void setSrc(final String src) {
        this.src = src;
    }

    @Attribute(name = "dst")
    public void setDst(final String dst) {
        this.dst = dst;
    }

    /**
     * Marked optional, so XML without src_hash leaves srcHash null.
     */
    @Attribute(name = "src_hash", required = false)
    public void setSrcHash(final String srcHash) {
        this.srcHash = srcHash;
    }

    @Attribute(name = "src")
    public String getSrc() {
        return src;
    }

    @Attribute(name = "dst")
    public String getDst() {
        return dst;
    }

    @Attribute(name = "src_hash", required = false)
    public String getSrcHash() {
        return srcHash;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MoveCopyInfo that = (MoveCopyInfo) o;
        return ((src == null) ? (that.src == null) : src.equals(that.src)) &&
               ((dst == null) ? (that.dst == null) : dst.equals(that.dst)) &&
               ((srcHash == null) ? (that.srcHash == null) : srcHash.equals(that.srcHash));
    }

    @Override
    public int hashCode() {
        int result = 305 + (src != null ? src.hashCode() : 0);
        result = 61 * result + (dst != null ? dst.hashCode() : 0);
        result = 61 * result + (srcHash != null ? srcHash.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        final String newLine = System.getProperty("line.separator");
        sb.append(getClass().getName()).append(" {").append(newLine);
        sb.append(" src=\"").append(src).append("\"").append(newLine);
        sb.append(" dst=\"").append(dst).append("\"").append(newLine);
        // The hash line appears only when a hash is set; src and dst print as "null" when unset.
        if (srcHash != null) {
            sb.append(" hash=\"").append(srcHash).append("\"").append(newLine);
        }
        sb.append("}");
        return sb.toString();
    }
}
