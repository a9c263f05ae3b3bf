package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.PublicLinkBaseInfo;
import pl.privozo.dysk.api.data.common.PublicLinkType;

/**
 * Holds information about failed creation of a public link.
 */
@Root(strict = false)
public class CreatePublinkFailInfo extends PublicLinkBaseInfo {

	private int status;

	/**
	 * Default constructor
	 */

	public CreatePublinkFailInfo() {

	}

	/**
	 * @param name
	 *            public link object name
	 * @param type
	 *            public link type
	 * @param status
	 *            creation failure status code
	 */
	public CreatePublinkFailInfo(String name, PublicLinkType type, int status) {
		super(name, type);
		this.status = status;
	}

	/**
	 * @param name
	 *            public link object name
	 * @param type
	 *            public link type
	 * @param hash
	 *            public link hash
	 * @param status
	 *            creation failure status code
	 */
	public CreatePublinkFailInfo(String name, PublicLinkType type, String hash,
			int status) {
		super(name, type, hash);
		this.status = status;
	}

	/**
	 * Sets created public link status code
	 * 
	 * @param status
	 *            public link creation failure status
	 */
	@Attribute(name = "status")
	public void setStatusCode(int status) {
		this.status = status;
	}

	/**
	 * Gets created public link status code
	 * 
	 * @return public link creation failure status
	 */
	@Attribute(name = "status")
	public int getStatusCode() {
		return status;
	}

	/**
	 * Gets public link creation failure description
	 * 
	 * @return description of a public link creation failure status
	 */
	public String getStatusDescription() {
		String desc;
		// Codes 0 to -4 have descriptions; any other value maps to "Undefined status.".
		switch (status) {
		case 0:
			desc = "Operation failed.";
			break;
		case -1:
			desc = "File or dir to link doesn\u2019t exist.";
			break;
		case -2:
			desc = "Trying to generate a file link to a dir.";
			break;
		case -3:
			desc = "Trying to generate a dir link to a file.";
			break;
		case -4:
			desc = "Trying to make a link to shared object.";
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
		// Uses the same platform-separated layout as the other fail info classes, so
		// FailedLinksDetails can re-indent it line by line.
		String newLine = System.getProperty("line.separator");

		val.append(getClass().getName()).append(" {").append(newLine);
		val.append(" name=\"").append(getName()).append("\"").append(newLine);
		val.append(" type=\"").append(getType()).append("\"").append(newLine);
		val.append(" status=\"").append(getStatusDescription()).append("\"")
				.append(newLine);
		val.append("}");
		return val.toString();
	}
}
