/*
 * Maps a server response that describes the file behind a public link onto the state held by
 * LinkedFileMetaInfo, using Simple XML. Every getter and setter delegates to the superclass and
 * only adds annotations. Those annotations read name, hash, size, timestamp and link_created as
 * attributes of a nested linked_file element, not of the root. Through
 * ResponseByteContentMetaData, callers can read name, hash, size and the last-modification
 * timestamp without knowing which response class supplied them, and strict = false lets unmapped
 * XML be skipped.
 */
package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.LinkedFileMetaInfo;

/**
 * Reprezentuje odpowiedź serwera zawierającą metadane pliku powiązanego z publicznym linkiem.
 */
@Root(strict = false)
public class LinkedFileMetaStatus extends LinkedFileMetaInfo implements ResponseByteContentMetaData
{

    /**
     * Tworzy nową instancję.
     */
    public LinkedFileMetaStatus() {
    }

    /**
     * Tworzy nową instancję z podanymi parametrami.
     * @param name nazwa pliku
     * @param size rozmiar pliku
     * @param lastModTimestamp timestamp dacie ostatniej modyfikacji
     * @param hash suma kontrolna zawartości pliku
     * @param linkCreateTimestamp timestamp daty utworzenia linku
     */
    public LinkedFileMetaStatus(String name, long size,
            Long lastModTimestamp, String hash, Long linkCreateTimestamp) {
        // All values go to the superclass, which holds the fields; this class keeps no state of
        // its own.
        super(name, size, lastModTimestamp, hash, linkCreateTimestamp);
    }

    /**
     * Each getter and setter pair carries identical attribute and path annotations, so renaming an
     * XML attribute means changing both methods together.
     */
    @Override
    @Attribute(name = "name")
    @Path(value = "linked_file")
    public void setName(String name) {
        super.setName(name);
    }

    @Override
    @Attribute(name = "hash")
    @Path(value = "linked_file")
    public void setHash(String hash) {
        super.setHash(hash);
    }

    @Override
    @Attribute(name = "size")
    @Path(value = "linked_file")
    public void setSize(long size) {
        super.setSize(size);
    }

    /**
     * The XML attribute called timestamp feeds the last-modification time; the link's creation
     * time comes separately from link_created.
     */
    @Override
    @Attribute(name = "timestamp")
    @Path(value = "linked_file")
    public void setLastModTimestamp(Long lastModTimestamp) {
        super.setLastModTimestamp(lastModTimestamp);
    }

    @Override
    @Attribute(name = "link_created")
    @Path(value = "linked_file")
    public void setLinkCreateTimestamp(Long linkCreateTimestamp) {
        super.setLinkCreateTimestamp(linkCreateTimestamp);
    }

    @Override
    @Attribute(name = "name")
    @Path(value = "linked_file")
    public String getName() {
        return super.getName();
    }

    @Override
    @Attribute(name = "hash")
    @Path(value = "linked_file")
    public String getHash() {
        return super.getHash();
    }

    /**
     * Simple XML attributes are required by default, so a response without size fails to
     * deserialize rather than leaving the primitive at zero.
     */
    @Override
    @Attribute(name = "size")
    @Path(value = "linked_file")
    public long getSize() {
        return super.getSize();
    }

    @Override
    @Attribute(name = "timestamp")
    @Path(value = "linked_file")
    public Long getLastModTimestamp() {
        return super.getLastModTimestamp();
    }

    @Override
    @Attribute(name = "link_created")
    @Path(value = "linked_file")
    public Long getLinkCreateTimestamp() {
        return super.getLinkCreateTimestamp();
    }

}
