package pl.privozo.dysk.api.data.error;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Holds information about list of failed creation of public links.
 * 
 */
@Root(name = "details", strict = false)
public class FailedLinksDetails implements ErrorDetails {

	/**
	 * List of failed publinks
	 */
	private ArrayList<CreatePublinkFailInfo> failedList;

	/**
	 * Default constructor
	 */
	public FailedLinksDetails() {
		// Starts empty. The other constructor and the setter may store null, which both printers
		// handle.
		failedList = new ArrayList<CreatePublinkFailInfo>();
	}

	/**
	 * Constructs object
	 * 
	 * @param failedList
	 *            list of failed public links
	 */
	public FailedLinksDetails(ArrayList<CreatePublinkFailInfo> failedList) {
		this.failedList = failedList;
	}

	/**
	 * Sets list of failed public links
	 * 
	 * @param failedList
	 *            list of failed public links
	 */
	@ElementList(entry = "public", name = "failed")
	public void setFailedList(ArrayList<CreatePublinkFailInfo> failedList) {
		this.failedList = failedList;
	}

	/**
	 * Gets list of failed public links
	 * 
	 * @return list of failed public links
	 */
	@ElementList(entry = "public", name = "failed")
	public ArrayList<CreatePublinkFailInfo> getFailedList() {
		// Entries are read from <public> elements inside <failed>. The getter and setter must keep
		// identical annotations.
		return failedList;
	}

	@Override
	public String asMessage() {
		StringBuilder val = new StringBuilder();

		val.append("failed:");
		if (failedList == null) {
			val.append(" null");
		} else {
			for (CreatePublinkFailInfo failed : failedList) {
				// Code -2, for example, appears as "status=Trying to generate a file link to a
				// dir. (-2)".
				val.append(String.format(" link: name=%s type=%s status=%s (%d)",
						failed.getName(), failed.getType(), failed.getStatusDescription(),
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
			for (CreatePublinkFailInfo failed : failedList) {
				// Each line of the nested block gets two extra spaces of indent.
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
