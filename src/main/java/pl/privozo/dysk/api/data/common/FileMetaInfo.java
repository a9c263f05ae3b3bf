/*
 * File metadata mapped to a file XML element with name, size, timestamp and hash attributes, each
 * bound through a matching getter and setter; strict = false makes the framework ignore unknown
 * XML content. The timestamp holds seconds, and getLastModDate turns it into a Date. equals and
 * hashCode use all four fields, so equal instances hash alike.
 */
package pl.privozo.dysk.api.data.common;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "file", strict = false)
public class FileMetaInfo extends BaseMetaInfo {
    
    private long fSize;
    /**
     * Boxed so that a missing timestamp can be null, while the primitive size defaults to zero.
     */
    private Long fLastModTimestamp;
    private String fHash;

    public FileMetaInfo() {
        fSize = 0;
        fLastModTimestamp = null;
        fHash = null;
    }

    public FileMetaInfo(final String name, final long size, final Long timestamp, final String hash) {
        super(name);
        fSize = size;
        fLastModTimestamp = timestamp;
        fHash = hash;
    }
    
    /**
     * Copies every field; Long is immutable, so the timestamp reference is shared, and the hash is
     * copied only when non-null.
     */
    public FileMetaInfo(FileMetaInfo fileMetaInfo) {
        super(fileMetaInfo);
        fSize = fileMetaInfo.getSize();
        fLastModTimestamp = fileMetaInfo.fLastModTimestamp;
        String hash = fileMetaInfo.getHash();
        fHash = hash == null ? null : new String(hash);
    }

    
    @Attribute(name= "hash")
    public void setHash(String hash) {
        fHash = hash;
    }

    @Override
    @Attribute(name= "name")
    public void setName(String name) {
        super.setName(name);
    }

    @Attribute(name= "size")
    public void setSize(long size) {
        fSize = size;
    }

    @Attribute(name= "timestamp")
    public void setLastModTimestamp(Long timestamp) {
        fLastModTimestamp = timestamp;
    }    

    @Attribute(name= "hash")
    public String getHash() {
        return fHash;
    }

    @Override
    @Attribute(name= "name")
    public String getName() {
        return super.getName();
    }

    @Attribute(name= "size")
    public long getSize() {
        return fSize;
    }

    @Attribute(name= "timestamp")
    public Long getLastModTimestamp() {
        return fLastModTimestamp;
    }

    public Date getLastModDate() {
        // Converts seconds to milliseconds: a timestamp of 60 yields a Date 60000 ms after the
        // epoch, and a null timestamp yields null.
        return fLastModTimestamp != null ? new Date(1000l * fLastModTimestamp) : null;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Starts from the name hash plus 201 (using 0 for a null name), then folds in size,
        // timestamp and hash with multiplier 67.
        hash = (getName()!= null ? getName().hashCode() : 0) + hash + 198;
        // XORing the upper 32 bits into the lower bits folds the long size into an int, the same
        // way Long.hashCode does.
        hash = 67 * hash + (int) (this.fSize ^ (this.fSize >>> 32));
        hash = 67 * hash + (this.fLastModTimestamp != null ? this.fLastModTimestamp.hashCode() : 0);
        hash = 67 * hash + (this.fHash != null ? this.fHash.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FileMetaInfo other = (FileMetaInfo) obj;
        // The timestamp test first compares references, which covers two nulls, and then falls
        // back to equals; a null on only one side makes the objects unequal.
        if ((getName()== null ? other.getName()!= null : !getName().equals(other.getName())) || fSize != other.fSize || (this.fLastModTimestamp != other.fLastModTimestamp && (this.fLastModTimestamp == null || !this.fLastModTimestamp.equals(other.fLastModTimestamp)))) {
            return false;
        }
        if ((this.fHash == null) ? (other.fHash != null) : !this.fHash.equals(other.fHash)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder ret_value = new StringBuilder();
        final String eol = System.getProperty("line.separator");

        ret_value.append(getClass().getName()).append(" {").append(eol);
        ret_value.append(" name=\"").append(getName()).append("\"").append(eol);
        ret_value.append(" size=\"").append(fSize).append("\"").append(eol);
        ret_value.append(" timestamp=\"").append(getLastModDate()).append("\"").append(eol);
        ret_value.append(" hash=\"").append(fHash).append("\"").append(eol);
        ret_value.append("}");

        return ret_value.toString();
    }
}
