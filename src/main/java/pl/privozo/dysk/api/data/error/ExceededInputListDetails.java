package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Holds the limit of an input list that was exceeded.
 */
@Root(name = "details", strict = false)
public class ExceededInputListDetails implements ErrorDetails {

	/**
	 * Bound to the <limit> element through the annotated accessor pair. Being a primitive, it
	 * reads 0 when never set.
	 */
	private int limit;

	/**
	 * Default constructor
	 */
	public ExceededInputListDetails() {
	}

	/**
	 * @param limit
	 *            expectation for the limit of input list
	 */
	public ExceededInputListDetails(int limit) {
		this.limit = limit;
	}

	/**
	 * Sets limit
	 * 
	 * @param limit
	 *            limit value
	 */
	@Element(name = "limit")
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Gets limit
	 * 
	 * @return limit value
	 */
	@Element(name = "limit")
	public int getLimit() {
		return limit;
	}

	@Override
	public String asMessage() {
		// %s on an int gives its decimal form, e.g. "limit=100".
		return String.format("limit=%s", limit);
	}

	@Override
	public String toString() {
		StringBuilder val = new StringBuilder();
		String newLine = System.getProperty("line.separator");

		val.append(getClass().getName()).append(" {").append(newLine);
		val.append(" limit=\"").append(limit).append("\"").append(newLine);
		val.append("}");
		return val.toString();
	}
}
