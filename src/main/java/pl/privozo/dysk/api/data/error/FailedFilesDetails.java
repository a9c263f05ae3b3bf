package pl.privozo.dysk.api.data.error;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Holds information about failed list of moved or copied files with error codes.
 */
@Root(name = "details", strict = false)
public class FailedFilesDetails implements ErrorDetails {

	/**
	 * List of failed copy or move operations
	 */
	private ArrayList<MoveCopyFailInfo> failedList;

	/**
	 * Default constructor
	 */
	public FailedFilesDetails() {
		// Starts empty. The other constructor and the setter may store null, which both printers
		// handle.
		failedList = new ArrayList<MoveCopyFailInfo>();
	}

	/**
	 * Constructs object
	 * 
	 * @param failedList
	 *            list of failed operations
	 */
	public FailedFilesDetails(ArrayList<MoveCopyFailInfo> failedList) {
		this.failedList = failedList;
	}

	/**
	 * Sets list copy or move operations that failed
	 * 
	 * @param failedList
	 *            list of copy or move operations that failed
	 */
	@ElementList(entry = "file", name = "failed")
	public void setFailedList(ArrayList<MoveCopyFailInfo> failedList) {
		this.failedList = failedList;
	}

	/**
	 * Gets list of failed move or copy operations
	 * 
	 * @return list of failed copy or move operations
	 */
	@ElementList(entry = "file", name = "failed")
	public ArrayList<MoveCopyFailInfo> getFailedList() {
		return failedList;
	}

	@Override
	public String asMessage() {
		StringBuilder val = new StringBuilder();

		val.append("failed:");
		// A null list prints "failed: null"; an empty one prints just "failed:".
		if (failedList == null) {
			val.append(" null");
		} else {
			for (MoveCopyFailInfo failed : failedList) {
				// Each entry shows source, destination, source hash, the status description and
				// the raw code in parentheses, all on one line.
				val.append(String.format(
						" file: src=%s dst=%s hash=%s status=%s (%d)",
						failed.getSrc(), failed.getDst(), failed.getSrcHash(),
						failed.getStatusDescription(), failed.getStatusCode()));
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
			for (MoveCopyFailInfo failed : failedList) {
				// Indents the nested multi-line text by two spaces. This relies on entries using
				// the same platform separator.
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
