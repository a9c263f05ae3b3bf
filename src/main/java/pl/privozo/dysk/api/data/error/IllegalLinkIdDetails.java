/*
 * Carries the details of an error about a rejected link id, mapped to a "details" XML element with
 * Simple XML. Because strict is false, the reader skips child elements it has no mapping for.
 * asMessage gives a one-line key=value form and toString a multi-line dump.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class IllegalLinkIdDetails implements ErrorDetails {
	
	/**
	 * The element is optional, so a missing tag leaves the field null, and asMessage then yields
	 * "illegal_link=null".
	 */
	@Element(name = "illegal_link", required = false)
	private String illegalLinkId;
	
	public IllegalLinkIdDetails() {
		super();
	}

	public IllegalLinkIdDetails(String illegalLinkId) {
		super();
		this.illegalLinkId = illegalLinkId;
	}

	public void setIllegalLinkId(String illegalLinkId) {
		this.illegalLinkId = illegalLinkId;
	}

	public String getIllegalLinkId() {
		return illegalLinkId;
	}
	
	@Override
	public String asMessage() {
		return String.format("illegal_link=%s", illegalLinkId);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The platform line separator is used, so the dump's line endings differ between operating
		// systems.
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" illegal_link=\"").append(illegalLinkId).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}

}
