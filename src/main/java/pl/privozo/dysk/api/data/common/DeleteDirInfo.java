/*
 * Describes a deleted directory as a dir XML element whose required name attribute is bound
 * through the overridden name getter and setter pair.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "dir")
public class DeleteDirInfo extends DeleteInfo {

    public DeleteDirInfo(final String name) {
        super(name);
    }

    /**
     * Simple pairs this setter with the getter below by their shared attribute name, so both
     * annotations must carry the same name.
     */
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
    public String toString() {
        final StringBuilder ret_value = new StringBuilder();
        final String eol = System.getProperty("line.separator");

        ret_value.append(getClass().getName()).append(" {").append(eol);
        ret_value.append(" name=\"").append(getName()).append("\"").append(eol);
        ret_value.append("}");

        return ret_value.toString();
    }
}
