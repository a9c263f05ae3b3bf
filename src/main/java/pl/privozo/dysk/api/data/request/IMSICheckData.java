/*
 * Wraps one IMSI value that Simple XML writes as the imsi attribute of a user element nested in
 * check under request, and RequestValidator.validateImsi checks it when the request is validated.
 * equals and hashCode compare that value, treating two nulls as equal.
 */
package pl.privozo.dysk.api.data.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

@Root(name = "request")
public class IMSICheckData implements RequestData
{
	/**
	 * The value sits on the same check/user path as the email check, differing only in the
	 * attribute name.
	 */
	@Path("check/user")
	@Attribute(name = "imsi")
	private final String imsi;

	public IMSICheckData(final String imsi)
	{
		this.imsi = imsi;
	}

	@Override
	public void validateRequestData() throws RequestDataValidationException
	{
		RequestValidator.validateImsi(imsi);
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

		final IMSICheckData otherData = (IMSICheckData) other;
		return imsi == null ? otherData.imsi == null : imsi.equals(otherData.imsi);
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		// With a null value the result is 79 * 7 = 553.
		hash = 79 * hash + (this.imsi != null ? this.imsi.hashCode() : 0);
		return hash;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		builder.append(this.getClass().getName()).append(" {").append(NEW_LINE);
		builder.append("  imsi=\"").append(imsi).append("\"").append(NEW_LINE);
		builder.append("}");
		return builder.toString();
	}
}
