/*
 * Holds the server's reply to a folder share: a status message and a "shared" string, each read
 * from a required element through a matching setter and getter pair. strict = false lets Simple
 * XML ignore any other elements in the reply.
 */
package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The response of a folder share.
 */
@Root(strict = false)
public class FolderShareStatus implements ResponseData
{
	private String message;
	private String shared;

	public FolderShareStatus()
	{
	}

	public FolderShareStatus(final String message, final String shared)
	{
		this.message = message;
		this.shared = shared;
	}

	/**
	 * The setter and getter for each element must keep the same name so Simple XML binds them as
	 * one property.
	 */
	@Element(name = "message")
	public void setMessage(final String message)
	{
		this.message = message;
	}

	@Element(name = "shared")
	public void setShared(final String shared)
	{
		this.shared = shared;
	}

	@Element(name = "message")
	public String getMessage()
	{
		return message;
	}

	@Element(name = "shared")
	public String getShared()
	{
		return shared;
	}

	@Override
	public String toString()
	{
		final StringBuilder str = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		str.append(getClass().getName()).append(" {").append(newLine);

		// The getter and the field give the same value here, since the getter returns the field
		// unchanged.
		str.append(" message=\"").append(getMessage()).append("\"").append(newLine);
		str.append(" shared=\"").append(shared).append("\"").append(newLine);

		str.append("}");

		return str.toString();
	}
}
