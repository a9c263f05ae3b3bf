/*
 * Maps the reply of a file upload: the file's hash, name, size and timestamp are attributes of a
 * "file" element nested inside "updated", and an optional top-level "message" carries the status
 * text. The attribute properties follow the same override-and-delegate pattern as the metadata
 * reply, with the path "updated/file". The message is the only state held in this class;
 * everything else lives in FileMetaInfo.
 */
package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.FileMetaInfo;

/**
 * The response of a file upload.
 */
@Root(strict = false)
public class FilePutStatus extends FileMetaInfo implements ResponseByteContentMetaData
{
	/**
	 * Bound through setStatusMessage and getStatusMessage under the element name "message".
	 */
	private String message;

	public FilePutStatus()
	{
	}

	/**
	 * Leaves the message null, which toString prints as message="null".
	 */
	public FilePutStatus(final String name, final long size, final Long timestamp, final String hash)
	{
		super(name, size, timestamp, hash);
	}

	public FilePutStatus(final String name, final long size, final Long timestamp, final String hash, final String message)
	{
		super(name, size, timestamp, hash);
		this.message = message;
	}

	/**
	 * Optional, so an upload reply without a message still parses and the field stays null.
	 */
	@Element(name = "message", required = false)
	public void setStatusMessage(final String message)
	{
		this.message = message;
	}

	/**
	 * The deeper path "updated/file" is what separates this reply's layout from the metadata
	 * reply; each setter and getter pair must use the same path.
	 */
	@Override
	@Attribute(name = "hash")
	@Path("updated/file")
	public void setHash(String hash)
	{
		super.setHash(hash);
	}

	@Override
	@Attribute(name = "name")
	@Path("updated/file")
	public void setName(String name)
	{
		super.setName(name);
	}

	@Override
	@Attribute(name = "size")
	@Path("updated/file")
	public void setSize(long size)
	{
		super.setSize(size);
	}

	@Override
	@Attribute(name = "timestamp")
	@Path("updated/file")
	public void setLastModTimestamp(Long lastModTimestamp)
	{
		super.setLastModTimestamp(lastModTimestamp);
	}

	@Element(name = "message", required = false)
	public String getStatusMessage()
	{
		return message;
	}

	@Override
	@Attribute(name = "hash")
	@Path("updated/file")
	public String getHash()
	{
		return super.getHash();
	}

	@Override
	@Attribute(name = "name")
	@Path("updated/file")
	public String getName()
	{
		return super.getName();
	}

	@Override
	@Attribute(name = "size")
	@Path("updated/file")
	public long getSize()
	{
		return super.getSize();
	}

	@Override
	@Attribute(name = "timestamp")
	@Path("updated/file")
	public Long getLastModTimestamp()
	{
		return super.getLastModTimestamp();
	}

	@Override
	public String toString()
	{
		final StringBuilder str = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		str.append(getClass().getName()).append(" {").append(newLine);

		str.append(" message=\"").append(message).append("\"").append(newLine);

		str.append(" name=\"").append(getName()).append("\"").append(newLine);
		str.append(" size=\"").append(getSize()).append("\"").append(newLine);
		// Prints the date form that FileMetaInfo's getLastModDate gives rather than the raw
		// timestamp.
		str.append(" timestamp=\"").append(getLastModDate()).append("\"").append(newLine);
		str.append(" hash=\"").append(getHash()).append("\"").append(newLine);

		str.append("}");

		return str.toString();
	}
}
