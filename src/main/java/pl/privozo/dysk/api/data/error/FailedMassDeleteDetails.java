package pl.privozo.dysk.api.data.error;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Holds information about failed deletions. Each item in the list is linked to
 * an object that failed deletion.
 * 
 */
@Root(name = "details", strict = false)
public class FailedMassDeleteDetails implements ErrorDetails {

	/**
	 * List of <code>FailedDeleteOperation</code> objects
	 */
	@ElementList(entry = "element", name = "failed")
	private ArrayList<FailedDeleteOperation> failedList;

	/**
	 * Default constructor
	 */
	public FailedMassDeleteDetails() {
		// Starts empty. The list-argument constructor and the setter may store null.
		failedList = new ArrayList<FailedDeleteOperation>();
	}

	/**
	 * Constructs object
	 * 
	 * @param failedList
	 *            list of <code>FailedDeleteOperation</code> objects
	 */
	public FailedMassDeleteDetails(ArrayList<FailedDeleteOperation> failedList) {
		this.failedList = failedList;
	}

	/**
	 * Sets object list
	 * 
	 * @param failedList
	 *            object list
	 */
	public void setFailedList(ArrayList<FailedDeleteOperation> failedList) {
		// The field annotation, not these accessors, drives XML binding, so this setter is not
		// called while reading.
		this.failedList = failedList;
	}

	/**
	 * Gets object list
	 * 
	 * @return object list
	 */
	public ArrayList<FailedDeleteOperation> getFailedList() {
		return failedList;
	}

	@Override
	public String asMessage() {
		StringBuilder val = new StringBuilder();

		val.append("failed:");
		if (failedList == null) {
			val.append(" null");
		} else {
			for (FailedDeleteOperation failed : failedList) {
				// There is no description column here: the error code is a string and is printed
				// as received.
				val.append(String.format(" elem: name=%s error=%s",
						failed.getName(), failed.getErrorCode()));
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
			for (FailedDeleteOperation failed : failedList) {
				// FailedDeleteOperation output is re-indented by two spaces per line so it nests
				// under "failed".
				val.append("  ")
						.append(failed.toString().replaceAll(newLine,
								newLine + "  ")).append(newLine);
			}
		}

		val.append(" }").append(newLine);
		val.append("}");
		return val.toString();
	}
}
