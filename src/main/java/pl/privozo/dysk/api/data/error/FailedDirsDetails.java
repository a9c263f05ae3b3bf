package pl.privozo.dysk.api.data.error;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Holds information about failed list of created directories with error codes.
 */
@Root(name = "details", strict = false)
public class FailedDirsDetails implements ErrorDetails {

	/**
	 * List of failed creation of directories
	 */
	private ArrayList<CreateDirFailInfo> failedList;

	/**
	 * Default constructor
	 */
	public FailedDirsDetails() {
		// Starts empty, so a fresh object prints "failed:" with no entries. The other constructor
		// and the setter may still store null.
		failedList = new ArrayList<CreateDirFailInfo>();
	}

	/**
	 * Constructs object
	 * 
	 * @param failedList
	 *            list of failed operations
	 */
	public FailedDirsDetails(ArrayList<CreateDirFailInfo> failedList) {
		this.failedList = failedList;
	}

	/**
	 * Sets list of failed creation of directories
	 * 
	 * @param failedList
	 *            list created directories that failed construction
	 */
	@ElementList(entry = "dir", name = "failed")
	public void setFailedList(ArrayList<CreateDirFailInfo> failedList) {
		this.failedList = failedList;
	}

	/**
	 * Gets list of failed creation of directories
	 * 
	 * @return list of failed creation of directories
	 */
	@ElementList(entry = "dir", name = "failed")
	public ArrayList<CreateDirFailInfo> getFailedList() {
		return failedList;
	}

	@Override
	public String asMessage() {
		StringBuilder val = new StringBuilder();

		val.append("failed:");
		// A null list is shown as "failed: null" to tell it apart from an empty one.
		if (failedList == null) {
			val.append(" null");
		} else {
			for (CreateDirFailInfo failed : failedList) {
				// Example: name "docs" with code -1 gives " dir: name=docs status=Invalid path.
				// (-1)".
				val.append(String.format(" dir: name=%s status=%s (%d)",
						failed.getName(), failed.getStatusDescription(),
						failed.getStatusCode()));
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
			for (CreateDirFailInfo failed : failedList) {
				// Prefixes two spaces and repeats them after every inner line break, so each
				// nested block sits one level deeper.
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
