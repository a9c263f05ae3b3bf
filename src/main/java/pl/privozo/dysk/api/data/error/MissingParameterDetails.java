/*
 * Names the parameter an error response reports as missing, mapped from a required "parameter"
 * element of "details". It is rendered as "parameter=<name>" or as a multi-line dump.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class MissingParameterDetails implements ErrorDetails {
	
	/**
	 * The annotation is on the field, so deserialization sets it directly; the setter serves code
	 * that builds the object by hand.
	 */
	@Element(name = "parameter")
	private String parameter;

	public MissingParameterDetails() {
	}
	
	public MissingParameterDetails(String parameter) {
		super();
		this.parameter = parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getParameter() {
		return parameter;
	}
	
	@Override
	public String asMessage() {
		return String.format("parameter=%s", parameter);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" parameter=\"").append(parameter).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}

}
