/*
 * Extends the base public-link data with a link id, a URL and an optional creation timestamp, all
 * bound as attributes of the same "public" element. The timestamp is kept as a nullable Long and
 * is turned into a Date only by getCreateDate, which toString uses. equals and hashCode cover the
 * inherited name, type and description through their getters, plus the three new fields.
 */
package pl.privozo.dysk.api.data.common;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "public", strict = false)
public class PublicLinkInfo extends PublicLinkBaseInfo
{
	private String linkId;
	private String url;

	/**
	 * Nullable because the "created" attribute is optional; null means the attribute is absent,
	 * not zero.
	 */
	private Long createTimestamp;

	public PublicLinkInfo()
	{
		super();
	}

	/**
	 * Name, type and description stay null here and must be set afterwards through the inherited
	 * setters.
	 */
	public PublicLinkInfo(final String linkId, final String url)
	{
		this();

		this.linkId = linkId;
		this.url = url;
	}

	public PublicLinkInfo(final String linkId, final String url, final Long timestamp)
	{
		this(linkId, url);
		this.createTimestamp = timestamp;
	}

	@Attribute(name = "link")
	public void setLinkId(final String id)
	{
		linkId = id;
	}

	@Attribute(name = "url")
	public void setUrl(final String url)
	{
		this.url = url;
	}

	@Attribute(name = "created", required = false)
	public void setCreateTimestamp(final Long timestamp)
	{
		createTimestamp = timestamp;
	}

	@Attribute(name = "link")
	public String getLinkId()
	{
		return linkId;
	}

	@Attribute(name = "url")
	public String getUrl()
	{
		return url;
	}

	@Attribute(name = "created", required = false)
	public Long getCreateTimestamp()
	{
		return createTimestamp;
	}

	public Date getCreateDate()
	{
		// The stored value is multiplied by 1000 before the Date is built, so it is read as
		// seconds: 1500 becomes 1,500,000 ms after the epoch. The multiplication runs in long
		// arithmetic after unboxing.
		return (createTimestamp != null) ? new Date(createTimestamp * 1000) : null;
	}

	/**
	 * @see ApiData
	 */
	@Override
	public boolean equals(final Object obj)
	{
		boolean ret = false;

		// Exact class check, so a plain PublicLinkBaseInfo with the same fields is never equal.
		ret = ((null != obj) && (getClass() == obj.getClass()));

		if (ret)
		{
			PublicLinkInfo other = (PublicLinkInfo) obj;

			ret = (null == getName() ? (null == other.getName()) : getName().equals(other.getName()));
			ret = ret && (getType() == other.getType());
			ret = ret && (null == linkId ? (null == other.linkId) : linkId.equals(other.linkId));
			ret = ret && (null == url ? (null == other.url) : url.equals(other.url));
			ret = ret && (null == getDescription() ? (null == other.getDescription()) : getDescription().equals(other.getDescription()));
			// Matches when both references are the same, including both null, or when the values
			// are equal; a non-null timestamp never equals a null one.
			ret = ret && ((createTimestamp == other.createTimestamp) || ((null != createTimestamp) && (createTimestamp.equals(other.createTimestamp))));
		}

		return ret;
	}

	/**
	 * @see ApiData
	 */
	@Override
	public int hashCode()
	{
		int hash = 5;
		hash = 17 * hash + (null != getName() ? getName().hashCode() : 0);
		hash = 17 * hash + (null != getType() ? getType().hashCode() : 0);
		hash = 17 * hash + (null != linkId ? linkId.hashCode() : 0);
		hash = 17 * hash + (null != url ? url.hashCode() : 0);
		hash = 17 * hash + (null != getDescription() ? getDescription().hashCode() : 0);
		hash = 17 * hash + (null != createTimestamp ? createTimestamp.hashCode() : 0);

		return hash;
	}

	/**
	 * @see ApiData
	 */
	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		String eol = System.getProperty("line.separator");

		b.append(getClass().getName()).append(" {").append(eol);
		b.append(" name=\"").append(getName()).append("\"").append(eol);
		b.append(" type=\"").append(getType()).append("\"").append(eol);
		b.append(" link=\"").append(linkId).append("\"").append(eol);
		b.append(" url=\"").append(url).append("\"").append(eol);
		if (null != getDescription() && getDescription().length() != 0)
			b.append(" description=\"").append(getDescription()).append("\"").append(eol);
		// Prints the Date form rather than the raw number, and prints "null" when no timestamp is
		// set.
		b.append(" created=\"").append(getCreateDate()).append("\"").append(eol);
		b.append("}");

		return b.toString();
	}
}
