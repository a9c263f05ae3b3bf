/*
 * Holds the name, type and optional description of a public link and maps them to attributes of a
 * "public" XML element through annotated getter and setter pairs. Because strict is false, unknown
 * attributes are ignored when reading. Values arrive either from the constructors, which pass the
 * name through NameUtils.normalize, or from the setters used by the XML binding, which store the
 * name unchanged. equals, hashCode and toString all use the same three fields, so equal objects
 * hash alike.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.NameUtils;

@Root(name = "public", strict = false)
public class PublicLinkBaseInfo implements ApiData
{
	private String name;
	private PublicLinkType type;
	private String description;

	/** @see ApiData */
	public PublicLinkBaseInfo()
	{
		super();
	}

	/** @see ApiData */
	public PublicLinkBaseInfo(final String name, final PublicLinkType type)
	{
		this();

		// The name is normalized only on this path; setName and the no-argument constructor leave
		// it as given.
		this.name = NameUtils.normalize(name);
		this.type = type;
	}

	/** @see ApiData */
	public PublicLinkBaseInfo(final String name, final PublicLinkType type, final String description)
	{
		this(name, type);
		this.description = description;
	}

	/** @see ApiData */
	@Attribute(name = "name")
	public void setName(final String name)
	{
		this.name = name;
	}

	/** @see ApiData */
	@Attribute(name = "type")
	public void setType(final PublicLinkType type)
	{
		this.type = type;
	}

	/** @see ApiData */
	@Attribute(name = "description", required = false)
	public void setDescription(final String description)
	{
		this.description = description;
	}

	/** @see ApiData */
	@Attribute(name = "name")
	public String getName()
	{
		return name;
	}

	/** @see ApiData */
	@Attribute(name = "type")
	public PublicLinkType getType()
	{
		return type;
	}

	/** @see ApiData */
	@Attribute(name = "description", required = false)
	public String getDescription()
	{
		return description;
	}

	/**
	 * @see ApiData
	 */
	@Override
	public boolean equals(final Object obj)
	{
		boolean ret = false;

		// The classes must match exactly, so a PublicLinkInfo never equals a PublicLinkBaseInfo,
		// even with the same three fields.
		ret = ((null != obj) && (getClass() == obj.getClass()));

		if (ret)
		{
			PublicLinkBaseInfo other = (PublicLinkBaseInfo) obj;

			ret = (null == name ? (null == other.name) : name.equals(other.name));
			// Enum constants are single instances, so identity comparison is enough and also
			// treats two nulls as equal.
			ret = ret && (type == other.type);
			ret = ret && (null == description ? (null == other.description) : description.equals(other.description));
		}

		return ret;
	}

	/**
	 * @see ApiData
	 */
	@Override
	public int hashCode()
	{
		int hash = 7;
		// Null fields contribute 0; with all three fields null the hash is 79*(79*(79*7)) =
		// 3451273.
		hash = 79 * hash + (null != name ? name.hashCode() : 0);
		hash = 79 * hash + (null != type ? type.hashCode() : 0);
		hash = 79 * hash + (null != description ? description.hashCode() : 0);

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
		b.append(" name=\"").append(name).append("\"").append(eol);
		b.append(" type=\"").append(type).append("\"").append(eol);
		// The description is left out of the text when null or empty, while name and type print
		// even when they are null.
		if (null != description && description.length() != 0)
			b.append(" description=\"").append(description).append("\"").append(eol);
		b.append("}");

		return b.toString();
	}
}
