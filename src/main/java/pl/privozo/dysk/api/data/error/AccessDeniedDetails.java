package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Holds information about access status.
 */
@Root(name = "details", strict = false)
public class AccessDeniedDetails implements ErrorDetails {

	/**
	 * Access status
	 */
	@Element(name = "pending")
	private int status;
	/**
	 * Email address of the account
	 */
	@Element(type = String.class, name = "email")
	private String email;

	/**
	 * Default constructor
	 */
	public AccessDeniedDetails() {
	}

	/**
	 * @param status
	 *            access status
	 * @param email
	 *            email address of the account
	 */
	public AccessDeniedDetails(int status, String email) {
		this.status = status;
		this.email = email;
	}

	/**
	 * Sets access status
	 * 
	 * @param status
	 *            access status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Sets account email
	 * 
	 * @param email
	 *            email address of the account
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Gets access status code
	 * 
	 * @return access status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Gets email
	 * 
	 * @return email address of the account
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Gets access status description
	 * 
	 * @return description of access status
	 */
	public String getStatusDescription() {
		String desc;
		// Status comes from the "pending" element. Only 0 and -1 have descriptions; any other
		// value, positive ones included, reads as "Unknown status.".
		switch (status) {
		case 0:
			desc = "Not registered.";
			break;
		case -1:
			desc = "Registered, awaiting access.";
			break;
		default:
			desc = "Unknown status.";
			break;
		}

		return desc;
	}

	@Override
	public String asMessage() {
		// Shows the status description, not the number, so two unknown codes give the same
		// message. A null email prints as "null".
		return String.format("status=%s email=%s", getStatusDescription(),
				email);
	}

	@Override
	public String toString() {
		StringBuilder val = new StringBuilder();
		// Multi-line form. Each line ends with the platform line separator, and the status appears
		// as its description.
		String newLine = System.getProperty("line.separator");

		val.append(getClass().getName()).append(" {").append(newLine);
		val.append(" status=\"").append(getStatusDescription()).append("\"")
				.append(newLine);
		val.append(" email=\"").append(email).append("\"").append(newLine);
		val.append("}");
		return val.toString();
	}
}
