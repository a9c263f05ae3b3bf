/*
 * Reports a size mismatch taken from an error's "details" XML element: the size that was expected
 * and the size actually seen. Both values are bound through getter/setter pairs and are required,
 * and asMessage flattens them into one line.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class IncorrectDataAmountDetails implements ErrorDetails {
	
	/**
	 * These are primitive longs, so an instance built with the no-arg constructor reads 0 for both
	 * until they are set.
	 */
	private long expectedSize;
	private long actualSize;
	
	public IncorrectDataAmountDetails() {
		super();
	}

	public IncorrectDataAmountDetails(long expectedSize, long actualSize) {
		super();
		this.expectedSize = expectedSize;
		this.actualSize = actualSize;
	}

	@Element(name = "expected_size")
	public void setExpectedSize(long expectedSize) {
		this.expectedSize = expectedSize;
	}

	@Element(name = "actual_size")
	public void setActualSize(long actualSize) {
		this.actualSize = actualSize;
	}

	@Element(name = "expected_size")
	public long getExpectedSize() {
		return expectedSize;
	}

	@Element(name = "actual_size")
	public long getActualSize() {
		return actualSize;
	}
	
	@Override
	public String asMessage() {
		// For expected 100 and actual 80 this yields "expected_size=100 actual_size=80".
		return String.format("expected_size=%d actual_size=%d", expectedSize, actualSize);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" expected_size=\"").append(expectedSize).append("\"").append(lineSeparator);
		sb.append(" actual_size=\"").append(actualSize).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}
}
