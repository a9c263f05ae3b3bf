/*
 * Holds one last_public attribute, a count of seconds, and turns it into a Date on demand; it
 * serves as the base of PublicLinkListStatus.
 */
package pl.privozo.dysk.api.data.response;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Reprezentuje odpowiedź zawierającą pojedynczy znacznik czasu
 */
@Root(strict = false)
public class PublicLinkTimestampStatus implements ResponseData
{
    // Znacznik czasu ostatniej publikacji linków
    private Long lastPublinksTimestamp;

    /**
     * Tworzy nową instancję.
     */
    public PublicLinkTimestampStatus() {
    }

    /**
     * Tworzy nową instancję.
     * @param lastPublinksTimestamp znacznik czasu ostatniej publikacji linków
     */
    public PublicLinkTimestampStatus(Long lastPublinksTimestamp) {
        this.lastPublinksTimestamp = lastPublinksTimestamp;
    }

    /**
     * The attribute is required by default, while the Long type lets a constructed instance still
     * hold null.
     */
    @Attribute(name = "last_public")
    public void setLastPublinksTimestamp(Long lastPublinksTimestamp) {
        this.lastPublinksTimestamp = lastPublinksTimestamp;
    }

    @Attribute(name = "last_public")
    public Long getLastPublinksTimestamp() {
        return lastPublinksTimestamp;
    }

    public Date getLastPublinkDate() {
        // Date expects milliseconds, so the seconds are multiplied by 1000; for example, 1 becomes
        // new Date(1000), one second past the epoch, and null stays null.
        return (lastPublinksTimestamp == null) ? null : new Date(lastPublinksTimestamp * 1000L);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final PublicLinkTimestampStatus other = (PublicLinkTimestampStatus) obj;
        // != on Long objects compares references, so the identity test only short-circuits the
        // case where both are null or the same object; otherwise Long.equals compares the values.
        if (this.lastPublinksTimestamp != other.lastPublinksTimestamp &&
            (this.lastPublinksTimestamp == null ||
            !this.lastPublinksTimestamp.equals(other.lastPublinksTimestamp))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // A null timestamp contributes 0, giving 37 * 3 = 111.
        hash = 37 * hash +
        (this.lastPublinksTimestamp != null ? this.lastPublinksTimestamp.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        String s = System.getProperty("line.separator");

        buffer.append(getClass().getName()).append(" {").append(s);
        // The date appears in Date.toString form in the default time zone, or as null.
        buffer.append(" last_public=\"").append(getLastPublinkDate()).append("\"").append(s);
        buffer.append("}");
        return buffer.toString();
    }

}
