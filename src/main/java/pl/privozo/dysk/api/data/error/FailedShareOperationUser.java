package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.UserInfo;

/**
 * Holds specific information about failed share operation.
 * 
 */
@Root(name = "user", strict = false)
public class FailedShareOperationUser extends UserInfo {

	/**
	 * Error code of failed share operation
	 */
	private int failCode;

	/**
	 * Default constructor
	 */
	public FailedShareOperationUser() {

	}

	/**
	 * @param name
	 *            user name
	 * @param failCode
	 *            error code of failed share operation
	 */
	public FailedShareOperationUser(String name, int failCode) {
		super(name);
		this.failCode = failCode;
	}

	/**
	 * Sets error code of failed share operation
	 * 
	 * @param failCode
	 *            error code of failed share operation
	 */
	@Attribute(name = "status")
	public void setFailCode(int failCode) {
		this.failCode = failCode;
	}

	/**
	 * Gets error code of failed share operation
	 * 
	 * @return error code of failed share operation
	 */
	@Attribute(name = "status")
	public int getFailCode() {
		return failCode;
	}

	/**
	 * Gets description of error code of failed share operation
	 * 
	 * @return description of error code of failed share operation
	 */
	public String getFailCodeDescription() {
		String desc;
		// Cases are not in numeric order. Codes 0 to -4 are covered, and anything else is
		// "Undefined status". Unlike the other classes, these texts have no trailing period.
		switch (failCode) {
		case 0:
			desc = "Operation failed";
			break;
		case -1:
			desc = "Wrong user name";
			break;
		case -3:
			desc = "Target user account not activated";
			break;
		case -2:
			desc = "Invalid privileges";
			break;
		case -4:
			desc = "Trying to share to yourself";
			break;
		default:
			desc = "Undefined status";
			break;
		}

		return desc;
	}

	@Override
	public boolean equals(Object object) {
		boolean isEqual = false;

		if (object != null) {
			// Accepts an object of this class or of any subclass of it.
			if (getClass() == object.getClass() || getClass().isAssignableFrom(object.getClass())) {
				FailedShareOperationUser share = (FailedShareOperationUser) object;
				// Names compare null-safely, so two users with null names and equal codes are
				// equal.
				if ((getName() == null ? share.getName() == null : getName().equals(share.getName()))
						&& failCode == share.failCode) {
					isEqual = true;
				}
			}
		}

		return isEqual;
	}

	@Override
	public int hashCode() {
		int hashCode = getName() != null ? getName().hashCode() : 0;
		// Uses the same two fields as equals. Example: a null name and code -2 give (0 + 287) * 41
		// - 2 = 11765.
		hashCode += 287;
		hashCode = hashCode * 41 + failCode;

		return hashCode;
	}

	@Override
	public String toString() {
		StringBuilder val = new StringBuilder();
		String newLine = System.getProperty("line.separator");

		val.append(getClass().getName()).append(" {").append(newLine);
		val.append(" userName=\"").append(getName()).append("\"").append(newLine);
		val.append(" status=\"").append(getFailCodeDescription()).append("\"").append(newLine);
		val.append("}");
		return val.toString();
	}
}
