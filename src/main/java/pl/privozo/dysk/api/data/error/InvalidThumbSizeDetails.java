/*
 * Holds the size value an error response rejected, kept as text from a required "invalid_size"
 * element of "details". It formats that value as a message or as a multi-line dump.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class InvalidThumbSizeDetails implements ErrorDetails {
	
	private String invalidSize;
	
	public InvalidThumbSizeDetails() {
	}
	
	/**
	 * This constructor is private, so only code inside this class can use it. Elsewhere, instances
	 * come from the no-arg constructor followed by setInvalidSize, or from the XML reader.
	 */
	private InvalidThumbSizeDetails(String invalidSize) {
		super();
		this.invalidSize = invalidSize;
	}

	@Element(name = "invalid_size")
	public void setInvalidSize(String invalidSize) {
		this.invalidSize = invalidSize;
	}

	@Element(name = "invalid_size")
	public String getInvalidSize() {
		return invalidSize;
	}
	
	@Override
	public String asMessage() {
		return String.format("invalid_size=%s", invalidSize);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" invalid_size=\"").append(invalidSize).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}

}
