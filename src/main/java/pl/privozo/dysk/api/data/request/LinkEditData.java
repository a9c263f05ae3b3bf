/*
 * Carries a link id and a new description that Simple XML writes as the link and description
 * attributes of one public element inside edit under request. Validation looks at the link id
 * only, through RequestValidator.validateLinkId, so any description, null included, passes. equals
 * and hashCode use both fields.
 */
package pl.privozo.dysk.api.data.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.exception.validationerror.IllegalLinkIdValidationException;

@Root(name = "request")
public class LinkEditData implements RequestData
{
	@Path("edit/public")
	@Attribute(name = "link")
	private final String linkId;
	/**
	 * Sharing the edit/public path with linkId puts both attributes on the same public element
	 * instead of two separate ones.
	 */
	@Path("edit/public")
	@Attribute(name = "description")
	private final String description;

	public LinkEditData(final String linkId, final String description)
	{
		this.linkId = linkId;
		this.description = description;
	}

	@Override
	public void validateRequestData() throws IllegalLinkIdValidationException
	{
		RequestValidator.validateLinkId(linkId);
	}

	@Override
	public boolean equals(final Object other)
	{
		if (other == null)
		{
			return false;
		}

		if (this.getClass() != other.getClass())
		{
			return false;
		}

		final LinkEditData otherData = (LinkEditData) other;

		return (linkId == null ? otherData.linkId == null : linkId.equals(otherData.linkId))
				&& (description == null ? otherData.description == null : description.equals(otherData.description));
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 79 * hash + (this.linkId != null ? this.linkId.hashCode() : 0);
		// Both fields feed the hash in order; with both null the result is 79 * 7 = 553, then 79 *
		// 553 = 43687.
		hash = 79 * hash + (this.description != null ? this.description.hashCode() : 0);
		return hash;
	}

	/**
	 * @return link edit data string representation
	 */
	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		builder.append(this.getClass().getName()).append(" {").append(NEW_LINE);
		builder.append(" edit public").append(NEW_LINE);
		builder.append("  link=\"").append(linkId).append("\"").append(NEW_LINE);
		builder.append("  description=\"").append(description).append("\"").append(NEW_LINE);
		builder.append("}");
		return builder.toString();
	}
}
