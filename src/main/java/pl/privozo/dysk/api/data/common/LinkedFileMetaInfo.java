/*
 * Metadata of a linked file, mapped to a linked_file XML element. Unlike the other metadata types,
 * it stores its own name and neither extends BaseMetaInfo nor implements ApiData. Each attribute
 * has a getter and setter that carry the same @Attribute name. Both timestamps hold seconds and
 * are converted to Date on demand, and equals and hashCode cover all five fields.
 */
package pl.privozo.dysk.api.data.common;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "linked_file", strict = false)
public class LinkedFileMetaInfo {

    private String name;
    private long size;
    private Long lastModTimestamp;
    private String hash;
    /**
     * Link creation time in seconds, mapped to the link_created attribute; null when absent.
     */
    private Long linkCreateTimestamp;

    public LinkedFileMetaInfo() {
    }

    /**
     * Stores the name as given, with no NameUtils normalization.
     */
    public LinkedFileMetaInfo(final String name, final long size, final Long lastModTimestamp, final String hash, Long linkCreateTimestamp) {
        this.name = name;
        this.size = size;
        this.lastModTimestamp = lastModTimestamp;
        this.hash = hash;
        this.linkCreateTimestamp = linkCreateTimestamp;
    }

    @Attribute(name = "name")
    public void setName(String name) {
        this.name = name;
    }

    @Attribute(name = "hash")
    public void setHash(String hash) {
        this.hash = hash;
    }

    @Attribute(name = "size")
    public void setSize(long size) {
        this.size = size;
    }

    @Attribute(name = "timestamp")
    public void setLastModTimestamp(Long timestamp) {
        this.lastModTimestamp = timestamp;
    }

    @Attribute(name = "link_created")
    public void setLinkCreateTimestamp(Long linkCreateTimestamp) {
        this.linkCreateTimestamp = linkCreateTimestamp;
    }

    @Attribute(name = "name")
    public String getName() {
        return name;
    }

    @Attribute(name = "hash")
    public String getHash() {
        return hash;
    }

    @Attribute(name = "size")
    public long getSize() {
        return size;
    }

    @Attribute(name = "timestamp")
    public Long getLastModTimestamp() {
        return lastModTimestamp;
    }

    @Attribute(name = "link_created")
    public Long getLinkCreateTimestamp() {
        return linkCreateTimestamp;
    }

    public Date getLastModDate() {
        return lastModTimestamp != null ? new Date(1000l * lastModTimestamp) : null;

    }

    /**
     * Same seconds-to-milliseconds conversion as getLastModDate; for 5 seconds the Date lies 5000
     * ms after the epoch, and null stays null.
     */
    public Date getLinkCreateDate() {
        return linkCreateTimestamp != null ? new Date(1000l * linkCreateTimestamp) : null;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The seed is 205 plus the name hash; size, hash, modification time and link time are then
        // folded in with multiplier 41.
        hash = (name != null ? name.hashCode() : 0) + hash + 202;
        // For size 4294967296 (2^32), size ^ (size >>> 32) is 2^32 + 1, whose int cast is 1.
        hash = 41 * hash + (int) (this.size ^ (this.size >>> 32));
        hash = 41 * hash + (this.hash != null ? this.hash.hashCode() : 0);
        hash = 41 * hash + (this.lastModTimestamp != null ? this.lastModTimestamp.hashCode() : 0);
        hash = 41 * hash + (this.linkCreateTimestamp != null ? this.linkCreateTimestamp.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Because classes are compared exactly, a subclass instance is never equal to this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LinkedFileMetaInfo other = (LinkedFileMetaInfo) obj;

        // Fields are compared in the same order as in hashCode. The timestamp tests check
        // references first, so two nulls match, while a null against a value does not.
        if (((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) || 
                this.size != other.size || 
                (this.hash == null ? other.hash != null : !this.hash.equals(other.hash)) || 
                (this.lastModTimestamp != other.lastModTimestamp && (this.lastModTimestamp == null || !this.lastModTimestamp.equals(other.lastModTimestamp))) || 
                (this.linkCreateTimestamp != other.linkCreateTimestamp && (this.linkCreateTimestamp == null || !this.linkCreateTimestamp.equals(other.linkCreateTimestamp)))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder ret_value = new StringBuilder();
        final String eol = System.getProperty("line.separator");

        ret_value.append(getClass().getName()).append(" {").append(eol);
        // Prints the fields directly and the timestamps as Date values, or null when unset.
        ret_value.append(" name=\"").append(name).append("\"").append(eol);
        ret_value.append(" size=\"").append(size).append("\"").append(eol);
        ret_value.append(" timestamp=\"").append(getLastModDate()).append("\"").append(eol);
        ret_value.append(" hash=\"").append(hash).append("\"").append(eol);
        ret_value.append(" link_created=\"").append(getLinkCreateDate()).append("\"").append(eol);
        ret_value.append("}");

        return ret_value.toString();
    }
}
