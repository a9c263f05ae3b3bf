package pl.privozo.dysk.api.data.error;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Object to represent server response if an expiration date
 * is exceeded
 * 
 */
@Root(name = "details", strict = false)
public class ExpirationDetails implements ErrorDetails {

	/**
	 * Expire date in UNIX time format
	 */
	private Long expireTimestamp;

	/**
	 * Default constructor
	 */
	public ExpirationDetails() {

	}

	/**
	 * Constructs object
	 * 
	 * @param expireTimestamp
	 *            expire date in Unix time format
	 */
	public ExpirationDetails(Long expireTimestamp) {
		this.expireTimestamp = expireTimestamp;
	}

	/**
	 * Sets expire date
	 * 
	 * @param expireTimestamp
	 *            expire date in Unix time format
	 */
	@Element(name = "expire_date")
	public void setExpireTimestamp(Long expireTimestamp) {
		this.expireTimestamp = expireTimestamp;
	}

	/**
	 * Gets expire date
	 * 
	 * @return expire date in Unix time format
	 */
	@Element(name = "expire_date")
	public Long getExpireTimestamp() {
		return expireTimestamp;
	}

	/**
	 * Gets expire date
	 * 
	 * @return expire date
	 */
	public Date getExpireDate() {
		// The server value is in seconds while Date takes milliseconds, so it is multiplied by
		// 1000: 1500000000 becomes 1500000000000. The 1000L keeps the product in long, and a null
		// timestamp yields null.
		return expireTimestamp != null ? new Date(1000L * expireTimestamp
				.longValue()) : null;
	}

	@Override
	public String asMessage() {
		// Uses Date.toString, so the text depends on the default time zone. A null date prints as
		// "null".
		return String.format("expire_date=%s", getExpireDate());
	}

	@Override
	public String toString() {
		StringBuilder val = new StringBuilder();
		String newLine = System.getProperty("line.separator");

		val.append(getClass().getName()).append(" {").append(newLine);
		val.append(" expire_date=\"").append(getExpireDate()).append("\"")
				.append(newLine);
		val.append("}");
		return val.toString();
	}
}
