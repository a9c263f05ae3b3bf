/*
 * Holds the rejected file name from an error's "details" XML element, where unmapped children are
 * ignored because strict is false, and renders it as a key=value message or as a multi-line dump.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class IllegalMalformedFilenameDetails implements ErrorDetails {
	
	private String illegalFileName;
	
	public IllegalMalformedFilenameDetails() {
	}
	
	public IllegalMalformedFilenameDetails(String illegalFileName) {
		super();
		this.illegalFileName = illegalFileName;
	}
	
	/**
	 * The element is bound through this setter and the matching getter, and Simple XML needs both
	 * to name "illegal_name". It is required by default, so a "details" element without that tag
	 * fails to read.
	 */
	@Element(name = "illegal_name")
	public void setIllegalFileName(String illegalFileName) {
		this.illegalFileName = illegalFileName;
	}
	
	@Element(name = "illegal_name")
	public String getIllegalFileName() {
		return illegalFileName;
	}
	
	@Override
	public String asMessage() {
		return String.format("illegal_name=%s", illegalFileName);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" illegal_name=\"").append(illegalFileName).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}

}
