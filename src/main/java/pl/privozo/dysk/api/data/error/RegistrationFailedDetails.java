/*
 * Holds the numeric status of a failed registration, read from a required "status" element of
 * "details" that is bound directly on the field. getStatusDescription translates the code into
 * text, but asMessage and toString show the raw number.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class RegistrationFailedDetails implements ErrorDetails {

	@Element(name = "status")
	private int status;

	public RegistrationFailedDetails() {
		super();
	}

	public RegistrationFailedDetails(int status) {
		super();
		this.status = status;
	}
	
	public String getStatusDescription() {
		String description = null;
		
		// Only 0, 1, 2, 5, 6 and -41 are known; anything else, including 3 and 4, gives "Undefined
		// status." For example, -41 maps to the taken-login text.
		switch (status) {
		case 0:
			description = "Critical error";
			break;
		case 1:
			description = "Incorrect data";
			break;
		case 2:
			description = "Password to weak or contains invalid characters";
			break;
		case -41:
			description = "Given login already taken";
			break;
		case 5:
			description = "Invalid login";
			break;
		case 6:
			description = "Agreements not checked";
			break;
		default:
			description = "Undefined status.";
			break;
		}
		
		return description;
		
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
	
	@Override
	public String asMessage() {
		// %s on an int prints its decimal form, so status 5 gives "status=5".
		return String.format("status=%s", status);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" status=\"").append(status).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}

}
