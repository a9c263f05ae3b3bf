package pl.privozo.dysk.api.data.error;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Holds information about failed share operations.
 */
@Root(name = "details", strict = false)
public class FailedShareOperationDetails implements ErrorDetails {

	/**
	 * List of failed shared operations
	 */
	private ArrayList<FailedShareOperationUser> failedList;

	/**
	 * Default constructor
	 */
	public FailedShareOperationDetails() {
		// Starts empty. The list constructor and the setter may store null.
		failedList = new ArrayList<FailedShareOperationUser>();
	}

	/**
	 * Constructs object
	 * 
	 * @param failedList
	 *            list of failed share operations
	 */
	public FailedShareOperationDetails(ArrayList<FailedShareOperationUser> failedList) {
		this.failedList = failedList;
	}

	/**
	 * Sets list of failed shared operations
	 * 
	 * @param failedList
	 *            list of failed shared operations
	 */
	@ElementList(name = "failed")
	public void setFailedShares(ArrayList<FailedShareOperationUser> failedList) {
		// No entry name is given, so entries take the "user" root name of
		// FailedShareOperationUser.
		this.failedList = failedList;
	}

	/**
	 * Gets list of failed shared operations
	 * 
	 * @return list of failed shared operations
	 */
	@ElementList(name = "failed")
	public ArrayList<FailedShareOperationUser> getFailedShares() {
		return failedList;
	}

	@Override
	public String asMessage() {
		StringBuilder val = new StringBuilder();

		val.append("failed:");
		if (failedList == null) {
			val.append(" null");
		} else {
			for (FailedShareOperationUser failed : failedList) {
				// Example: user "u1" with code -4 gives " share: userName=u1 status=Trying to
				// share to yourself (-4)".
				val.append(String.format(" share: userName=%s status=%s (%d)",
						failed.getName(), failed.getFailCodeDescription(), failed.getFailCode()));
			}
		}
		return val.toString();
	}

	@Override
	public String toString() {
		StringBuilder val = new StringBuilder();

		String newLine = System.getProperty("line.separator");

		val.append(getClass().getName()).append(" {").append(newLine);
		val.append(" failed { ").append(newLine);
		if (failedList != null) {
			for (FailedShareOperationUser failed : failedList) {
				// Adds a two-space indent after every line break of the nested user block.
				val.append("  ").append(failed.toString().replaceAll(newLine, newLine + "  "))
						.append(newLine);
			}
		}
		val.append(" }").append(newLine);
		val.append("}");
		return val.toString();
	}
}
