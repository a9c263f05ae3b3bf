/*
 * Describes a deleted file as a file XML element with a required name attribute and an optional
 * hash attribute, each bound through a getter and setter pair.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "file")
public class DeleteFileInfo extends DeleteInfo {

    private String hash;

    public DeleteFileInfo(final String name) {
        super(name);
    }

    /**
     * Chains to the name-only constructor so the name passes through NameUtils.normalize in the
     * base before the hash is set.
     */
    public DeleteFileInfo(final String name, final String hash) {
        this(name);
        this.hash = hash;
    }

    /**
     * required = false lets the hash attribute be absent from the XML, which leaves hash null.
     */
    @Attribute(name = "hash", required = false)
    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    @Attribute(name = "name")
    public void setName(String name) {
        super.setName(name);
    }

    
    @Attribute(name = "hash", required = false)
    public String getHash() {
        return hash;
    }

    @Override
    @Attribute(name = "name")
    public String getName() {
        return super.getName();
    }

    @Override
    public String toString() {
        final StringBuilder ret_value = new StringBuilder();
        final String eol = System.getProperty("line.separator");

        ret_value.append(getClass().getName()).append(" {").append(eol);
        ret_value.append(" name=\"").append(getName()).append("\"").append(eol);
        // Prints the hash line only for a non-null, non-empty hash.
        if (hash != null && hash.length() > 0) {
            ret_value.append(" hash=\"").append(hash).append("\"").append(eol);
        }
        ret_value.append("}");

        return ret_value.toString();
    }
}
