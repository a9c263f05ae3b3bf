package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Holds information that input XML data is not well defined.
 */
@Root(name = "details", strict = false)
public class EmptyMalformedInputDataDetails implements ErrorDetails {

	private String item, parent;

	/**
	 * Default constructor
	 */
	public EmptyMalformedInputDataDetails() {
	}

	/**
	 * @param parent
	 *            parent
	 * @param item
	 *            item
	 */
	public EmptyMalformedInputDataDetails(String parent, String item) {
		// The argument order is parent then item, the reverse of the field declaration.
		this.item = item;
		this.parent = parent;
	}

	/**
	 * Sets parent
	 * 
	 * @param parent
	 *            parent
	 */
	@Path("expected")
	@Element(name = "parent")
	public void setParent(String parent) {
		this.parent = parent;
	}

	/**
	 * Sets item
	 * 
	 * @param item
	 *            item
	 */
	@Path("expected")
	@Element(name = "item")
	public void setItem(String item) {
		this.item = item;
	}

	/**
	 * Gets parent
	 * 
	 * @return parent
	 */
	@Path("expected")
	@Element(name = "parent")
	public String getParent() {
		return parent;
	}

	/**
	 * Gets item
	 * 
	 * @return item
	 */
	@Path("expected")
	@Element(name = "item")
	public String getItem() {
		return item;
	}

	@Override
	public String asMessage() {
		// Example: parent "dirs" and item "dir" give "expected: parent=dirs item=dir".
		return String.format("expected: parent=%s item=%s", parent, item);
	}

	@Override
	public String toString() {
		StringBuilder val = new StringBuilder();
		String newLine = System.getProperty("line.separator");

		val.append(getClass().getName()).append(" {").append(newLine);
		val.append(" expected {").append(newLine);
		val.append("  parent=\"").append(parent).append("\"").append(newLine);
		val.append("  item=\"").append(item).append("\"").append(newLine);
		val.append(" }").append(newLine);
		val.append("}");
		return val.toString();
	}
}
