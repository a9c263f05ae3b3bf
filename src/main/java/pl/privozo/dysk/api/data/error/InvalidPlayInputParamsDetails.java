/*
 * Holds the parameter reported in this error's "details" XML element and formats it as a
 * "parameter=<value>" message or as a multi-line dump.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class InvalidPlayInputParamsDetails implements ErrorDetails {
	
	/**
	 * The element is required here, so a "details" element without "parameter" fails to read into
	 * this class.
	 */
	@Element(name = "parameter")
	private String parameter;

	public InvalidPlayInputParamsDetails() {
		super();
	}

	public InvalidPlayInputParamsDetails(String parameter) {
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
