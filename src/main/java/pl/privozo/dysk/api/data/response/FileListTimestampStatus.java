/*
 * Holds a directory's last server modification time, read as seconds from the "last_mod"
 * attribute, and converts it to a Date on request. FileListStatus builds on this class and prints
 * the same date.
 */
package pl.privozo.dysk.api.data.response;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The response used to represent the directory's last server modification date.
 */
@Root(strict = false)
public class FileListTimestampStatus implements ResponseData
{
	/**
	 * Boxed so it can be null when built with the no-arg constructor or given null;
	 * getLastModificationDate then returns null.
	 */
	private Long lastModTimestamp;

	public FileListTimestampStatus()
	{
	}

	public FileListTimestampStatus(final Long lastModTimestamp)
	{
		this.lastModTimestamp = lastModTimestamp;
	}

	@Attribute(name = "last_mod")
	public void setLastModificationTimestamp(final Long lastModTimestamp)
	{
		this.lastModTimestamp = lastModTimestamp;
	}

	@Attribute(name = "last_mod")
	public Long getLastModificationTimestamp()
	{
		return lastModTimestamp;
	}

	public Date getLastModificationDate()
	{
		// Converts seconds to milliseconds for Date, e.g. 1500000000 becomes 1500000000000.
		return lastModTimestamp == null ? null : new Date(lastModTimestamp * 1000);
	}

	@Override
	public String toString()
	{
		final StringBuilder str = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		str.append(getClass().getName()).append(" {").append(newLine);

		// Prints the Date's own text form, or "null" when no timestamp is set.
		str.append(" last_mod=\"").append(getLastModificationDate()).append("\"").append(newLine);

		str.append("}");

		return str.toString();
	}
}
