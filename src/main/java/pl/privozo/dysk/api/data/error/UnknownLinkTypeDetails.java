/*
 * Holds the link type an error response did not recognise, read as text from a required
 * "unknown_type" element of "details" through the annotated accessors. It formats that value as a
 * message or as a multi-line dump.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class UnknownLinkTypeDetails implements ErrorDetails {
	
	private String unknownType;
	
	public UnknownLinkTypeDetails() {
	}
	
	public UnknownLinkTypeDetails(String unknownType) {
		super();
		this.unknownType = unknownType;
	}

	/**
	 * The Java accessors are named UnknownLinkType, while the field and XML element use
	 * unknownType and "unknown_type"; only the element name matters to the reader.
	 */
	@Element(name = "unknown_type")
	public void setUnknownLinkType(String unknownType) {
		this.unknownType = unknownType;
	}

	@Element(name = "unknown_type")
	public String getUnknownLinkType() {
		return unknownType;
	}
	
	@Override
	public String asMessage() {
		return String.format("unknown_type=%s", unknownType);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" unknown_type=\"").append(unknownType).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}

}
