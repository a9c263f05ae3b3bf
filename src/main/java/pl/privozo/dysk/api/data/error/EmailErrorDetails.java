package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Holds an email address returned with an error.
 */
@Root(name = "details", strict = false)
public class EmailErrorDetails implements ErrorDetails {

	/**
	 * Email address
	 */
	@Element(name = "email")
	private String email;

	/**
	 * Default constructor
	 */
	public EmailErrorDetails() {
	}

	/**
	 * Constructs object
	 * 
	 * @param email
	 *            email address
	 */
	public EmailErrorDetails(String email) {
		// Simple fills the object through the annotated field, bypassing this constructor and the
		// setter.
		this.email = email;
	}

	/**
	 * Sets email address
	 * 
	 * @param email
	 *            email address
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Gets email address
	 * 
	 * @return email address
	 */
	public String getEmail() {
		return email;
	}

	@Override
	public String asMessage() {
		// One-line form. A null email prints as "null" rather than failing.
		return String.format("email=%s", email);
	}

	@Override
	public String toString() {
		StringBuilder val = new StringBuilder();
		// Multi-line form; each line ends with the platform line separator.
		String newLine = System.getProperty("line.separator");

		val.append(getClass().getName()).append(" {").append(newLine);
		val.append(" email=\"").append(email).append("\"").append(newLine);
		val.append("}");
		return val.toString();
	}
}
