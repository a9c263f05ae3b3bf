/*
 * Holds four per-user timestamps read from XML attributes of a response and turns each into a
 * java.util.Date on request. Simple XML fills the fields through the annotated setter and getter
 * pairs, and the non-strict root makes it ignore content it does not map. The Date getters
 * multiply the stored seconds by 1000 because Date expects milliseconds. equals, hashCode and
 * toString all work over the same four fields, and null means the value was never set.
 */
package pl.privozo.dysk.api.data.response;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class UserTimestampsStatus implements ResponseData {

    /**
     * The timestamps are boxed Longs so that null can stand for a value that was not supplied, and
     * each derived Date is then null too.
     */
    private Long lastNotifTimestamp;
    private Long lastShareTimestamp;
    private Long lastPublinksTimestamp;
    private Long lastModTimestamp;
    
    /**
     * Leaves all four timestamps null until the setters fill them.
     */
    public UserTimestampsStatus() {
    }

    public UserTimestampsStatus(Long lastNotifTimestamp, Long lastShareTimestamp, Long lastPublinksTimestamp, Long lastModTimestamp) {
        super();
        this.lastNotifTimestamp = lastNotifTimestamp;
        this.lastShareTimestamp = lastShareTimestamp;
        this.lastPublinksTimestamp = lastPublinksTimestamp;
        this.lastModTimestamp = lastModTimestamp;
    }

    /**
     * Each attribute name appears on both its setter and its getter, so the XML mapping treats the
     * pair as one read-write property; the two names must match exactly.
     */
    @Attribute(name="last_mod")
    public void setLastModTimestamp(Long lastModTimestamp) {
        this.lastModTimestamp = lastModTimestamp;
    }

    @Attribute(name="last_notification")
    public void setLastNotifTimestamp(Long lastNotifTimestamp) {
        this.lastNotifTimestamp = lastNotifTimestamp;
    }

    @Attribute(name="last_share")
    public void setLastShareTimestamp(Long lastShareTimestamp) {
        this.lastShareTimestamp = lastShareTimestamp;
    }

    @Attribute(name="last_public")
    public void setLastPublinksTimestamp(Long lastPublinksTimestamp) {
        this.lastPublinksTimestamp = lastPublinksTimestamp;
    }

    @Attribute(name="last_mod")
    public Long getLastModTimestamp() {
        return lastModTimestamp;
    }

    @Attribute(name="last_notification")
    public Long getLastNotifTimestamp() {
        return lastNotifTimestamp;
    }

    @Attribute(name="last_share")
    public Long getLastShareTimestamp() {
        return lastShareTimestamp;
    }

    @Attribute(name="last_public")
    public Long getLastPublinksTimestamp() {
        return lastPublinksTimestamp;
    }

    /**
     * Seconds are scaled to milliseconds as a long product, so a stored 1500000000 gives new
     * Date(1500000000000L).
     */
    public Date getLastModDate() {
        return lastModTimestamp != null ? new Date(1000*lastModTimestamp) : null;
    }

    public Date getLastNotificationDate() {
        return lastNotifTimestamp != null ? new Date(1000*lastNotifTimestamp) : null;
    }

    public Date getLastShareDate() {
        return lastShareTimestamp != null ? new Date(1000*lastShareTimestamp) : null;
    }

    public Date getLastPublinkDate() {
        return lastPublinksTimestamp != null ? new Date(1000*lastPublinksTimestamp) : null;
    }

    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;
        // Comparing exact classes means a subclass instance never equals a base instance, which
        // keeps equals symmetric.
        if (obj != null && this.getClass() == obj.getClass()) {
            UserTimestampsStatus timestampUpdates = (UserTimestampsStatus)obj;
            // A field matches when both references are identical, which covers both being null, or
            // when this side is non-null and Long.equals agrees; one null and one non-null value
            // is unequal.
            retVal = (this.lastNotifTimestamp == timestampUpdates.lastNotifTimestamp
                        || (this.lastNotifTimestamp != null && this.lastNotifTimestamp.equals(timestampUpdates.lastNotifTimestamp)))
                    && (this.lastShareTimestamp == timestampUpdates.lastShareTimestamp
                        || (this.lastShareTimestamp != null && this.lastShareTimestamp.equals(timestampUpdates.lastShareTimestamp)))
                    && (this.lastPublinksTimestamp == timestampUpdates.lastPublinksTimestamp
                        || (this.lastPublinksTimestamp != null && this.lastPublinksTimestamp.equals(timestampUpdates.lastPublinksTimestamp)))
                    && (this.lastModTimestamp == timestampUpdates.lastModTimestamp
                        || (this.lastModTimestamp != null && this.lastModTimestamp.equals(timestampUpdates.lastModTimestamp)));
        }
        return retVal;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, with null counting as 0, so equal
        // objects hash alike; the field order differs from equals, which does not affect that.
        int hash = 5;
        hash = 43 * hash + (this.lastNotifTimestamp != null ? this.lastNotifTimestamp.hashCode() : 0);
        hash = 43 * hash + (this.lastShareTimestamp != null ? this.lastShareTimestamp.hashCode() : 0);
        hash = 43 * hash + (this.lastModTimestamp != null ? this.lastModTimestamp.hashCode() : 0);
        hash = 43 * hash + (this.lastPublinksTimestamp != null ? this.lastPublinksTimestamp.hashCode() : 0);
        return hash;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Uses the platform line separator, so the text differs between systems.
        String NL = System.getProperty("line.separator");
        sb.append(this.getClass().getName()).append(" {").append(NL);
        // Prints the converted Dates rather than the raw seconds, so an absent timestamp shows as
        // null.
        sb.append(" last_mod=\"").append(getLastModDate()).append("\"").append(NL);
        sb.append(" last_notification=\"").append(getLastNotificationDate()).append("\"").append(NL);
        sb.append(" last_public=\"").append(getLastPublinkDate()).append("\"").append(NL);
        sb.append(" last_share=\"").append(getLastShareDate()).append("\"").append(NL);
        sb.append("}");
        return sb.toString();
    }
}
