/*
 * Extends the directory timestamp reply with the directory's private and shared entries, read from
 * "private" and "shared" elements, and its total size from the "size" attribute. Each value is
 * bound through a matching setter and getter pair. getAllElements merges the two lists into a
 * third, cached list that is never serialized.
 */
package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.MetaInfoList;

/**
 * The response of a directory listing.
 */
@Root(strict = false)
public class FileListStatus extends FileListTimestampStatus
{
	private MetaInfoList privateElements;
	private MetaInfoList sharedElements;
	/**
	 * Not annotated, so it never appears in XML; it is built and reused only by getAllElements.
	 */
	private MetaInfoList combinedElements;
	private long totalSize;

	public FileListStatus()
	{
	}

	/**
	 * The cache is left null here and is first filled by getAllElements.
	 */
	public FileListStatus(final Long lastModTimestamp, final MetaInfoList privateElements, final MetaInfoList sharedElements, final long totalSize)
	{
		super(lastModTimestamp);
		this.privateElements = privateElements;
		this.sharedElements = sharedElements;
		this.totalSize = totalSize;
	}

	@Element(name = "private")
	public void setPrivateElements(final MetaInfoList privateElements)
	{
		this.privateElements = privateElements;
	}

	@Element(name = "shared")
	public void setSharedElements(final MetaInfoList sharedElements)
	{
		this.sharedElements = sharedElements;
	}

	@Attribute(name = "size")
	public void setTotalSize(final long totalSize)
	{
		this.totalSize = totalSize;
	}

	@Element(name = "private")
	public MetaInfoList getPrivateElements()
	{
		return privateElements;
	}

	@Element(name = "shared")
	public MetaInfoList getSharedElements()
	{
		return sharedElements;
	}

	@Attribute(name = "size")
	public long getTotalSize()
	{
		return totalSize;
	}

	/**
	 * The first call creates the cache and fills it with private entries, then shared ones. Later
	 * calls compare the total count of dirs and files: a cache of 5 against private 2+1 and shared
	 * 1+2 (6) is cleared and refilled. Only counts are compared, so lists swapped for ones with
	 * the same total return the earlier merge. The same object is returned each time, so a
	 * caller's earlier reference sees it cleared and refilled.
	 */
	public MetaInfoList getAllElements()
	{
		if (combinedElements == null)
		{
			combinedElements = new MetaInfoList();

			combinedElements.addAll(privateElements);
			combinedElements.addAll(sharedElements);
		}
		else if (combinedElements.getDirs().size() + combinedElements.getFiles().size() !=
			privateElements.getDirs().size() + privateElements.getFiles().size() +
			sharedElements.getDirs().size() + sharedElements.getFiles().size())
		{
			combinedElements.clear();

			combinedElements.addAll(privateElements);
			combinedElements.addAll(sharedElements);
		}

		return combinedElements;
	}

	@Override
	public String toString()
	{
		final StringBuilder str = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		str.append(getClass().getName()).append(" {").append(newLine);

		str.append(" last_mod=\"").append(getLastModificationDate()).append("\"").append(newLine);
		// The size is printed as the raw number from the "size" attribute.
		str.append(" size=\"").append(totalSize).append("\"").append(newLine);

		str.append(" private ").append(privateElements).append(newLine);
		str.append(" shared ").append(sharedElements).append(newLine);

		str.append("}");

		return str.toString();
	}
}
