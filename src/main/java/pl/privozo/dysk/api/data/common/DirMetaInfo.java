/*
 * Directory metadata mapped to a dir XML element; strict = false makes the framework ignore
 * unknown XML content, and identity rests solely on the name.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "dir", strict = false)
public class DirMetaInfo extends BaseMetaInfo {
    public DirMetaInfo() {
    }

    public DirMetaInfo(final String name) {
        super(name);
    }

    /**
     * Copies the name through the base copy constructor, which needs a non-null name.
     */
    public DirMetaInfo(DirMetaInfo dirMetaInfo) {
        super(dirMetaInfo);
    }

    @Override
    @Attribute(name= "name")
    public void setName(String name) {
        super.setName(name);
    }

    @Override
    @Attribute(name= "name")
    public String getName() {
        return super.getName();
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Adds 203 to the name's hash, or yields 203 for a null name; for name "a" (hash 97) the
        // result is 300.
        hash = (getName()!= null ? getName().hashCode() : 0) + hash + 200;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Because classes are compared exactly, an instance of a subclass never equals a
        // DirMetaInfo.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DirMetaInfo other = (DirMetaInfo) obj;
        if (super.getName()== null ? other.getName()!= null : !getName().equals(other.getName())) {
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
        ret_value.append("}");

        return ret_value.toString();
    }
}
