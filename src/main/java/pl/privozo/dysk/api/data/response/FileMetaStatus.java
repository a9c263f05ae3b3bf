/*
 * Maps the reply of a file metadata request onto FileMetaInfo: hash, name, size and timestamp are
 * read as attributes of a nested "file" element. Each override only adds @Attribute and
 * @Path("file") and delegates to the superclass, so storage and all other behavior stay in
 * FileMetaInfo. Setter and getter of each property carry the same name and path so Simple XML
 * binds them as one pair.
 */
package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.FileMetaInfo;

/**
 * The response of a file metadata request.
 */
@Root(strict = false)
public class FileMetaStatus extends FileMetaInfo implements ResponseByteContentMetaData
{
	public FileMetaStatus()
	{
	}

	public FileMetaStatus(final String name, final long size, final Long lastModTimestamp, final String hash)
	{
		super(name, size, lastModTimestamp, hash);
	}

	/**
	 * Overridden only to attach the annotations; both halves of each pair must keep the same
	 * attribute name and path.
	 */
	@Override
	@Attribute(name = "hash")
	@Path("file")
	public void setHash(String hash)
	{
		super.setHash(hash);
	}

	@Override
	@Attribute(name = "name")
	@Path("file")
	public void setName(String name)
	{
		super.setName(name);
	}

	@Override
	@Attribute(name = "size")
	@Path("file")
	public void setSize(long size)
	{
		super.setSize(size);
	}

	@Override
	@Attribute(name = "timestamp")
	@Path("file")
	public void setLastModTimestamp(Long lastModTimestamp)
	{
		super.setLastModTimestamp(lastModTimestamp);
	}

	@Override
	@Attribute(name = "hash")
	@Path("file")
	public String getHash()
	{
		return super.getHash();
	}

	@Override
	@Attribute(name = "name")
	@Path("file")
	public String getName()
	{
		return super.getName();
	}

	@Override
	@Attribute(name = "size")
	@Path("file")
	public long getSize()
	{
		return super.getSize();
	}

	@Override
	@Attribute(name = "timestamp")
	@Path("file")
	public Long getLastModTimestamp()
	{
		return super.getLastModTimestamp();
	}
}
