/*
 * Holds the hash value an error response rejected, read from a required "invalid_hash" element
 * inside "details" through the annotated getter and setter. It formats that value as a message or
 * as a multi-line dump.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class InvalidHashDetails implements ErrorDetails {

	private String invalidHash;
	
	/**
	 * The XML reader uses this no-arg constructor to create the object before it calls
	 * setInvalidHash.
	 */
	public InvalidHashDetails() {
	}
	
	public InvalidHashDetails(String invalidHash) {
		super();
		this.invalidHash = invalidHash;
	}

	@Element(name = "invalid_hash")
	public void setInvalidHash(String invalidHash) {
		this.invalidHash = invalidHash;
	}

	@Element(name = "invalid_hash")
	public String getInvalidHash() {
		return invalidHash;
	}
	
	@Override
	public String asMessage() {
		return String.format("invalid_hash=%s", invalidHash);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" invalid_hash=\"").append(invalidHash).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}

}
