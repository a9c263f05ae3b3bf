package pl.privozo.dysk.api.data.response;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Data structure representing response to getShareList command. It contains least
 * valuable information: only the timestamp of the last share modification.
 * 
 * @see ShareListStatus
 */
@Root(strict = false)
public class ShareListTimestampStatus
		implements ResponseData {

	/** Date of last share modification */
	private Long lastShareTimestamp;

	/** Default constructor */
	public ShareListTimestampStatus() {
	}

	/**
	 * Construct class with predefined values
	 * 
	 * @param lastShareTimestamp Last share update timestamp
	 */
	public ShareListTimestampStatus(Long lastShareTimestamp) {
		// Null is accepted and means no timestamp; getLastShareDate then returns null.
		this.lastShareTimestamp = lastShareTimestamp;
	}

	/**
	 * Set last share timestamp
	 * 
	 * @param lastShareTimestamp Last modification timestamp
	 */
	@Attribute(name="last_share")
	public void setLastShareTimestamp(Long lastShareTimestamp) {
		this.lastShareTimestamp = lastShareTimestamp;
	}

	/**
	 * Get last modification timestamp
	 * 
	 * @return Last modification timestamp
	 */
	@Attribute(name="last_share")
	public Long getLastShareTimestamp() {
		return lastShareTimestamp;
	}

	/**
	 * Get last modification date
	 * 
	 * @return Last modification date
	 */
	public Date getLastShareDate() {
		// last_share is in seconds and Date takes milliseconds: 1225957247 becomes 1225957247000.
		// A null timestamp yields null.
		return (lastShareTimestamp == null) ? null : new Date(lastShareTimestamp * 1000);
	}

	/**
	 * Use equals() and fields to determine object similarity
	 * 
	 * @return True, if objects contains same interesting fields.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;

		// Exact class match, so a ShareListStatus never equals a ShareListTimestampStatus, even
		// with the same timestamp.
		if (obj != null && this.getClass() == obj.getClass()) {
			final ShareListTimestampStatus instance = (ShareListTimestampStatus) obj;
			isEqual = 
					(
					((this.lastShareTimestamp == instance.lastShareTimestamp)
						|| (this.lastShareTimestamp != null && this.lastShareTimestamp.equals(instance.lastShareTimestamp)))
				);
			
		}
		return isEqual;
	}

	/**
	 * Use hashCode() with equals() and fields to provide hash
	 * 
	 * @return Hashcode of instance fields
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		// Uses only the field that equals compares; a null timestamp hashes to 3*67 = 201.
		hash = 67*hash + ((this.lastShareTimestamp != null) ? this.lastShareTimestamp.hashCode() : 0);
		return hash;
	}

	/**
	 * Dump object state to multiline string value
	 * 
	 * @return String value with object state
	 */
	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		text.append(this.getClass().getName()).append(" {").append(newLine);
		text.append(" last_share=\"").append(getLastShareDate()).append("\"").append(newLine);
		text.append(" }");

		return text.toString();
	}

}
