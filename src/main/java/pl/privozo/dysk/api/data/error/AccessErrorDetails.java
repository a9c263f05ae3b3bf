package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Holds information about account status.
 */
@Root(name = "details", strict = false)
public class AccessErrorDetails implements ErrorDetails {

	/**
	 * Status of the account
	 */
	@Element(name = "status")
	private String accessStatus;

	/**
	 * Default constructor
	 */
	public AccessErrorDetails() {
	}

	/**
	 * @param accessStatus
	 *            status of the account
	 */
	public AccessErrorDetails(String accessStatus) {
		this.accessStatus = accessStatus;
	}

	/**
	 * Sets account status
	 * 
	 * @param accessStatus
	 *            status of the account
	 */
	public void setStatus(String accessStatus) {
		this.accessStatus = accessStatus;
	}

	/**
	 * Gets account status
	 * 
	 * @return status of the account
	 */
	public String getStatus() {
		return accessStatus;
	}

	@Override
	public String asMessage() {
		// The status is the raw string from the "status" element and is printed as is. A null
		// status prints as "null".
		return String.format("status=%s", accessStatus);
	}

	@Override
	public String toString() {
		StringBuilder val = new StringBuilder();
		// Multi-line form using the platform line separator, unlike the one-line asMessage.
		String newLine = System.getProperty("line.separator");

		val.append(getClass().getName()).append(" {").append(newLine);
		val.append(" status=\"").append(accessStatus).append("\"")
				.append(newLine);
		val.append("}");
		return val.toString();
	}
}
