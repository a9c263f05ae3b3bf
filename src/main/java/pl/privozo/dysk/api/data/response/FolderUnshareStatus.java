/*
 * Holds the server's reply to removing a folder share: a status message and an "unshared" string,
 * each read from a required element through a matching setter and getter pair. strict = false lets
 * Simple XML ignore any other elements in the reply.
 */
package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The response of a folder unshare.
 */
@Root(strict = false)
public class FolderUnshareStatus implements ResponseData
{
	private String message;
	private String unshared;

	public FolderUnshareStatus()
	{
	}

	public FolderUnshareStatus(final String message, final String unshared)
	{
		this.message = message;
		this.unshared = unshared;
	}

	/**
	 * The setter and getter for each element must keep the same name so Simple XML pairs them; a
	 * missing element fails parsing, since neither is marked optional.
	 */
	@Element(name = "message")
	public void setMessage(final String message)
	{
		this.message = message;
	}

	@Element(name = "unshared")
	public void setUnshared(final String unshared)
	{
		this.unshared = unshared;
	}

	@Element(name = "message")
	public String getMessage()
	{
		return message;
	}

	@Element(name = "unshared")
	public String getUnshared()
	{
		return unshared;
	}

	@Override
	public String toString()
	{
		final StringBuilder str = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		str.append(getClass().getName()).append(" {").append(newLine);

		str.append(" message=\"").append(getMessage()).append("\"").append(newLine);
		// A null value prints as unshared="null".
		str.append(" unshared=\"").append(unshared).append("\"").append(newLine);

		str.append("}");

		return str.toString();
	}
}
