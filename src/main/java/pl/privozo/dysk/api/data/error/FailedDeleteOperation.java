package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.ApiData;

/**
 * Represents an object that failed deletion. With this information user can
 * understand whether the deletion of certain object<br>
 * was successful and what error occurred if it was not.
 * 
 */
@Root(name = "element", strict = false)
public class FailedDeleteOperation implements ApiData {

	/**
	 * Name of the failed object.
	 */
	@Attribute(name = "name")
	private String elemName;
	/**
	 * Error code
	 */
	@Attribute(name = "error")
	private String errorCode;

	/**
	 * Default constructor
	 */
	public FailedDeleteOperation() {
	}

	/**
	 * @param elemName
	 *            object name
	 * @param errorCode
	 *            error code of the deletion operation
	 */
	public FailedDeleteOperation(String elemName, String errorCode) {
		// The error code is kept as a string, unlike the integer status codes elsewhere, and is
		// never translated to a description.
		this.elemName = elemName;
		this.errorCode = errorCode;
	}

	/**
	 * Sets element name
	 * 
	 * @param elemName
	 *            element name
	 */
	public void setName(String elemName) {
		// Named setName but writes elemName. XML binding goes through the annotated fields, not
		// these accessors.
		this.elemName = elemName;
	}

	/**
	 * Sets element deletion error code
	 * 
	 * @param errorCode
	 *            element deletion error code
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Gets element name
	 * 
	 * @return element name
	 */
	public String getName() {
		return elemName;
	}

	/**
	 * Gets element deletion error code
	 * 
	 * @return element deletion error code
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Implements ApiData only, so it has no asMessage. FailedMassDeleteDetails formats its fields
	 * directly and indents this multi-line output.
	 */
	@Override
	public String toString() {
		StringBuilder val = new StringBuilder();
		String newLine = System.getProperty("line.separator");

		val.append(getClass().getName()).append(" {").append(newLine);
		val.append(" name=\"").append(getName()).append("\"").append(newLine);
		val.append(" error=\"").append(getErrorCode()).append("\"")
				.append(newLine);
		val.append("}");
		return val.toString();
	}
}
