/*
 * Holds the invalid parameter an error response reports, mapped from an optional "invalid_param"
 * element of "details". It prints that value as a key=value message or as a multi-line dump.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class InvalidParamDetails implements ErrorDetails {

	/**
	 * The annotation is on the field itself, so the reader writes the field directly and does not
	 * call the setter. An absent element leaves the field null, which shows as
	 * "invalid_param=null".
	 */
	@Element(name = "invalid_param", required = false)
	private String invalidParam;
	
	public InvalidParamDetails() {
		super();
	}
	
	public InvalidParamDetails(String invalidParam) {
		super();
		this.invalidParam = invalidParam;
	}

	public void setInvalidParam(String invalidParam) {
		this.invalidParam = invalidParam;
	}

	public String getInvalidParam() {
		return invalidParam;
	}
	
	@Override
	public String asMessage() {
		return String.format("invalid_param=%s", invalidParam);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" invalid_param=\"").append(invalidParam).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}
	
}
