package pl.privozo.dysk.api.data.response;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.common.PublicLinkType;

/**
 * Reprezentuje odpowiedzi serwera z informacjami o składkach publicznych linków
 */
@Root(name = "response", strict = false)
public class MngPublinkInfoStatus implements ResponseData
{
    // Identyfikatora publicznego linku
    private String linkId;
    // Ścieżka wewnątrz publicznego linka
    private String pathInside;
    // Typ publicznego linka
    private PublicLinkType type;
    // Identyfikator właściciela linka
    private String owner;
    // Opis linka
    private String description;
    // Znacznik czasu publikacji linka
    private Long createTimestamp;
    // Lista elementów drzewa katalogowego dla operacji na składce zdjęć mojdysk.pl
    private MngMetaInfElemList elems;

    /**
     * Tworzy nową instancję.
     */
    public MngPublinkInfoStatus() {
        // An empty list lets toString call elems.toString on a new instance without a null check.
        this.elems = new MngMetaInfElemList();
    }

    /**
     * Tworzy nową instancję z podanymi parametrami.
     * @param linkId identyfikator publicznego linka
     * @param type typ publicznego linka
     * @param owner identyfikator właściciela linka
     * @param description opis linka
     * @param createTimestamp znacznik czasu publikacji linka
     * @param elems lista elementów drzewa katalogowego dla operacji na składce zdjęć mojdysk.pl
     */
    public MngPublinkInfoStatus(String linkId, PublicLinkType type, String owner,
            String description, Long createTimestamp, MngMetaInfElemList elems) {
        // This constructor leaves pathInside null, so toString leaves out the path line.
        this.linkId = linkId;
        this.type = type;
        this.owner = owner;
        this.description = description;
        this.createTimestamp = createTimestamp;
        // A null list is replaced with an empty one.
        this.elems = elems != null ? elems : new MngMetaInfElemList();
    }

    /**
     * Tworzy nową instancję z podanymi parametrami.
     * @param linkId identyfikator publicznego linka
     * @param pathInside ścieżka wewnątrz publicznego linka
     * @param type typ publicznego linka
     * @param owner identyfikator właściciela linka
     * @param description opis linka
     * @param createTimestamp znacznik czasu publikacji linka
     * @param elems lista elementów drzewa katalogowego dla operacji na składce zdjęć mojdysk.pl
     */
    public MngPublinkInfoStatus(String linkId, String pathInside,
            PublicLinkType type, String owner, String description,
            Long createTimestamp, MngMetaInfElemList elems) {
        this.linkId = linkId;
        this.pathInside = pathInside;
        this.type = type;
        this.owner = owner;
        this.description = description;
        this.createTimestamp = createTimestamp;
        this.elems = elems != null ? elems : new MngMetaInfElemList();

    }

    /**
     * The created, description, link, owner and type attributes are required, and only path is
     * optional.
     */
    @Attribute(name = "created")
    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    @Attribute(name = "description")
    public void setDescription(String description) {
        this.description = description;
    }

    @Element(name = "elements")
    public void setElementList(MngMetaInfElemList elems) {
        this.elems = elems;
    }

    @Attribute(name = "link")
    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    @Attribute(name = "owner")
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * A missing path attribute leaves pathInside null.
     */
    @Attribute(name = "path", required = false)
    public void setPathInside(String pathInside) {
        this.pathInside = pathInside;
    }

    @Attribute(name = "type")
    public void setType(PublicLinkType type) {
        this.type = type;
    }

    @Attribute(name = "created")
    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    @Attribute(name = "description")
    public String getDescription() {
        return description;
    }

    @Element(name = "elements")
    public MngMetaInfElemList getElementList() {
        return elems;
    }

    @Attribute(name = "link")
    public String getLinkId() {
        return linkId;
    }

    @Attribute(name = "owner")
    public String getOwner() {
        return owner;
    }

    @Attribute(name = "path", required = false)
    public String getPathInside() {
        return pathInside;
    }

    @Attribute(name = "type")
    public PublicLinkType getType() {
        return type;
    }

    public Date getCreateDate() {
        // Converts seconds to milliseconds, so 60 becomes 60,000 ms. A null timestamp gives null.
        return createTimestamp != null ? new Date(createTimestamp * 1000L) : null;
    }

    /**
     * Equality and hashCode cover link, type, owner, description, created and elements, but not
     * pathInside. Two statuses that differ only in path are therefore equal.
     */
    @Override
    public boolean equals(Object obj) {
        // Requiring the exact same class keeps equality symmetric when a subclass is involved.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final MngPublinkInfoStatus other = (MngPublinkInfoStatus) obj;
        if ((linkId == null) ? (other.linkId != null) : !linkId.equals(other.linkId)) {
            return false;
        }
        // Enum constants are compared by identity, and two null types are equal.
        if (type != other.type) {
            return false;
        }
        if ((owner == null) ? (other.owner != null) : !owner.equals(other.owner)) {
            return false;
        }
        if ((description == null) ? (other.description != null) :
            !description.equals(other.description)) {
            return false;
        }
        // Identical references, including two nulls, pass at once. Otherwise the values are
        // compared, so two distinct Long objects with the same value are equal.
        if (createTimestamp != other.createTimestamp &&
            (createTimestamp == null ||
            !createTimestamp.equals(other.createTimestamp))) {
            return false;
        }
        // The element lists are checked the same way, with MngMetaInfElemList.equals deciding.
        if (elems != other.elems && (elems == null || !elems.equals(other.elems))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Each null field adds 0, matching equals where two nulls are equal.
        hash = 89 * hash + (this.linkId != null ? this.linkId.hashCode() : 0);
        hash = 89 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 89 * hash + (this.owner != null ? this.owner.hashCode() : 0);
        hash = 89 * hash + (this.description != null ? this.description.hashCode() : 0);
        hash = 89 * hash + (this.createTimestamp != null ? this.createTimestamp.hashCode() : 0);
        hash = 89 * hash + (this.elems != null ? this.elems.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        String s = System.getProperty("line.separator");

        buffer.append(getClass().getName()).append(" {").append(s);
        buffer.append(" link=\"").append(linkId).append("\" ").append(s);
        buffer.append(" type=\"").append(type).append("\" ").append(s);
        buffer.append(" owner=\"").append(owner).append("\" ").append(s);
        // The path line appears only when a path is set.
        if (pathInside != null) {
            buffer.append(" path=\"").append(pathInside).append("\" ").append(s);
        }
        buffer.append(" created=\"").append(getCreateDate()).append("\" ").append(s);
        buffer.append(" description=\"").append(description).append("\" ").append(s);
        // Every line of the nested output after its first gets one extra space of indentation.
        buffer.append(" elements ").append(elems.toString().replaceAll(s, s+" ")).append(s);
        buffer.append("}");
        return buffer.toString();
    }

}
