package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.DirMetaInfo;

/**
 * Holds information about failed creation of a directory.
 * 
 */
@Root(name = "dir", strict = false)
public class CreateDirFailInfo extends DirMetaInfo {

	/**
	 * Not annotated itself. The "status" attribute is bound through the getter and setter pair
	 * below, and both must keep matching annotations.
	 */
	private int status;

	/**
	 * Default constructor
	 */
	public CreateDirFailInfo() {

	}

	/**
	 * Constructs CreateDirFailInfo
	 * 
	 * @param name
	 *            directory name
	 * @param status
	 *            directory creation fail status
	 */
	public CreateDirFailInfo(String name, int status) {
		super(name);
		this.status = status;
	}

	/**
	 * Sets directory creation failure status code
	 * 
	 * @param status
	 *            directory creation failure status code
	 */
	@Attribute(name = "status")
	public void setStatusCode(int status) {
		this.status = status;
	}

	/**
	 * Gets directory creation failure status code
	 * 
	 * @return directory creation failure status code
	 */
	@Attribute(name = "status")
	public int getStatusCode() {
		return status;
	}

	/**
	 * Gets directory creation failure status description
	 * 
	 * @return directory creation failure status description
	 */
	public String getStatusDescription() {
		String desc;
		// Codes 0 to -5 have descriptions, except -3. The code -3, positive values and anything
		// else fall to "Undefined status.".
		switch (status) {
		case 0:
			desc = "Operation failed.";
			break;
		case -1:
			desc = "Invalid path.";
			break;
		case -2:
			desc = "Trying to operate on a shared object without privileges.";
			break;
		case -4:
			desc = "Trying to create dir over an existing file.";
			break;
		case -5:
			desc = "Directory already exists with different name casing.";
			break;
		default:
			desc = "Undefined status.";
			break;
		}

		return desc;
	}

	@Override
	public String toString() {
		StringBuilder val = new StringBuilder();
		// Lines end with the platform separator, and FailedDirsDetails splits on that same
		// separator to indent this block. Both must use the same separator or the nesting is lost.
		String newLine = System.getProperty("line.separator");

		val.append(getClass().getName()).append(" {").append(newLine);
		val.append(" name=\"").append(getName()).append("\"").append(newLine);
		val.append(" status=\"").append(getStatusDescription()).append("\"")
				.append(newLine);
		val.append("}");
		return val.toString();
	}
}
