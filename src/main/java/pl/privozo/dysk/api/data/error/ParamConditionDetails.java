/*
 * Holds a param and a value from an error's "details" XML element. Both are required elements
 * bound through getter/setter pairs, and they are rendered as one key=value line or as a
 * multi-line dump.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class ParamConditionDetails implements ErrorDetails {
	
	private String param;
	private String value;
	
	public ParamConditionDetails() {
		super();
	}

	public ParamConditionDetails(String param, String value) {
		super();
		this.param = param;
		this.value = value;
	}

	@Element(name = "param")
	public void setParam(String param) {
		this.param = param;
	}

	@Element(name = "value")
	public void setValue(String value) {
		this.value = value;
	}

	@Element(name = "param")
	public String getParam() {
		return param;
	}

	@Element(name = "value")
	public String getValue() {
		return value;
	}
	
	@Override
	public String asMessage() {
		// For param "limit" and value "-1" this gives "param=limit value=-1"; a null field prints
		// as "null".
		return String.format("param=%s value=%s", param, value);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" param=\"").append(param).append("\"").append(lineSeparator);
		sb.append(" value=\"").append(value).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}
	
}
