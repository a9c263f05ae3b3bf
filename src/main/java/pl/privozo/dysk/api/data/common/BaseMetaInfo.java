/*
 * Common base of the XML-mapped metadata types. It holds one name, which subclasses expose through
 * annotated accessors, and prints it in a multi-line toString.
 */
package pl.privozo.dysk.api.data.common;

import pl.privozo.dysk.api.NameUtils;

public abstract class BaseMetaInfo implements ApiData {
    private String abstractName;

    public BaseMetaInfo() {
    }

    public BaseMetaInfo(final String aName) {
        abstractName = NameUtils.normalize(aName);
    }

    public BaseMetaInfo(BaseMetaInfo baseMetaInfo) {
        // The source name must not be null, since new String rejects null with a
        // NullPointerException.
        abstractName = new String(baseMetaInfo.getName());
    }

    /**
     * Stores the name unchanged; only the one-argument constructor passes it through
     * NameUtils.normalize.
     */
    public void setName(final String name) {
        this.abstractName = name;
    }

    public String getName() {
        return abstractName;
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
