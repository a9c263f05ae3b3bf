/*
 * Represents one file or directory entry of the management API as a loose property map plus
 * optional links to a child list and a parent, forming a tree. XML reading, either in the nested
 * converter or in MngListConverter, stores each attribute as a String under its own name. It also
 * adds the share owner name, a user list and the child elements from nested nodes. Typed getters
 * parse or cast stored values, and the is... checks compare them against the TYPE_, VISIBILITY_
 * and SHARE_DIRECTION_ constants. Attaching a child list links the elements it holds at that
 * moment back to this element.
 */
package pl.privozo.dysk.api.data.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class MngMetaInfElem implements ApiData {

    public static final String TYPE_DIR = "dir";
    public static final String TYPE_FILE = "file";

    /**
     * These property keys match the XML attribute names, because the readers store each attribute
     * under its own name.
     */
    public static final String PROPERTY_TYPE = "type";
    public static final String PROPERTY_FULL_NAME = "name";
    public static final String PROPERTY_DISPLAY_NAME = "displayName";
    public static final String PROPERTY_VISIBILITY = "visibility";
    public static final String PROPERTY_SIZE = "size";
    public static final String PROPERTY_TIMESTAMP = "timestamp";
    public static final String PROPERTY_MIME = "mime";
    public static final String PROPERTY_COTENT_TYPE = "content";
    public static final String PROPERTY_HASH = "hash";
    public static final String PROPERTY_DIRTY = "dirty";
    public static final String PROPERTY_LAST_OPERATION = "last_operation";

    public static final String PROPERTY_SHARE_DIRECTION = "direction"; //shared attribute
    public static final String PROPERTY_PRIVILEGED_USERS = "users"; //shared attribute
    private static final String PROPERTY_PRIVILEGED_USER = "user"; //shared attribute

    public static final String PROPERTY_INCOMING_SHARE_OWNER = "owner"; //shared attribute
    private static final String PROPERTY_INCOMING_SHARE_OWNER_NAME = "name"; //shared attribute
    public static final String PROPERTY_INCOMING_SHARE_PRIVILEGES = "privileges"; //shared attribute
    public static final String PROPERTY_INCOMING_SHARE_STATE = "state"; //shared attribute

    private static final String PROPERTY_SUBELEMENTS = "elements";

    public static final String VISIBILITY_SHARED = "shared";
    public static final String VISIBILITY_PRIVATE = "private";

    public static final String SHARE_DIRECTION_OUT = "outgoing";
    public static final String SHARE_DIRECTION_IN = "incoming";

    /**
     * Integer share state codes; a state stored as a String can be read back as a number through
     * getIntegerProperty.
     */
    public static final int SHARE_STATE_PENDING = 0;
    public static final int SHARE_STATE_ACCEPTED = 1;
    public static final int SHARE_STATE_REJECTED = 2;

    /**
     * Values must be Serializable. XML reading stores Strings and an ArrayList of users, while
     * application code may store other types such as Boolean.
     */
    private final Map<String, Serializable> properties = new HashMap<>();
    private volatile MngMetaInfElemList childElements;
    private MngMetaInfElem parentElement;

    public MngMetaInfElem() {
    }

    public void setParentElement(final MngMetaInfElem parent) {
        this.parentElement = parent;
    }

    public void setProperty(final String name, final Serializable value) {
        this.properties.put(name, value);
    }

    /**
     * Only the elements in the list at this moment get their parent set; entries added to it later
     * are not linked by this call. The list must not be null, since the loop reads it.
     */
    public void setChildElementList(final MngMetaInfElemList list) {
        this.childElements = list;

        for (MngMetaInfElem e : childElements.getElements()) {
            e.setParentElement(this);
        }
    }

    public MngMetaInfElem getParentElem() {
        return parentElement;
    }

    public Object getProperty(final String name) {
        return this.properties.get(name);
    }

    public String getStringProperty(final String name) {
        Object o = getProperty(name);
        return o == null ? null : o.toString();
    }

    /**
     * Parses the value's string form, so a stored "42" and a stored Integer 42 both give 42; a
     * non-numeric value throws NumberFormatException.
     */
    public Integer getIntegerProperty(final String name) {
        Object o = getProperty(name);
        return o == null ? null : Integer.parseInt(o.toString());
    }

    public Long getLongProperty(final String name) {
        Object o = getProperty(name);
        return o == null ? null : Long.parseLong(o.toString());
    }

    /**
     * Casts without converting: a String "42" requested as Long.class throws ClassCastException,
     * unlike getLongProperty.
     */
    public <T> T getProperty(final String name, final Class<T> type) {
        Object o = getProperty(name);
        return o == null ? null : type.cast(o);
    }

    public MngMetaInfElemList getChildElementList() {
        return this.childElements;
    }

    /**
     * A HashMap key set is a live view, so removing names from it removes those properties.
     */
    public Set<String> getPropertyNames() {
        return this.properties.keySet();
    }

    public boolean isDir() {
        final String v = getStringProperty(PROPERTY_TYPE);
        // A null or empty type counts as neither directory nor file.
        return v != null && v.length() > 0 && v.equals(TYPE_DIR);
    }

    public boolean isFile() {
        final String v = getStringProperty(PROPERTY_TYPE);
        return v != null && v.length() > 0 && v.equals(TYPE_FILE);
    }

    public boolean isShared() {
        final String v = getStringProperty(PROPERTY_VISIBILITY);
        return v != null && v.length() > 0 && v.equals(VISIBILITY_SHARED);
    }

    /**
     * The element must have "shared" visibility first, so a private element with direction
     * "incoming" still gives false.
     */
    public boolean isIncomingShare() {
        if (isShared()) {
            final String v = getStringProperty(PROPERTY_SHARE_DIRECTION);
            if (v != null && v.length() > 0) {
                return v.equals(SHARE_DIRECTION_IN);
            }
        }
        return false;
    }

    public boolean isDirty() {
        // A missing flag means the folder's content is not loaded yet. The app sets a Boolean,
        // while a flag read from XML is a String.
        final Object v = getProperty(PROPERTY_DIRTY);
        // Boolean.parseBoolean accepts only "true" in any letter case; any other value that is
        // present counts as not dirty.
        return v == null || Boolean.parseBoolean(v.toString());
    }

    public boolean isOutgoingShare() {
        if (isShared()) {
            final String v = getStringProperty(PROPERTY_SHARE_DIRECTION);
            if (v != null && v.length() > 0) {
                return v.equals(SHARE_DIRECTION_OUT);
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MngMetaInfElem that = (MngMetaInfElem) o;
        // Equality covers the parent, the properties and the child list, each compared with
        // equals.
        return ((parentElement == that.parentElement) ||
                (parentElement != null && parentElement.equals(that.parentElement))) &&
               (properties == that.properties || properties.equals(that.properties)) &&
               ((childElements == that.childElements) ||
                (childElements != null && childElements.equals(that.childElements)));
    }

    @Override
    public int hashCode() {
        // Mixes the same three parts that equals compares.
        int result = 413 + (parentElement != null ? parentElement.hashCode() : 0);
        result = 59 * result + properties.hashCode();
        result = 59 * result + (childElements != null ? childElements.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        final String newLine = System.getProperty("line.separator");
        sb.append(getClass().getName()).append(" {").append(newLine);
        // Prints each property on its own line, indenting nested line breaks by one space, and
        // then prints the child list.
        for (String s : properties.keySet()) {
            sb.append(" ").append(s).append("=").
                    append(properties.get(s).toString().replaceAll(newLine, newLine + " ")).
                    append(newLine);
        }
        if (childElements != null) {
            sb.append(" ").append("elements").append(": ").
                    append(childElements.toString().replaceAll(newLine, newLine + " ")).
                    append(newLine);
        }
        return sb.append("}").toString();
    }

    /**
     * Replaces this element's properties with the other element's entries, whose values are
     * shared, not cloned. Parent and children stay unchanged.
     */
    public void copyProperties(MngMetaInfElem elem) {
        this.properties.clear();
        this.properties.putAll(elem.properties);
    }

    /**
     * Reads a single element and hands its nested "elements" node to the serializer, which returns
     * the whole child list.
     */
    public static class MngMetaInfElemConverter implements Converter<MngMetaInfElem> {

        private final Serializer serializer;

        public MngMetaInfElemConverter(final Serializer serializer) {
            this.serializer = serializer;
        }

        @Override
        @SuppressWarnings("unchecked")
        public MngMetaInfElem read(InputNode node) throws Exception {

            MngMetaInfElem ret = new MngMetaInfElem();

            for (final String name : node.getAttributes()) {
                ret.setProperty(name, node.getAttribute(name).getValue());
            }

            InputNode owner = node.getNext("owner");
            if (owner != null) {
                ret.setProperty(PROPERTY_INCOMING_SHARE_OWNER,
                        owner.getAttribute(PROPERTY_INCOMING_SHARE_OWNER_NAME).getValue());
            }

            InputNode privilegedUsers = node.getNext(PROPERTY_PRIVILEGED_USERS);
            if (privilegedUsers != null) {
                final String direction = ret.getStringProperty(PROPERTY_SHARE_DIRECTION);
                ArrayList<Object> users = new ArrayList<>();
                // Calling equals on the constant means a missing direction selects UserInfo
                // instead of failing.
                final Class<?> c = SHARE_DIRECTION_OUT.equals(direction) ?
                        UserPrivilegeState.class : UserInfo.class;
                InputNode n;
                while ((n = privilegedUsers.getNext(PROPERTY_PRIVILEGED_USER)) != null) {
                    Object o = serializer.read(c, n);
                    users.add(o);
                }
                ret.setProperty(PROPERTY_PRIVILEGED_USERS, users);
            }

            InputNode child = node.getNext(PROPERTY_SUBELEMENTS);
            if (child != null) {
                // The child list arrives already filled, so setChildElementList links every child
                // to this element in one step.
                ret.setChildElementList(serializer.read(MngMetaInfElemList.class, child));
            }

            return ret;
        }

        @Override
        public void write(OutputNode node, MngMetaInfElem value) {
            throw new UnsupportedOperationException("Serialization not supported.");
        }


    }
}
