/*
 * Wraps one email address that Simple XML writes as the email attribute of a user element nested
 * in check under request, and has RequestValidator.validateEmail check it. equals and hashCode
 * compare the address, treating two nulls as equal.
 */
package pl.privozo.dysk.api.data.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

@Root(name = "request")
public class EmailCheckData implements RequestData
{
	@Path("check/user")
	@Attribute(name = "email")
	private final String email;

	public EmailCheckData(final String email)
	{
		this.email = email;
	}

	@Override
	public void validateRequestData() throws RequestDataValidationException
	{
		RequestValidator.validateEmail(email);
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

		final EmailCheckData otherData = (EmailCheckData) other;
		return email == null ? otherData.email == null : email.equals(otherData.email);
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		// A null email hashes as 0, so the result is then 79 * 7 = 553.
		hash = 79 * hash + (this.email != null ? this.email.hashCode() : 0);
		return hash;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		builder.append(this.getClass().getName()).append(" {").append(NEW_LINE);
		builder.append("  email=\"").append(email).append("\"").append(NEW_LINE);
		builder.append("}");
		return builder.toString();
	}
}
